/*
 * Runs a square-image picking flow for an Activity. A dialog sends the user to the camera or the
 * gallery, and the hosting Activity passes each result back here by request code. requestCodePhoto
 * then sends the chosen image to the system crop activity, and requestCodeCrop decodes what the
 * crop wrote. The methods share state on the instance: mSavePicPath is the camera target,
 * getTempFile sets tempFilePath and coverName while the crop intent is built, and requestCodeCrop
 * sets coverPath. Decoding always tries a plain stream decode first and falls back to downscaled
 * loading through BitmapUtils.
 */
package com.valrirel.fangyan.core.util;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import com.weldevel.base.utils.BitmapUtils;
import com.weldevel.base.utils.IOUtil;
import com.weldevel.base.utils.Log;
import com.weldevel.base.utils.MD5Util;
import com.valrirel.fangyan.AppGlobalInfor;
import com.valrirel.fangyan.activity.account.SelectPicDialog;
import com.valrirel.fangyan.setting.AppFileConfig;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class PhotoUtils {

    private static final String TAG = "PhotoUtils";
    /**
     * Read once when the class loads, so every instance shares the same directory value.
     */
    private static String P_PATH = AppFileConfig.getLivePhotoDir();
    private Activity mContext;

    public String mSavePicPath;// 设置头像

    public static final int REQUEST_CODE_PHOTO_PICKED = 100;// 图库

    public static final int REQUEST_CODE_CAMERA_PICKED = 101;// 相机

    public static final int REQUEST_CODE_UPLOAD = 102;// 裁剪

    public PhotoUtils(Activity context) {
        mContext = context;
        // Names the camera target by the current time, e.g. P_PATH + "1234567890123.png";
        // refreshPath replaces it the same way.
        String tempFilePath = System.currentTimeMillis() + ".png";
        mSavePicPath = P_PATH + tempFilePath;
    }

    public void showUserHeaderDialog() {

        // Dialog ids 1 and 2 pick camera and gallery; any other id does nothing.
        SelectPicDialog dialog = new SelectPicDialog(mContext);
        dialog.setOnSelectPicListener(new SelectPicDialog.OnSelectPicListener() {

            @Override
            public void onSelectPicClick(int id) {
                switch (id) {
                    case 1: // 相机
                        redirectSelectCamera();
                        break;
                    case 2: // 相册
                        redirectSelectPhotos();
                        break;
                    default:
                        break;
                }
            }
        });
        dialog.show();
    }

    /**
     * 调用系统裁剪图片
     *
     * @param uri
     */
    public void startPhotoZoom(Uri uri, int size, boolean needOutput) {

        // Opens the crop activity on uri with a fixed 1:1 aspect. The result is written to a new
        // temp file from getTempUri instead of being returned in the intent, and it comes back
        // under REQUEST_CODE_UPLOAD.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        // crop=true是设置在开启的Intent中设置显示的view可以剪裁
        intent.putExtra("crop", "true");

        // aspectX aspectY 是宽高的比例
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);

        // outputX outputY 是裁剪图片宽高
        if (needOutput) {
            // Without these extras the crop activity picks the output size itself.
            intent.putExtra("outputX", size);
            intent.putExtra("outputY", size);
        }
        // 若为false则表示不返回数据
        intent.putExtra("return-data", false);
        // getTempUri also sets tempFilePath and coverName, which requestCodeCrop falls back to. If
        // the file can't be created, this extra is null.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, getTempUri());
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("noFaceDetection", true); // no face detection
        mContext.startActivityForResult(intent, REQUEST_CODE_UPLOAD);
    }

    private void redirectSelectPhotos() {
        File saveFile =
                new File(mSavePicPath);
        File p_path = new File(P_PATH);

        if (!p_path.exists()) {
            p_path.mkdirs();
        }

        Log.v(TAG, "redirectSelectPhotos");
        try {
            Intent intent2 = new Intent(Intent.ACTION_PICK, null);
            intent2.putExtra("aspectX", 1);
            intent2.putExtra("aspectY", 1);
            intent2.setDataAndType(Uri.fromFile(saveFile), "image/*");
            // Starting an activity that nothing can handle throws, which ends in the toast below.
            mContext.startActivityForResult(intent2, REQUEST_CODE_PHOTO_PICKED);
        } catch (Exception e) {
            Toast.show(mContext, "未找到相册");
        }
    }

    private void redirectSelectCamera() {
        Log.v(TAG, "redirectSelectCamera");
        try {
            // Any file already at mSavePicPath is replaced with an empty one, and the camera
            // writes its full-size image there through EXTRA_OUTPUT. If creating the file throws
            // IOException, it is only logged and the capture still starts.
            File file = new File(mSavePicPath);
            File path = new File(P_PATH);
            if (!path.exists()) {
                path.mkdirs();
            }
            try {
                if (file.exists()) {
                    file.delete();
                }
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }

            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE, null);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
            mContext.startActivityForResult(intent,
                    REQUEST_CODE_CAMERA_PICKED);
        } catch (Exception e) {
            e.printStackTrace();
            Toast.show(mContext, "未找到照相机");
        }
    }

    /**
     * Gives the next capture a new timestamped file so it doesn't reuse the current path.
     */
    public void refreshPath() {
        String tempFilePath = System.currentTimeMillis() + ".png";
        mSavePicPath = P_PATH + tempFilePath;
    }

    public void requestCodePhoto(int resultCode, Intent data, int size) {
        // Does nothing unless the result is OK with non-null data. The picked image is decoded
        // only to measure its width.
        if (resultCode == Activity.RESULT_OK && data != null) {
            Bitmap bitmap = getBitmap(data, size);

            Log.e(TAG, "REQUEST_CODE_PHOTO_PICKED: data = " + data
                    + "  coverPath:" + coverPath + "  bitmap :" + bitmap);
            // When decoding fails or the image is narrower than size, the crop runs without a
            // fixed output size. For example, with size 200 a 150-wide image gets needOutput
            // false, and a 400-wide one is cropped to 200x200.
            if (bitmap == null || bitmap.getWidth() < size) {
                startPhotoZoom(data.getData(), size,
                        false);
            } else
                startPhotoZoom(data.getData(), size,
                        true);
        }
    }

    /**
     * Path of the last cropped image. requestCodePhoto logs whatever value it holds at that
     * moment, which is null before the first crop.
     */
    public String coverPath;

    public Bitmap requestCodeCrop(Intent data, int maxSize) {
        Bitmap bitmap1 = null;
        // If data is null, nothing is decoded, null is returned and coverPath keeps its old value.
        if (data != null) {
            if (data.getData() != null) {
                coverPath = data.getData().getPath();
                bitmap1 = getBitmap(data, maxSize);
            } else if (tempFilePath != null) {

                coverPath = tempFilePath;
                bitmap1 = decodeUriAsBitmap(Uri.fromFile(new File(coverPath)));
                if (bitmap1 == null) {
                    bitmap1 =
                            findPickPhotoForUri(Uri.fromFile(new File(coverPath)),
                                    maxSize);
                }
            }
            Log.e(TAG, "CHOOSE_BIG_PICTURE: data = " + data + "  coverPath:"
                    + coverPath + "  bitmap :" + bitmap1);

        }
        return bitmap1;
    }

    private Bitmap getBitmap(Intent data, int maxSize) {
        // Tries a full-size decode first; on null, findPickPhoto checks the inline "data" bitmap
        // and then loads downscaled to maxSize.
        Bitmap bitmap1 = decodeUriAsBitmap(data.getData());
        if (bitmap1 == null) {
            bitmap1 = findPickPhoto(data, maxSize);
        }
        return bitmap1;
    }

    private Bitmap decodeUriAsBitmap(Uri uri) {
        Bitmap bitmap = null;
        InputStream in = null;
        try {
            in = mContext.getContentResolver().openInputStream(uri);
            bitmap =
                    BitmapFactory.decodeStream(in);
        } catch (FileNotFoundException e) {
            e.printStackTrace();

        } finally {
            IOUtil.closeAll(in);
        }
        return bitmap;
    }

    private String tempFilePath;
    private String coverName;

    private Uri getTempUri() {
        File file = getTempFile();
        return file == null ? null : Uri.fromFile(file);
    }

    /**
     * Each call gives a new name: the first 16 characters of MD5Util's hash of the current millis,
     * "_" and hw_id. This needs AppGlobalInfor.sUserAccount to be non-null. tempFilePath and
     * coverName are set before the file is created, so they hold the new name even when this
     * returns null after an IOException.
     */
    private File getTempFile() {
        coverName =
                MD5Util.getMD5String(System.currentTimeMillis() + "_"
                        + AppGlobalInfor.sUserAccount.hw_id).substring(0, 16);
        tempFilePath = P_PATH + coverName + ".png";
        Log.e(TAG, "getTempFile  coverPath :" + tempFilePath);

        File file = new File(P_PATH, coverName + ".png");
        File path = new File(P_PATH);
        if (!path.exists()) {
            path.mkdirs();
        }

        try {
            if (!file.exists())
                file.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
            file = null;
        }
        return file;

    }

    private Bitmap findPickPhotoForUri(Uri uri, int maxSize) {
        Bitmap bitmap1;
        if (uri == null) {
            return null;
        }
        // content: and file: Uris are loaded through BitmapUtils.getBmpFromUri. Any other scheme
        // is passed as a path string to getBmpFromFile. Any exception gives null.
        String scheme = uri.getScheme();
        try {
            if ("content".equals(scheme) || "file".equals(scheme)) {
                bitmap1 =
                        BitmapUtils.getBmpFromUri(mContext, uri, maxSize,
                                Bitmap.Config.ARGB_4444, true, true, false);
            } else {
                bitmap1 =
                        BitmapUtils.getBmpFromFile(uri.toString(), maxSize,
                                Bitmap.Config.ARGB_4444, true, true);
            }

        } catch (Exception e) {
            bitmap1 = null;
            e.printStackTrace();
        }
        if (bitmap1 == null) {
            bitmap1 = null;
            return bitmap1;
        }

        return bitmap1;

    }

    /**
     * Checks the bitmap carried inline under the "data" extra first. Only when that is absent does
     * it load data.getData() with the same scheme split as findPickPhotoForUri, returning null if
     * there is no Uri.
     */
    public Bitmap findPickPhoto(Intent data, int maxSize) {

        Bitmap bitmap1;
        if (data == null) {
            return null;
        }
        bitmap1 = data.getParcelableExtra("data");
        if (bitmap1 == null) {

            Uri uri = data.getData();
            if (uri == null) {
                return null;
            }
            String scheme = uri.getScheme();
            try {
                if ("content".equals(scheme) || "file".equals(scheme)) {
                    bitmap1 =
                            BitmapUtils.getBmpFromUri(mContext, uri, maxSize,
                                    Bitmap.Config.ARGB_4444, true, true, false);
                } else {
                    bitmap1 =
                            BitmapUtils.getBmpFromFile(uri.toString(), maxSize,
                                    Bitmap.Config.ARGB_4444, true, true);
                }

            } catch (Exception e) {
                bitmap1 = null;
                e.printStackTrace();
            }
            if (bitmap1 == null) {
                bitmap1 = null;
            }

            return bitmap1;
        }
        return bitmap1;
    }
}
