/*
 * Turns a storage type code into an IUploadTaskStorage. STORAGE_TYPE_DB_FILE_MANAGER (1) gives a
 * new UploadTaskDaoStorage. STORAGE_TYPE_NONE or any other code gives null, so callers must check
 * the result. The instance is returned without init being called on it.
 */
package com.weldevel.base.utils.uploadmanager.storage;

import android.content.Context;

import com.weldevel.base.utils.uploadmanager.storage.db.UploadTaskDaoStorage;

public class UploadTaskStorageFractory {
    public static final int STORAGE_TYPE_NONE = 0;
    public static final int STORAGE_TYPE_DB_FILE_MANAGER = 1;

    public static IUploadTaskStorage createUploadStorage(Context context, int type) {
        IUploadTaskStorage storage = null;
        switch (type) {
            case STORAGE_TYPE_DB_FILE_MANAGER:
                storage = new UploadTaskDaoStorage();
                break;
        }

        return storage;
    }

}
