/*
 * Shows the player's coin balance and unopened card count from the PLAYER table. The database and
 * cursor open in onCreateView, are read in onViewCreated once the layout exists, and close with
 * the view.
 */
package com.cyvetra.Gwent;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

public class StatsFragment extends Fragment {
    private SQLiteDatabase db;
    private Cursor playerCursor;

    public StatsFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        SQLiteOpenHelper witcherDatabaseHelper = new WitcherHelper(getContext());

        try {
            db = witcherDatabaseHelper.getReadableDatabase();
            // Only COINS and CARDS are projected; OPENCARDS is not shown on this screen.
            playerCursor = db.query("PLAYER",
                    new String[]{"COINS", "CARDS"},
                    null,null,null,null,null);

        }
        catch (SQLiteException e) {
            Toast.makeText(getContext(), "Database unavailable", Toast.LENGTH_SHORT).show();
        }
        return inflater.inflate(R.layout.fragment_stats, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // Positions on the single seeded PLAYER row. Column 0 is COINS and column 1 is CARDS,
        // following the projection order in onCreateView.
        playerCursor.moveToFirst();
        TextView coinsText=(TextView) getView().findViewById(R.id.coins);
        TextView cardText=(TextView) getView().findViewById(R.id.cardData);
        coinsText.setText("COINS: ".concat(Integer.toString(playerCursor.getInt(0))));
        // Uses the same "Unopened Cards: " label as the open screen, so both screens show the same
        // count.
        cardText.setText("Unopened Cards: ".concat(Integer.toString(playerCursor.getInt(1))));
    }

    /**
     * The cursor and database opened in onCreateView are closed with the view.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        playerCursor.close();
        db.close();
    }
}
