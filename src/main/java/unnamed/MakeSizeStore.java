/*
 * Keeps MakeSizeInfo records in the SQLite table t_make_size, one logical record per pid. Each
 * method builds a new MakeSizeDbHelper, opens the database, runs a single query or write, and
 * closes both, so no connection stays open between calls. save inserts or overwrites by pid,
 * update only overwrites rows that already exist, getAll returns every row ordered by pid
 * ascending, and deleteById and deleteAll remove rows. getInstance hands out one shared instance
 * built with the first Context it receives.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.melvivo.cn.zhengjianzhao.domain.MakeSizeInfo;

import java.util.ArrayList;

public class MakeSizeStore {

    public Context context;
    public Gson gson;

    public static final String TAG = "MakeSizeStore";

    /**
     * volatile makes sure a thread that sees a non-null instance outside the lock in getInstance
     * also sees a fully constructed object.
     */
    public volatile static MakeSizeStore instance;

    public MakeSizeStore(Context context) {
        this.context = context;
        gson = new GsonBuilder().setPrettyPrinting().disableHtmlEscaping().create();
    }

    /**
     * Double-checked locking: the unlocked check skips synchronization once the instance exists,
     * and the locked check stops two threads that both saw null from each building an instance. A
     * Context passed after the first call is ignored.
     */
    public static MakeSizeStore getInstance(Context context) {
        if (instance == null) {
            synchronized (MakeSizeStore.class) {
                if (instance == null) {
                    instance = new MakeSizeStore(context);
                }
            }
        }
        return instance;
    }

    /**
     * Looks up rows with the given pid, then inserts when none exist and updates every match
     * otherwise. insertOrThrow throws SQLException if the insert fails instead of returning -1.
     */
    private void upsert(MakeSizeInfo sizeInfo) {
        MakeSizeDbHelper makeSizeDbHelper = new MakeSizeDbHelper(context);//获取DBHelper
        SQLiteDatabase db = makeSizeDbHelper.getWritableDatabase();

        // 执行UPSert操作
        Cursor dbCursor = db.query("t_make_size",
                new String[]{"pid"},
                "pid=?",
                new String[]{sizeInfo.getPid() + ""}, null, null, null
        );
        ContentValues values = new ContentValues();
        values.put("name", sizeInfo.getName());
        values.put("pid", sizeInfo.getPid());
        values.put("wpx", sizeInfo.getWpx());
        values.put("hpx", sizeInfo.getHpx());
        values.put("wmm", sizeInfo.getWmm());
        values.put("hmm", sizeInfo.getHmm());
        // getCount is the number of rows with this pid, so zero means the record is new.
        if (dbCursor.getCount() == 0) {
            db.insertOrThrow("t_make_size", null, values);
        } else {
            db.update("t_make_size", values, "pid=?", new String[]{sizeInfo.getPid() + ""});
        }
        db.close();
        makeSizeDbHelper.close();
        dbCursor.close();
        AppLog.log(TAG, "MakeSizeInfo Success ...");
    }

    public MakeSizeListener listener;

    public interface MakeSizeListener {
        void onChanged(MakeSizeInfo makeSizeInfo);
    }

    /**
     * Overwrites all columns of rows whose pid matches. When no row matches, nothing is written
     * and the zero row count from update is discarded.
     */
    private void updateRow(MakeSizeInfo sizeInfo) {
        MakeSizeDbHelper makeSizeDbHelper = new MakeSizeDbHelper(context);//获取DBHelper
        SQLiteDatabase db = makeSizeDbHelper.getWritableDatabase();
        // 执行UPDATE操作
        ContentValues values = new ContentValues();
        values.put("name", sizeInfo.getName());
        values.put("pid", sizeInfo.getPid());
        values.put("wpx", sizeInfo.getWpx());
        values.put("hpx", sizeInfo.getHpx());
        values.put("wmm", sizeInfo.getWmm());
        values.put("hmm", sizeInfo.getHmm());

        db.update("t_make_size", values,
                "pid=?",
                new String[]{sizeInfo.getPid() + ""});
        db.close();
        makeSizeDbHelper.close();
    }

    public ArrayList<MakeSizeInfo> getAll() {
        // count() includes every row, so LIMIT "0,n" returns them all. An empty table gives "0,0"
        // and an empty list.
        return query(null, null, "0," + count());
    }

    public void update(MakeSizeInfo makeSizeInfo) {
        updateRow(makeSizeInfo);
    }

    /**
     * Returns null when no row has this pid. If several rows share the pid, the loop keeps
     * overwriting sizeInfo, so the last row the cursor reads is returned.
     */
    private MakeSizeInfo findById(int pid) {
        MakeSizeDbHelper makeSizeDbHelper = new MakeSizeDbHelper(context);//获取DBHelper
        SQLiteDatabase db = makeSizeDbHelper.getReadableDatabase();
        Cursor cursor = db.query(
                "t_make_size",             // The table to query
                null,             // The array of columns to return (pass null to get all)
                "pid=?",// The columns for the WHERE clause
                new String[]{pid + ""},   // The values for the WHERE clause
                null,          // don't group the rows
                null,           // don't filter by row groups
                "pid DESC"               // The sort order
        );

        MakeSizeInfo sizeInfo = null;
        while (cursor.moveToNext()) {
            String name = cursor.getString(cursor.getColumnIndexOrThrow("name"));
            int wpx = cursor.getInt(cursor.getColumnIndexOrThrow("wpx"));
            int hpx = cursor.getInt(cursor.getColumnIndexOrThrow("hpx"));
            int wmm = cursor.getInt(cursor.getColumnIndexOrThrow("wmm"));
            int hmm = cursor.getInt(cursor.getColumnIndexOrThrow("hmm"));
            sizeInfo = new MakeSizeInfo();
            sizeInfo.setPid(pid);
            sizeInfo.setName(name);
            sizeInfo.setWpx(wpx);
            sizeInfo.setHpx(hpx);
            sizeInfo.setWmm(wmm);
            sizeInfo.setHmm(hmm);
        }
        cursor.close();
        db.close();
        makeSizeDbHelper.close();
        return sizeInfo;
    }

    public void setListener(MakeSizeListener listener) {
        this.listener = listener;
    }

    public void save(MakeSizeInfo sizeInfo) {
        upsert(sizeInfo);
    }

    /**
     * Deletes every row with this pid. A pid with no rows simply deletes nothing.
     */
    public void deleteById(int pid) {
        AppLog.log(TAG, "deleteMakeSizeInfoWithId : " + pid);
        MakeSizeDbHelper makeSizeDbHelper = new MakeSizeDbHelper(context);//获取DBHelper
        SQLiteDatabase db = makeSizeDbHelper.getWritableDatabase();
        // 执行删除操作
        db.delete(
                "t_make_size",
                "pid=?",
                new String[]{pid + ""});
        db.close();
        makeSizeDbHelper.close();
    }

    /**
     * Passing null for selection and selectionArgs reads every row. limit is the SQL LIMIT text in
     * "offset,count" form, for example "0,5" for the first five rows by ascending pid. The result
     * is always a new list, empty when nothing matches.
     */
    private ArrayList<MakeSizeInfo> query(String selection, String[] selectionArgs, String limit) {
        ArrayList<MakeSizeInfo> sizeInfoArrayList = new ArrayList<>();
        MakeSizeDbHelper makeSizeDbHelper = new MakeSizeDbHelper(context);//获取DBHelper
        SQLiteDatabase db = makeSizeDbHelper.getReadableDatabase();

// How you want the results sorted in the resulting Cursor
        String sortOrder =
                "pid ASC";

        Cursor cursor = db.query(
                "t_make_size",   // The table to query
                null,             // The array of columns to return (pass null to get all)
                selection,              // The columns for the WHERE clause
                selectionArgs,          // The values for the WHERE clause
                null,          // don't group the rows
                null,           // don't filter by row groups
                sortOrder,        // The sort order
                limit            // The LIMIT CLAUSE
        );
        while (cursor.moveToNext()) {
            // getColumnIndexOrThrow throws IllegalArgumentException if the table has no column by
            // this name, so a schema without any of these six columns fails here.
            int pid = cursor.getInt(cursor.getColumnIndexOrThrow("pid"));
            String name = cursor.getString(cursor.getColumnIndexOrThrow("name"));
            int wpx = cursor.getInt(cursor.getColumnIndexOrThrow("wpx"));
            int hpx = cursor.getInt(cursor.getColumnIndexOrThrow("hpx"));
            int wmm = cursor.getInt(cursor.getColumnIndexOrThrow("wmm"));
            int hmm = cursor.getInt(cursor.getColumnIndexOrThrow("hmm"));
            MakeSizeInfo sizeInfo = new MakeSizeInfo();
            sizeInfo.setPid(pid);
            sizeInfo.setName(name);
            sizeInfo.setWpx(wpx);
            sizeInfo.setHpx(hpx);
            sizeInfo.setWmm(wmm);
            sizeInfo.setHmm(hmm);
            sizeInfoArrayList.add(sizeInfo);
        }
        cursor.close();
        db.close();
        makeSizeDbHelper.close();
        return sizeInfoArrayList;
    }

    /**
     * This counts every row in the table.
     */
    private long count() {
        MakeSizeDbHelper dbHelper = new MakeSizeDbHelper(context);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // queryNumEntries runs a COUNT(*) over the whole table. With 3 rows it returns 3, and
        // getAll then asks query for "0,3".
        long count = DatabaseUtils.queryNumEntries(db, "t_make_size");
        db.close();
        dbHelper.close();
        return count;
    }

    /**
     * A null where clause makes delete remove every row in t_make_size while keeping the table
     * itself.
     */
    public void deleteAll() {
        MakeSizeDbHelper makeSizeDbHelper = new MakeSizeDbHelper(context);//获取DBHelper
        SQLiteDatabase db = makeSizeDbHelper.getWritableDatabase();
        // 执行删除操作
        db.delete(
                "t_make_size",
                null,
                null);
        db.close();
        makeSizeDbHelper.close();
    }
}
