/*
 * Shows the outcome of a finished game and applies its effect to the saved data. onCreate opens
 * the database, reads the first PLAYER row and places a MYCARDS cursor on its first row. It then
 * switches on the "result" extra: W adds a random coin reward, L and Q delete one random card, and
 * T changes nothing but the message. The menu button returns to the launch activity, Back is
 * disabled with a hint, and onDestroy closes both cursors and the database.
 */
package com.cyvetra.Gwent;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

public class EndActivity extends AppCompatActivity {
    private SQLiteDatabase db;
    private Cursor playerCursor;
    private Cursor playerCardsCursor;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_end);

        SQLiteOpenHelper witcherHelper = new WitcherHelper(this);
        try {
            db = witcherHelper.getReadableDatabase();
            playerCardsCursor = db.query("MYCARDS", new String[]{"_id", "NAME", "STRENGTH", "RANGE", "RESOURCE_ID"}, null,
                    null, null, null, null);
            playerCursor = db.query("PLAYER", new String[]{"COINS", "CARDS"}, null, null, null, null,
                    null);
        }
        catch (SQLiteException e) {
            Toast toast = Toast.makeText(this, "Database unavailable", Toast.LENGTH_SHORT);
            toast.show();
        }
        playerCursor.moveToFirst();
        playerCardsCursor.moveToFirst();

        String gameResult = getIntent().getStringExtra("result");
        TextView result = (TextView) findViewById(R.id.resultMessage);

        // A missing "result" extra makes gameResult null, and switching on a null String throws
        // NullPointerException. A re-created screen (after a rotation) keeps the result already
        // applied and its message, so it is applied only once.
        if (savedInstanceState == null) switch (gameResult) {
            // Math.random() is below 1, so the reward is between 50 and 100 inclusive; e.g. 0.99
            // gives 50.49 + 50 = 100.49, cast to 100.
            case "W":
                // Reward 50-100 gold
                int reward = (int) (Math.random() * 51 + 50);
                ContentValues rewardContent = new ContentValues();

                // Adds the reward to the coins read from the first PLAYER row; the null where
                // clause writes that total to every PLAYER row.
                rewardContent.put("COINS", playerCursor.getInt(0) + reward);
                db.update("PLAYER", rewardContent, null, null);

                result.setTextColor(Color.GREEN);
                result.setText("Victory! Recieved coins X " + String.valueOf(reward));

                break;
            case "L":
                // Take a random card
                int numCards = (int) DatabaseUtils.queryNumEntries(db, "MYCARDS");
                // randCard is a zero-based row index from 0 to numCards - 1, and the loop moves
                // the cursor that many rows past the first; e.g. 5 cards and 0.7 give 3, the
                // fourth row.
                int randCard = (int) (Math.random() * numCards);
                for (int i = randCard; i > 0; i--)
                    playerCardsCursor.moveToNext();
                int id = playerCardsCursor.getInt(0);
                String name = playerCardsCursor.getString(1);
                result.setTextColor(Color.RED);
                result.setText("Defeat! " + name + " is seized from your collection");
                // The card is deleted by its _id, so only that one row goes even when other rows
                // share its name.
                db.delete("MYCARDS", "_id=?", new String[] {Integer.toString(id)});

                break;
            case "T":
                result.setTextColor(Color.CYAN);
                result.setText("Tie game! Run it back and settle this");
                break;
            // A quit is handled like a loss, with its own message.
            case "Q":
                int numCards2 = (int) DatabaseUtils.queryNumEntries(db, "MYCARDS");
                int randCard2 = (int) (Math.random() * numCards2);
                for (int i = randCard2; i > 0; i--)
                    playerCardsCursor.moveToNext();
                int id2 = playerCardsCursor.getInt(0);
                String name2 = playerCardsCursor.getString(1);
                result.setTextColor(Color.RED);
                result.setText("Backing out is the same as losing! " + name2 + " is removed from your collection");
                db.delete("MYCARDS", "_id=?", new String[] {Integer.toString(id2)});
                break;
        }


        // Relaunch the app's launch activity on top of a cleared stack
        Button mainMenu = (Button) findViewById(R.id.backToMenu);
        mainMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = getBaseContext().getPackageManager()
                        .getLaunchIntentForPackage(getBaseContext().getPackageName());
                // FLAG_ACTIVITY_CLEAR_TOP closes the activities above an existing instance of the
                // launch activity instead of stacking a new copy on top of them.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }

        });
    }

    /**
     * Overrides Back without calling super, so Back only shows this hint and the screen stays
     * open.
     */
    public void onBackPressed() {
        Toast toast = Toast.makeText(this, "Please go to main menu and then quit", Toast.LENGTH_SHORT);
        toast.show();
    }

    protected void onDestroy() {
        super.onDestroy();
        playerCardsCursor.close();
        playerCursor.close();
        db.close();
    }
}
