/*
 * Plays matches through the app's own screens. setup reaches SetupActivity through the main menu's
 * Play button, hand picks three cards and returns the GameActivity intent, and game builds that
 * activity from it. Robolectric only records started activities, so each step builds the next one
 * from getNextStartedActivity. The End screen's card and coin effects never run there and are
 * checked apart through end. Progress is read from MYSET, OPPSET and POINTS. idle moves the clock
 * so posted turn work runs, and 1515 ms is the wait allowed for each opponent turn.
 */
package com.cyvetra.Gwent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.util.Arrays;
import java.util.Collections;

public class GameTest extends AppTest {
    /**
     * The three hand buttons in play order; playOut clicks them strictly left to right.
     */
    static final int[] BUTTONS = {R.id.c1, R.id.c2, R.id.c3};

    /** The host's settings: the sound the game plays, and SetupActivity as the running task. */
    @Before
    public void host() {
        Context app = RuntimeEnvironment.getApplication();
        // MediaInfo gives the draw sound a 100 ms duration and no preparation delay, so the shadow
        // player can prepare and play it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app,
                Uri.parse("android.resource://" + app.getPackageName() + "/" + R.raw.draw_card)),
                new ShadowMediaPlayer.MediaInfo(100, 0));
        // Makes ActivityManager report SetupActivity as the top running activity, for any app code
        // that asks which screen is in front.
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(app, SetupActivity.class);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
                .setTasks(Collections.singletonList(task));
    }

    /** Setup as MainActivity's Play starts it. */
    static SetupActivity setup() {
        Activity main = launch();
        main.findViewById(R.id.playButton).performClick();
        // The Play click only records an intent; building from it runs SetupActivity as the real
        // start would, and idle(0) lets the grid lay out.
        SetupActivity setup = Robolectric.buildActivity(SetupActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        idle(0);
        return setup;
    }

    static View card(SetupActivity setup, int position) {
        RecyclerView grid = (RecyclerView) setup.findViewById(R.id.pickCards);
        // findViewHolderForAdapterPosition gives null for positions not laid out, so only cards on
        // screen can be clicked.
        return grid.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Clicks Done (0) or Leave (1), the buttons below the grid. */
    static void press(SetupActivity setup, int button) {
        // Reaches the button row by index: the second child of the grid's parent, then Done or
        // Leave within it.
        View grid = setup.findViewById(R.id.pickCards);
        ((ViewGroup) ((ViewGroup) grid.getParent()).getChildAt(1)).getChildAt(button).performClick();
    }

    /** Picks the three newest owned cards and returns the game that Done asks for. */
    static Intent hand() {
        SetupActivity setup = setup();
        // The grid lists owned cards newest first, so positions 0 to 2 are the last three cards
        // passed to own.
        for (int i = 0; i < 3; i++)
            card(setup, i).performClick();
        press(setup, 0);
        return shadowOf(setup).getNextStartedActivity();
    }

    static ActivityController<GameActivity> game() {
        return Robolectric.buildActivity(GameActivity.class, hand()).setup();
    }

    /** Plays until both boards hold three cards, each hand card once, as a player would. */
    void playOut(GameActivity game) {
        int played = 0;
        // Bounded at 20 steps so a stuck game fails the count of 3 instead of looping; six cards
        // on the two boards ends the match.
        for (int step = 0; step < 20 && count("SELECT (SELECT COUNT(*) FROM MYSET) + (SELECT COUNT(*) FROM OPPSET)") < 6; step++) {
            // On the player's turn each button already used must have lost its listener, and the
            // next one is played. Otherwise the clock moves 1515 ms to let the opponent move.
            if (text(game, R.id.turn).equals("Your turn!")) {
                for (int i = 0; i < played; i++)
                    assertFalse(game.findViewById(BUTTONS[i]).hasOnClickListeners());
                game.findViewById(BUTTONS[played++]).performClick();
                idle(0);
            } else
                idle(1515);
        }
        assertEquals(3, played);
    }

    @Test
    public void pickHandMarksCardsAndStartsGameWithExactlyThree() {
        // Four cards are owned, so the grid order is Shani, Ves, Eskel, Ciri, and card 0 is the
        // newest.
        own("Ciri", "Eskel", "Ves", "Shani");
        SetupActivity setup = setup();
        assertEquals("Shani", ((TextView) card(setup, 0).findViewById(R.id.cardName)).getText());
        View highlighter = card(setup, 0).findViewById(R.id.higlighter);
        // One click shows the highlighter and a second click hides it, so picking toggles.
        card(setup, 0).performClick();
        assertEquals(View.VISIBLE, highlighter.getVisibility());
        card(setup, 0).performClick();
        assertEquals(View.INVISIBLE, highlighter.getVisibility());

        // Card 0 was toggled off above, so this loop picks positions 0 to 2 afresh; the intent
        // lists them in grid order.
        for (int i = 0; i < 3; i++)
            card(setup, i).performClick();
        press(setup, 0);
        Intent game = shadowOf(setup).getNextStartedActivity();
        assertEquals(GameActivity.class.getName(), game.getComponent().getClassName());
        assertEquals(Arrays.asList("Shani", "Ves", "Eskel"), game.getStringArrayListExtra("cards"));

        press(setup, 1);
        assertTrue(setup.isFinishing());
    }

    @Test
    public void scrolledGridHighlightsOnlyThePickedCard() {
        // Thirty owned cards make the grid long enough to scroll; card 0 is the newest, a Ves.
        for (int i = 0; i < 10; i++)
            own("Ciri", "Eskel", "Ves");
        SetupActivity setup = setup();
        card(setup, 0).performClick();
        RecyclerView grid = (RecyclerView) setup.findViewById(R.id.pickCards);
        for (int step = 0; step < 20; step++) {
            // Ten steps of 60 px forward and ten back, so views get recycled and rebound along the
            // way.
            grid.scrollBy(step < 10 ? 60 : -60, 0);
            idle(0);
            for (int i = 0; i < grid.getChildCount(); i++) {
                View view = grid.getChildAt(i);
                // Each bound view may be highlighted only when it shows position 0, so a recycled
                // view must not carry a pick to another card.
                assertEquals(grid.getChildAdapterPosition(view) == 0,
                        view.findViewById(R.id.higlighter).getVisibility() == View.VISIBLE);
            }
        }
        assertEquals(Collections.singletonList("Ves"), ((CardAdapter) grid.getAdapter()).getPickedNames());
    }

    @Test
    public void doneWithTooFewOrTooManyCardsOnlyTellsThePlayer() {
        own("Ciri", "Eskel", "Ves", "Shani");
        SetupActivity setup = setup();
        card(setup, 0).performClick();
        press(setup, 0);
        // One card picked is reported as two short; the four picked next are reported as too many.
        // Neither case starts a game.
        assertEquals("Select 2 more", ShadowToast.getTextOfLatestToast());
        for (int i = 1; i < 4; i++)
            card(setup, i).performClick();
        press(setup, 0);
        assertEquals("Select only 3 cards", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(setup).getNextStartedActivity());
    }

    @Test
    public void gamePlaysThreeCardsEachThenScoresTheResult() {
        own("Ciri", "Eskel", "Ves");
        GameActivity game = game().get();
        playOut(game);
        // Counts are non-negative, so a product of 1 means each hand card sits in MYSET exactly
        // once.
        assertEquals(1, count("SELECT COUNT(*) FROM MYSET WHERE NAME='Ciri'")
                * count("SELECT COUNT(*) FROM MYSET WHERE NAME='Eskel'") * count("SELECT COUNT(*) FROM MYSET WHERE NAME='Ves'"));
        int mine = Integer.parseInt(text(game, R.id.myPoints));
        int opp = Integer.parseInt(text(game, R.id.oppPoints));
        assertEquals(mine, count("SELECT MINE FROM POINTS"));
        assertEquals(opp, count("SELECT OPP FROM POINTS"));

        // After the last move the game waits before asking for EndActivity. The result letter
        // follows the shown points, and the boards and points are cleared, read as one sum that
        // must be 0.
        idle(2981);
        Intent end = shadowOf(game).getNextStartedActivity();
        assertEquals(EndActivity.class.getName(), end.getComponent().getClassName());
        assertEquals(mine > opp ? "W" : mine < opp ? "L" : "T", end.getStringExtra("result"));
        assertEquals(0, count("SELECT (SELECT COUNT(*) FROM MYSET) + (SELECT COUNT(*) FROM OPPSET)"
                + " + (SELECT OPP + MINE FROM POINTS)"));
    }

    @Test
    public void backLeavesMidGameAsQuitAndAtTheEndScoresOnce() {
        own("Ciri", "Eskel", "Ves");
        GameActivity game = game().get();
        // Back mid-game asks for End with Q. Five seconds later the tables must be cleared as
        // after a full game.
        game.onBackPressed();
        assertEquals("Q", shadowOf(game).getNextStartedActivity().getStringExtra("result"));
        idle(5000);
        assertEquals(0, count("SELECT (SELECT COUNT(*) FROM MYSET) + (SELECT COUNT(*) FROM OPPSET)"
                + " + (SELECT OPP + MINE FROM POINTS)"));

        // MYCARDS still holds three cards because the recorded End was never run, so a second game
        // can start.
        game = game().get();
        playOut(game);
        // Back after a finished game gives a W, L or T result, and the delayed end must not start
        // a second End afterwards.
        game.onBackPressed();
        assertTrue("WLT".contains(shadowOf(game).getNextStartedActivity().getStringExtra("result")));
        idle(5000);
        assertNull(shadowOf(game).getNextStartedActivity());
    }

    @Test
    public void homeOrTurningTheScreenDuringTheOpponentsDelayKeepsTheGame() {
        own("Ciri", "Eskel", "Ves");
        ActivityController<GameActivity> controller = game();
        GameActivity game = controller.get();
        myTurn(game);
        game.findViewById(R.id.c1).performClick();
        idle(0);
        // The activity is stopped with saved state across the opponent's 1515 ms. After resume it
        // must still be the player's turn.
        controller.pause().saveInstanceState(new Bundle()).stop();
        idle(1515);
        controller.start().resume();
        assertEquals("Your turn!", text(game, R.id.turn));
        game.findViewById(R.id.c2).performClick();
        idle(0);

        // Recreation keeps the game: after the opponent's wait both boards hold two cards, and the
        // rebuilt buttons keep c2 used and c3 playable.
        game = controller.recreate().get();
        idle(1515);
        assertEquals(2, count("SELECT COUNT(*) FROM MYSET"));
        assertEquals(2, count("SELECT COUNT(*) FROM OPPSET"));
        assertFalse(game.findViewById(R.id.c2).hasOnClickListeners());
        assertTrue(game.findViewById(R.id.c3).hasOnClickListeners());
    }

    @Test
    public void gameClosesWhenItsDatabaseCannotBeOpened() {
        own("Ciri", "Eskel", "Ves");
        // The hand is picked first, while the database still works. A directory then takes the
        // database's path, so GameActivity's open fails.
        Intent hand = hand();
        Context app = RuntimeEnvironment.getApplication();
        app.deleteDatabase("Witcher");
        assertTrue(app.getDatabasePath("Witcher").mkdirs());
        GameActivity game = Robolectric.buildActivity(GameActivity.class, hand).setup().get();
        assertEquals("Database unavailable", ShadowToast.getTextOfLatestToast());
        assertTrue(game.isFinishing());
    }

    static ActivityController<EndActivity> end(String result) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EndActivity.class).putExtra("result", result);
        return Robolectric.buildActivity(EndActivity.class, intent).setup();
    }

    @Test
    public void resultPaysAWinTakesACardForLossOrQuitAndKeepsATie() {
        own("Ciri", "Eskel", "Ves");
        EndActivity win = end("W").get();
        // The player starts from the fresh 1000 coins, so a win must add between 50 and 100. The
        // message must end with that amount.
        long reward = count("SELECT COINS FROM PLAYER") - 1000;
        assertTrue(reward >= 50 && reward <= 100);
        assertTrue(text(win, R.id.resultMessage).endsWith(" " + reward));
        // A tie changes neither coins nor owned cards.
        end("T");
        assertEquals(1000 + reward, count("SELECT COINS FROM PLAYER"));
        assertEquals(3, count("SELECT COUNT(*) FROM MYCARDS"));
        ActivityController<EndActivity> loss = end("L");
        String taken = text(loss.get(), R.id.resultMessage);
        // The message about the taken card survives recreation. MYCARDS dropping only to 2 shows
        // that recreation did not take a second card.
        assertEquals(taken, text(loss.recreate().get(), R.id.resultMessage));
        assertEquals(2, count("SELECT COUNT(*) FROM MYCARDS"));
        EndActivity quit = end("Q").get();
        assertEquals(1, count("SELECT COUNT(*) FROM MYCARDS"));

        // On End, back only shows a toast. backToMenu asks for MainActivity with CLEAR_TOP.
        quit.onBackPressed();
        assertEquals("Please go to main menu and then quit", ShadowToast.getTextOfLatestToast());
        assertFalse(quit.isFinishing());
        quit.findViewById(R.id.backToMenu).performClick();
        Intent menu = shadowOf(quit).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), menu.getComponent().getClassName());
        assertTrue((menu.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    }

    /** Rebuilds the board from the tables, as each turn does, until it is the player's turn. */
    static void myTurn(GameActivity game) {
        GameFragment fragment = (GameFragment) game.getSupportFragmentManager().findFragmentById(R.id.game_flow);
        // Each refresh rebuilds the board from the tables; idle(0) runs the posted work before the
        // turn text is checked.
        do {
            fragment.refreshFragment();
            idle(0);
        } while (!text(game, R.id.turn).equals("Your turn!"));
    }

    @Test
    public void witcherDoublesMageWeakensWitchersHumanLiftsOwnSide() {
        // Newest first, the buttons are c1 Geralt, c2 Philippa and c3 Shani.
        own("Shani", "Philippa Eilhart", "Geralt of Rivia");
        GameActivity game = game().get();
        // A Vesemir of strength 6 is put on the opponent's board by hand, and OPP is set to match
        // it.
        db.execSQL("INSERT INTO OPPSET (NAME, STRENGTH, RANGE, RESOURCE_ID) VALUES ('Vesemir', 6, 0, ?)",
                new Object[]{R.drawable.vesemir});
        db.execSQL("UPDATE POINTS SET OPP=6");
        myTurn(game);
        game.findViewById(R.id.c1).performClick();
        // Geralt's 10 doubles to 20, and MINE holds only that.
        assertEquals(20, count("SELECT STRENGTH FROM MYSET WHERE NAME='Geralt of Rivia'"));
        assertEquals(20, count("SELECT MINE FROM POINTS"));

        myTurn(game);
        game.findViewById(R.id.c2).performClick();
        // Philippa takes Vesemir from 6 to 1, and OPP follows to 1. MINE rises by Philippa's 12 to
        // 32.
        assertEquals(1, count("SELECT STRENGTH FROM OPPSET"));
        assertEquals(1, count("SELECT OPP FROM POINTS"));
        assertEquals(32, count("SELECT MINE FROM POINTS"));

        db.execSQL("UPDATE POINTS SET OPP=12");
        myTurn(game);
        game.findViewById(R.id.c3).performClick();
        // Shani lifts each other own card by 1: Geralt 20 to 21 and Philippa 12 to 13. MINE gains
        // those 2 plus Shani's 5.
        assertEquals(21 + 13, count("SELECT SUM(STRENGTH) FROM MYSET WHERE NAME<>'Shani'"));
        assertEquals(32 + 2 + 5, count("SELECT MINE FROM POINTS"));
    }
}
