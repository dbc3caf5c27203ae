/*
 * Stores system notifications in the notify_msg SQLite table and ties every row to the signed-in
 * account by writing and filtering on the cuid column, which it takes from
 * AppGlobalInfor.sUserAccount.user_id. Writes go through getValues, which maps a SystemNotify onto
 * columns. Each write runs in its own DbHelper transaction, which is marked successful only when
 * no exception is thrown. Reads map cursor rows back through getSystemNotify. A shared instance
 * comes from getInstance, and createDao and upgradeDao build or migrate the table on the database
 * they are given.
 */
package com.valrirel.fangyan.core.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.weldevel.base.utils.db.DataColumn;
import com.weldevel.base.utils.db.DbTableUtils;
import com.weldevel.base.utils.db.IDatabaseDao;
import com.valrirel.fangyan.AppGlobalInfor;
import com.valrirel.fangyan.act.model.SystemNotify;
import com.valrirel.fangyan.core.util.FilterUtil;

import java.util.ArrayList;
import java.util.List;

public class NotifyDao implements IDatabaseDao {

	private DbHelper db;
	/**
	 * Lazily created shared instance. It is volatile so that a thread which sees it non-null in
	 * getInstance's unlocked check also sees its db field set.
	 */
	private static volatile NotifyDao notifyDao = null;
	private final String TABLE_NAME = "notify_msg";
	private final String COLUMN_NID = "nid";
	private final String COLUMN_NTYPE = "ntype";
	private final String COLUMN_UID = "uid";
	private final String COLUMN_NICK = "nick";
	private final String COLUMN_ACTION = "action";
	private final String COLUMN_ACTIONID = "actionid";
	private final String COLUMN_ACTIONNAME = "actionname";
	private final String COLUMN_CONTENT = "content";
	private final String COLUMN_TIME = "time";
	private final String COLUMN_READ = "read";
	/**
	 * Holds the account id of the user the row belongs to. Every query, update and delete adds
	 * cuid=?, so one device keeps separate notifications for each account.
	 */
	private final String COLUMN_CUID = "cuid";
	private final String COLUMN_PREFIX = "prefix";
	/**
	 * Values of the read column; updateReadState writes READ_STATE as the string "1".
	 */
	private final int UNREAD_STATE = 0;
	private final int READ_STATE = 1;

	/**
	 * Leaves db unset. The read and write methods need db, while createDao and upgradeDao use the
	 * database passed to them.
	 */
	public NotifyDao() {
	}

	private NotifyDao(Context context) {
		db = DbHelper.getInstance(context);
	}

	/**
	 * Double-checked locking: the first null test skips the lock once the instance exists, and the
	 * second stops two threads that both passed the first test from each building one. The context
	 * is used only on the call that creates the instance.
	 */
	public static final NotifyDao getInstance(Context context) {
		if (notifyDao == null) {
			synchronized (ImDao.class) {
				if (notifyDao == null) {
					notifyDao = new NotifyDao(context);
				}
			}
		}
		return notifyDao;
	}

	/**
	 * Null input is ignored. Failures are printed and swallowed, so callers get no signal that the
	 * row was not stored.
	 */
	public void insert(SystemNotify sysNotify) {
		if (sysNotify != null) {
			DbHelper db = this.db;
			try {
				db.beginTransaction();
				db.insert(TABLE_NAME, null, getValues(sysNotify));
				db.setTransactionSuccessful();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				db.endTransaction();
			}
		}
	}

	/**
	 * Inserts the whole list in one transaction. The transaction is marked successful only after
	 * the loop finishes without throwing, so an exception midway leaves the batch uncommitted.
	 */
	public void insertAList(List<SystemNotify> sysList) {
		if (sysList != null) {
			DbHelper db = this.db;
			try {
				db.beginTransaction();
				for (SystemNotify sysNotify : sysList) {
					db.insert(TABLE_NAME, null, getValues(sysNotify));
				}
				db.setTransactionSuccessful();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				db.endTransaction();
			}
		}
	}

	/**
	 * 把所有的数据库数据批处理置为已读状态
	 */
	public void updateReadState() {
		DbHelper db = this.db;
		try {
			db.beginTransaction();
			ContentValues values = new ContentValues();
			values.put(COLUMN_READ, READ_STATE + "");
			// Only the current account's rows are marked read.
			String where = COLUMN_CUID + "=?";
			String[] args = new String[] { String.valueOf(AppGlobalInfor.sUserAccount.user_id) };
			db.update(TABLE_NAME, values, where, args);
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * Matches on both nid and cuid, so a notification with the same id under another account is
	 * left alone.
	 */
	public void delete(SystemNotify sysNotify) {
		if (sysNotify != null) {
			DbHelper db = this.db;
			try {
				db.beginTransaction();
				String where = COLUMN_NID + "=?";
				where = where + " AND " + COLUMN_CUID + "=?";
				String[] args = new String[] { String.valueOf(sysNotify.getId()),
						String.valueOf(AppGlobalInfor.sUserAccount.user_id) };
				db.delete(TABLE_NAME, where, args);
				db.setTransactionSuccessful();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				db.endTransaction();
			}
		}
	}

	public void update(SystemNotify sysNotify) {
		if (sysNotify != null) {
			DbHelper db = this.db;
			try {
				db.beginTransaction();
				String where = COLUMN_NID + "=?";
				where = where + " AND " + COLUMN_CUID + "=?";
				String[] args = new String[] { String.valueOf(sysNotify.getId()),
						String.valueOf(AppGlobalInfor.sUserAccount.user_id) };
				// Rewrites every column from getValues, including cuid. That value is set to the
				// current account, so it still matches the where clause.
				db.update(TABLE_NAME, getValues(sysNotify), where, args);
				db.setTransactionSuccessful();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				db.endTransaction();
			}
		}
	}

	/**
	 * Returns the first row for the given sender uid under the current account. It returns null
	 * when uid is null, when nothing matches or when mapping fails, and the finally block closes
	 * the cursor even after the early return.
	 */
	public SystemNotify queryByUid(String uid) {
		Cursor cursor = null;
		if (uid != null) {
			try {
				String where = COLUMN_UID + "=?";
				where = where + " AND " + COLUMN_CUID + "=?";
				String[] args = new String[] { uid,
						String.valueOf(AppGlobalInfor.sUserAccount.user_id) };
				cursor = db.query(TABLE_NAME, null, where, args, null, null,
						null, null);
				if (cursor != null) {
					if (cursor.moveToFirst()) {
						return getSystemNotify(cursor);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
		}
		return null;
	}

	public List<SystemNotify> queryAll() {
		Cursor cursor = null;
		try {
			// Unlike the other methods, this one runs the query only when FilterUtil.isLogin()
			// holds. When the user is not logged in, when there are no rows or when an exception
			// is thrown, it returns null rather than an empty list.
			if (FilterUtil.isLogin()) {
				String where = COLUMN_CUID + "=?";
				String[] args = new String[] { String.valueOf(AppGlobalInfor.sUserAccount.user_id) };
				cursor = db.query(TABLE_NAME, null, where, args, null, null,
						null, null);
				if (cursor != null) {
					if (cursor.moveToFirst()) {
						return getSystemNotifyList(cursor);
					}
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

	/**
	 * Expects the cursor to be on its first row already, since callers check moveToFirst. The
	 * do-while therefore reads that row before advancing.
	 */
	private List<SystemNotify> getSystemNotifyList(Cursor cursor) {
		List<SystemNotify> list = new ArrayList<SystemNotify>();
		do {
			list.add(getSystemNotify(cursor));
		} while (cursor.moveToNext());
		return list;
	}

	private SystemNotify getSystemNotify(Cursor cursor) {
		SystemNotify sysMsg = new SystemNotify();
		sysMsg.setId(cursor.getInt(cursor.getColumnIndex(COLUMN_NID)));
		sysMsg.setApp_id(cursor.getString(cursor.getColumnIndex(COLUMN_NTYPE)));
		sysMsg.setUid(cursor.getString(cursor.getColumnIndex(COLUMN_UID)));
		sysMsg.setUname(cursor.getString(cursor.getColumnIndex(COLUMN_NICK)));
		sysMsg.setAction(cursor.getString(cursor.getColumnIndex(COLUMN_ACTION)));
		sysMsg.setActionId(cursor.getString(cursor
				.getColumnIndex(COLUMN_ACTIONID)));
		sysMsg.setActionName(cursor.getString(cursor
				.getColumnIndex(COLUMN_ACTIONNAME)));
		sysMsg.setContent(cursor.getString(cursor
				.getColumnIndex(COLUMN_CONTENT)));
		// Time goes into a TEXT column, so it comes back as a string and is parsed here. A null or
		// non-numeric value throws, and queryByUid and queryAll catch that and return null.
		sysMsg.setT(Long.parseLong(cursor.getString(cursor
				.getColumnIndex(COLUMN_TIME))));
		sysMsg.setRead(cursor.getInt(cursor.getColumnIndex(COLUMN_READ)));
		sysMsg.setPrefix(cursor.getString(cursor.getColumnIndex(COLUMN_PREFIX)));
		return sysMsg;
	}

	@Override
	public void createDao(SQLiteDatabase db) {
		ArrayList<DataColumn> columns = new ArrayList<DataColumn>(6);
		columns.add(new DataColumn(COLUMN_NID, DataColumn.DataType.INTEGER, null, false,
				false));
		columns.add(new DataColumn(COLUMN_NTYPE, DataColumn.DataType.TEXT, null, true));
		columns.add(new DataColumn(COLUMN_UID, DataColumn.DataType.TEXT, null, true));
		columns.add(new DataColumn(COLUMN_NICK, DataColumn.DataType.TEXT, null, true));
		columns.add(new DataColumn(COLUMN_ACTION, DataColumn.DataType.TEXT, null, true));
		columns.add(new DataColumn(COLUMN_ACTIONID, DataColumn.DataType.TEXT, null, true));
		columns.add(new DataColumn(COLUMN_ACTIONNAME, DataColumn.DataType.TEXT, null, true));
		columns.add(new DataColumn(COLUMN_CONTENT, DataColumn.DataType.TEXT, null, true));
		columns.add(new DataColumn(COLUMN_TIME, DataColumn.DataType.TEXT, null, true));
		columns.add(new DataColumn(COLUMN_READ, DataColumn.DataType.INTEGER, null, true));
		columns.add(new DataColumn(COLUMN_CUID, DataColumn.DataType.TEXT, null, true));
		columns.add(new DataColumn(COLUMN_PREFIX, DataColumn.DataType.TEXT, null, true));
		DbTableUtils.createTable(db, TABLE_NAME, columns);
	}

	@Override
	public void upgradeDao(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Databases older than version 5 get the full table, prefix column included. A version 5
		// database already has the table and only gains the prefix column, and from version 6 up
		// nothing changes. For example, upgrading from 3 calls createDao, while upgrading from 5
		// runs the ALTER TABLE.
		if (oldVersion < 5) {
			createDao(db);
		} else if (oldVersion == 5) {
			addCOLUMN_PREFIX(db);
		}
	}

	private void addCOLUMN_PREFIX(SQLiteDatabase db) {
		String sql = "ALTER TABLE " + TABLE_NAME + " ADD COLUMN "
				+ COLUMN_PREFIX + " TEXT";
		db.execSQL(sql);
	}

	/**
	 * Returns null for null input. cuid is always the current account's user_id, not a field of
	 * the notification.
	 */
	private ContentValues getValues(SystemNotify sysNotify) {
		ContentValues values = null;
		if (sysNotify != null) {
			values = new ContentValues();
			values.put(COLUMN_NID, sysNotify.getId());
			values.put(COLUMN_NTYPE, sysNotify.getApp_id());
			values.put(COLUMN_UID, sysNotify.getUid());
			values.put(COLUMN_NICK, sysNotify.getUname());
			values.put(COLUMN_ACTION, sysNotify.getAction());
			values.put(COLUMN_ACTIONID, sysNotify.getActionId());
			values.put(COLUMN_ACTIONNAME, sysNotify.getActionName());
			values.put(COLUMN_CONTENT, sysNotify.getContent());
			values.put(COLUMN_TIME, sysNotify.getT());
			values.put(COLUMN_READ, sysNotify.getRead());
			values.put(COLUMN_CUID, AppGlobalInfor.sUserAccount.user_id);
			values.put(COLUMN_PREFIX, sysNotify.getPrefix());
		}
		return values;
	}

}
