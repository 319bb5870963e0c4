/*
 * Opens and migrates the app's SQLite database through SQLiteOpenHelper, using the name, version
 * and DDL strings from DBConstants. A fresh database gets all twelve tables from onCreate, and an
 * older one is stepped forward in onUpgrade. onDowngrade sends a newer file through onUpgrade,
 * where the oldVersion > newVersion branch drops every table and rebuilds it. A static block also
 * makes an oband folder on external storage when the class loads.
 */
package com.braremex.db;

import static com.braremex.db.DBConstants.*;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Environment;
import android.util.Log;

import com.braremex.context.ObandAppLog;

import java.io.File;

/**
 * 数据库帮助类
 */
public class DBHelper extends SQLiteOpenHelper {
    public static final String TAG = "DBHelper";

    /***
     * SDCard 上的应用目录
     */
    private static String path = null;
    /***
     * 静态块 首先判断SDcard是否存在， 如果存在获取SDcard的路径路径
     */
    static {
        // Runs once when the class is loaded; if external storage is not mounted, path stays null
        // and no folder is made. mkdir creates only the last directory level, and its result is
        // not checked. Any exception is logged and swallowed, so a storage problem does not stop
        // the class from loading.
        try {
            String sdcardState = Environment.getExternalStorageState();
            boolean sdCardExist = sdcardState
                    .equals(Environment.MEDIA_MOUNTED);
            if (sdCardExist) {
                path = Environment.getExternalStorageDirectory().toString();
            }
            if (path != null && !path.equals("")) {
                path = path + "/oband/";
                File f = new File(path);
                if (!f.exists()) {
                    f.mkdir();
                }
            }
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
        }
    }

    public DBHelper(Context context) {
        // A null CursorFactory selects the default cursors. SQLiteOpenHelper opens the file on
        // first use and then calls onCreate, onUpgrade or onDowngrade as the stored version
        // requires.
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    // overridden method from super class
    @Override
    public void onCreate(SQLiteDatabase db) {
        Log.v(TAG, "onCreate");
        db.execSQL(CREATE_TB_USER);
        db.execSQL(CREATE_TB_STEP_ITEM);
        db.execSQL(CREATE_TB_SLEEP_ITEM);
        db.execSQL(CREATE_TB_DIET_ITEM);
        db.execSQL(CREATE_TB_DIET_SETTING);
        db.execSQL(CREATE_TB_SLEEP_SETTING);
        db.execSQL(CREATE_TB_SPORTS_SETTING);
        db.execSQL(CREATE_TB_USER_DEVICE);
        db.execSQL(CREATE_TB_DATA_STATISTICAL);
        db.execSQL(CREATE_TB_ALARM_CLOCK);
        db.execSQL(CREATE_TB_SPORT_REMIND);
        db.execSQL(CREATE_TB_FRIEND);
    }


    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        ObandAppLog.w("dev_log","databaseversion old:"+oldVersion + " new Version:"+newVersion);
        // Reached from onDowngrade: drops all twelve tables in one committed transaction and
        // rebuilds them with onCreate, so the stored rows are lost.
        if (oldVersion > newVersion) {
            db.beginTransaction();
            db.execSQL("DROP TABLE IF EXISTS " + TB_USER + ";");
            db.execSQL("DROP TABLE IF EXISTS " + TB_STEP_ITEM + " ;");
            db.execSQL("DROP TABLE IF EXISTS " + TB_SLEEP_ITEM + ";");
            db.execSQL("DROP TABLE IF EXISTS " + TB_DIET_ITEM + ";");
            db.execSQL("DROP TABLE IF EXISTS " + TB_SLEEP_SETTING + ";");
            db.execSQL("DROP TABLE IF EXISTS " + TB_DIET_SETTING + ";");
            db.execSQL("DROP TABLE IF EXISTS " + TB_SPORTS_SETTING + ";");
            db.execSQL("DROP TABLE IF EXISTS " + TB_USER_DEVICE + ";");
            db.execSQL("DROP TABLE IF EXISTS " + TB_ALARM_CLOCK + ";");
            db.execSQL("DROP TABLE IF EXISTS " + TB_SPORT_REMIND + ";");
            db.execSQL("DROP TABLE IF EXISTS " + TB_DATA_STATISTICAL + ";");
            db.execSQL("DROP TABLE IF EXISTS " + TB_FRIEND + ";");
            db.setTransactionSuccessful();
            db.endTransaction();
            onCreate(db);
        }

        // Steps run in order and each rewrites oldVersion to the next number, so a database at 10
        // passes through all four blocks and one at 13 only gets the repeat column. The last block
        // leaves oldVersion as it is because no step follows it.
        if (oldVersion == 10) {
            db.execSQL("ALTER TABLE [sleep_setting] ADD  isopen integer ");

            db.execSQL(CREATE_TB_ALARM_CLOCK);
            db.execSQL(CREATE_TB_SPORT_REMIND);
            db.execSQL(CREATE_TB_DATA_STATISTICAL);
            oldVersion = 11;
        }

        if (oldVersion == 11) {
            db.execSQL(CREATE_TB_FRIEND);
            oldVersion = 12;
        }

        if (oldVersion == 12) {
            db.execSQL("ALTER TABLE [friends] ADD " +
                    " " + F_USER_ID + " text ");
            oldVersion = 13;
        }

        if (oldVersion == 13) {
            db.execSQL("ALTER TABLE ["+TB_ALARM_CLOCK+"] ADD " +
                    " " + AC_REPEAT + " text ");
        }

    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // With DATABASE_VERSION 14 this runs only when the file has a higher version. The
        // drop-and-rebuild branch in onUpgrade then runs, and none of the numbered steps match.
        onUpgrade(db, oldVersion, newVersion);
    }


}
