/*
 * Exposes map-search actions to page script: handing a chosen location back to the calling
 * activity and showing or hiding the soft keyboard. The host sets the public isGlobalShow flag to
 * say whether the keyboard is up, and the one-argument keyboard method compares the requested
 * state with it.
 */
package com.valrirel.fangyan.core.discovery;

import android.app.Activity;
import android.content.Intent;
import android.view.inputmethod.InputMethodManager;
import android.webkit.JavascriptInterface;

import com.weldevel.base.utils.Log;
import com.valrirel.fangyan.core.task.TaskCommonJavaScript;

public class DiscoveryMapSearchJavaScript extends TaskCommonJavaScript {
    public static final String TAG = DiscoveryMapSearchJavaScript.class.getSimpleName();
    private static final String JS_CALLBACK = "javascript:window.App.callback('%s',%s);";
    private static final String USER_AGENT = "Mozilla/5.0 (Windows NT 5.1) AppleWebKit/535.19 "
            + "(KHTML, like Gecko) Chrome/18.0.1025.152 Safari/535.19";

    private Activity mContext;
    public boolean isGlobalShow;

    public DiscoveryMapSearchJavaScript(Activity context){
        super(context);
        mContext = context;
    }

    @JavascriptInterface
    public void gotoLocation(String jsonLocation){
        Log.d(TAG,"gotoLocation jsonLocation :" + jsonLocation);
        Intent intent = new Intent();
        intent.putExtra("location", jsonLocation);
        // Result code 102 with the location JSON as the "location" extra; the activity is not
        // finished here, so the caller receives it only when the activity ends.
        mContext.setResult(102, intent);
    }
    @JavascriptInterface
    public void showToggleSoft(){
        InputMethodManager imm = (InputMethodManager) mContext
                .getSystemService(mContext.INPUT_METHOD_SERVICE);
        // Toggles unconditionally, so each call flips the keyboard.
        imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
    }
    @JavascriptInterface
    public void showToggleSoft(boolean showInput){
        InputMethodManager imm = (InputMethodManager) mContext
                .getSystemService(mContext.INPUT_METHOD_SERVICE);
        // Toggles only when the requested state differs from isGlobalShow: true with false hides,
        // false with true shows, and equal values do nothing.
        if (isGlobalShow&&!showInput) {
            imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
        } else if(!isGlobalShow&&showInput) {
            imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }
}
