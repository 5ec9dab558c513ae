/*
 * Base for the Robolectric tests. Before each test it opens a writable handle on the app's
 * database through WitcherHelper, and after the test it closes that handle. Through this handle
 * the helpers seed PLAYER and MYCARDS directly and read tables back with count. launch starts
 * MainActivity from the package's launch intent and runs it through setup. menu, text and idle
 * then click options, read TextViews and move the main looper's clock, so work the screens post
 * can run.
 */
package com.cyvetra.Gwent;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/** Starts the app as its launcher does and arranges its saved data. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    SQLiteDatabase db;

    @Before
    public void openDatabase() {
        db = new WitcherHelper(RuntimeEnvironment.getApplication()).getWritableDatabase();
    }

    @After
    public void closeDatabase() {
        db.close();
    }

    /**
     * No where clause, so every PLAYER row is overwritten; the fresh-install test shows that table
     * holds a single row.
     */
    void setPlayer(int coins, int unopened) {
        ContentValues values = new ContentValues();
        values.put("COINS", coins);
        values.put("CARDS", unopened);
        db.update("PLAYER", values, null, null);
    }

    /** Copies the named bestiary cards into MYCARDS, in the order given. */
    void own(String... names) {
        // INSERT ... SELECT copies one row per matching BESTIARY row, so a name given twice yields
        // two owned copies.
        for (String name : names)
            db.execSQL("INSERT INTO MYCARDS (NAME, STRENGTH, RANGE, RESOURCE_ID) SELECT NAME, STRENGTH,"
                    + " RANGE, RESOURCE_ID FROM BESTIARY WHERE NAME=?", new Object[]{name});
    }

    /**
     * Reads the first column of the first row as a long, so it serves both for COUNT(*) queries
     * and for single values such as COINS.
     */
    long count(String sql, String... args) {
        return android.database.DatabaseUtils.longForQuery(db, sql, args);
    }

    static AppCompatActivity launch() {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        return (AppCompatActivity) Robolectric.buildActivity(MainActivity.class, launch).setup().get();
    }

    static void menu(Activity activity, int item) {
        shadowOf(activity).clickMenuItem(item);
        idle(0);
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Advances the paused main looper by millis and runs each task due by then; with 0 only
     * already-due work runs.
     */
    static void idle(long millis) {
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
