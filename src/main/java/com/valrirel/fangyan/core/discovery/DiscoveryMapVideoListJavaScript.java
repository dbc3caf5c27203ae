/*
 * Serves a map's video list page. The page pulls its data from the "datas" string extra of the
 * activity's launching intent, then asks the app to play a video or open a video's detail page.
 */
package com.valrirel.fangyan.core.discovery;

import android.app.Activity;
import android.content.Intent;
import android.webkit.JavascriptInterface;

import com.weldevel.base.utils.Log;
import com.valrirel.fangyan.activity.discover.DiscoverVideoDetailActivity;
import com.valrirel.fangyan.activity.shooting.NoTaskPlayerActivity;
import com.valrirel.fangyan.core.task.TaskCommonJavaScript;

public class DiscoveryMapVideoListJavaScript extends TaskCommonJavaScript {
    public static final String TAG = DiscoveryMapVideoListJavaScript.class.getSimpleName();
    private static final String JS_CALLBACK = "javascript:window.App.callback('%s',%s);";
    private static final String USER_AGENT = "Mozilla/5.0 (Windows NT 5.1) AppleWebKit/535.19 "
            + "(KHTML, like Gecko) Chrome/18.0.1025.152 Safari/535.19";

    private Activity mContext;

    public DiscoveryMapVideoListJavaScript(Activity context) {
        super(context);
        mContext = context;
    }
    /**
     * Returns the extra as it is, or null when there is no intent or no "datas" extra, so the page
     * must handle null.
     */
    @JavascriptInterface
    public String getVideoDatas(){
        Intent intent = mContext.getIntent();
        String datas = null;
        if (intent != null) {
            datas = intent.getStringExtra("datas");
            Log.d(TAG,"getVideoDatas : " + datas);
        } else {
            Log.d(TAG,"getVideoDatas : null");
        }
       return datas;
    }

    /**
     * Passes the JSON string unchanged as the "video" extra; no custom transition is applied.
     */
    @JavascriptInterface
    public void playVideo(String jsonVideo) {
        Log.d(TAG, "playVideo  jsonVideo : " + jsonVideo);
        Intent intent = new Intent(mContext, NoTaskPlayerActivity.class);
        intent.putExtra("video", jsonVideo);
        mContext.startActivity(intent);
    }

    /**
     * The URL goes unchanged to the detail screen as the "url" extra.
     */
    @JavascriptInterface
    public void showVideoDetail(String url) {
        Log.d(TAG, "showVideoDetail  url : " + url);
        Intent intent = new Intent(mContext, DiscoverVideoDetailActivity.class);
        intent.putExtra("url", url);
        mContext.startActivity(intent);
    }
}
