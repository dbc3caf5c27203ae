/*
 * Stores recording metadata in the record_file table and maps rows to and from RecordFile objects.
 * Callers get the shared instance from getInstance, which binds it to the DbHelper; each write
 * opens a transaction on that helper, logs and swallows exceptions, and reports success as a row
 * id or as a changed-row count above zero. Updates and one delete match rows by path, and the
 * other delete matches by _id. Reads build a selection, run the query and pass the cursor to
 * getRecordFiles, which keeps only entries whose check passes. createDao and upgradeDao work on
 * the SQLiteDatabase handed to them and define and migrate the table's columns.
 */
package com.valrirel.fangyan.core.db;

import static com.weldevel.base.utils.db.DataColumn.DataType.BLOB;
import static com.weldevel.base.utils.db.DataColumn.DataType.INTEGER;
import static com.weldevel.base.utils.db.DataColumn.DataType.TEXT;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.weldevel.base.utils.JacksonUtils;
import com.weldevel.base.utils.Log;
import com.weldevel.base.utils.db.DataColumn;
import com.weldevel.base.utils.db.DbTableUtils;
import com.weldevel.base.utils.db.IDatabaseDao;
import com.valrirel.fangyan.core.util.RecorderUtil;

import java.util.ArrayList;
import java.util.List;

public class RecordFileDao implements IDatabaseDao {
    private static final String TAG = RecordFileDao.class.getSimpleName();

    private static final String TABLE_NAME = "record_file";

    private static final String FILE_ID = "_id";

	private static final String PATH = "path";

    private static final String CHECK_STR = "check_str";

    /**
     * Stored as a BLOB column and read back with getBlob, unlike the text columns around it.
     */
    private static final String KEY = "key";

    private static final String THUMB = "thumb";

    private static final String VIDEO_ID = "video_id";

    private static final String MD5 = "md5";

    private static final String CTIME = "ctime";

    private static final String DURATION = "duration";

    private static final String SIZE = "size";

    private static final String USER_ID = "user_id";

    private static final String USER_AVATAR = "user_avatar";

    private static final String DEV_ID = "dev_id";

    private static final String LABEL = "label";

    private static final String DESCRIPTION = "desc";

	private static final String ADDRESS = "addr";

	private static final String LONGITUDE = "lgt";

	private static final String LATITUDE = "lat";

	private static final String UPLOAD_TASK_STATE = "task_state";

    private static final String UPLOAD_ALWAYS = "up_always";

    private static final String UPLOAD_SIZE = "up_size";

	private static final String UPLOAD_URL = "up_url";

	/**
	 * Integer state column; the query methods can exclude rows where it equals 30, and upgradeDao
	 * moves the values 1, 2 and 3 to 10, 20 and 30.
	 */
	private static final String UPLOAD_STATE = "up_state";

    private static final String TASK_ID = "task_id";

    private static final String TASK_TYPE = "task_type";

    private static final String TASK_PUBLISHER = "task_pub_uid";

    /**
     * Sort clauses on path: queryByTaskId uses ascending order, while queryAll and
     * updateFragColumn use descending order.
     */
    private static final String ORDER_ASC = PATH + " ASC";

    private static final String ORDER_DESC = PATH + " DESC";

    /**
     * Holds the fragment list as JSON, written by getValues and parsed back into RecordFragment
     * objects by getRecordFiles.
     */
    private static final String FRAGS = "frags";

    /**
     * Volatile so that a thread taking the unlocked fast path in getInstance sees a fully built
     * instance.
     */
    private static volatile RecordFileDao sInstance;

    private DbHelper db;

    /**
     * Double-checked locking: once sInstance is set the lock is skipped, and the second check
     * inside the lock stops two threads that both saw null from each building an instance. Only
     * the first Context passed is used; later ones are ignored.
     */
    public static final RecordFileDao getInstance(Context context) {
        if (sInstance == null) {
            synchronized (TAG) {
                if (sInstance == null) {
                    sInstance = new RecordFileDao(context);
                }
            }
        }
        return sInstance;
    }

    /**
     * Leaves db unset, since only the Context constructor assigns it; createDao and upgradeDao
     * take their own database and do not read db.
     */
    public RecordFileDao() {

	}

    private RecordFileDao(Context context) {
        db = DbHelper.getInstance(context);
    }

    /**
     * resultId stays -1 when recordFile is null or the insert throws; otherwise it is whatever
     * db.insert returns. setTransactionSuccessful is skipped when insert throws, and
     * endTransaction runs in finally either way.
     */
    public long insert(RecordFile recordFile) {
		long resultId = -1;
        if (recordFile != null) {
        	DbHelper db = this.db;
            try {
				db.beginTransaction();
            	resultId = db.insert(TABLE_NAME, null, getValues(recordFile));
	            db.setTransactionSuccessful();
            } catch (Exception e) {
            	e.printStackTrace();
            } finally {
            	db.endTransaction();
            }
        }
        return resultId;
    }
    
	/**
	 * Both overloads change only task_state. This one matches on file.path, and file must not be
	 * null because the log line reads file.path before update is reached.
	 */
	public boolean updateTaskState(RecordFile file, String taskState) {
		Log.i(TAG, "@@@@@@@@@@@@@ updateTaskState: " + taskState + " " + file.path);
        ContentValues values = new ContentValues(1);
        values.put(UPLOAD_TASK_STATE, taskState);
        return update(file, values);
	}

	public boolean updateTaskState(String path, String taskState) {
		Log.i(TAG, "@@@@@@@@@@@@@ updateTaskState: " + taskState + " " + path);
        ContentValues values = new ContentValues(1);
        values.put(UPLOAD_TASK_STATE, taskState);
        return update(path, values);
	}

    public boolean updateUploadState(RecordFile file, int uploadState) {
        ContentValues values = new ContentValues(1);
        values.put(UPLOAD_STATE, uploadState);
        return update(file, values);
    }
    
    /**
     * Overwrites up_size with the given value rather than adding to it.
     */
    public boolean updateUploadProgress(RecordFile file, int uploadSize) {
        ContentValues values = new ContentValues(1);
        values.put(UPLOAD_SIZE, uploadSize);
        return update(file, values);
    }

    /**
     * Writes state, size and video id in a single update, so the three columns change together or
     * not at all.
     */
    public boolean updateUploadStatus(RecordFile file, int uploadState, int uploadSize, String videoId) {
        ContentValues values = new ContentValues(3);
        values.put(UPLOAD_STATE, uploadState);
        values.put(UPLOAD_SIZE, uploadSize);
        values.put(VIDEO_ID, videoId);
        return update(file, values);
    }

    /**
     * Rewrites every mapped column from recordFile, matched by its current path; _id is not among
     * the values and stays as it is. A null recordFile yields null values, and the next overload
     * then returns false before they are used.
     */
    public boolean update(RecordFile recordFile) {
    	ContentValues values = getValues(recordFile);
    	return update(recordFile, values);
    }

    public boolean update(RecordFile recordFile, ContentValues values) {
        if (recordFile == null) {
            return false;
        }
        return update(recordFile.path, values);
    }

    /**
     * Every update overload ends here. A null path skips the database and returns false; otherwise
     * result is the row count from db.update, so true means at least one row matched, and all rows
     * sharing the path are changed.
     */
    public boolean update(String path, ContentValues values) {
		long result = -1;
        if (path != null) {
        	DbHelper db = this.db;
        	try {
				db.beginTransaction();
            	result = db.update(TABLE_NAME, values, PATH + "=?", new String[]{path});
            	db.setTransactionSuccessful();
            } catch (Exception e) {
            	e.printStackTrace();
            } finally {
            	db.endTransaction();
            }
        }
		return result > 0;
    }

    /**
     * Matches on _id rather than path. A null recordFile throws inside the try, so the call logs
     * the exception and returns false.
     */
    public boolean delete(RecordFile recordFile) {
    	long result = -1;
    	DbHelper db = this.db;
    	try {
    		db.beginTransaction();
        	result = db.delete(TABLE_NAME, FILE_ID + "=\"" + recordFile._id + "\"", null);
        	db.setTransactionSuccessful();
        } catch (Exception e) {
        	e.printStackTrace();
        } finally {
        	db.endTransaction();
        }
    	return result > 0;
    }

    /**
     * Removes every row whose path equals the argument; true means at least one row was deleted.
     */
    public boolean delete(String path) {
        long result = -1;
        DbHelper db = this.db;
        try {
            db.beginTransaction();
            result = db.delete(TABLE_NAME, PATH + "=?", new String[]{path});
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
        return result > 0;
	}

    /**
     * Looks up a file by path, optionally leaving out rows whose upload state is 30. No sort order
     * is given.
     */
    public RecordFile queryByPath(String path, boolean selectNotUploadAlready) {
    	Cursor cursor = null;
        try {
        	String selection = null;
            String[] selectionArgs = null;
            // SQL "=" never matches NULL, so a null path needs IS NULL, and then there are no
            // selection arguments.
            if (path == null) {
                selection = PATH + " IS NULL";
            } else {
                selection = PATH + "=?";
                selectionArgs = new String[]{path};
            }

            // Appended after the path test, so selection is never null at this point and the AND
            // always has a left side.
            if (selectNotUploadAlready) {
                selection += " AND " + UPLOAD_STATE + "<>30";
            }

			Log.v(TAG, "@@@@@@@@@ queryByPath: " + selection);

        	cursor = db.query(TABLE_NAME, null, selection, selectionArgs, null, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
				// getRecordFiles reads every matching row and drops those that fail check, so this
				// is the first row that passes, not necessarily the first row returned by the
				// query.
				List<RecordFile> recordFiles = getRecordFiles(cursor);
				if (recordFiles.size() > 0) {
					return recordFiles.get(0);
				}
            }
        } catch (Exception e) {
        	e.printStackTrace();
        } finally {
        	if (cursor != null) {
        		cursor.close();
        	}
        }
        // Null when nothing matches, when no row passes check, or when the query throws.
        return null;
	}

    /**
     * Same selection scheme as queryByPath but on task_id, sorted by path ascending. It returns
     * null when no rows match or the query throws, but an empty list when rows match and none pass
     * check.
     */
    public List<RecordFile> queryByTaskId(String taskId, boolean selectNotUploadAlready) {
    	Cursor cursor = null;
        try {
            String selectcon = null;
            String[] selectionArgs = null;
            if (taskId == null) {
                selectcon = TASK_ID + " IS NULL";
            } else {
                selectcon = TASK_ID + "=?";
                selectionArgs = new String[]{taskId};
            }

            if (selectNotUploadAlready) {
                selectcon += " AND " + UPLOAD_STATE + "<>30";
            }

			Log.v(TAG, "@@@@@@@@@ queryByTaskId: " + selectcon);
            
        	cursor = db.query(TABLE_NAME, null, selectcon, selectionArgs, null, null, ORDER_ASC, null);
            if (cursor != null && cursor.moveToFirst()) {
                return getRecordFiles(cursor);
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
     * A null userId drops the user filter; if selectNotUploadAlready is also false, selectcon
     * stays null and every row is returned, sorted by path descending. Null and empty-list results
     * follow the same rules as queryByTaskId.
     */
    public List<RecordFile> queryAll(String userId, boolean selectNotUploadAlready) {
        Cursor cursor = null;
        try {
            String selectcon = null;
            String[] selectionArgs = null;
            if (userId != null) {
                selectcon = USER_ID + "=?";
                selectionArgs = new String[]{userId};
            }

            if (selectNotUploadAlready) {
                // The state test must not begin with AND when no user filter comes before it.
                if (selectcon == null) {
                    selectcon = UPLOAD_STATE + "<>30";
                } else {
                    selectcon += " AND " + UPLOAD_STATE + "<>30";
                }
            }

            Log.v(TAG, "@@@@@@@@@ queryAll selection: " + selectcon);

            cursor = db.query(TABLE_NAME, null, selectcon, selectionArgs, null, null, ORDER_DESC, null);
            if (cursor != null && cursor.moveToFirst()) {
                return getRecordFiles(cursor);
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
     * Precondition: the cursor is already on its first row. Capacity comes from the cursor's row
     * count, though rows failing check are left out.
     */
    private List<RecordFile> getRecordFiles(Cursor cursor) {
        List<RecordFile> picFiles = new ArrayList<RecordFile>(cursor.getCount());

        // The do-while reads the current row before moving, so it relies on the caller's
        // successful moveToFirst; looping on moveToNext alone would skip the first row.
        do {
            RecordFile picFile = new RecordFile(false);
            picFile._id = cursor.getInt(cursor.getColumnIndex(FILE_ID));
            // frags holds JSON written by getValues; rows from before version 7 get theirs from
            // updateFragColumn during upgrade.
            picFile.fragments = JacksonUtils.getInstance().parseJson2List(cursor.getString(cursor.getColumnIndex(FRAGS)), RecordFragment.class);
            picFile.path = cursor.getString(cursor.getColumnIndex(PATH));
            picFile.thumb = cursor.getString(cursor.getColumnIndex(THUMB));
            picFile.md5 = cursor.getString(cursor.getColumnIndex(MD5));
            picFile.checkStr = cursor.getString(cursor.getColumnIndex(CHECK_STR));
            picFile.key = cursor.getBlob(cursor.getColumnIndex(KEY));
            picFile.ctime = cursor.getInt(cursor.getColumnIndex(CTIME));
            picFile.duration = cursor.getInt(cursor.getColumnIndex(DURATION));
            picFile.size = cursor.getInt(cursor.getColumnIndex(SIZE));
            picFile.description = cursor.getString(cursor.getColumnIndex(DESCRIPTION));
            picFile.label = cursor.getString(cursor.getColumnIndex(LABEL));
            picFile.latitude = cursor.getString(cursor.getColumnIndex(LATITUDE));
            picFile.longitude = cursor.getString(cursor.getColumnIndex(LONGITUDE));
            picFile.address = cursor.getString(cursor.getColumnIndex(ADDRESS));
            picFile.devId = cursor.getString(cursor.getColumnIndex(DEV_ID));
            picFile.userId = cursor.getString(cursor.getColumnIndex(USER_ID));
            picFile.userAvatar = cursor.getString(cursor.getColumnIndex(USER_AVATAR));
            picFile.taskId = cursor.getString(cursor.getColumnIndex(TASK_ID));
            picFile.taskType = cursor.getString(cursor.getColumnIndex(TASK_TYPE));
            picFile.taskPublisher = cursor.getString(cursor.getColumnIndex(TASK_PUBLISHER));
            picFile.uploadAlways = cursor.getInt(cursor.getColumnIndex(UPLOAD_ALWAYS));
            picFile.uploadUrl = cursor.getString(cursor.getColumnIndex(UPLOAD_URL));
            picFile.videoId = cursor.getString(cursor.getColumnIndex(VIDEO_ID));
            picFile.uploadTaskState = cursor.getString(cursor.getColumnIndex(UPLOAD_TASK_STATE));
            picFile.uploadState = cursor.getInt(cursor.getColumnIndex(UPLOAD_STATE));
            picFile.uploadSize = cursor.getInt(cursor.getColumnIndex(UPLOAD_SIZE));

            // Rows that fail check are only left out of the returned list; they stay in the table.
            if (picFile.check()) {
                picFiles.add(picFile);
                Log.v(TAG, picFile.toString());
            } else {
                Log.e(TAG, "file is not exist: " + picFile.path);
            }
        } while (cursor.moveToNext());
        return picFiles;
    }

    /**
     * Returns null for a null recordFile. _id is not included, so an insert leaves the id to the
     * table and an update never changes it. The column names here must match those read in
     * getRecordFiles and declared in createDao.
     */
    private ContentValues getValues(RecordFile recordFile) {
		ContentValues values = new ContentValues();
		if (recordFile == null) {
			values = null;
		} else {
            values.put(FRAGS, JacksonUtils.getInstance().parseObj2Json(recordFile.getFragments()));
			values.put(PATH, recordFile.path);
			values.put(THUMB, recordFile.thumb);
			values.put(MD5, recordFile.md5);
            values.put(CHECK_STR, recordFile.checkStr);
			values.put(KEY, recordFile.key);
			values.put(CTIME, recordFile.ctime);
			values.put(DURATION, recordFile.duration);
			values.put(SIZE, recordFile.size);
			values.put(DESCRIPTION, recordFile.description);
			values.put(LABEL, recordFile.label);
			values.put(LATITUDE, recordFile.latitude);
            values.put(LONGITUDE, recordFile.longitude);
			values.put(ADDRESS, recordFile.address);
			values.put(DEV_ID, recordFile.devId);
            values.put(USER_ID, recordFile.userId);
            values.put(USER_AVATAR, recordFile.userAvatar);
            values.put(TASK_ID, recordFile.taskId);
            values.put(TASK_TYPE, recordFile.taskType);
            values.put(TASK_PUBLISHER, recordFile.taskPublisher);
            values.put(UPLOAD_ALWAYS, recordFile.uploadAlways);
			values.put(UPLOAD_URL, recordFile.uploadUrl);
            values.put(VIDEO_ID, recordFile.videoId);
            values.put(UPLOAD_TASK_STATE, recordFile.uploadTaskState);
			values.put(UPLOAD_STATE, recordFile.uploadState);
			values.put(UPLOAD_SIZE, recordFile.uploadSize);
		}
		return values;
	}

    /**
     * Declares the columns of a fresh table and has DbTableUtils.createTable build it. frags and
     * task_type are declared here as well, so a new table already has the columns that the version
     * 7 and 8 upgrade steps add.
     */
    @Override
    public void createDao(SQLiteDatabase db) {
        List<DataColumn> columns = new ArrayList<DataColumn>(25);
        columns.add(new DataColumn(FRAGS, TEXT, null, true, false));
        columns.add(new DataColumn(PATH, TEXT, null, false, true));
        columns.add(new DataColumn(THUMB, TEXT, null, true, true));
        columns.add(new DataColumn(MD5, TEXT, null, true, true));
        columns.add(new DataColumn(CHECK_STR, TEXT, null, true, true));
        columns.add(new DataColumn(KEY, BLOB, null, false));
        columns.add(new DataColumn(CTIME, INTEGER, null, false));
        columns.add(new DataColumn(DURATION, INTEGER, null, false));
        columns.add(new DataColumn(SIZE, INTEGER, null, false));
        columns.add(new DataColumn(DESCRIPTION, TEXT, "''", true));
        columns.add(new DataColumn(LABEL, TEXT, "''", true));
        columns.add(new DataColumn(LATITUDE, TEXT, null, true));
        columns.add(new DataColumn(LONGITUDE, TEXT, null, true));
        columns.add(new DataColumn(ADDRESS, TEXT, "''", true));
        columns.add(new DataColumn(DEV_ID, TEXT, null, false));
        columns.add(new DataColumn(USER_ID, TEXT, null, false));
        columns.add(new DataColumn(USER_AVATAR, TEXT, null, false));
        columns.add(new DataColumn(TASK_ID, TEXT, null, true));
        columns.add(new DataColumn(TASK_TYPE, TEXT, null, true));
        columns.add(new DataColumn(TASK_PUBLISHER, TEXT, null, true));
        columns.add(new DataColumn(UPLOAD_ALWAYS, INTEGER, null, false));
        columns.add(new DataColumn(UPLOAD_URL, TEXT, "''", true));
        columns.add(new DataColumn(VIDEO_ID, TEXT, null, true));
        columns.add(new DataColumn(UPLOAD_TASK_STATE, TEXT, "new", true));
        columns.add(new DataColumn(UPLOAD_STATE, INTEGER, 0, true));
        columns.add(new DataColumn(UPLOAD_SIZE, INTEGER, 0, true));
        DbTableUtils.createTable(db, TABLE_NAME, columns);
    }

    /**
     * The steps run in order. Each one raises oldVersion, so an old database passes through every
     * later step, except a rebuilt table, which skips them.
     */
    @Override
    public void upgradeDao(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.w(TAG, "upgrade record file database from version " + oldVersion + " to " + newVersion);
        // fromVersion keeps the starting version for the error log, because oldVersion is raised
        // as the steps run.
        int fromVersion = oldVersion;
        if (oldVersion < 3) {
            DbTableUtils.dropTable(db, TABLE_NAME);
            createDao(db);
            // With a newVersion of 8 this value fails every later check.
            oldVersion = newVersion;
        }

        if (oldVersion < 4) {
            // map the old upload states 1/2/3 to 10/20/30
            updateState(db, 1, 10);
            updateState(db, 2, 20);
            updateState(db, 3, 30);
            oldVersion = 4;
        }

        // Example: from version 5 this step adds frags and fills it, then the version 8 step adds
        // task_type; its second updateFragColumn call finds no null frags left and changes
        // nothing.
        if (oldVersion < 7) {
            DbTableUtils.addColumn(db, TABLE_NAME, new DataColumn(FRAGS, TEXT, null, true, false));
            updateFragColumn(db);
            oldVersion = 7;
        }

        if (oldVersion < 8) {
            DbTableUtils.addColumn(db, TABLE_NAME, new DataColumn(TASK_TYPE, TEXT, null, true, false));
            // oldVersion is not raised here because no later step reads it.
            updateFragColumn(db);
        }

        // This runs whatever path came before it: any target other than 8 ends with the table
        // dropped and recreated empty, so the stored rows are gone.
        if (newVersion != 8) {
            Log.w(TAG, "error when upgrade record file database from version " + fromVersion);
            DbTableUtils.dropTable(db, TABLE_NAME);
            createDao(db);
        }
    }
    
    /**
     * Moves every row with up_state equal to from over to to, logging the row count. Because none
     * of the targets 10, 20 and 30 equals a source 1, 2 or 3, each row is moved at most once
     * whatever the call order.
     */
    private void updateState(SQLiteDatabase db, int from, int to) {
        try {
            ContentValues values = new ContentValues(1);
            values.put(UPLOAD_STATE, to);
        	long result = db.update(TABLE_NAME, values, UPLOAD_STATE + "=" + from, null);
            Log.v(TAG, "@@@@@@@ update " + result + " files state " + from + " => " + to);
        } catch (Exception e) {
        	e.printStackTrace();
        }
    }

    /**
     * Fills frags, for every row that has none yet, with a single fragment made from the row's
     * path. A fragment list already stored is kept.
     */
    private void updateFragColumn(SQLiteDatabase db) {
        Cursor cursor = null;
        try {
            // Only path and frags are read, which is all each row needs here.
            cursor = db.query(TABLE_NAME, new String[]{PATH, FRAGS}, null, null, null, null, ORDER_DESC, null);
            if (cursor != null && cursor.moveToFirst()) {
                // One ContentValues is reused, and each put replaces its single frags entry.
                ContentValues values = new ContentValues(1);
                do {
                    if (cursor.getString(cursor.getColumnIndex(FRAGS)) != null) {
                        // Inside a do-while, continue jumps to the moveToNext condition, so rows
                        // that already have frags are passed over rather than retried.
                        continue;
                    }
                    RecordFile picFile = new RecordFile(false);
                    picFile.path = cursor.getString(cursor.getColumnIndex(PATH));
                    // addFragment is given the row's own path. A false result removes the row from
                    // the table and passes its file to RecorderUtil.deleteRecordFile.
                    if (picFile.addFragment(picFile.path)) {
                        Log.v(TAG, "update file: " + picFile.path);
                        values.put(FRAGS, JacksonUtils.getInstance().parseObj2Json(picFile.getFragments()));
                        db.update(TABLE_NAME, values, PATH + "=?", new String[]{picFile.path});
                    } else {
                        Log.v(TAG, "remove invalid file: " + picFile.path);
                        db.delete(TABLE_NAME, PATH + "=?", new String[]{picFile.path});
                        RecorderUtil.deleteRecordFile(picFile.path, true);
                    }
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }
}
