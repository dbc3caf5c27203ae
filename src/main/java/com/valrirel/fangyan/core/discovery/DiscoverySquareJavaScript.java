/*
 * Lets a square page's script open a label's detail through the inherited displayCommonView, or
 * launch the square search screen with this activity as context.
 */
package com.valrirel.fangyan.core.discovery;

import android.app.Activity;
import android.webkit.JavascriptInterface;

import com.valrirel.fangyan.activity.discover.DiscoverSquareSearchActivity;
import com.valrirel.fangyan.core.task.TaskCommonJavaScript;

public class DiscoverySquareJavaScript extends TaskCommonJavaScript {
    public static final String TAG = DiscoverySquareJavaScript.class.getSimpleName();
    private static final String JS_CALLBACK = "javascript:window.App.callback('%s',%s);";
    private static final String USER_AGENT = "Mozilla/5.0 (Windows NT 5.1) AppleWebKit/535.19 "
            + "(KHTML, like Gecko) Chrome/18.0.1025.152 Safari/535.19";

    private Activity mContext;

    public DiscoverySquareJavaScript(Activity context){
        super(context);
        mContext = context;
    }

    /**
     * mid and tid are passed through unchanged and in the same order.
     */
    @JavascriptInterface
    public void displayLableDetail(String mid,String tid) {
        displayCommonView(mid, tid);
    }
    @JavascriptInterface
    public void openSearch(){
        DiscoverSquareSearchActivity.start(mContext);
    }

}
