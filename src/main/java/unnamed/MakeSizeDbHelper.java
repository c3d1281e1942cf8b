/*
 * Opens or creates make_size.db at version 1. On first creation, onCreate builds t_make_size with
 * the pid, name, wpx, hpx, wmm and hmm columns that MakeSizeInfo exposes.
 */
package unnamed;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Holds the user's own photo sizes in t_make_size (see MakeSizeStore).
 */
public class MakeSizeDbHelper extends SQLiteOpenHelper {

    public static final String DB_NAME = "make_size.db";
    public static final int DB_VERSION = 1;

    public MakeSizeDbHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // pid carries no key or uniqueness constraint, so the table itself lets two rows share a
        // pid.
        db.execSQL("CREATE TABLE IF NOT EXISTS t_make_size ("
                + "pid INTEGER, "
                + "name TEXT, "
                + "wpx INTEGER, "
                + "hpx INTEGER, "
                + "wmm INTEGER, "
                + "hmm INTEGER)");
    }

    /**
     * With DB_VERSION at 1 there is no older schema, and this empty body leaves any existing table
     * as it is when the version rises.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
