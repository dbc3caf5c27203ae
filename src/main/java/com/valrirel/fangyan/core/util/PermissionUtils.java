/*
 * Checks and requests groups of runtime permissions for an activity. On Android M and above,
 * initPermission and the has* methods check their group and, if any checked permission is missing,
 * request the whole group under its own request code and return false. The answer arrives later in
 * the activity's permission callback, which can pass it to requestPermissionResult to show user
 * messages. Below M each method returns true without asking, since permissions are then granted at
 * install. checkPermission separately sends the user to the system write-settings screen.
 */
package com.valrirel.fangyan.core.util;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import com.valrirel.fangyan.activity.shooting.ShootingActivity;

public class PermissionUtils {
    /**
     * Request codes are distinct so the result callback can tell which group was asked for;
     * WRITE_SETTINGS_REQUEST_CODE comes back through onActivityResult instead.
     */
    public static final int PERMISSION_INIT_RESULT = 0x100;

    public static final int WRITE_SETTINGS_REQUEST_CODE = 0x101;
    public static final int PERMISSION_STORAGE_RESULT = 0x102;
    public static final int PERMISSION_CAMERA_RESULT = 0x103;
    public static final int PERMISSION_RECORD_RESULT = 0x104;
    public static final int PERMISSION_LOCATION_RESULT = 0x105;
    /**
     * Requested together by initPermission: both location permissions, both storage permissions,
     * camera and audio recording.
     */
    private static String[] PERMISSION_INIT = {
                            Manifest.permission.ACCESS_COARSE_LOCATION,
                            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.CAMERA,
            Manifest.permission.RECORD_AUDIO
    };

    private static String[] PERMISSION_LOCATION = {
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION
    };
    private static String[] PERMISSION_STORAGE = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE
    };
    /**
     * Holds both storage permissions and camera; hasCameraPermission requests all three when write
     * storage or camera is missing.
     */
    private static String[] PERMISSIONS_CAMERA = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.CAMERA};
    private static String[] PERMISSION_RECORDER = {
            Manifest.permission.CAMERA,
            Manifest.permission.RECORD_AUDIO
    };

    /**
     * Returns true only when location, storage and camera are already granted, or below M;
     * otherwise it requests the whole PERMISSION_INIT set, audio included, and returns false,
     * leaving the outcome to the PERMISSION_INIT_RESULT callback.
     */
    public static boolean initPermission(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int location = ActivityCompat.checkSelfPermission(activity,
                    Manifest.permission.ACCESS_COARSE_LOCATION);
            int fineLocation = ActivityCompat.checkSelfPermission(activity,
                    Manifest.permission.ACCESS_FINE_LOCATION);
            int writeExternalStorage = ActivityCompat.checkSelfPermission(activity,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE);
            int readExternalStorage = ActivityCompat.checkSelfPermission(activity,
                    Manifest.permission.READ_EXTERNAL_STORAGE);
            int writeCameraStorage = ActivityCompat.checkSelfPermission(activity,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE);
            int permissionCamera= ContextCompat.checkSelfPermission(activity,
                    Manifest.permission.CAMERA);

            if(     writeCameraStorage != PackageManager.PERMISSION_GRANTED||
                    permissionCamera!= PackageManager.PERMISSION_GRANTED ||
                    writeExternalStorage != PackageManager.PERMISSION_GRANTED||
                    readExternalStorage != PackageManager.PERMISSION_GRANTED||
                    location != PackageManager.PERMISSION_GRANTED||
                    fineLocation != PackageManager.PERMISSION_GRANTED){
                ActivityCompat.requestPermissions(activity, PERMISSION_INIT, PERMISSION_INIT_RESULT);
                return false;
            }
        }
        return true;
    }
    /**
     * Requires both coarse and fine location; if either is missing, both are requested under
     * PERMISSION_LOCATION_RESULT and false is returned.
     */
    public static boolean hasLocationPermission(Activity activity){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int location = ActivityCompat.checkSelfPermission(activity,
                    Manifest.permission.ACCESS_COARSE_LOCATION);
            int fineLocation = ActivityCompat.checkSelfPermission(activity,
                    Manifest.permission.ACCESS_FINE_LOCATION);

            if(location != PackageManager.PERMISSION_GRANTED||
                    fineLocation != PackageManager.PERMISSION_GRANTED){
                ActivityCompat.requestPermissions(activity, PERMISSION_LOCATION, PERMISSION_LOCATION_RESULT);
                return false;
            }
        }
        return true;
    }
    /**
     * A false return means a request is now pending, not that the user refused; the outcome
     * arrives only through the PERMISSION_STORAGE_RESULT callback.
     */
    public static boolean hasStoragePermission(Activity activity){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int writeExternalStorage = ActivityCompat.checkSelfPermission(activity,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE);
            int readExternalStorage = ActivityCompat.checkSelfPermission(activity,
                    Manifest.permission.READ_EXTERNAL_STORAGE);

            if(writeExternalStorage != PackageManager.PERMISSION_GRANTED ||
                    readExternalStorage !=PackageManager.PERMISSION_GRANTED ){
                ActivityCompat.requestPermissions(activity, PERMISSION_STORAGE, PERMISSION_STORAGE_RESULT);
                return false;
            }
        }

        return true;
    }

    public static boolean hasCameraPermission(Activity activity){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int writeCameraStorage = ActivityCompat.checkSelfPermission(activity,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE);
            int permissionCamera= ContextCompat.checkSelfPermission(activity,
                    Manifest.permission.CAMERA);

            if(writeCameraStorage != PackageManager.PERMISSION_GRANTED ||
                permissionCamera!= PackageManager.PERMISSION_GRANTED ){
                ActivityCompat.requestPermissions(activity, PERMISSIONS_CAMERA, PERMISSION_CAMERA_RESULT);
                return false;
            }
        }
        return true;
    }

    /**
     * Checks camera and audio; a denial reported back under PERMISSION_RECORD_RESULT also finishes
     * a ShootingActivity.
     */
    public static boolean hasRecorderPermission(Activity activity){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int permissionCamera= ActivityCompat.checkSelfPermission(activity,
                    Manifest.permission.CAMERA);
            int permissionAudio =  ContextCompat.checkSelfPermission(activity,
                    Manifest.permission.RECORD_AUDIO);

            if(permissionCamera!= PackageManager.PERMISSION_GRANTED ||
                permissionAudio!= PackageManager.PERMISSION_GRANTED){
                ActivityCompat.requestPermissions(activity, PERMISSION_RECORDER, PERMISSION_RECORD_RESULT);
                return false;
            }
        }
        return true;
    }

    /**
     * Unlike the has* methods this checks only coarse location and never shows a request, so
     * calling it repeatedly does not prompt the user.
     */
    public static boolean checkLocationPermission(Activity activity){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int location = ActivityCompat.checkSelfPermission(activity,
                    Manifest.permission.ACCESS_COARSE_LOCATION);
            if(location != PackageManager.PERMISSION_GRANTED){
                return false;
            }
        }
        return true;
    }

    public static void checkPermission(Activity activity){
        // Write-settings access is not granted through requestPermissions;
        // Settings.System.canWrite reports it, and the user must switch it on in the system
        // screen, whose result returns with WRITE_SETTINGS_REQUEST_CODE.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.System.canWrite(activity)) {
            Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS,
                    Uri.parse("package:" + activity.getPackageName()));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivityForResult(intent, WRITE_SETTINGS_REQUEST_CODE);
        }
    }

    /**
     * An empty result (the request was interrupted) is ignored. For storage only grantResults[0]
     * (WRITE_EXTERNAL_STORAGE) is read; camera and recording count as denied if any entry is.
     */
    public static void requestPermissionResult(Activity activity, int requestCode, int[] grantResults) {
        if (grantResults == null || grantResults.length == 0) return;
        // Only the storage, camera and recording codes produce a message; PERMISSION_INIT_RESULT
        // and PERMISSION_LOCATION_RESULT pass through without one.
        if (requestCode == PERMISSION_STORAGE_RESULT
                && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
            Toast.show(activity, "开启读写权限才能玩转放眼哦~");
        }

        if (requestCode == PERMISSION_CAMERA_RESULT
                && anyDenied(grantResults)) {
            Toast.show(activity, "开启相机权限才能玩转放眼哦~");
        }

        if (requestCode == PERMISSION_RECORD_RESULT
                && anyDenied(grantResults)) {
            Toast.show(activity, "开启录制权限才能玩转放眼哦~");
            checkNeedFinish(activity);
        }

    }
    /**
     * True as soon as one entry is not granted: {GRANTED, DENIED} for camera and audio returns
     * true at the second element.
     */
    private static boolean anyDenied(int[] grantResults) {
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return true;
            }
        }
        return false;
    }
    /**
     * Only a ShootingActivity is finished after a recording denial; any other activity stays open.
     */
    private static void checkNeedFinish(Activity activity){
        if(activity instanceof ShootingActivity){
            activity.finish();
        }
    }
}
