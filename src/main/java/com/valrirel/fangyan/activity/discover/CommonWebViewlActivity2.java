/*
 * Hosts a CommonWebFragment3 built from the "tittle" and "url" extras and passes native events
 * into its page. On each resume it runs the resume script in the page. While the activity lives, a
 * receiver forwards WeChat login broadcasts and passes the returned code to the page's
 * callbackWeChatBind function. The receiver is registered in onCreate and removed in onDestroy.
 */
package com.valrirel.fangyan.activity.discover;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.valrirel.fangyan.R;
import com.valrirel.fangyan.act.frag.CommonWebFragment3;
import com.valrirel.fangyan.activity.BaseFragmentActivity;
import com.valrirel.fangyan.core.util.JsStringUtil;
import com.dravilix.mediaplayer.util.Log;

public class CommonWebViewlActivity2 extends BaseFragmentActivity {

    private CommonWebFragment3 webFragment;
    private WxLoginReceiver wxLoginReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Passing null drops any saved state, so the fragment manager restores no old fragment and
        // the fresh one added by addWebFragment is the only one.
        super.onCreate(null);
        setContentView(R.layout.base_fragment_activity);
        addWebFragment();

        wxLoginReceiver = new WxLoginReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.ACTION_WX_LOGIN");
        // From Android 13, a receiver registered at runtime must state whether it is exported. Not
        // exported means only broadcasts from this app reach it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(wxLoginReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(wxLoginReceiver, intentFilter);
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        if (webFragment != null) {
            webFragment.callJsMethod(JsStringUtil.resumeScript());
            Log.d("DiscoverSquareDetailActivity", "onResume-1111--");
        }
        Log.d("DiscoverSquareDetailActivity", "onResume---");
    }


    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(wxLoginReceiver);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // This only updates what getIntent() returns; the fragment already built from the first
        // intent keeps its title and URL.
        setIntent(intent);
    }

    private void addWebFragment() {
        Intent intent = getIntent();
        // These defaults become null when the extras are absent, because getStringExtra returns
        // null for a missing key.
        String title = "";
        String url = "";
        if (intent != null) {
            title = intent.getStringExtra("tittle");
            url = intent.getStringExtra("url");
        }
        webFragment = new CommonWebFragment3(title, url);

        FragmentManager fm = super.getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.add(R.id.frame_root, webFragment);
        ft.commit();
    }

    public static void start(Context context, String title, String url) {
        Intent intent = new Intent(context, CommonWebViewlActivity2.class);
        intent.putExtra("url", url);
        intent.putExtra("tittle", title);
        context.startActivity(intent);
    }


    class WxLoginReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.ACTION_WX_LOGIN".equals(intent.getAction())) {
                String code = intent.getStringExtra("EXTRA_CODE");
                // webFragment is set by addWebFragment before the receiver is registered, so it
                // exists when a broadcast arrives.
                webFragment.callJavaScript(JsStringUtil.getJsString("callbackWeChatBind", code));
            }
        }
    }
}
