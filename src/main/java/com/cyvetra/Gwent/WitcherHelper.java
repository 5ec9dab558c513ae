/*
 * Creates and seeds the app's SQLite database and exposes the card catalogue as a static Card
 * array. The four private arrays are parallel: index i in each describes one card, so index 0 is
 * Geralt of Rivia with strength 10, range WITCHER and drawable geralt. onCreate and onUpgrade both
 * route through updateDatabase. On a fresh install it builds six tables, copies every catalogue
 * entry into BESTIARY, and inserts one starting PLAYER row and one POINTS row.
 */
package com.cyvetra.Gwent;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class WitcherHelper extends SQLiteOpenHelper {
    private static final String DB_NAME = "Witcher";
    /**
     * Passed to SQLiteOpenHelper; raising it makes the framework call onUpgrade with the stored
     * and new versions.
     */
    private static final Integer DB_VERSION=1;
    /**
     * Must equal the length of the parallel arrays; the cards array is sized by it, and
     * OpenCardFragment and GameFragment draw a random row below it.
     */
    public static final int TOTAL_CARDS=24;
    /**
     * Range codes for each card; they are written as ints into the RANGE column and read back with
     * getInt.
     */
    public static final int WITCHER=0;
    public static final int MAGE=1;
    public static final int HUMAN=2;

    private static String names[] = {
            "Geralt of Rivia", "Ciri", "Triss Merigold",
            "Fringilla Vigo", "Yennefer", "Olgierd von Everec", "Ves", "Keira Metz",
            "Shani", "Anna Henrietta", "Lambert", "Vesemir", "Radovid", "Philippa Eilhart",
            "Cerys an Craite", "Vernon Roche", "Priscilla", "Avallac'h", "Emhyr var Emreis",
            "Bloody Baron", "Tamara Strenger", "Eskel", "Rosa var Attre", "Vivienne de Tabris"
    };

    private static int strengths[] = {
            10, 9, 9, 6, 9, 7, 8, 7, 5, 5, 7, 6, 9, 12, 6, 8, 4, 10, 8, 6, 5, 7, 4, 4
    };

    private static int ranges[] = {
            WITCHER, WITCHER, MAGE, MAGE, MAGE, HUMAN, HUMAN, MAGE, HUMAN, HUMAN,
            WITCHER, WITCHER, HUMAN, MAGE, HUMAN, HUMAN, HUMAN, MAGE, HUMAN, HUMAN,
            HUMAN, WITCHER, HUMAN, HUMAN
    };

    private static Integer resourceIDs[] = {
            R.drawable.geralt, R.drawable.ciri, R.drawable.triss, R.drawable.fringilla,
            R.drawable.yennefer, R.drawable.olgierd, R.drawable.ves, R.drawable.keira, R.drawable.shani,
            R.drawable.anna, R.drawable.lambert, R.drawable.vesemir, R.drawable.radovid, R.drawable.philippa,
            R.drawable.cerys, R.drawable.vernon, R.drawable.priscilla, R.drawable.avallac,
            R.drawable.emhyr, R.drawable.baron, R.drawable.tamara, R.drawable.eskel, R.drawable.rosa,
            R.drawable.vivienne
    };

    /**
     * Shared by every instance and refilled slot for slot by each constructor call; its entries
     * stay null until the first WitcherHelper is built.
     */
    static public final Card cards[]=new Card[TOTAL_CARDS];

    public WitcherHelper(Context context){
        super(context, DB_NAME, null, DB_VERSION);
        // Runs on every construction, including the short-lived helper each screen creates, and
        // writes new Card objects into the same slots.
        for (int i=0; i<names.length; i++)
            cards[i]=new Card(names[i], strengths[i], ranges[i], resourceIDs[i]);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Passing 0 as the old version makes every upgrade step run on a fresh install.
        updateDatabase(db, 0, DB_VERSION);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        updateDatabase(db, oldVersion, newVersion);
    }

    public void updateDatabase(SQLiteDatabase db, int oldVersion, int newVersion){
        // Each schema version is guarded by the old version, so an upgrade runs only the steps it
        // has not yet applied; this block is the only step so far.
        if (oldVersion<1){
            db.execSQL("CREATE TABLE BESTIARY ("
                    + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + "NAME TEXT,"
                    + "STRENGTH INTEGER,"
                    + "RANGE TEXT,"
                    + "RESOURCE_ID INTEGER);");
            db.execSQL("CREATE TABLE MYCARDS ("
                    + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + "NAME TEXT,"
                    + "STRENGTH INTEGER,"
                    + "RANGE TEXT,"
                    + "RESOURCE_ID INTEGER);");
            db.execSQL("CREATE TABLE PLAYER ("
                    + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + "COINS INTEGER,"
                    + "CARDS INTEGER,"
                    + "OPENCARDS INTEGER);");
            db.execSQL("CREATE TABLE OPPSET ("
                    + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + "NAME TEXT,"
                    + "STRENGTH INTEGER,"
                    + "RANGE TEXT,"
                    + "RESOURCE_ID INTEGER);");
            db.execSQL("CREATE TABLE MYSET ("
                    + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + "NAME TEXT,"
                    + "STRENGTH INTEGER,"
                    + "RANGE TEXT,"
                    + "RESOURCE_ID INTEGER);");
            db.execSQL("CREATE TABLE POINTS ("
                    + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + "OPP INTEGER,"
                    + "MINE INTEGER);");
            // Seeds BESTIARY in array order, so its row order matches the cards array index that
            // the random draw counts through.
            for(int i=0; i<names.length; i++)
                insertCharacter(db, names[i], strengths[i], ranges[i], resourceIDs[i]);
            // The single PLAYER row starts with 1000 coins and no unopened or opened cards. Other
            // screens read this row and update it without a where clause.
            ContentValues values=new ContentValues();
            values.put("COINS", 1000);
            values.put("CARDS", 0);
            values.put("OPENCARDS", 0);
            db.insert("PLAYER", null, values);
            values=new ContentValues();
            values.put("OPP", 0);
            values.put("MINE", 0);
            db.insert("POINTS", null, values);
        }
    }

    /**
     * Public and static, so a BESTIARY row can be added through any open database. The int range
     * goes into the RANGE column as described above.
     */
    public static void insertCharacter(SQLiteDatabase db, String name, int strength, int range, int resource_id){
        ContentValues values=new ContentValues();
        values.put("NAME", name);
        values.put("STRENGTH", strength);
        values.put("RANGE", range);
        values.put("RESOURCE_ID", resource_id);
        db.insert("BESTIARY", null, values);
    }
}
