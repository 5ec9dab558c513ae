/*
 * Shows the player's owned cards in a scrolling grid and lets them open one unopened card at a
 * time. onCreateView opens the database and three cursors over BESTIARY, MYCARDS and PLAYER.
 * onViewCreated reads the owned cards into parallel arrays for the adapter and wires the open
 * button, and onDestroyView closes the cursors and database. Opening a card decrements
 * PLAYER.CARDS, increments OPENCARDS and copies one random BESTIARY row into MYCARDS. It then
 * detaches and re-attaches the fragment, so the whole cycle runs again with fresh cursors.
 */
package com.cyvetra.Gwent;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

public class OpenCardFragment extends Fragment{
    private SQLiteDatabase db;
    private Cursor allCardsCursor, playerCursor, playerCardsCursor;
    private TextView cardText;
    /**
     * Row count of MYCARDS, used to size the arrays and to choose how many rows the grid has.
     */
    private int num;
    /**
     * Kept so the anonymous click listener, where this refers to the listener, can detach and
     * re-attach the fragment.
     */
    private Fragment currentFragment=this;
    public OpenCardFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        SQLiteOpenHelper witcherDatabaseHelper = new WitcherHelper(getContext());

        // All three cursors and db stay open for the view's life and are closed in onDestroyView,
        // as the open button's re-attach builds a new view.
        try {
            db = witcherDatabaseHelper.getReadableDatabase();
            allCardsCursor = db.query("BESTIARY",
                    new String[]{"_id", "NAME", "STRENGTH", "RANGE", "RESOURCE_ID"},
                    null, null, null, null, null);
            playerCardsCursor = db.query("MYCARDS",
                    new String[]{"_id", "NAME", "STRENGTH", "RANGE", "RESOURCE_ID"},
                    null, null, null, null, null);
            playerCursor = db.query("PLAYER",
                    new String[]{"CARDS", "OPENCARDS"},
                    null,null,null,null,null);
        }
        catch (SQLiteException e) {
            Toast.makeText(getContext(), "Database unavailable", Toast.LENGTH_SHORT).show();
        }
        return inflater.inflate(R.layout.fragment_open_card, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        allCardsCursor.moveToFirst();
        playerCursor.moveToFirst();
        if(playerCardsCursor!=null)
            playerCardsCursor.moveToFirst();
        cardText=(TextView) getView().findViewById(R.id.deck);
        // PLAYER has one seeded row, and column 0 of this projection is CARDS, the unopened count.
        // onClick parses the number back out after the 16-character prefix.
        cardText.setText("Unopened Cards: ".concat(Integer.toString(playerCursor.getInt(0))));
        num=(int) DatabaseUtils.queryNumEntries(db, "MYCARDS");
        String names[]=new String[num];
        int strengths[]=new int[num];
        int ranges[]=new int[num];
        int resources[]=new int[num];
        // Filled from the last index down, so the cursor's first row lands at index num-1 and the
        // arrays run in reverse cursor order.
        for (int i=num-1; i>=0; i--){
            names[i]=playerCardsCursor.getString(1);
            strengths[i]=playerCardsCursor.getInt(2);
            ranges[i]=playerCardsCursor.getInt(3);
            resources[i]=playerCardsCursor.getInt(4);
            playerCardsCursor.moveToNext();
        }
        RecyclerView recycler=(RecyclerView) getActivity().findViewById(R.id.deckView);
        CardAdapter adapter=new CardAdapter(names, strengths, ranges, resources);
        recycler.setAdapter(adapter);
        // With a horizontal layout the span count is the number of rows: 14 cards give 2 rows of 7
        // columns, while 15 give 3 rows of 5.
        int gridCount=3;
        if (num<=14)
            gridCount=2;
        GridLayoutManager layoutManager=new GridLayoutManager(getActivity(), gridCount, GridLayoutManager.HORIZONTAL, false);
        recycler.setLayoutManager(layoutManager);
        Button openButton=(Button) getView().findViewById(R.id.openButton);
        openButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the count from the label rather than the database. substring(16) skips
                // "Unopened Cards: ", so "Unopened Cards: 5" yields 5.
                int open = Integer.parseInt(((String) cardText.getText()).substring(16));
                if (open>0){
                    cardText.setText(String.format("Unopened Cards: %d", open-1));
                    ContentValues cardValues=new ContentValues();
                    cardValues.put("OPENCARDS", playerCursor.getInt(1)+1);
                    cardValues.put("CARDS", open-1);
                    // A null where clause updates every PLAYER row. OPENCARDS comes from the value
                    // read when this view was built, and that value is refreshed because each open
                    // rebuilds the view.
                    db.update("PLAYER", cardValues, null, null);
                    cardValues=new ContentValues();
                    // Yields 0 to TOTAL_CARDS - 1, one index per BESTIARY row seeded by
                    // WitcherHelper.
                    int random= (int)(Math.random()*WitcherHelper.TOTAL_CARDS);
                    //we need a random card name and all related data from the given database and add it to MYCARDS
                    //we need a counter to scroll to random row in the cursor
                    while (random>0){
                        allCardsCursor.moveToNext();
                        random--;
                    }
                    cardValues.put("NAME", allCardsCursor.getString(1));
                    cardValues.put("STRENGTH", allCardsCursor.getInt(2));
                    cardValues.put("RANGE", allCardsCursor.getInt(3));
                    cardValues.put("RESOURCE_ID", allCardsCursor.getInt(4));
                    db.insert("MYCARDS", null, cardValues);
                    // Rewinds so the next draw counts from the first row again; without it, the
                    // next walk would start where this one stopped.
                    allCardsCursor.moveToFirst();
                    // re-attach the fragment so the deck list is rebuilt
                    FragmentTransaction transaction =
                            getFragmentManager().beginTransaction();
                    // Detaching and then attaching tears down the view, which runs onDestroyView
                    // to close the cursors. It then recreates the view through onCreateView and
                    // onViewCreated, with the new MYCARDS row included.
                    transaction.detach(currentFragment);
                    transaction.attach(currentFragment);
                    transaction.commit();
                    Toast.makeText(getContext(), "New card visible in deck", Toast.LENGTH_SHORT).show();
                }
                else
                    Toast.makeText(getContext(), "No new cards remaining", Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Each view owns its own cursors and connection, so these closes pair with the opens in
        // onCreateView.
        allCardsCursor.close();
        playerCursor.close();
        playerCardsCursor.close();
        db.close();
    }
}
