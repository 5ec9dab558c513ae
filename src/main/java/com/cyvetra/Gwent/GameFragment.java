/*
 * Runs one game screen against a random opponent, keeping each side's played cards in the OPPSET
 * and MYSET tables and the running scores in POINTS. Each turn is one view cycle: onCreateView
 * opens the database and cursors, and onViewCreated fills three card lists from them and then
 * either schedules oppTurn, wires the three hand buttons to userTurn, or schedules endGame.
 * Playing a card applies its RANGE effect through witcher, mage or human and writes the card and
 * the new score. refreshFragment then flips the static turn and detaches and reattaches this same
 * fragment, which closes everything in onDestroyView and runs the cycle again. The static fields
 * and usedCards carry state between cycles, and endGame clears the tables and turn for the next
 * game.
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
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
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

import java.util.ArrayList;

public class GameFragment extends Fragment {

    /**
     * Whose move the current view cycle handles. It is static, so it survives refreshFragment and
     * later GameFragment instances until endGame sets it to null, and onViewCreated only picks a
     * random start while it is null.
     */
    private static TURN turn;

    enum TURN {
        OPP, MY
    }

    /**
     * Static, so witcher, mage, human and oppTurn all use one connection; each onCreateView
     * replaces it and onDestroyView closes it.
     */
    private static SQLiteDatabase db;
    private static CardAdapter PcardAdapter;
    /**
     * Card names from the starting intent; positions 0, 1 and 2 match buttons c1, c2 and c3 and
     * the indexes stored in usedCards.
     */
    private static ArrayList<String> playingCards;
    /**
     * BESTIARY rows, searched by NAME for hand cards and stepped through by position in oppTurn.
     */
    private static Cursor allCardsCursor;

    /**
     * Rows as they stood when this view cycle began; playUserCard and oppTurn query POINTS again
     * before adding a score.
     */
    private Cursor oppSet;
    private Cursor playerSet;
    private Cursor pointsCursor;

    private Fragment currentFragment = this;

    private TextView myPoints;
    private TextView oppPoints;

    private Button c1;
    private Button c2;
    private Button c3;

    private MediaPlayer mp;

    /**
     * Number of OPPSET rows counted in onViewCreated, used both to size the opponent's list and in
     * the end-of-game test.
     */
    public int Onum;
    public Handler handler = new Handler();
    /**
     * Indexes 0 to 2 of hand cards already played. It is kept across refreshes because detach and
     * attach reuse this instance, and its size reaching 3 is half of the end condition.
     */
    public ArrayList<Integer> usedCards = new ArrayList<>();
    private boolean onePlayed = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Get all the databases
        SQLiteOpenHelper gameDatabaseHelper = new WitcherHelper(getContext());
        // Runs again on every reattach from refreshFragment, so each turn reads fresh cursors over
        // the rows written by the previous turn.
        try {
            db = gameDatabaseHelper.getReadableDatabase();
            allCardsCursor = db.query("BESTIARY",
                    new String[]{"_id", "NAME", "STRENGTH", "RANGE", "RESOURCE_ID"},
                    null, null, null, null, null);
            oppSet = db.query("OPPSET",
                    new String[]{"_id", "NAME", "STRENGTH", "RANGE", "RESOURCE_ID"},
                    null, null, null, null, null);
            playerSet = db.query("MYSET",
                    new String[]{"_id", "NAME", "STRENGTH", "RANGE", "RESOURCE_ID"},
                    null, null, null, null, null);
            pointsCursor = db.query("POINTS", new String[]{"OPP", "MINE"},
                    null, null, null, null, null);

        } catch (SQLiteException e) {
            Toast toast = Toast.makeText(getContext(), "Database unavailable", Toast.LENGTH_SHORT);
            toast.show();
        }

        // Set up the card sound once, as each turn's refresh runs this again
        if (mp == null)
            mp = MediaPlayer.create(getActivity(), R.raw.draw_card);


        return inflater.inflate(R.layout.fragment_game, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {

        // Uses the first POINTS row; column 0 is OPP and column 1 is MINE, in the order the query
        // lists them.
        pointsCursor.moveToFirst();

        // Set the points
        oppPoints = (TextView)getView().findViewById(R.id.oppPoints);
        myPoints = (TextView)getView().findViewById(R.id.myPoints);
        oppPoints.setText(String.valueOf(pointsCursor.getInt(0)));
        myPoints.setText(String.valueOf(pointsCursor.getInt(1)));

        // Loop the cursor pointers to the first card in each set
        if (oppSet != null){
            oppSet.moveToFirst();
        }
        // The count comes from the table rather than the cursor, and the loop below reads that
        // many rows from oppSet in order.
        Onum = (int)DatabaseUtils.queryNumEntries(db, "OPPSET");

        // Loop through OPPSET and store in the arrays the next card properties
        String cardNames[] = new String[Onum];
        int cardRanges[] = new int[Onum];
        int cardStrengths[] = new int[Onum];
        int cardResources[] = new int[Onum];

        for (int i = 0; i < Onum; i++) {
            cardNames[i] = oppSet.getString(1);
            cardStrengths[i] = oppSet.getInt(2);
            cardRanges[i] = oppSet.getInt(3);
            cardResources[i] = oppSet.getInt(4);
            oppSet.moveToNext();
        }

        // Set up the player's set
        if (playerSet != null){
            playerSet.moveToFirst();
        }
        int Pnum = (int)DatabaseUtils.queryNumEntries(db, "MYSET");

        // Loops through MYSET and stores in the arrays the next card properties
        String myCardNames[] = new String[Pnum];
        int myCardRanges[] = new int[Pnum];
        int myCardStrengths[] = new int[Pnum];
        int myCardResources[] = new int[Pnum];
        for (int i = 0; i < Pnum; i++) {
            myCardNames[i] = playerSet.getString(1);
            myCardStrengths[i] = playerSet.getInt(2);
            myCardRanges[i] = playerSet.getInt(3);
            myCardResources[i] = playerSet.getInt(4);
            playerSet.moveToNext();
        }

        // Set up the three cards in players hand
            ArrayList<String> cards = getActivity().getIntent().getStringArrayListExtra("cards");
            playingCards = cards;
            allCardsCursor.moveToFirst();
            String[] names = new String[cards.size()];
            int[] ranges = new int[cards.size()];
            int[] strengths = new int[cards.size()];
            int[] resources = new int[cards.size()];
            int i = 0;
            for (String card : cards) {
                while (!(allCardsCursor.getString(1).equals(card))){
                    allCardsCursor.moveToNext();
                }
                names[i] = "";
                strengths[i] = allCardsCursor.getInt(2);
                ranges[i] = allCardsCursor.getInt(3);
                resources[i] = allCardsCursor.getInt(4);
                i++;
                allCardsCursor.moveToFirst();
        }

        // Set up recycler view for the opponent's cards
        RecyclerView oppCards = (RecyclerView)getView().findViewById(R.id.oppCards);
        oppCards.setScaleX(0.61f);
        oppCards.setScaleY(0.67f);
        CardAdapter cardAdapter = new CardAdapter(cardNames, cardStrengths, cardRanges, cardResources);
        oppCards.setAdapter(cardAdapter);
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 1, GridLayoutManager.HORIZONTAL, false);
        oppCards.setLayoutManager(layoutManager);

        // Set up myCards recycler view
        RecyclerView myCards = (RecyclerView)getView().findViewById(R.id.myCards);
        myCards.setScaleX(0.61f);
        myCards.setScaleY(0.67f);
        PcardAdapter = new CardAdapter(myCardNames, myCardStrengths, myCardRanges, myCardResources);
        myCards.setAdapter(PcardAdapter);
        GridLayoutManager layoutManager2 = new GridLayoutManager(getActivity(), 1, GridLayoutManager.HORIZONTAL, false);
        myCards.setLayoutManager(layoutManager2);

        // Set up the recycler view for the cards in hand
        RecyclerView mySet = (RecyclerView)getView().findViewById(R.id.mySet);
        mySet.setScaleX(0.55f);
        mySet.setScaleY(0.6f);
        CardAdapter mySetAdapter = new CardAdapter(names, strengths, ranges, resources);
        mySet.setAdapter(mySetAdapter);
        GridLayoutManager layoutManager3 = new GridLayoutManager(getActivity(), 1, GridLayoutManager.HORIZONTAL, false);
        mySet.setLayoutManager(layoutManager3);

        // Need a random turn
        if (turn == null){
            // Math.random()*2.0 lies in [0, 2), so each side is equally likely to start; for
            // example 0.7 gives OPP and 1.3 gives MY.
            double r = Math.random()*2.0;
            if (r < 1.0){
                turn = TURN.OPP;
            }
            else{
                turn = TURN.MY;
            }
        }

        // If the opponent has three cards and the user has played all three, end the game
        if (Onum >= 3 && usedCards.size() >= 3){
            // Checked before the turn handling, so no further turn is scheduled. endGame runs
            // after 2981 ms on this fragment's handler, which onDestroyView clears.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    endGame();
                }
            }, 2981);

        } else {

            // Set up the on click listeners for the cards and a runnable for the opp
            TextView currentTurn = (TextView) getView().findViewById(R.id.turn);
            if (turn == TURN.OPP) {
                currentTurn.setText("Opponent's turn!");
                // oppTurn is posted rather than run directly, so this view is shown first; it ends
                // in refreshFragment, which starts the next cycle as MY.
                handler.postDelayed(oppTurn, 1515);
            } else {
                currentTurn.setText("Your turn!");
                c1 = (Button)getView().findViewById(R.id.c1);
                c2 = (Button)getView().findViewById(R.id.c2);
                c3 = (Button)getView().findViewById(R.id.c3);
                // Each button hides the other two so that only one card can be played before
                // refreshFragment rebuilds the layout.
                c1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        c2.setVisibility(View.INVISIBLE);
                        c3.setVisibility(View.INVISIBLE);
                        userTurn(v);
                    }
                });
                c2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        c1.setVisibility(View.INVISIBLE);
                        c3.setVisibility(View.INVISIBLE);
                        userTurn(v);
                    }
                });
                c3.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        c1.setVisibility(View.INVISIBLE);
                        c2.setVisibility(View.INVISIBLE);
                        userTurn(v);
                    }
                });
            }


        }

        // Disable and darken the cards that were already played
        for (int usedIndex : usedCards){
            Button usedButton;
            if (usedIndex == 0){
                usedButton = (Button)getView().findViewById(R.id.c1);
            }
            else if (usedIndex == 1){
                usedButton = (Button)getView().findViewById(R.id.c2);
            }
            else {
                usedButton = (Button)getView().findViewById(R.id.c3);
            }
            usedButton.setOnClickListener(null);
            usedButton.setBackgroundColor(Color.argb(170*5/7, 65, 0, 0));
        }

    }

    public void userTurn(View v){
        mp.start();
        // Maps the tapped button id to hand index 0, 1 or 2; any other id plays nothing, though
        // the sound has already started.
        switch(v.getId()){
            case R.id.c1:
                playUserCard(0);
                break;
            case R.id.c2:
                playUserCard(1);
                break;
            case R.id.c3:
                playUserCard(2);
                break;
        }
    }

    // Add card to set and check for special effects, request refresh
    public void playUserCard(int index){
        allCardsCursor.moveToFirst();
        ContentValues newCardValues = new ContentValues();
        // Recorded before the refresh below, so the rebuilt view already shows this card as used.
        usedCards.add(index);
        String card = playingCards.get(index);
        while (!(allCardsCursor.getString(1).equals(card))){
            allCardsCursor.moveToNext();
        }
        // The strength multiplier. Only a witcher card can set it to 2.
        int multiplier = 1;
        // RANGE selects at most one effect. mage and human rewrite tables and POINTS directly, and
        // only witcher changes the multiplier.
        if (allCardsCursor.getInt(3) == WitcherHelper.WITCHER){
            multiplier = witcher();
        }
        else if (allCardsCursor.getInt(3) == WitcherHelper.MAGE){
            mage();
        }
        else if (allCardsCursor.getInt(3) == WitcherHelper.HUMAN){
            human();
        }
        newCardValues.put("NAME", card);
        // The card is stored with its multiplied strength, for example a strength-5 witcher with
        // multiplier = 2 is stored as 10.
        newCardValues.put("STRENGTH", allCardsCursor.getInt(2) * multiplier);
        newCardValues.put("RANGE", allCardsCursor.getInt(3));
        newCardValues.put("RESOURCE_ID", allCardsCursor.getInt(4));
        db.insert("MYSET", null, newCardValues);

        // POINTS is queried again after the effect because mage and human may have rewritten it;
        // for example MINE 7 plus a strength-5 card with multiplier 1 gives 12.
        pointsCursor.close();
        pointsCursor = db.query("POINTS", new String[]{"OPP", "MINE"},
                null, null, null, null, null);
        pointsCursor.moveToFirst();
        int newPoints = pointsCursor.getInt(1) + allCardsCursor.getInt(2) * multiplier;
        ContentValues updatedPoints = new ContentValues();
        updatedPoints.put("MINE", newPoints);
        // The update has no WHERE clause, so MINE is written in every POINTS row.
        db.update("POINTS", updatedPoints, null, null);

        // Flips turn to OPP and rebuilds the view, which posts oppTurn.
        refreshFragment();
        onePlayed = false;
    }

    // Returns 2 if a witcher card is already in either set, otherwise 1
    public int witcher(){
        oppSet.moveToFirst();
        playerSet.moveToFirst();
        // Counts come from the tables, and each loop stops advancing at the last row. The cursors
        // are from this view cycle, so the card being played is not yet among them. Example:
        // OPPSET ranges [other, WITCHER] give i = 2, a miss and a move, then a hit, so 2 is
        // returned.
        int i = (int)DatabaseUtils.queryNumEntries(db, "OPPSET");
        int j = (int)DatabaseUtils.queryNumEntries(db, "MYSET");
        boolean check = false;
        while (i > 0){
            if (oppSet.getInt(3) == WitcherHelper.WITCHER){
                check = true;
                break;
            }
            if (i > 1){
                oppSet.moveToNext();
            }
            i--;
        }
        if (!check){
            while (j > 0){
                if (playerSet.getInt(3) == WitcherHelper.WITCHER){
                    check = true;
                    break;
                }
                if (j > 1){
                    playerSet.moveToNext();
                }
                j--;
            }
        }
        if (check){
            return 2;
        }
        return 1;
    }

    // DOES MODIFY OPP and PLAYER SETS AND POINTS
    public void mage(){
        Cursor set;
        int n;
        String responsePoint, responseTable;

        // Targets the side opposite to turn: during the user's move that is OPPSET and the OPP
        // score. Every WITCHER row there gets STRENGTH 1, matched by its _id.
        if (turn == TURN.OPP){
            set = playerSet;
            n = (int)DatabaseUtils.queryNumEntries(db, "MYSET");
            responsePoint = "MINE";
            responseTable = "MYSET";
        }
        else{
            set = oppSet;
            n = (int)DatabaseUtils.queryNumEntries(db, "OPPSET");
            responsePoint = "OPP";
            responseTable = "OPPSET";
        }
        set.moveToFirst();
        int i = n;
        while (i > 0){
            if (set.getInt(3) == WitcherHelper.WITCHER){
                ContentValues update = new ContentValues();
                update.put("STRENGTH", 1);
                db.update(responseTable, update, "_id=?", new String[]{Integer.toString(set.getInt(0))});
            }
            if (i > 1){
                set.moveToNext();
            }
            i--;
        }

        // The score is summed from a fresh query, so it includes the strengths just set. For
        // example a witcher of 6 and another card of 4 become 1 and 4, and OPP is set to 5,
        // replacing the old score rather than adding to it.
        int points = 0;
        Cursor p = db.query(responseTable,
                new String[]{"_id", "NAME", "STRENGTH", "RANGE", "RESOURCE_ID"},
                null, null, null, null, null);
        p.moveToFirst();
        while (n > 0){
            points += p.getInt(2);
            if (n > 1){
                p.moveToNext();
            }
            n--;
        }
        p.close();
        ContentValues updatedPoints = new ContentValues();
        updatedPoints.put(responsePoint, points);
        db.update("POINTS", updatedPoints, null, null);
    }

    // DOES MODIFY OPP and PLAYER SETS AND POINTS
    public void human(){
        Cursor set;
        int n;
        String responsePoint, responseTable;
        int r;

        // Targets the mover's own side, but r selects the other side's column of pointsCursor for
        // the test: on MY turns it checks OPP (column 0) and adds to MINE (column 1).
        if (turn == TURN.MY){
            set = playerSet;
            n = (int)DatabaseUtils.queryNumEntries(db, "MYSET");
            responsePoint = "MINE";
            responseTable = "MYSET";
            r = 0;
        }
        else{
            set = oppSet;
            n = (int)DatabaseUtils.queryNumEntries(db, "OPPSET");
            responsePoint = "OPP";
            responseTable = "OPPSET";
            r = 1;
        }
        set.moveToFirst();
        // pointsCursor here is the one queried when this view cycle began. Example: OPP 12, MINE 7
        // and 3 MYSET rows give MINE 10, and each of those 3 rows gains 1 STRENGTH.
        if (pointsCursor.getInt(r) >= 10) {

            ContentValues updatedPoints = new ContentValues();
            updatedPoints.put(responsePoint, pointsCursor.getInt((r + 1) % 2) + n);
            db.update("POINTS", updatedPoints, null, null);

            int i = n;
            while (i > 0) {
                ContentValues update = new ContentValues();
                update.put("STRENGTH", set.getInt(2) + 1);
                db.update(responseTable, update, "_id=?", new String[]{Integer.toString(set.getInt(0))});
                if (i > 1) {
                    set.moveToNext();
                }
                i--;
            }
        }
    }

    /**
     * Posted from onViewCreated on OPP turns; since turn is OPP while it runs, mage lowers MYSET
     * witchers and human boosts OPPSET.
     */
    public Runnable oppTurn = new Runnable() {
        @Override
        public void run() {
            // Sound!
            mp.start();

            // Takes a random card from the bestiary and puts it in the opponent set
            ContentValues newCard = new ContentValues();
            // Picks a bestiary row from 0 to TOTAL_CARDS - 1. The cursor is not
            // rewound first, so it relies on a fresh allCardsCursor from onCreateView.
            int random = (int)Math.floor(Math.random()*WitcherHelper.TOTAL_CARDS)%WitcherHelper.TOTAL_CARDS;
            while (random > 0){
                allCardsCursor.moveToNext();
                random--;
            }
            int multiplier = 1;

            // Witcher card
            if (allCardsCursor.getInt(3) == WitcherHelper.WITCHER){
                multiplier = witcher();
            }
            // Mage Card
            else if (allCardsCursor.getInt(3) == WitcherHelper.MAGE){
                mage();
            }
            // Human card
            else if (allCardsCursor.getInt(3) == WitcherHelper.HUMAN){
                human();
            }
            // POINTS is queried again after the effect, as in playUserCard, and then the card's
            // strength times the multiplier is added to OPP.
            pointsCursor.close();
            pointsCursor = db.query("POINTS", new String[]{"OPP", "MINE"},
                    null, null, null, null, null);
            pointsCursor.moveToFirst();
            int newPoints = pointsCursor.getInt(0) + allCardsCursor.getInt(2) * multiplier;
            ContentValues updatedPoints = new ContentValues();
            updatedPoints.put("OPP", newPoints);
            db.update("POINTS", updatedPoints, null, null);

            newCard.put("NAME", allCardsCursor.getString(1));
            newCard.put("STRENGTH", allCardsCursor.getInt(2) * multiplier);
            newCard.put("RANGE", allCardsCursor.getInt(3));
            newCard.put("RESOURCE_ID", allCardsCursor.getInt(4));
            db.insert("OPPSET", null, newCard);
            // Sets turn to MY and rebuilds the view for the user's move.
            refreshFragment();
        }
    };

    // Switch the turn and refresh the fragment by detaching and reattaching it
    public void refreshFragment() {

        FragmentTransaction ft = getFragmentManager().beginTransaction();
        ft.detach(currentFragment);
        // Both steps take effect when the transaction executes. detach runs onDestroyView, which
        // closes the cursors and clears queued callbacks, and attach runs onCreateView and
        // onViewCreated, which read turn as flipped here.
        if (turn == TURN.OPP) {
            turn = TURN.MY;
        }
        else{
            turn = TURN.OPP;
        }
        ft.attach(currentFragment);
        // The opponent's queued turn may run after the screen was left and its state saved.
        ft.commitAllowingStateLoss();
    }

    /**
     * Releases everything opened in onCreateView, as each refresh opens a new set, and drops the
     * opponent's turn or end of the game still queued, which would run on the closed set.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        handler.removeCallbacksAndMessages(null);

        oppSet.close();
        playerSet.close();
        allCardsCursor.close();
        pointsCursor.close();
        db.close();
    }

    public void endGame(){

        // Clearing turn makes the next game pick a random starter in onViewCreated.
        turn = null;

        mp.release();

        // Remove cards from both sets
        db.execSQL("DELETE FROM OPPSET");
        db.execSQL("DELETE FROM MYSET");

        // Reset the points
        ContentValues cv = new ContentValues();
        cv.put("OPP", 0);
        cv.put("MINE", 0);
        db.update("POINTS", cv, null, null);

        // Send to and set score
        Intent intent = new Intent(getActivity(), EndActivity.class);
        // The result is W when MINE is higher, L when OPP is higher and T on a tie, using
        // pointsCursor's columns 0 (OPP) and 1 (MINE).
        int oppScore = pointsCursor.getInt(0);
        int myScore = pointsCursor.getInt(1);
        if (oppScore < myScore){
            intent.putExtra("result", "W");
        }
        else if (oppScore > myScore){
            intent.putExtra("result", "L");
        }
        else{
            intent.putExtra("result", "T");
        }
        startActivity(intent);
    }
}
