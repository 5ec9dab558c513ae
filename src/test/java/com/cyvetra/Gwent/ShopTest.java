/*
 * Covers the Buy, Open and Collection screens through the options menu. Each test seeds PLAYER or
 * MYCARDS, works the screen's buttons, and then checks both the shown text and the saved rows.
 * Buy's counts reach the table only once its screen is replaced.
 */
package com.cyvetra.Gwent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.database.sqlite.SQLiteDatabase;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

public class ShopTest extends AppTest {
    @Test
    public void buyTakesHundredCoinsAndSavesOnLeaving() {
        // 250 coins pay for two cards at 100 each; the third click fails with 50 left.
        setPlayer(250, 2);
        AppCompatActivity activity = launch();
        menu(activity, R.id.action_buy);
        activity.findViewById(R.id.buyButton).performClick();
        assertEquals("COINS: 150", text(activity, R.id.coinsLeft));
        assertEquals("Unopened Cards: 3", text(activity, R.id.decksLeft));
        activity.findViewById(R.id.buyButton).performClick();
        activity.findViewById(R.id.buyButton).performClick();
        assertEquals("Not enough coins!", ShadowToast.getTextOfLatestToast());
        assertEquals("COINS: 50", text(activity, R.id.coinsLeft));
        assertEquals("Unopened Cards: 4", text(activity, R.id.decksLeft));

        // Replacing the Buy screen is what saves coins and cards.
        menu(activity, R.id.action_main);
        assertEquals(1, count("SELECT COUNT(*) FROM PLAYER WHERE COINS=50 AND CARDS=4"));
    }

    @Test
    public void openTurnsUnopenedCardsIntoBestiaryCards() {
        setPlayer(0, 2);
        AppCompatActivity activity = launch();
        menu(activity, R.id.action_open);
        // Each open must close the database the previous view used and rebuild the screen. The
        // unopened count then falls and the owned list grows by one.
        for (int opened = 1; opened <= 2; opened++) {
            SQLiteDatabase shown = ReflectionHelpers.getField(
                    activity.getSupportFragmentManager().findFragmentById(R.id.content_frame), "db");
            activity.findViewById(R.id.openButton).performClick();
            idle(0);
            assertFalse("the rebuilt view releases the old one's database", shown.isOpen());
            assertEquals("Unopened Cards: " + (2 - opened), text(activity, R.id.deck));
            assertEquals(opened, ((RecyclerView) activity.findViewById(R.id.deckView)).getAdapter().getItemCount());
        }
        // The join requires each opened card to match a bestiary row in all four columns.
        assertEquals(2, count("SELECT COUNT(*) FROM MYCARDS m JOIN BESTIARY b ON m.NAME=b.NAME"
                + " AND m.STRENGTH=b.STRENGTH AND m.RANGE=b.RANGE AND m.RESOURCE_ID=b.RESOURCE_ID"));
        assertEquals(1, count("SELECT COUNT(*) FROM PLAYER WHERE CARDS=0 AND OPENCARDS=2"));

        // With no cards left the click only shows a toast, and MYCARDS stays at 2.
        activity.findViewById(R.id.openButton).performClick();
        assertEquals("No new cards remaining", ShadowToast.getTextOfLatestToast());
        assertEquals(2, count("SELECT COUNT(*) FROM MYCARDS"));
    }

    @Test
    public void collectionListsEachOwnedCardOnceWithItsCount() {
        // Ciri is owned twice, so the list folds her into one "Ciri / 2" entry ahead of Geralt.
        own("Ciri", "Geralt of Rivia", "Ciri");
        AppCompatActivity activity = launch();
        menu(activity, R.id.action_collection);
        ListView list = (ListView) activity.findViewById(R.id.nameList);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Ciri / 2", list.getAdapter().getItem(0));
        assertEquals("Geralt of Rivia / 1", list.getAdapter().getItem(1));
    }
}
