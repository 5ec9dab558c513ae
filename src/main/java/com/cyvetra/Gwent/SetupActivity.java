/*
 * Lets the player choose three of their owned cards before a game. onCreate reads every MYCARDS
 * row into parallel arrays for the adapter and lays them out in a horizontal grid. The done button
 * starts GameActivity with the picked names once exactly three are chosen. onDestroy closes the
 * cursor and database opened in onCreate.
 */
package com.cyvetra.Gwent;

import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Toast;

public class SetupActivity extends AppCompatActivity {
    private CardAdapter cardAdapter;
    private Cursor playerCardsCursor;
    private SQLiteDatabase db;
    private int num;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setup);

        SQLiteOpenHelper witcherDatabaseHelper = new WitcherHelper(this);

        try {
            db = witcherDatabaseHelper.getReadableDatabase();
            playerCardsCursor = db.query("MYCARDS",
                    new String[]{"_id", "NAME", "STRENGTH", "RANGE", "RESOURCE_ID"},
                    null, null, null, null, null);
        }
        catch (SQLiteException e) {
            Toast.makeText(this, "Database unavailable", Toast.LENGTH_SHORT).show();
        }
        RecyclerView recycler=(RecyclerView) findViewById(R.id.pickCards);
        playerCardsCursor.moveToFirst();
        num=(int) DatabaseUtils.queryNumEntries(db, "MYCARDS");
        String names[]=new String[num];
        int strengths[]=new int[num];
        int ranges[]=new int[num];
        int resources[]=new int[num];
        // Filled from the last index down, so the array order is the reverse of the cursor order,
        // the same order OpenCardFragment shows.
        for (int i=num-1; i>=0; i--){
            names[i]=playerCardsCursor.getString(1);
            strengths[i]=playerCardsCursor.getInt(2);
            ranges[i]=playerCardsCursor.getInt(3);
            resources[i]=playerCardsCursor.getInt(4);
            playerCardsCursor.moveToNext();
        }
        cardAdapter=new CardAdapter(names, strengths, ranges, resources);
        recycler.setAdapter(cardAdapter);
        // The span count is the row count of the horizontal grid: two rows for up to 14 cards,
        // three beyond that.
        int gridCount=3;
        if (num<=14)
            gridCount=2;
        GridLayoutManager layoutManager=new GridLayoutManager(this, gridCount, GridLayoutManager.HORIZONTAL, false);
        recycler.setLayoutManager(layoutManager);
    }

    /**
     * The adapter tracks the picks, and only a count of exactly three goes on. For example, one
     * pick shows "Select 2 more" and four picks show "Select only 3 cards".
     */
    public void done(View view) {
        int size=cardAdapter.getPickedNames().size();
        if (size==3){
            Intent intent = new Intent(this, GameActivity.class);
            // GameActivity receives the picked names under the "cards" key.
            intent.putStringArrayListExtra("cards", cardAdapter.getPickedNames());
            startActivity(intent);
        }
        else if (size<3)
            Toast.makeText(this, "Select ".concat(Integer.toString(3-size).concat(" more")), Toast.LENGTH_SHORT).show();
        else Toast.makeText(this, "Select only 3 cards", Toast.LENGTH_SHORT).show();
    }

    public void abandon(View view) {
        onBackPressed();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        playerCardsCursor.close();
        db.close();
    }
}
