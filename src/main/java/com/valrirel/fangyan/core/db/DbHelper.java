/*
 * Single process-wide helper for the fangyan.db database, built on the application Context and
 * given the DAO classes whose tables it holds. The create and upgrade callbacks defer entirely to
 * the base helper.
 */
package com.valrirel.fangyan.core.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.weldevel.base.utils.db.BasicSQLiteHelper;
import com.weldevel.base.utils.db.IDatabaseDao;

import java.util.HashSet;

public class DbHelper extends BasicSQLiteHelper {

    public static final String DATABASE_NAME = "fangyan.db";
    /**
     * Schema version given to the base helper; ImDao.upgradeDao creates its table only for an old
     * version below 5.
     */
    public static final int DATABASE_VERSION = 8;
    private static volatile DbHelper sInstance;
    private static final String TAG = DbHelper.class.getSimpleName();

    public static DbHelper getInstance(Context context) {
        if (sInstance == null) {
            // Locks on the static TAG string; together with the volatile field, the second null
            // check keeps two threads from building two helpers.
            synchronized (TAG) {
                if (sInstance == null) {
                    sInstance = new DbHelper(context.getApplicationContext());
                }
            }
        }
        return sInstance;
    }

    private DbHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        super.onCreate(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int currentVersion) {
        super.onUpgrade(db, oldVersion, currentVersion);
    }

    @Override
    protected HashSet<Class<? extends IDatabaseDao>> getTableDaoClass() {
        // Registers each table's DAO class with the base helper; because this is a set, a class
        // added twice counts once.
        HashSet<Class<? extends IDatabaseDao>> classes = new HashSet<Class<? extends IDatabaseDao>>();

        classes.add(RecordFileDao.class);

        classes.add(ImDao.class);

        classes.add(NotifyDao.class);

        return classes;
    }

}
