/*
 * Shows the player's collection as one list row per distinct card name, with its copy count.
 * onCreateView opens the database and queries NAME from MYCARDS. onViewCreated walks that cursor,
 * tallies names in two parallel lists, turns each name into "name / count" and gives the result to
 * an ArrayAdapter for the ListView. onDestroy closes the cursor and the database.
 */
package com.cyvetra.Gwent;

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
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import java.util.ArrayList;

public class CollectionFragment extends Fragment {

    private SQLiteDatabase db;
    private Cursor playerCardsCursor;
    private int cardCount;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        SQLiteOpenHelper witcherHelper = new WitcherHelper(getContext());
        try {
            db = witcherHelper.getReadableDatabase();
            playerCardsCursor = db.query("MYCARDS", new String[] {"NAME"}, null, null, null,
                    null, null);
        } catch(SQLiteException e) {
            Toast toast = Toast.makeText(getContext(), "Database unavailable", Toast.LENGTH_SHORT);
            toast.show();
        }
        return inflater.inflate(R.layout.fragment_collection, container, false );

    }

    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        if (playerCardsCursor != null)
            playerCardsCursor.moveToFirst();
        // The loop runs once per row counted here, which matches the rows the unfiltered query
        // returned, so the cursor is read once per row.
        cardCount = (int) DatabaseUtils.queryNumEntries(db, "MYCARDS");
        ArrayList<String> names = new ArrayList<>();

        ArrayList<Integer> counters = new ArrayList<>();
        // This will hold the # of cards for each unique card

        for (int i = 0; i < cardCount; i++) {
            String name = playerCardsCursor.getString(0);
            // names and counters share indexes; e.g. rows Mage, Knight, Mage give names [Mage,
            // Knight] and counters [2, 1].
            if (!names.contains(name)) {
                names.add(name);
                counters.add(1);
            }
            else {
                int indx = names.indexOf(name);
                int count = counters.get(indx);
                counters.set(indx, count + 1);
            }
            playerCardsCursor.moveToNext();
        }

        for (int i = 0; i < names.size(); i++) {
            // Rows keep the order in which names first appeared, so the example becomes "Mage / 2"
            // then "Knight / 1".
            names.set(i, names.get(i) +  " / " + counters.get(i));
        }
        // Name and count share one entry so a single listview shows both

        ListView namesList = (ListView) getView().findViewById(R.id.nameList);
        ArrayAdapter<String> listAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, names);
        namesList.setAdapter(listAdapter);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        playerCardsCursor.close();
        db.close();

    }
}
