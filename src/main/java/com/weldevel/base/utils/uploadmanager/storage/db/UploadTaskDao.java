/*
 * Maps UploadBean objects to rows of one SQLite table, named at construction, through the shared
 * helper returned by UploadDatabaseHelper.getInstance. save inserts every column. update writes
 * only the fields that look set, plus owner and isPriv. Every query goes through getList, which
 * rebuilds beans, skips rows without a file path and resets fully uploaded tasks whose local file
 * has gone. createDao and upgradeDao build the same column layout for every
 * UploadConfiguration.UploadTable name, using only the database passed to them.
 */
package com.weldevel.base.utils.uploadmanager.storage.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.weldevel.base.utils.Log;
import com.weldevel.base.utils.db.BasicSQLiteHelper;
import com.weldevel.base.utils.db.DataColumn;
import com.weldevel.base.utils.db.DbTableUtils;
import com.weldevel.base.utils.db.IDatabaseDao;
import com.weldevel.base.utils.uploadmanager.UploadConfiguration;
import com.weldevel.base.utils.uploadmanager.storage.UploadBean;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class UploadTaskDao implements IDatabaseDao {
    public static final String TAG = UploadTaskDao.class.getSimpleName();

    /**
     * Table that every data method reads and writes; only the two-argument constructor sets it.
     */
    protected String databaseTable;
    private BasicSQLiteHelper mDbEntity;

    /**
     * Column names shared by save, update, getList and createTable; renaming one here renames it
     * in all four.
     */
    private final String T_UPLOAD_ID = "uploadId";
    private final String T_UPLOAD_URL = "url";
    private final String T_POST_PARAM = "postParam";
    private final String T_FILE_PATH = "filePath";
    private final String T_FILE_NAME = "fileName";
    private final String T_FILE_SIZE = "fileSize";
    private final String T_UPLOAD_SIZE = "uploadSize";
    private final String T_CREATE_TIME = "createTime";
    private final String T_OWNER = "owner";
    private final String T_IS_PRIV = "isPriv";
    private final String T_UPLOAD_STATE = "state";
    private final String T_UPLOAD_RETRY_COUNT = "retryCount";
    private final String T_UPLOAD_CONNECT_TIMEOUT = "connectTimeOut";
    private final String T_UPLOAD_READ_TIMEOUT = "readTimeOut";
    private final String T_HTTP_HEAD = "httpHead";
    private final String T_UPLOAD_TYPE = "type";
    private final String T_FILE_VERSION = "version";


    public UploadTaskDao(Context context, String tableName) {
        this.mDbEntity = UploadDatabaseHelper.getInstance(context);
        this.databaseTable = tableName;
    }

    /**
     * Leaves mDbEntity and databaseTable null; createDao and upgradeDao still work because they
     * use only their db argument.
     */
    public UploadTaskDao() {

    }

    /**
     * 保存一组数据
     */
    public boolean save(List<UploadBean> arr) {
        // Returns true only for a non-empty list whose loop and transaction finish without an
        // exception. The row id from save(bean) is ignored, so an insert returning -1 still counts
        // as success.
        boolean result = false;
        try {
            if (arr != null && arr.size() > 0) {
                // If any save throws, setTransactionSuccessful is skipped and endTransaction in
                // finally runs without it. The exception is then caught below, so result stays
                // false.
                mDbEntity.beginTransaction();
                try {
                    for (UploadBean bean : arr) {
                        save(bean);
                    }
                    mDbEntity.setTransactionSuccessful();
                } finally {
                    mDbEntity.endTransaction();
                }
                result = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 保存一条数据
     */
    public long save(UploadBean obj) {
        // -1 is the result for a null bean as well as whatever the helper returns on a failed
        // insert.
        long rowid = -1;
        if (null == obj) {
            return rowid;
        }

        // All seventeen columns are written, including unset markers such as uploadState -999 and
        // the -1 timeouts.
        ContentValues value = new ContentValues();
        value.put(T_UPLOAD_ID, obj.uploadId);
        value.put(T_UPLOAD_URL, obj.url);
        value.put(T_POST_PARAM, obj.postParam);
        value.put(T_FILE_PATH, obj.filePath);
        value.put(T_FILE_NAME, obj.fileName);
        value.put(T_FILE_SIZE, obj.filelen);
        value.put(T_UPLOAD_SIZE, obj.uploadLen);
        value.put(T_CREATE_TIME, obj.createTime);
        value.put(T_OWNER, obj.owner);
        value.put(T_IS_PRIV, obj.isPriv);
        value.put(T_UPLOAD_STATE, obj.uploadState);
        value.put(T_UPLOAD_RETRY_COUNT, obj.retryCount);
        value.put(T_UPLOAD_CONNECT_TIMEOUT, obj.connectionTimeout);
        value.put(T_UPLOAD_READ_TIMEOUT, obj.readTimeout);
        value.put(T_HTTP_HEAD, obj.httpHead);
        value.put(T_UPLOAD_TYPE, obj.fileType);
        value.put(T_FILE_VERSION, obj.fileVersion);
        rowid = mDbEntity.insert(databaseTable, null, value);

        return rowid;
    }


    /**
     * 更新一条数据
     */
    public boolean update(UploadBean obj) {
        // Only fileName, fileSize, uploadSize, state, owner and isPriv can change here. url,
        // postParam, filePath, createTime, retry, timeouts, httpHead, type and version keep their
        // inserted values.
        boolean result = false;
        if (null == obj) {
            return result;
        }

        ContentValues value = new ContentValues();
        // null name and zero lengths count as unset, so a bean with uploadLen 0 leaves the stored
        // uploadSize as it was.
        if (obj.fileName != null) {
            value.put(T_FILE_NAME, obj.fileName);
        }
        if (obj.filelen != 0) {
            value.put(T_FILE_SIZE, obj.filelen);
        }
        if (obj.uploadLen != 0) {
            value.put(T_UPLOAD_SIZE, obj.uploadLen);
        }
        // -999 表示未设置状态
        if (obj.uploadState != -999) {
            value.put(T_UPLOAD_STATE, obj.uploadState);
        }

        // owner and isPriv are written unconditionally, so a null owner on the bean overwrites the
        // stored owner with null.
        value.put(T_OWNER, obj.owner);
        value.put(T_IS_PRIV, obj.isPriv);

        // String.valueOf turns a null uploadId into the text "null", which matches only a row
        // whose id is that literal text. Success means at least one row changed.
        if (mDbEntity.update(databaseTable, value, T_UPLOAD_ID + "=?", new String[]{String.valueOf(obj.uploadId)}) > 0) {
            result = true;
        }

        return result;
    }

    /**
     * 删除一条数据
     */
    public boolean delete(String uploadId) {
        // As in update, a null uploadId is bound as the text "null".
        return delete(T_UPLOAD_ID + "=?", new String[]{String.valueOf(uploadId)});
    }

    /**
     * 删除所有数据
     */
    public boolean deleteAll() {
        // Returns false when the table was already empty, because zero rows were deleted.
        return delete(null, null);
    }

    /**
     * 删除指定数据
     *
     * @param whereClause 删除条件，为null时删除全部
     * @param whereArgs   删除条件的参数
     */
    private boolean delete(String whereClause, String[] whereArgs) {
        // Either branch reports false when no row matched, so deleting an unknown id returns false
        // rather than throwing.
        int row;
        boolean result = true;
        if (null == whereClause) {
            row = mDbEntity.delete(databaseTable, null, null);
            if (row <= 0) {
                result = false;
            }
        } else {
            row = mDbEntity.delete(databaseTable, whereClause, whereArgs);
            if (row <= 0) {
                result = false;
            }
        }

        return result;
    }

    /**
     * 根据uploadId 查询数据
     */
    public UploadBean queryById(String uploadId) {
        // Returns the first matching bean, or null when nothing matches, when the matching row was
        // skipped by getList for lacking a file path, or when the query failed.
        List<UploadBean> list = getList(null,
                T_UPLOAD_ID + "=?",
                new String[]{uploadId},
                null, null, null, null);
        if (list != null && list.size() > 0) {
            return list.get(0);
        }
        return null;
    }

    /**
     * 查询所有数据
     */
    public List<UploadBean> queryAll() {
        return getList(null, null, null, null, null, null, null);
    }

    /**
     * 根据status查询数据
     */
    public List<UploadBean> queryAll(int status) {
        // The state is bound as text, e.g. status 3 becomes "3", and compared against the INTEGER
        // state column.
        return getList(null, T_UPLOAD_STATE + " = ? ", new String[]{status + ""}, null, null, null, null);
    }

    /**
     * 查询状态不为status的数据
     */
    public List<UploadBean> queryExcludeStateAll(int status) {
        // Rows whose state is NULL are not returned, since NULL != x is never true in SQL.
        return getList(null, T_UPLOAD_STATE + " != ? ", new String[]{status + ""}, null, null, null, null);
    }

    /**
     * 根据owner查询数据
     */
    public List<UploadBean> queryAll(String owner) {
        // Builds "isPriv=0 or (isPriv=1 and owner=?)". For owner "a" this returns every public row
        // plus the private rows owned by "a". For a null owner it returns public rows only. Rows
        // with any other isPriv value never match.
        StringBuilder builder = new StringBuilder();
        builder.append(T_IS_PRIV).append("=0");
        String[] selectionArgs = null;
        if (owner != null) {
            builder.append(" or (");
            builder.append(T_IS_PRIV).append("=1");
            builder.append(" and ");
            builder.append(T_OWNER).append("=?)");
            selectionArgs = new String[]{owner};
        }
        return getList(null, builder.toString(), selectionArgs, null, null, null, null);
    }

    /**
     * 集合查询
     */
    public List<UploadBean> getList(String[] columns, String selection, String[] selectionArgs,
            String groupBy, String having, String orderBy, String limit) {
        // Never returns null: on failure the list holds whatever rows were read before the error,
        // possibly none.
        List<UploadBean> list = new ArrayList<UploadBean>();
        Cursor cursor = null;
        try {
            cursor = mDbEntity.query(databaseTable, columns, selection, selectionArgs, groupBy, having, orderBy, limit);
            if (cursor != null && cursor.moveToFirst()) {
                // getColumnIndex gives -1 for a column missing from the cursor, for example when a
                // narrower projection is passed. Each guard below then leaves the bean's default,
                // such as uploadState -999.
                int uploadIdIndex = cursor.getColumnIndex(T_UPLOAD_ID);
                int urlIndex = cursor.getColumnIndex(T_UPLOAD_URL);
                int postParamIndex = cursor.getColumnIndex(T_POST_PARAM);
                int filePathIndex = cursor.getColumnIndex(T_FILE_PATH);
                int fileNameIndex = cursor.getColumnIndex(T_FILE_NAME);
                int fileLenIndex = cursor.getColumnIndex(T_FILE_SIZE);
                int uploadLenIndex = cursor.getColumnIndex(T_UPLOAD_SIZE);
                int createTimeIndex = cursor.getColumnIndex(T_CREATE_TIME);
                int ownerIndex = cursor.getColumnIndex(T_OWNER);
                int isPrivIndex = cursor.getColumnIndex(T_IS_PRIV);
                int stateIndex = cursor.getColumnIndex(T_UPLOAD_STATE);
                int retryCountIndex = cursor.getColumnIndex(T_UPLOAD_RETRY_COUNT);
                int connectTimeoutIndex = cursor.getColumnIndex(T_UPLOAD_CONNECT_TIMEOUT);
                int readTimeoutIndex = cursor.getColumnIndex(T_UPLOAD_READ_TIMEOUT);
                int httpIndex = cursor.getColumnIndex(T_HTTP_HEAD);
                int fileTypeIndex = cursor.getColumnIndex(T_UPLOAD_TYPE);
                int fileVersionIndex = cursor.getColumnIndex(T_FILE_VERSION);
                do {
                    UploadBean bean = new UploadBean();
                    if (uploadIdIndex != -1)
                        bean.uploadId = cursor.getString(uploadIdIndex);
                    if (urlIndex != -1)
                        bean.url = cursor.getString(urlIndex);
                    if (postParamIndex != -1)
                        bean.postParam = cursor.getString(postParamIndex);
                    if (filePathIndex != -1)
                        bean.filePath = cursor.getString(filePathIndex);
                    if (fileNameIndex != -1)
                        bean.fileName = cursor.getString(fileNameIndex);
                    if (fileLenIndex != -1)
                        bean.filelen = cursor.getLong(fileLenIndex);
                    if (uploadLenIndex != -1)
                        bean.uploadLen = cursor.getLong(uploadLenIndex);
                    // createTime is stored in a TEXT column and parsed here. A null or non-numeric
                    // value throws, the catch below ends the loop, and only the rows read so far
                    // are returned.
                    if (createTimeIndex != -1)
                        bean.createTime = Long.parseLong(cursor.getString(createTimeIndex));
                    if (ownerIndex != -1)
                        bean.owner = cursor.getString(ownerIndex);
                    if (isPrivIndex != -1)
                        bean.isPriv = cursor.getInt(isPrivIndex);
                    if (stateIndex != -1)
                        bean.uploadState = cursor.getInt(stateIndex);
                    if (retryCountIndex != -1)
                        bean.retryCount = cursor.getInt(retryCountIndex);
                    if (connectTimeoutIndex != -1)
                        bean.connectionTimeout = cursor.getInt(connectTimeoutIndex);
                    if (readTimeoutIndex != -1)
                        bean.readTimeout = cursor.getInt(readTimeoutIndex);
                    if (httpIndex != -1)
                        bean.httpHead = cursor.getString(httpIndex);
                    if (fileTypeIndex != -1)
                        bean.fileType = cursor.getInt(fileTypeIndex);
                    if (fileVersionIndex != -1)
                        bean.fileVersion = cursor.getInt(fileVersionIndex);

                    // Rows with no file path are read but dropped from the result.
                    if (bean.filePath != null) { // 有文件路径

                        // Example: filelen 1000, uploadLen 1000 and no file at filePath gives
                        // state -2 and uploadLen 0. Zero-length files are never reset. The change
                        // is made only on the returned bean, not in the table.
                        if ((bean.filelen > 0 && bean.filelen == bean.uploadLen)
                                && (!(new File(bean.filePath).exists()))) { // 文件不存在
                            // 文件已上传，但是没有了，此时需要重新上传
                            bean.uploadState = -2;
                            bean.uploadLen = 0L;
                        }
                        list.add(bean);
                    }

                } while (cursor.moveToNext());
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Closing in finally releases the cursor on both the normal and the exception path.
            if (cursor != null) {
                cursor.close();
            }
        }
        return list;
    }

    @Override
    protected Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    @Override
    public void createDao(SQLiteDatabase db) {
        Log.v(TAG, "createDao");
        UploadConfiguration.UploadTable[] arr = UploadConfiguration.UploadTable.values();
        for (UploadConfiguration.UploadTable item : arr) {
            createTable(db, item.name());
        }
    }

    @Override
    public void upgradeDao(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Tables that already exist go to onUpgrade, and missing ones are created. A new
        // UploadTable constant therefore gets its table on a version bump. An exception stops the
        // loop, so tables later in the enum are not processed.
        try {
            UploadConfiguration.UploadTable[] arr = UploadConfiguration.UploadTable.values();
            for (UploadConfiguration.UploadTable item : arr) {
                String tableName = item.name();
                if (isExistTable(db, tableName)) {
                    // 表已经存在
                    Log.v(TAG, "onUpgrade 表已经存在，升级表 :" + tableName);
                    onUpgrade(db, tableName, oldVersion, newVersion);
                } else {
                    // 创建新表
                    Log.v(TAG, "onUpgrade 创建表 :" + tableName);
                    createTable(db, tableName);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Counts sqlite_master entries of type table with this exact name. Here the names come from
     * UploadTable constant names.
     */
    private boolean isExistTable(SQLiteDatabase db, String tabName) {
        Cursor cursor = null;
        String sql = "SELECT count(*) FROM sqlite_master WHERE type='table' AND name='" + tabName + "'";
        try {
            cursor = db.rawQuery(sql, null);
            if (cursor.moveToNext()) {
                int count = cursor.getInt(0);
                if (count > 0) {
                    return true;
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return false;
    }

    /**
     * The size and time columns are declared TEXT though the bean holds longs, which is why
     * getList parses createTime from a string. type and version are the only columns given a
     * non-null third argument, the value 0.
     */
    private void createTable(SQLiteDatabase db, String tableName) {
        ArrayList<DataColumn> list = new ArrayList<DataColumn>();
        list.add(new DataColumn(T_UPLOAD_ID, DataColumn.DataType.TEXT, null, false));
        list.add(new DataColumn(T_UPLOAD_URL, DataColumn.DataType.TEXT, null, true));
        list.add(new DataColumn(T_POST_PARAM, DataColumn.DataType.TEXT, null, true));
        list.add(new DataColumn(T_FILE_PATH, DataColumn.DataType.TEXT, null, false));
        list.add(new DataColumn(T_FILE_NAME, DataColumn.DataType.TEXT, null, false));
        list.add(new DataColumn(T_FILE_SIZE, DataColumn.DataType.TEXT, null, true));
        list.add(new DataColumn(T_UPLOAD_SIZE, DataColumn.DataType.TEXT, null, true));
        list.add(new DataColumn(T_CREATE_TIME, DataColumn.DataType.TEXT, null, true));
        list.add(new DataColumn(T_OWNER, DataColumn.DataType.TEXT, null, true));
        list.add(new DataColumn(T_IS_PRIV, DataColumn.DataType.INTEGER, null, true));
        list.add(new DataColumn(T_UPLOAD_STATE, DataColumn.DataType.INTEGER, null, true));
        list.add(new DataColumn(T_UPLOAD_RETRY_COUNT, DataColumn.DataType.INTEGER, null, true));
        list.add(new DataColumn(T_UPLOAD_CONNECT_TIMEOUT, DataColumn.DataType.INTEGER, null, true));
        list.add(new DataColumn(T_UPLOAD_READ_TIMEOUT, DataColumn.DataType.INTEGER, null, true));
        list.add(new DataColumn(T_HTTP_HEAD, DataColumn.DataType.TEXT, null, true));
        list.add(new DataColumn(T_UPLOAD_TYPE, DataColumn.DataType.INTEGER, Integer.valueOf(0), true));
        list.add(new DataColumn(T_FILE_VERSION, DataColumn.DataType.INTEGER, Integer.valueOf(0), true));
        DbTableUtils.createTable(db, tableName, list);
    }

    /**
     * The body is empty, so existing tables keep their current columns across version changes.
     */
    private void onUpgrade(SQLiteDatabase db, String tableName, int oldVersion, int newVersion) {
    }
}
