package com.cyvetra.Gwent;

import android.content.ContentValues;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

/**
 * Hosts a GameFragment and clears the decks and points saved from the previous game before it
 * starts.
 */
public class GameActivity extends AppCompatActivity {
    private SQLiteDatabase db;
    private GameFragment fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_game);

        SQLiteOpenHelper witcherHelper = new WitcherHelper(this);
        try {
            db = witcherHelper.getReadableDatabase();
        } catch (SQLiteException e) {
            Toast toast = Toast.makeText(this, "Database unavailable", Toast.LENGTH_SHORT);
            toast.show();
            // Without the database there is no game to set up, so the screen closes.
            finish();
            return;
        }
        // A re-created screen (after a rotation) goes on with the game its retained fragment holds.
        if (savedInstanceState != null) {
            fragment = (GameFragment) getSupportFragmentManager().findFragmentById(R.id.game_flow);
            return;
        }
        // Wipe both decks and reset points at the start of a game
        db.execSQL("DELETE FROM OPPSET");
        db.execSQL("DELETE FROM MYSET");
        ContentValues newPoints = new ContentValues();
        newPoints.put("OPP", 0);
        newPoints.put("MINE", 0);
        db.update("POINTS", newPoints, null, null);

        fragment = new GameFragment();
        fragment.setRetainInstance(true);
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.add(R.id.game_flow, fragment);
        fragmentTransaction.commit();
    }

    public void onBackPressed() {
        super.onBackPressed();

        // Stops the opponent's queued turn, or the queued end of the game, so neither runs after
        // the player leaves.
        fragment.handler.removeCallbacksAndMessages(null);

        Intent intent = new Intent(this, EndActivity.class);
        intent.putExtra("result", "Q");
        // Once both sides have three or more cards in play, leaving is handled by the fragment's
        // own endGame. Otherwise the game is reset and scored as a quit ("Q").
        if (fragment.Onum >= 3 && fragment.usedCards.size() >= 3)
            fragment.endGame();
        else {
            db.execSQL("DELETE FROM OPPSET");
            db.execSQL("DELETE FROM MYSET");
            ContentValues newPoints = new ContentValues();
            newPoints.put("OPP", 0);
            newPoints.put("MINE", 0);
            db.update("POINTS", newPoints, null, null);
            startActivity(intent);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // db is null if opening it failed in onCreate.
        if (db != null)
            db.close();
    }
}
