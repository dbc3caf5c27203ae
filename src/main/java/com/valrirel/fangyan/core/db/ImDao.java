/*
 * Stores ImMessageSimple records in the im_msg table of the shared DbHelper database, one row per
 * uid for each logged-in account. Single-row reads, updates and deletes filter on both uid and
 * cuid, which is the current AppGlobalInfor.sUserAccount.user_id, while queryAll filters on cuid
 * alone. insert and update stamp that id on the row through getValues, so each account sees only
 * its own rows. Each write runs in its own transaction on the helper and prints and swallows
 * exceptions. Reads map rows through getImMessageSimple and return null when nothing matches or
 * the read fails.
 */
package com.valrirel.fangyan.core.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.weldevel.base.utils.Log;
import com.weldevel.base.utils.db.DataColumn;
import com.weldevel.base.utils.db.DbTableUtils;
import com.weldevel.base.utils.db.IDatabaseDao;
import com.valrirel.fangyan.AppGlobalInfor;
import com.valrirel.fangyan.act.model.ImMessageSimple;
import com.valrirel.fangyan.core.util.FilterUtil;

import java.util.ArrayList;
import java.util.List;

public class ImDao implements IDatabaseDao {

	private static final String TAG = ImDao.class.getSimpleName();

	/**
	 * Values stored in the read column; updateReadState writes whatever int it is given without
	 * checking that it is one of these.
	 */
	public final static int UNREAD = 0;
	public final static int READED = 1;

	private static volatile ImDao imDao = null;
	private DbHelper db;

	private final String TABLE_NAME = "im_msg";

	private final String COLUMN_UID = "uid";

	private final String COLUMN_UHEAD = "uhead";

	private final String COLUMN_TITLE = "title";

	private final String COLUMN_CONTENT = "content";

	private final String COLUMN_TIME = "time";

	private final String COLUMN_READ = "read";

    /**
     * Holds the id of the account that owns the row, the second half of every per-row key.
     */
    private final String COLUMN_CURRUID = "cuid";

	/**
	 * Leaves db null, so on such an instance only createDao and upgradeDao work, since they use
	 * the database passed in.
	 */
	public ImDao() {

	}

	private ImDao(Context context) {
		db = DbHelper.getInstance(context);
	}

	/**
	 * Double-checked creation on the volatile field gives one shared instance; the Context matters
	 * only on the first call.
	 */
	public static final ImDao getInstance(Context context) {
		if (imDao == null) {
			synchronized (ImDao.class) {
				if (imDao == null) {
					imDao = new ImDao(context);
				}
			}
		}
		return imDao;
	}

    public void insertOrUpdateByUid(ImMessageSimple imMessage) {
        if (null == imMessage)
            return;
        // The lookup and the write run as separate transactions on the helper; a lookup that fails
        // returns null and so leads to an insert.
        if (queryByUid(imMessage.getUid()) != null) {
            update(imMessage);
        } else {
            insert(imMessage);
        }
    }

	public void insert(ImMessageSimple imMessage) {
        if (null == imMessage)
            return;
        Log.w(TAG, "insert:" + imMessage.getUid() + ",appID:" + AppGlobalInfor.sUserAccount.user_id);
		DbHelper sdb = db;
		try {
			// endTransaction in finally closes the transaction even when the insert throws; the
			// exception is printed and not passed on.
			sdb.beginTransaction();
			sdb.insert(TABLE_NAME, null, getValues(imMessage));
			sdb.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			sdb.endTransaction();
		}
	}

	public void delete(ImMessageSimple imMessage) {
        if (null == imMessage) {
            return;
        }
		DbHelper sdb = db;
		try {
			sdb.beginTransaction();
            // Matches the uid only within the current account, so the same uid stored under
            // another user_id is kept.
            String whereClause = COLUMN_UID + "=?";
            whereClause += " AND " + COLUMN_CURRUID + "=?";
            String[] whereArgs = new String[] { imMessage.getUid(), "" + AppGlobalInfor.sUserAccount.user_id };
            long result = sdb.delete(TABLE_NAME, whereClause, whereArgs);
			sdb.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			sdb.endTransaction();
		}
	}
    /**
     * Uses the same uid-plus-account filter as delete but takes the uid directly; a null uid does
     * nothing.
     */
    public void deleteByUID(String  uid) {
        if (null == uid)
            return;
        DbHelper sdb = db;
        try {
            sdb.beginTransaction();
            String whereClause = COLUMN_UID + "=?";
            whereClause += " AND " + COLUMN_CURRUID + "=?";
            String[] whereArgs = new String[] { uid, "" + AppGlobalInfor.sUserAccount.user_id };
            sdb.delete(TABLE_NAME, whereClause, whereArgs);
            sdb.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            sdb.endTransaction();
        }
    }
	public void update(ImMessageSimple imMessage) {
        if (null == imMessage)
            return;
		DbHelper sdb = db;
		try {
			sdb.beginTransaction();
            Log.w(TAG, "update:" + imMessage.getUid() + ",appID:" + AppGlobalInfor.sUserAccount.user_id);
            String whereClause = COLUMN_UID + "=?";
            whereClause += " AND " + COLUMN_CURRUID + "=?";
            String[] whereArgs = new String[] { imMessage.getUid(), "" + AppGlobalInfor.sUserAccount.user_id };
            // getValues rewrites every column, including cuid, from the message, so a null field
            // in the message is written as null over the stored value.
            sdb.update(TABLE_NAME, getValues(imMessage), whereClause,
					whereArgs);
			sdb.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			sdb.endTransaction();
		}
	}
    public void  updateReadState(String uid,int readstate){
        if (null == uid)
            return;
        DbHelper sdb = db;
        try {
            sdb.beginTransaction();
            Log.w(TAG, "updateReadState:" + ",appID:" + AppGlobalInfor.sUserAccount.user_id);
            String whereClause = COLUMN_UID + "=?";
            whereClause += " AND " + COLUMN_CURRUID + "=?";
            String[] whereArgs = new String[] { uid, "" + AppGlobalInfor.sUserAccount.user_id };
            ContentValues cv = new ContentValues();
            // Only the read column changes; the other columns of the row keep their stored values.
            cv.put(COLUMN_READ,readstate);
            sdb.update(TABLE_NAME,cv, whereClause,
                    whereArgs);
            sdb.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            sdb.endTransaction();
        }
    }
	public ImMessageSimple queryByUid(String uid) {
        if (null == uid) {
            return null;
        }
		DbHelper sdb = db;
		Cursor cursor = null;
		try {
            String whereClause = COLUMN_UID + "=?";
            whereClause += " AND " + COLUMN_CURRUID + "=?";
            String[] whereArgs = new String[] { uid, "" + AppGlobalInfor.sUserAccount.user_id };
            // Only the first matching row is returned; the finally block closes the cursor even
            // after the return inside the try.
            cursor = sdb.query(TABLE_NAME, null, whereClause, whereArgs, null,
					null, null, null);
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					return getImMessageSimple(cursor);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return null;
	}

	public List<ImMessageSimple> queryAll() {
		DbHelper sdb = db;
		Cursor cursor = null;
		try {
            // Returns null, not an empty list, when no one is logged in, no row matches or the
            // query fails, so callers need a null check.
            if (!FilterUtil.isLogin()) {
                return null;
            }
            Log.w(TAG, "currentUserID:"+AppGlobalInfor.sUserAccount.user_id);
            String whereClause = COLUMN_CURRUID + "=?";
            String[] whereArgs = new String[] { "" + AppGlobalInfor.sUserAccount.user_id };
            cursor = sdb.query(TABLE_NAME, null, whereClause, whereArgs, null,
                    null, null, null);
			if (cursor != null && cursor.moveToFirst()) {
				List<ImMessageSimple> imMessages = getImMessageSimpleList(cursor);
                if (imMessages != null) {
                    Log.w(TAG, "currentUserID:"+AppGlobalInfor.sUserAccount.user_id + ":queryAll size:"+imMessages.size());
                }
                return imMessages;
			}else{
				Log.w(TAG, "ImDao QueryAll is Null !");
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return null;
	}

	@Override
	public void createDao(SQLiteDatabase db) {
		// The read column is INTEGER and holds UNREAD or READED; the capacity of 6 is only an
		// initial size, and all seven columns still go in.
		List<DataColumn> columns = new ArrayList<DataColumn>(6);
		columns.add(new DataColumn(COLUMN_UID, DataColumn.DataType.TEXT, null, false,
				false));
		columns.add(new DataColumn(COLUMN_UHEAD, DataColumn.DataType.TEXT, null, true));
		columns.add(new DataColumn(COLUMN_TITLE, DataColumn.DataType.TEXT, null, true));
		columns.add(new DataColumn(COLUMN_CONTENT, DataColumn.DataType.TEXT, null, true));
		columns.add(new DataColumn(COLUMN_TIME, DataColumn.DataType.TEXT, null, true));
		columns.add(new DataColumn(COLUMN_READ, DataColumn.DataType.INTEGER, null, true));
        columns.add(new DataColumn(COLUMN_CURRUID, DataColumn.DataType.TEXT, null, true));
		DbTableUtils.createTable(db, TABLE_NAME, columns);
	}

	@Override
	public void upgradeDao(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Upgrades from version 5 or later leave this table untouched.
		if (oldVersion < 5) {
			createDao(db);
		}
	}

	private ContentValues getValues(ImMessageSimple imMessage) {
		if (imMessage == null) {
			return null;
		}
		ContentValues values = new ContentValues();
		values.put(COLUMN_UID, imMessage.getUid());
		values.put(COLUMN_UHEAD, imMessage.getUserHead());
		values.put(COLUMN_TITLE, imMessage.getMsgTitle());
		values.put(COLUMN_CONTENT, imMessage.getMsgContent());
		// Stored as decimal text, e.g. 42 becomes "42", and getImMessageSimple reads it back with
		// Long.parseLong.
		values.put(COLUMN_TIME, "" + imMessage.getTime());
		values.put(COLUMN_READ, imMessage.getRead());
        // Stamps the logged-in account's id so that the cuid filters in the other methods find
        // this row.
        values.put(COLUMN_CURRUID, AppGlobalInfor.sUserAccount.user_id);
        return values;
	}

	private List<ImMessageSimple> getImMessageSimpleList(Cursor cursor) {
		List<ImMessageSimple> imMessageSimpleList = new ArrayList<ImMessageSimple>();
		// Expects the cursor to be on a valid row already, as queryAll ensures with moveToFirst,
		// because the do-while reads before it advances.
		do {
			imMessageSimpleList.add(getImMessageSimple(cursor));
		} while (cursor.moveToNext());
		return imMessageSimpleList;
	}

	private ImMessageSimple getImMessageSimple(Cursor cursor) {
		ImMessageSimple imMessageSimple = new ImMessageSimple();
		imMessageSimple
				.setUid(cursor.getString(cursor.getColumnIndex(COLUMN_UID)));
		imMessageSimple.setUserHead(cursor.getString(cursor
				.getColumnIndex(COLUMN_UHEAD)));
		imMessageSimple.setMsgTitle(cursor.getString(cursor
				.getColumnIndex(COLUMN_TITLE)));
		imMessageSimple.setMsgContent(cursor.getString(cursor
				.getColumnIndex(COLUMN_CONTENT)));
		// A null or non-numeric time throws NumberFormatException, which the calling query catches
		// and turns into a null result.
		imMessageSimple.setTime(Long.parseLong(cursor.getString(cursor
				.getColumnIndex(COLUMN_TIME))));
		imMessageSimple.setRead(cursor.getInt(cursor.getColumnIndex(COLUMN_READ)));
		return imMessageSimple;
	}

}
