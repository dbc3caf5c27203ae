/*
 * Checks the database-backed IUploadTaskStorage made by UploadTaskStorageFractory. Each test
 * starts from an empty table after init and deleteAllTask, and uses a fresh temp file as the path
 * of every task. task() builds a bean in upload state 1 with a file length of 100. The tests pin
 * three rules: updateTask changes only the fields it is given, queryAllTask(owner) returns public
 * tasks plus that owner's private ones, and a finished task whose file is gone comes back in state
 * -2 with length 0.
 */
package com.weldevel.base.utils.uploadmanager.storage.db;

import com.valrirel.fangyan.AppTestCase;
import com.weldevel.base.utils.uploadmanager.storage.IUploadTaskStorage;
import com.weldevel.base.utils.uploadmanager.storage.UploadBean;
import com.weldevel.base.utils.uploadmanager.storage.UploadTaskStorageFractory;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Upload tasks kept in the upload database (its helper creates the table through the DAO on first
 * use): round trip, partial update, owner visibility, and a finished task whose file is gone.
 */
public class UploadTaskDaoStorageTest extends AppTestCase {

    private IUploadTaskStorage storage;
    private File file;

    @Before
    public void createStorage() throws Exception {
        storage = UploadTaskStorageFractory.createUploadStorage(RuntimeEnvironment.getApplication(),
                UploadTaskStorageFractory.STORAGE_TYPE_DB_FILE_MANAGER);
        storage.init(RuntimeEnvironment.getApplication(), null);
        storage.deleteAllTask();
        // A real file is needed: the last test deletes it and expects the storage to notice on the
        // next query.
        file = File.createTempFile("upload", ".mp4");
    }

    private UploadBean task(String id, String owner, int isPriv) {
        UploadBean bean = new UploadBean();
        bean.uploadId = id;
        bean.filePath = file.getAbsolutePath();
        bean.fileName = "v.mp4";
        bean.filelen = 100;
        bean.createTime = 5;
        bean.owner = owner;
        bean.isPriv = isPriv;
        bean.uploadState = 1;
        return bean;
    }

    @Test
    public void addUpdateQueryDelete() {
        assertTrue(storage.addTask(task("u1", "a", 0)));
        // Only uploadId, uploadLen and owner are set, yet the checks below expect filelen 100,
        // "v.mp4" and state 1 to survive the update instead of being overwritten by defaults.
        UploadBean change = new UploadBean();
        change.uploadId = "u1";
        change.uploadLen = 40;
        change.owner = "a";
        assertTrue(storage.updateTask(change));

        UploadBean stored = storage.queryTask("u1");
        assertEquals(40, stored.uploadLen);
        assertEquals(100, stored.filelen);
        assertEquals("v.mp4", stored.fileName);
        assertEquals(1, stored.uploadState);
        // Both queries filter on uploadState: the one task in state 1 counts for the first query
        // and is excluded by the second.
        assertEquals(1, storage.queryAllTask(1).size());
        assertEquals(0, storage.queryExcludeStateAllTask(1).size());

        assertTrue(storage.deleteTask("u1"));
        assertNull(storage.queryTask("u1"));
    }

    @Test
    public void privateTasksAreSeenOnlyByTheirOwner() {
        storage.addTask(task("pub", "a", 0));
        storage.addTask(task("privA", "a", 1));
        storage.addTask(task("privB", "b", 1));

        List<UploadBean> forA = storage.queryAllTask("a");
        assertEquals(2, forA.size());
        // The probes differ from the stored beans in owner and isPriv, so these checks rely on
        // UploadBean.equals ignoring those two fields.
        assertTrue(forA.contains(task("privA", null, 0)));
        assertFalse(forA.contains(task("privB", null, 0)));
        // With no owner, only the public task "pub" is visible: a count of 1.
        assertEquals(1, storage.queryAllTask((String) null).size());
    }

    @Test
    public void finishedTaskWithoutFileIsToUploadAgain() {
        UploadBean done = task("u2", "a", 0);
        // uploadLen equal to filelen (100 of 100) makes this a finished task, yet its state stays
        // 1 while its file exists.
        done.uploadLen = 100;
        storage.addTask(done);
        assertEquals(1, storage.queryTask("u2").uploadState);

        assertTrue(file.delete());
        UploadBean again = storage.queryTask("u2");
        // Once the file is gone, the query is expected to give state -2 and reset uploadLen to 0,
        // so the upload starts again from the beginning.
        assertEquals(-2, again.uploadState);
        assertEquals(0, again.uploadLen);
    }
}
