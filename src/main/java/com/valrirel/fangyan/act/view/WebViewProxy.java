/*
 * A FrameLayout that wraps a WebView with a loading-progress label and a no-network panel. After
 * inflation it configures the web view and starts a background network check. The result of that
 * check either loads mUrl the first time (and reloads on later checks) or shows the no-network
 * panel, and the refresh button reruns the check. Page callbacks switch between these overlays,
 * copy the page title into an optional TextView and nudge the scroll position to force a redraw.
 * mUrl should be set before the first check completes, and destroy must be the last call made on
 * the view.
 */
package com.valrirel.fangyan.act.view;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.weldevel.base.utils.Log;
import com.weldevel.base.utils.NetWorkUtils;
import com.weldevel.base.utils.StringUtils;
import com.valrirel.fangyan.FangYanApplication;
import com.valrirel.fangyan.R;
import com.valrirel.fangyan.core.util.JsStringUtil;
import com.valrirel.fangyan.setting.AppFileConfig;
import com.tencent.smtt.export.external.interfaces.GeolocationPermissionsCallback;
import com.tencent.smtt.sdk.CookieManager;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

public class WebViewProxy extends FrameLayout implements View.OnClickListener,
        View.OnTouchListener {

    private final static String TAG = WebViewProxy.class.getSimpleName();

    /**
     * A static Handler bound to the looper of the thread that initializes the class, shared by
     * every instance; loadUrl, reload and callJsMethod post through it.
     */
    private final static Handler H = new Handler();

    private WebView mWeb;
    private TextView mLoading;

    private View mNoNet;

    private View mRefresh;

    private TextView mTitleView;

    private String mUrl;// 网页地址

    private float mDownX = 0;
    private float mDownY = 0;
    /**
     * Static and shared: each inflated instance overwrites it with the device's scaled touch slop,
     * and it stays 10 until the first inflation.
     */
    public static int mTouchSlot = 10;

    /**
     * Prevents a second CheckNetworkTask from starting while one is running; onPostExecute clears
     * it.
     */
    private boolean mChecking = false;
    /**
     * showNormalView reads this to choose between a reload and the first load of mUrl; loadUrl
     * sets it too.
     */
    private boolean mHasLoadedUrl = false;

    public WebViewProxy(Context context) {
        super(context);
    }

    public WebViewProxy(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WebViewProxy(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @SuppressLint("NewApi")
    public WebViewProxy(Context context, AttributeSet attrs, int defStyleAttr,
            int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mTouchSlot = ViewConfiguration.get(getContext()).getScaledTouchSlop();
        mWeb = (WebView) findViewById(R.id.base_web_view);
        mNoNet = findViewById(R.id.base_web_no_net);
        mNoNet.setVisibility(View.GONE);
        mLoading = (TextView) findViewById(R.id.base_web_loading);
        mRefresh = findViewById(R.id.btn_refresh);
        mRefresh.setOnClickListener(this);
        initWebView();
        startCheckNetwork();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.btn_refresh:
            startCheckNetwork();
            break;
        default:
            break;
        }
    }

    /**
     * Always returns false, so the web view still receives every event. On up or cancel, parents
     * are allowed to intercept touches again.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {

        switch (event.getAction()) {
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            mWeb.requestDisallowInterceptTouchEvent(false);
            break;
        case MotionEvent.ACTION_DOWN:
            mDownX = event.getX();
            mDownY = event.getY();
            break;
        case MotionEvent.ACTION_MOVE:
            float dx = Math.abs(event.getX() - mDownX);
            float dy = Math.abs(event.getY() - mDownY);
            if (dx > mTouchSlot && dy < mTouchSlot) {
            }
            break;
        }

        return false;
    }

    /**
     * Reloads through the page's own script from JsStringUtil rather than through WebView.reload,
     * then forces a redraw.
     */
    public void refreshWeb() {
        Log.v(TAG, "refresh web: " + getLoadUrl());
        callJsMethod(JsStringUtil.getReloadPageJs());
        refreshGL();
    }

    /**
     * Calls reload directly instead of posting it, so it must be called on the UI thread.
     */
    public void refreshInterface() {
        if(mWeb!=null){
             mWeb.reload();
        }
    }

    public void setLoadUrl(String url) {
        mUrl = url;
    }

    public String getLoadUrl() {
        return mUrl;
    }

    /**
     * Loading is stopped and both clients are detached before destroy, so that late page callbacks
     * cannot touch the overlays. mWeb stays non-null afterwards, so no other method may be called.
     */
    public void destroy() {
        mWeb.stopLoading();
        mWeb.setWebChromeClient(null);
        mWeb.setWebViewClient(null);

        mWeb.removeAllViews();
        mWeb.destroy();

        removeAllViews();
    }

    public boolean goBack() {
        if (mWeb.canGoBack()) {
            mWeb.goBack();
            return true;
        } else {
            return false;
        }
    }

    public void reload() {
        if (mWeb != null) {
            // 使用handler，保证运行在主线程中
            H.post(new Runnable() {

                @Override
                public void run() {
                    reloadInner(mWeb);
                }

            });
        }
    }

    /**
     * If the requested URL equals the page currently shown, it reloads instead of loading again;
     * for example, loadUrl(a) while a is displayed only reloads. Without a web view it just stores
     * the URL for the first load in showNormalView.
     */
    public void loadUrl(final String url) {
        Log.v(TAG, "load url: " + url);
        if (mWeb != null) {
            // 使用handler，保证运行在主线程中
            H.post(new Runnable() {

                @Override
                public void run() {
                    mHasLoadedUrl = true;

                    if (StringUtils.equalsString(url, mWeb.getUrl())) {
                        reloadInner(mWeb);
                    } else {
                        setLoadUrl(url);
                        loadInner(mWeb, url);
                    }
                }

            });
        } else {
            setLoadUrl(url);
        }

    }

    /**
     * Exposes plugin to page scripts under name; register it before the page loads so that its
     * scripts can find it.
     */
    @SuppressLint("JavascriptInterface")
    public void setJSPlugin(String name, Object plugin) {
        Log.v(TAG, "set plugin: " + name + " " + plugin);
        if (mWeb != null) {
            mWeb.addJavascriptInterface(plugin, name);
        }
    }

    /**
     * Unlike callJsMethod, this runs on the caller's thread without posting.
     */
    public void callJavaScript(String javascriptCode) {
        if (mWeb != null) {
            loadInner(mWeb, javascriptCode);
        }
    }

    public void callJsMethod(final String js) {
        if (mWeb != null) {
            H.post(new Runnable() {

                @Override
                public void run() {
                    loadInner(mWeb, js);
                }
            });
        }
    }

    private void initWebView() {
        Log.e(TAG, "initWebView---------");
        mWeb.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageStarted(WebView view, String url,
                    Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                showLoading();
                Log.e(TAG, "onPageStarted: " + url);
            }

            // Loading the URL here and returning true keeps every link navigation inside this web
            // view.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Log.e(TAG, "shouldOverrideUrlLoading: " + url);
                view.loadUrl(url);
                return true;
            };

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                Log.e(TAG, "onPageFinished: " + url);
                Log.e(TAG, "onPageFinished view.getTitle(): " + view.getTitle());
                // hideLoading leaves the overlays alone while the no-network panel is shown, so an
                // error reported by onReceivedError is not covered by the page.
                hideLoading();
                refreshGL();
                if (mTitleView != null) {
                    mTitleView.setText(view.getTitle());
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode,
                    String description, String failingUrl) {
                Log.d(TAG, "onReceivedError errorCode : " + errorCode
                        + " description: " + description);
                showNoNetworkView();
            }

        });

        mWeb.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // The percentage is formatted into loading_progress, for example 40 while the page
                // is 40% loaded.
                mLoading.setText(getContext().getString(
                        R.string.loading_progress, newProgress));
                Log.d(TAG, "onProgressChanged newProgress : " + newProgress);
            };

            @Override
            public void onGeolocationPermissionsShowPrompt(final String origin,
                    final GeolocationPermissionsCallback callback) {
                // OK grants the origin access without remembering it (third argument false);
                // Cancel and dismissal both deny it.
                new AlertDialog.Builder(getContext())
                        .setTitle(origin)
                        .setMessage("允许该网页获取您的位置信息吗？")
                        .setPositiveButton(android.R.string.ok,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        callback.invoke(origin, true, false);
                                    }
                                })
                        .setNegativeButton(android.R.string.cancel,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        callback.invoke(origin, false, false);
                                    }
                                })
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                callback.invoke(origin, false, false);
                            }
                        })
                        .show();
                super.onGeolocationPermissionsShowPrompt(origin, callback);
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                // update webpage title
                Log.e(TAG, "onReceivedTitle view.getTitle(): " + view.getTitle());
                if (mTitleView != null) {
                    mTitleView.setText(view.getTitle());
                }
            }

        });

        mWeb.requestFocusFromTouch();
        mWeb.requestFocus();
        WebSettings webSettings = mWeb.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setUseWideViewPort(true);

        webSettings.setLoadsImagesAutomatically(true);
        // ECLAIR_MR1 is API 7, so plugins are switched off on every later platform level.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1) {
            webSettings.setPluginState(WebSettings.PluginState.OFF);
        }

        // The geolocation database lives in the app-private "database" directory.
        String databasePath = getContext().getDir("database", Context.MODE_PRIVATE).getPath();
        webSettings.setGeolocationEnabled(true);
        webSettings.setGeolocationDatabasePath(databasePath);
        webSettings.setDomStorageEnabled(true);
        webSettings.setDatabaseEnabled(true);
        // Appends the app's suffix to the default user agent so that pages can tell requests come
        // from this app.
        webSettings.setUserAgentString(webSettings.getUserAgentString()
                + FangYanApplication.getUASuffix());
        CookieManager.getInstance().setAcceptCookie(true);
        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        webSettings.setAllowFileAccess(true);
        // File URLs and the app cache are enabled, with the cache kept under AppFileConfig's
        // external cache path.
        webSettings.setAllowFileAccessFromFileURLs(true);
        webSettings.setAppCacheEnabled(true);
        webSettings.setAppCachePath(AppFileConfig.getExternalCachePath());

        Log.d(TAG, "UserAgent: " + webSettings.getUserAgentString());
    }

    private void startCheckNetwork() {
        if (!mChecking) {
            mChecking = true;
            new CheckNetworkTask().execute();
        }
    }

    /**
     * Shows the progress label over the visible web view and hides the no-network panel; it is
     * called on every page start.
     */
    private void showLoading() {
        mLoading.setVisibility(View.VISIBLE);
        mNoNet.setVisibility(View.GONE);
        mWeb.setVisibility(View.VISIBLE);
    }

    private void hideLoading() {
        if (!mNoNet.isShown()) {
            mLoading.setVisibility(View.GONE);
            mNoNet.setVisibility(View.GONE);
            mWeb.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Hides the web view entirely so that only the no-network panel and its refresh button remain.
     */
    private void showNoNetworkView() {
        mLoading.setVisibility(View.GONE);
        mNoNet.setVisibility(View.VISIBLE);
        mWeb.setVisibility(View.GONE);
    }

    /**
     * The first successful network check loads mUrl and sets mHasLoadedUrl; later checks, or
     * checks after loadUrl has run, reload the current page.
     */
    private void showNormalView() {
        showLoading();
        if (mHasLoadedUrl) {
            reloadInner(mWeb);
        } else {
            loadInner(mWeb, mUrl);
            mHasLoadedUrl = true;
        }
    }

    /**
     * 来回滚动一个像素，强制网页重新绘制
     */
    private void refreshGL() {
        Log.v(TAG, "refresh open gl.");
        final View target = mWeb;
        // It waits 50 ms, scrolls down one pixel and back to force a repaint. If scrolling throws,
        // it falls back to requestLayout and invalidate.
        target.postDelayed(new Runnable() {

            @Override
            public void run() {
                try {
                    int scrollY = target.getScrollY();
                    target.scrollTo(target.getScrollX(), scrollY + 1);
                    target.scrollTo(target.getScrollX(), scrollY);
                } catch (Exception e) {
                    e.printStackTrace();
                    mWeb.requestLayout();
                    mWeb.invalidate();
                }

            }
        }, 50);
    }

    /**
     * Also used for javascript: strings from callJsMethod and callJavaScript; any exception is
     * printed and swallowed.
     */
    private final static void loadInner(WebView target, String url) {
        try {
            target.loadUrl(url);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private final static void reloadInner(WebView target) {
        try {
            target.reload();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * doInBackground runs the availability check off the UI thread, and onPostExecute switches the
     * view on the UI thread.
     */
    class CheckNetworkTask extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected Boolean doInBackground(Void... params) {
            return NetWorkUtils.isNetworkAvailable(FangYanApplication
                    .getContext());
        }

        @Override
        protected void onPostExecute(Boolean result) {
            Log.d(TAG, "CheckNetworkTask onPostExecute reuslt: " + result
                    + " mHasLoadedUrl: " + mHasLoadedUrl + " " + mUrl);
            mChecking = false;
            if (result) {
                showNormalView();
            } else {
                showNoNetworkView();
            }
        }

    }

    /**
     * Optional: once set, page-finished and title-received callbacks copy the page title into it.
     */
    public void setWebViewTitle(TextView title) {
        Log.e(TAG, "setWebViewTitle---------");
        mTitleView = title;
    }

}
