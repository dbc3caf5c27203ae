/*
 * Uploads diagnostic data as JSON POST bodies: uploadLogFileInfo describes a log file by app
 * version, CPU ABI, device model, OS release and the global account's ids, and uploadCrashReport
 * sends a crash time and content with the same device fields. Both set a Content-Type:
 * application/json header, attach the caller's listener and post the JSON text through the
 * Context's HttpConnectManager.
 */
package com.valrirel.fangyan.http;

import android.content.Context;
import android.os.Build;

import com.weldevel.base.utils.Log;
import com.weldevel.base.utils.http.HttpConnectManager;
import com.weldevel.base.utils.http.OnRequestListener;
import com.weldevel.base.utils.http.RequestParams;
import com.valrirel.fangyan.AppGlobalInfor;
import com.valrirel.fangyan.core.util.PhoneUtils;
import com.valrirel.fangyan.service.upload.DeviceFile;
import com.valrirel.fangyan.setting.AppNetConfig;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class UploadLogApi {

    private static final String logTag = UploadLogApi.class.getSimpleName();

    private UploadLogApi() {

    }

    public static Object uploadLogFileInfo(OnRequestListener requestListener, Context context,
            String fileName) {
        JSONObject jsonObject = new JSONObject();
        // A JSONException is only printed, so the fields added before it stay in the object and
        // are still posted.
        try {
            jsonObject.put("AppVer", PhoneUtils.getVersion(context));
            // The int version code is turned into a string by concatenation, e.g. 42 becomes "42".
            jsonObject.put("AppVerCode", PhoneUtils.getVersionCode(context) + "");
            jsonObject.put("CPUArch", Build.CPU_ABI);
            jsonObject.put("FileName", fileName);
            // Reads both ids from AppGlobalInfor.sUserAccount, which must be non-null; otherwise
            // these lines throw NullPointerException, which the JSONException catch does not
            // handle.
            jsonObject.put("HwId", AppGlobalInfor.sUserAccount.hw_id);
            jsonObject.put("MobileType", Build.MODEL);
            jsonObject.put("OsVer", Build.VERSION.RELEASE);
            jsonObject.put("UserId", AppGlobalInfor.sUserAccount.user_id);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Map<String, String> additionalHttpHeaders = new HashMap<String, String>();
        RequestParams params = new RequestParams(AppNetConfig.debugUploadUrl);
        additionalHttpHeaders.put("Content-Type", "application/json");
        params.setHttpHeaders(additionalHttpHeaders);
        params.setOnRequestListener(requestListener);
        // Logs the full JSON text under this class's simple name before posting.
        Log.d(logTag, "json : " + jsonObject.toString());
        return HttpConnectManager.getInstance(context).doPost(params, jsonObject.toString());
    }

    public static Object uploadCrashReport(OnRequestListener requestListener, Context context,
            DeviceFile deviceFile, String crashTime, String content) {
        // When AppNetConfig.useHttps is false the method sends nothing and returns Boolean false
        // instead of the manager's result.
        if (!AppNetConfig.useHttps) {
            return false;
        }
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("AppVer", PhoneUtils.getVersion(context));
            // Unlike the log-file info, the crash payload carries no account ids, version code or
            // file name.
            jsonObject.put("CPUArch", Build.CPU_ABI);
            jsonObject.put("MobileType", Build.MODEL);
            jsonObject.put("OsVer", Build.VERSION.RELEASE);
            jsonObject.put("CrashTime", crashTime);
            jsonObject.put("Content", content);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Map<String, String> additionalHttpHeaders = new HashMap<String, String>();
        additionalHttpHeaders.put("Content-Type", "application/json");
        RequestParams params = new RequestParams(AppNetConfig.crashUrl);
        params.setHttpHeaders(additionalHttpHeaders);
        params.setOnRequestListener(requestListener);

        return HttpConnectManager.getInstance(context).doPost(params, jsonObject.toString());
    }
}
