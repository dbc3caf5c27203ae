/*
 * Runnable that joins a RecordFile's fragments into file.path, then fills in its duration, size,
 * MD5 prefix and sign. Read isSuccess after run completes.
 */
package com.valrirel.fangyan.core.shooting.dravilix;

import com.weldevel.base.utils.MD5Util;
import com.valrirel.fangyan.core.db.RecordFile;
import com.valrirel.fangyan.core.db.RecordFragment;
import com.valrirel.fangyan.core.util.VideoHandler;
import com.valrirel.fangyan.service.upload.ServiceHelper;

import java.io.File;

public class RecordFileHandler implements Runnable {

    private final static String TAG = RecordFileHandler.class.getSimpleName();

    private RecordFile file;

    private boolean success;

    public RecordFileHandler(RecordFile file) {
        this.file = file;
    }

    public boolean isSuccess() {
        return success;
    }

    @Override
    public void run() {
        final RecordFile file = this.file;
        try {
            if (!VideoHandler.concatRecordFragments(file)) {
                success = false;
                return;
            }
            final File f = new File(file.path);
            // Adding 500 before dividing rounds to the nearest thousand: 12499 gives 12, and 12500
            // gives 13.
            file.duration = (RecordFragment.getDuration(file.path) + 500) / 1000;
            file.size = RecordFragment.getSize(file.path);

            // Keeps the first 16 characters of the digest. The sign below is built from this
            // prefix, so it must be computed after it.
            file.md5 = MD5Util.getFileMD5String(f).substring(0, 16);
            file.checkStr = ServiceHelper.makeSign(file.devId, file.md5);
            success = true;
        } catch (Exception e) {
            e.printStackTrace();
            success = false;
        }
    }

}
