/*
 * Prepares upload metadata for one recorded video and runs once per file. If the file still
 * exists, it makes a mini-kind video thumbnail and saves it as a JPEG beside the video. It then
 * writes the upload URL, thumbnail path, shortened MD5 and upload check sign into the RecordFile
 * it was given. Callers read getSuccess after run returns.
 */
package com.valrirel.fangyan.core.shooting;

import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;

import com.weldevel.base.utils.BitmapUtils;
import com.weldevel.base.utils.Log;
import com.weldevel.base.utils.MD5Util;
import com.valrirel.fangyan.core.db.RecordFile;
import com.valrirel.fangyan.service.upload.ServiceHelper;
import com.valrirel.fangyan.setting.AppNetConfig;

import java.io.File;

/**
 * A Runnable to render Thumb image for recodered video automaticly.
 *
 */
public class RecordFileHandler implements Runnable {
    private static final String TAG = RecordFileHandler.class.getSimpleName();

    private RecordFile recordFile;

    /**
     * Stays false unless run reaches the end of the exists branch; a missing file or an exception
     * leaves it false.
     */
    private boolean success;

    public RecordFileHandler(RecordFile aRecordFile) {
        recordFile = aRecordFile;
    }

    public boolean getSuccess() {
        return success;
    }

    @Override
    public void run() {
        String thumbPath = null;
        RecordFile bean = recordFile;
        String path = bean.path;
        try {
            File file = new File(path);
            if (file.exists()) {
                Log.v(TAG, "create record thumb: " + path);
                Bitmap thumb = null;
                thumb = ThumbnailUtils.createVideoThumbnail(path, MediaStore.Video.Thumbnails.MINI_KIND);
                // thumbnail is saved in the same-name .jpg
                if (thumb == null) {
                    Log.w(TAG, "no thumb for record file:" + path);
                } else {
                    // The JPEG path is the video's absolute path with .jpg appended, e.g. /x/a.mp4
                    // becomes /x/a.mp4.jpg, and it is saved at quality 80.
                    thumbPath = file.getAbsolutePath() + ".jpg";
                    BitmapUtils.saveBmpToJpg(thumb, thumbPath, 80);
                    thumb.recycle();
                    Log.v(TAG, "save record thumb: " + thumbPath);
                }
                // Metadata is filled even when no thumbnail was made, in which case thumb is
                // stored as null.
                bean.uploadUrl = AppNetConfig.UPLOAD_URL;
                bean.thumb = thumbPath;
                String fileMD5 = null;
                File finalFile = new File(path);
                fileMD5 = MD5Util.getFileMD5String(finalFile);
                // Only the first 16 characters of the MD5 string are kept, and the check sign is
                // built from the device id and this shortened value.
                bean.md5 = fileMD5.substring(0, 16);
                // upload check sign
                bean.checkStr = ServiceHelper.makeSign(bean.devId, bean.md5);

                success = true;
            } else {
                Log.w(TAG, "record file has been delete:" + path);
                success = false;
            }
        } catch (Exception e) {
            // Exceptions are swallowed, so success keeps its previous value, which is false on a
            // fresh handler.
            e.printStackTrace();
        }
    }

}
