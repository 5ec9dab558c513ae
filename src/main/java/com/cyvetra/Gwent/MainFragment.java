/*
 * Drives the home screen from the PLAYER and MYCARDS tables. onCreateView opens the database and
 * reads PLAYER's COINS and CARDS, and onViewCreated uses them to decide whether to offer a coin
 * reset. It then wires play, which opens SetupActivity once at least three cards are owned, and
 * quit, which finishes the activity. The database and cursor stay open across view rebuilds and
 * are closed only in onDestroy.
 */
package com.cyvetra.Gwent;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

public class MainFragment extends Fragment {

    /**
     * Opened in onCreateView and closed in onDestroy, so both click handlers below can query it.
     */
    private SQLiteDatabase db;
    private Cursor playerCursor;

    private Button resetButton;
    private Button playButton;
    private Button quitButton;
    private TextView helpView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        SQLiteOpenHelper witcherDatabaseHelper = new WitcherHelper(getContext());
        try{
            db = witcherDatabaseHelper.getReadableDatabase();
            playerCursor = db.query("PLAYER",
                    new String[]{"COINS", "CARDS"}, null, null, null, null, null);
        }
        catch (SQLiteException e){
            Toast toast = Toast.makeText(getContext(), "Database unavailable", Toast.LENGTH_SHORT);
            toast.show();
        }
        return inflater.inflate(R.layout.fragment_main, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {

        // Reads the first PLAYER row: column 0 is COINS and column 1 is CARDS, in the order the
        // query lists them.
        playerCursor.moveToFirst();
        resetButton = (Button)getView().findViewById(R.id.resetButton);
        playButton = (Button)getView().findViewById(R.id.playButton);
        quitButton = (Button)getView().findViewById(R.id.quitButton);
        helpView = (TextView)getView().findViewById(R.id.helpText);

        // Display the reset button (if needed)
        int cards = playerCursor.getInt(1);
        int cardsLeft = (int)DatabaseUtils.queryNumEntries(db, "MYCARDS");
        int coins = playerCursor.getInt(0);
        // Reset is offered only when the player cannot reach three cards and has under 100 coins;
        // for example CARDS 1, one MYCARDS row and 50 coins give 2 < 3 and 50 < 100, so it shows.
        if (cardsLeft + cards < 3 && coins < 100){
            resetButton.setVisibility(View.VISIBLE);
            helpView.setVisibility(View.VISIBLE);
            resetButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reset coin count
                    ContentValues coins = new ContentValues();
                    // Sets COINS to 300 in every PLAYER row, since the update has no WHERE clause.
                    coins.put("COINS", 300);
                    db.update("PLAYER", coins, null, null);

                    // Button and help text disappear
                    resetButton.setVisibility(View.INVISIBLE);
                    helpView.setVisibility(View.INVISIBLE);
                }
            });


        }
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If fewer than three cards are owned, ask the player to buy more
                int cardsBought = (int) DatabaseUtils.queryNumEntries(db, "MYCARDS");
                if (cardsBought < 3){
                    buyCardsMessage();
                }
                else { // Go to the game setup
                    Intent intent = new Intent(getActivity(), SetupActivity.class);
                    startActivity(intent);
                }

            }
        });
        quitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });

    }

    // Shown when the player has fewer than three cards
    public void buyCardsMessage(){
        EnoughCardsDialog ecd = new EnoughCardsDialog();
        ecd.show(getFragmentManager(), "not enough cards");
    }

    @Override
    public void onDestroy() {
        // Closes the cursor and database here rather than in onDestroyView, because they are
        // opened once per onCreateView and used by listeners for the whole life of the fragment.
        super.onDestroy();

        playerCursor.close();
        db.close();
    }
}
