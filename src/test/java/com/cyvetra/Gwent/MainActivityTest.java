/*
 * Covers the launcher and its menu screens. MainActivity shows the main menu and swaps the
 * fragment in content_frame. The tests check that each options item reaches its screen, that a
 * purchase is saved when its screen is replaced, and how Play and Reset depend on the coins,
 * unopened cards and owned cards stored in PLAYER and MYCARDS.
 */
package com.cyvetra.Gwent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;

public class MainActivityTest extends AppTest {
    /**
     * The fragment showShows currently in content_frame, the one each menu choice replaces.
     */
    static Fragment screen(AppCompatActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    @Test
    public void launcherShowsMainMenuAndMenuReachesEveryScreen() {
        AppCompatActivity activity = launch();
        assertTrue(screen(activity) instanceof MainFragment);
        assertNotNull(activity.findViewById(R.id.playButton));

        // The loop ends on Buy, so the Buy click below spends from the fresh 1000 coins.
        int[] items = {R.id.action_open, R.id.action_collection, R.id.action_instructions,
                R.id.action_credits, R.id.action_main, R.id.action_buy};
        Class<?>[] screens = {OpenCardFragment.class, CollectionFragment.class, InstructionFragment.class,
                CreditsFragment.class, MainFragment.class, BuyFragment.class};
        for (int i = 0; i < items.length; i++) {
            menu(activity, items[i]);
            assertEquals(screens[i], screen(activity).getClass());
        }
        activity.findViewById(R.id.buyButton).performClick();
        // Replacing the Buy screen saves it, so Stats reads 900 coins and one unopened card.
        menu(activity, R.id.action_stats);
        assertTrue(screen(activity) instanceof StatsFragment);
        assertEquals("COINS: 900", text(activity, R.id.coins));
        assertEquals("Unopened Cards: 1", text(activity, R.id.cardData));
    }

    @Test
    public void playNeedsThreeOwnedCards() {
        // With two cards Play shows the dialog tagged "not enough cards" and starts nothing. A
        // third card lets a new launch start SetupActivity.
        own("Ciri", "Eskel");
        AppCompatActivity activity = launch();
        activity.findViewById(R.id.playButton).performClick();
        idle(0);
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("not enough cards"));
        assertNull(shadowOf(activity).getNextStartedActivity());

        own("Ves");
        activity = launch();
        activity.findViewById(R.id.playButton).performClick();
        assertEquals(SetupActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void resetOffersCoinsOnlyWhenNoHandCanBeHad() {
        // 100 coins can still buy a card, so Reset stays hidden.
        setPlayer(100, 0);
        assertEquals(View.INVISIBLE, launch().findViewById(R.id.resetButton).getVisibility());
        // One unopened card plus two owned would make three, so Reset stays hidden again.
        setPlayer(99, 1);
        own("Ciri", "Eskel");
        assertEquals(View.INVISIBLE, launch().findViewById(R.id.resetButton).getVisibility());

        // 99 coins, nothing unopened and two owned leave no way to a hand. Reset and its help text
        // show, and the click sets 300 coins and hides both.
        setPlayer(99, 0);
        AppCompatActivity activity = launch();
        View reset = activity.findViewById(R.id.resetButton);
        assertEquals(View.VISIBLE, reset.getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.helpText).getVisibility());
        reset.performClick();
        assertEquals(1, count("SELECT COUNT(*) FROM PLAYER WHERE COINS=300 AND CARDS=0"));
        assertEquals(View.INVISIBLE, reset.getVisibility());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.helpText).getVisibility());
    }

    @Test
    public void quitFinishesTheApp() {
        AppCompatActivity activity = launch();
        activity.findViewById(R.id.quitButton).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void instructionsAndCreditsWithAWorkingLink() {
        AppCompatActivity activity = launch();
        menu(activity, R.id.action_instructions);
        // The rules text is the first child of the Instructions screen's root view.
        TextView rules = (TextView) ((ViewGroup) screen(activity).getView()).getChildAt(0);
        assertTrue(rules.getText().toString().startsWith("You start with 1000 coins."));
        menu(activity, R.id.action_credits);
        TextView cited = (TextView) activity.findViewById(R.id.cited);
        // The credits text must carry URL spans. A LinkMovementMethod makes those links respond to
        // taps.
        URLSpan[] links = ((Spanned) cited.getText()).getSpans(0, cited.length(), URLSpan.class);
        assertTrue(links.length > 0);
        assertTrue(cited.getMovementMethod() instanceof LinkMovementMethod);
    }
}
