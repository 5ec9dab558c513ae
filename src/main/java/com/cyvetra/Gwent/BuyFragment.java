/*
 * Lets the player spend coins on unopened cards. onCreateView opens the database and queries COINS
 * and CARDS from PLAYER. onViewCreated shows the first row's values in two labels, and each buy
 * click changes only those labels. The label text is the working state: the click handler and
 * onDestroy both parse numbers back out of it, and onDestroy writes them to PLAYER before closing
 * the cursor and database.
 */
package com.cyvetra.Gwent;

import android.content.ContentValues;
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
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

public class BuyFragment extends Fragment {

    private SQLiteDatabase db;
    private Cursor playerCursor;
    private TextView coins;
    private TextView cardText;
    /**
     * Price of one card in coins; a buy needs at least this many, e.g. 250 coins buys one card and
     * leaves 150, while 99 coins is refused.
     */
    private int CARD_COST = 100;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        SQLiteOpenHelper witcherHelper =new WitcherHelper(getContext());
        try  {
            db = witcherHelper.getReadableDatabase();
            playerCursor = db.query("PLAYER", new String[]{"COINS", "CARDS"}, null,null, null,null, null);
        } catch(SQLiteException e) {
            Toast toast = Toast.makeText(getContext(), "Database unavailable", Toast.LENGTH_SHORT);
            toast.show();
        }
        return inflater.inflate(R.layout.fragment_buy, container, false);
    }

    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        playerCursor.moveToFirst();
        coins = (TextView) getView().findViewById(R.id.coinsLeft);
        cardText = (TextView) getView().findViewById(R.id.decksLeft);
        // The prefixes "COINS: " (7 characters) and "Unopened Cards: " (16 characters) must match
        // the substring offsets used in the click handler and in onDestroy, or the parsing there
        // fails.
        coins.setText("COINS: " + playerCursor.getInt(0));
        cardText.setText("Unopened Cards: " + playerCursor.getInt(1));

        Button buyButton = (Button) getView().findViewById(R.id.buyButton);
        buyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Strip the label prefix with substring to get the numbers
                int coinsLeft = Integer.parseInt(((String) coins.getText()).substring(7));
                if (coinsLeft >= CARD_COST) {
                    int numCards = Integer.parseInt(((String) cardText.getText()).substring(16));
                    coins.setText(String.format("COINS: %d", coinsLeft - CARD_COST));
                    cardText.setText(String.format("Unopened Cards: %d", numCards + 1));
                    Toast toast = Toast.makeText(getContext(), "New card added!", Toast.LENGTH_SHORT);
                    toast.show();
                }
                else {
                    Toast toast = Toast.makeText(getContext(), "Not enough coins!", Toast.LENGTH_SHORT);
                    toast.show();
                }
            }
        });


    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ContentValues playerInfo = new ContentValues();

        playerInfo.put("COINS", Integer.parseInt(((String) coins.getText()).substring(7)));
        playerInfo.put("CARDS", Integer.parseInt(((String) cardText.getText()).substring(16)));
        // With a null where clause this sets COINS and CARDS on every PLAYER row; purchases made
        // on this screen reach the database only at this point.
        db.update("PLAYER", playerInfo, null,null);
        playerCursor.close();
        db.close();
    }
}
