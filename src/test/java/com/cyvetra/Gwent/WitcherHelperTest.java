/*
 * Checks what a fresh WitcherHelper database holds. The bestiary is seeded with 24 cards, and
 * three of them are spot-checked by _id order. PLAYER and POINTS each hold one starting row, the
 * owned and board tables start empty, and the static cards array holds no nulls.
 */
package com.cyvetra.Gwent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.database.Cursor;

import org.junit.Test;

public class WitcherHelperTest extends AppTest {
    @Test
    public void freshInstallSeedsBestiaryPlayerAndPoints() {
        // Ordering by _id makes positions 0, 13 and 23 the first, fourteenth and last seeded
        // cards.
        Cursor bestiary = db.query("BESTIARY", new String[]{"NAME", "STRENGTH", "RANGE", "RESOURCE_ID"},
                null, null, null, null, "_id");
        assertEquals(24, bestiary.getCount());
        bestiary.moveToFirst();
        assertCard(bestiary, "Geralt of Rivia", 10, WitcherHelper.WITCHER, R.drawable.geralt);
        bestiary.moveToPosition(13);
        assertCard(bestiary, "Philippa Eilhart", 12, WitcherHelper.MAGE, R.drawable.philippa);
        bestiary.moveToLast();
        assertCard(bestiary, "Vivienne de Tabris", 4, WitcherHelper.HUMAN, R.drawable.vivienne);

        assertEquals(1, count("SELECT COUNT(*) FROM PLAYER WHERE COINS=1000 AND CARDS=0 AND OPENCARDS=0"));
        assertEquals(1, count("SELECT COUNT(*) FROM PLAYER"));
        assertEquals(1, count("SELECT COUNT(*) FROM POINTS WHERE OPP=0 AND MINE=0"));
        assertEquals(1, count("SELECT COUNT(*) FROM POINTS"));
        assertEquals(0, count("SELECT (SELECT COUNT(*) FROM MYCARDS) + (SELECT COUNT(*) FROM MYSET)"
                + " + (SELECT COUNT(*) FROM OPPSET)"));
        for (Card card : WitcherHelper.cards)
            assertNotNull(card);
    }

    /**
     * Columns are read by index in the order of the query's projection: NAME, STRENGTH, RANGE,
     * RESOURCE_ID.
     */
    private static void assertCard(Cursor row, String name, int strength, int range, int drawable) {
        assertEquals(name, row.getString(0));
        assertEquals(strength, row.getInt(1));
        assertEquals(range, row.getInt(2));
        assertEquals(drawable, row.getInt(3));
    }
}
