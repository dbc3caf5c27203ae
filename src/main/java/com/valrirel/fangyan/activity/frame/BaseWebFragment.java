/*
 * Hosts one WebView page inside a PageFragment. Once the view exists, it checks the network in the
 * background. It then either shows the WebView and loads the stored URL, or shows a no-network
 * view with a refresh button. The first successful check loads mUrl, and later checks started from
 * the refresh button reload instead. The WebView clients keep the loading text and error view in
 * step with the page, and geolocation requests go to a shared confirm dialog; loadUrl, reload and
 * callJsMethod post their WebView work to the UI thread.
 */
package com.valrirel.fangyan.activity.frame;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.GeolocationPermissions;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import com.weldevel.base.frame.PageFragment;
import com.weldevel.base.utils.AsyncTask;
import com.weldevel.base.utils.Log;
import com.weldevel.base.utils.NetWorkUtils;
import com.weldevel.base.utils.StringUtils;
import com.valrirel.fangyan.FangYanApplication;
import com.valrirel.fangyan.R;

public abstract class BaseWebFragment extends PageFragment implements View.OnClickListener, View.OnTouchListener {
    private static final String TAG = "BaseWebFragment";
    
    public static final int ACTIONBAR_MENU_ID = 0;
    
    private Activity mContext;
    /**
     * Null until onViewCreated, which is why the public helpers below check it before use.
     */
    public WebView mWebView;
    private View mNoNetworkView;
    private TextView mLoadingView;
    private ViewGroup mViewGroup;
    private float mDownX = 0.0f;
    private float mDownY = 0.0f;
    /**
     * Shared by every instance of this class; it starts at 10 and is replaced by the device's
     * scaled touch slop each time a view is initialised.
     */
    static int mTouchSlot = 10;  
    
    /**
     * URL that the first successful network check loads; it stays null until setLoadUrl or loadUrl
     * sets it.
     */
    private String mUrl;
    /**
     * True while a CheckNetworkTask is running, so extra refresh taps start no second task.
     */
    private boolean mChecking = false;
    /**
     * Once true, network checks reload the shown page instead of loading mUrl again.
     */
    private boolean mHasLoadedUrl = false;
    
    /**
     * The layout must contain every id looked up here, since these views are later used without
     * null checks.
     */
    private void initView(ViewGroup rootView){
        mContext = getActivity();
        mTouchSlot = ViewConfiguration.get(mContext).getScaledTouchSlop();
        mWebView = (WebView) rootView.findViewById(R.id.base_web_view);
        mNoNetworkView = rootView.findViewById(R.id.base_web_no_net);
        mLoadingView = (TextView) rootView.findViewById(R.id.base_web_loading);
        mViewGroup = (ViewGroup) rootView.findViewById(R.id.base_web_container);
        
        // The result is handled in CheckNetworkTask.onPostExecute, which loads mUrl into the
        // WebView configured by initWebView below.
        startCheckNetwork();
        
        Button btnRefresh = (Button) rootView.findViewById(R.id.btn_refresh);
        btnRefresh.setOnClickListener(this);
        initWebView();
    }
    
    @Override 
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
    	initView((ViewGroup) view);
    }
    
    /**
     * Asks whether the page at origin may use the device's location, and hands the answer to
     * callback. BaseWebFragment2 asks the same way.
     */
    static void askGeolocation(Context context, final String origin,
            final GeolocationPermissions.Callback callback) {
        new AlertDialog.Builder(context)
                .setTitle(origin)
                .setMessage("允许该网页获取您的位置信息吗？")
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The third argument false means the choice is not retained, so the page
                        // is asked again on a later request.
                        callback.invoke(origin, true, false);
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callback.invoke(origin, false, false);
                    }
                })
                .setCancelable(false)
                .show();
    }

    /**
     * Ties page callbacks to the loading text and the no-network view, and turns on JavaScript,
     * DOM and database storage, geolocation and cookies. It also disables the cache and appends
     * the app's suffix to the user agent.
     */
    private void initWebView() {
        mWebView.setWebViewClient(new WebViewClient() {
        	
        	@Override
        	public void onPageStarted(WebView view, String url, Bitmap favicon) {
        		super.onPageStarted(view, url, favicon);
        		Log.d(TAG, "onPageStarted: "+url);
        	}
        	
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, final String url) {
                Log.d(TAG, "shouldOverrideUrlLoading: "+url);
                // Every followed link loads in this same WebView, and returning true marks the
                // navigation as handled here; mUrl is not updated.
                view.loadUrl(url);
                return true;
            }
            
            @Override
            public void onPageFinished(WebView view, String url) {
            	super.onPageFinished(view, url);
            	Log.d(TAG, "onPageFinished: "+url);
            	mLoadingView.setVisibility(View.GONE);
            }
            
			@Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                Log.d(TAG, "onReceivedError errorCode : " + errorCode + " description: " + description);
                // Any load error, not only a missing network, switches to the no-network view,
                // from which refresh restarts the check.
                showNoNetworkView();
            }
        });
        mWebView.setWebChromeClient(new WebChromeClient(){
        	@Override
        	public void onProgressChanged(WebView view, int newProgress) {
        		super.onProgressChanged(view, newProgress);
        		// Progress from 0 to 100 is formatted into loading_progress; the text is hidden
        		// again in onPageFinished or on an error.
        		mLoadingView.setText(getString(R.string.loading_progress, newProgress));
        		Log.d(TAG, "onProgressChanged newProgress : " + newProgress);
        	}
        	
        	public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) { 
        		 // The page's request stays pending until the user taps a button in the
        		 // askGeolocation dialog.
        		 askGeolocation(mContext, origin, callback);
        		 super.onGeolocationPermissionsShowPrompt(origin, callback); 
        	}
        	
        });
        mWebView.requestFocusFromTouch();
        mWebView.requestFocus();
        WebSettings s = mWebView.getSettings();
        s.setJavaScriptEnabled(true);
        s.setUseWideViewPort(true);
        s.setLoadsImagesAutomatically(true);
        // PluginState exists from API 8, hence the test for anything above ECLAIR_MR1, which is
        // API 7.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1) {
          s.setPluginState(WebSettings.PluginState.OFF);
        }
        CookieManager.getInstance().setAcceptCookie(true);
        s.setDatabaseEnabled(true);//本地存储
        // Private app directory named database, used below as the store for geolocation
        // permissions.
        String dir = mContext.getDir("database", Context.MODE_PRIVATE).getPath();//设置数据库路径  
        s.setGeolocationEnabled(true);
        s.setGeolocationDatabasePath(dir);
        s.setDomStorageEnabled(true);
        // Appends the application's suffix to the default user agent, so each request from this
        // WebView carries it.
        s.setUserAgentString(s.getUserAgentString()+FangYanApplication.getUASurfix());
        CookieManager.getInstance().setAcceptCookie(true);
        s.setRenderPriority(WebSettings.RenderPriority.HIGH);
        // LOAD_NO_CACHE makes each load and reload fetch from the network rather than the cache.
        s.setCacheMode(WebSettings.LOAD_NO_CACHE);
        Log.d(TAG, "UserAgent: "+s.getUserAgentString());
        // onTouch below only observes touches and returns false, so the WebView still handles
        // them.
        mWebView.setOnTouchListener(this);
    }
    
    /**
     * Exposes javaObj to page scripts under objName. It does nothing if called before the view
     * exists, and WebView makes a new interface visible to pages only after the next load.
     */
    public void setJavaCallback(String objName, Object javaObj) {
        if (mWebView != null) {
            mWebView.addJavascriptInterface(javaObj, objName);
        }
    }
    
    /**
     * arg goes to WebView.loadUrl as is, so script must be passed as a javascript: URL; unlike
     * callJsMethod, this runs on the calling thread.
     */
    public void callJavaScript(String arg) {
    	if (mWebView != null) {
    		mWebView.loadUrl(arg);
    	}
	}
    
    /**
     * Ignored while a check is already running; onPostExecute clears mChecking again.
     */
    private void startCheckNetwork() {
        if (mChecking) {
            return;
        }
        mChecking = true;
        new CheckNetworkTask().execute();
    }
    
    private void showNoNetworkView() {
        mLoadingView.setVisibility(View.GONE);
        mNoNetworkView.setVisibility(View.VISIBLE);
        mWebView.setVisibility(View.GONE);
    }
    
    /**
     * Only toggles visibility; the caller in onPostExecute does the loading.
     */
    private void showNormalView() {
        if (!mHasLoadedUrl) {
        }
        mNoNetworkView.setVisibility(View.GONE);
        mWebView.setVisibility(View.VISIBLE);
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
    
    class CheckNetworkTask extends AsyncTask<Void, Void, Boolean> {
        @Override
        protected Boolean doInBackground(Void... params) {
            return NetWorkUtils.isNetworkAvailable(mContext);
        }

        @Override
        protected void onPostExecute(Boolean result) {
            Log.d(TAG, "CheckNetworkTask onPostExecute reuslt: " + result + " mHasLoadedUrl: " + mHasLoadedUrl+" "+mUrl);
            mChecking = false;
            if (result) {
                // valid
                showNormalView();
                // The first success loads mUrl, and each later success, such as after a refresh
                // tap, reloads whatever page is shown, which may differ from mUrl after link
                // navigation.
                if(mHasLoadedUrl){
                    mWebView.reload();
                }else{
                    // mUrl should already be set by setLoadUrl or loadUrl by the time the first
                    // check succeeds.
                    mWebView.loadUrl(mUrl);
                    mHasLoadedUrl = true;
                }
            } else {
                // show no network view
                showNoNetworkView();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }
    
    @Override
    public void onPause() {
        super.onPause();
        Log.d("webviewTime theater", "onPause");
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d("webviewTime theater", "onDestroy");
        
        // Stops loading and detaches both clients first so late callbacks no longer touch this
        // fragment's views, then empties the container and destroys the WebView last.
        mWebView.stopLoading();
        mWebView.setWebChromeClient(null);
        mWebView.setWebViewClient(null);
        
        mViewGroup.removeAllViews();
        mWebView.removeAllViews();
        mWebView.destroy();
    }
    
    /**
     * Returns true only when the WebView had history and went back, so a false result leaves the
     * back press for the caller to handle.
     */
    public boolean goBack(){
        boolean ret = false;
        if(mWebView.canGoBack()){
            ret = true;
            mWebView.goBack();
        }
        return ret;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        switch (event.getAction()) 
        {  
            case MotionEvent.ACTION_DOWN: 
                mDownX = event.getX();  
                mDownY = event.getY();  
                break;  
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP: 
                this.mWebView.requestDisallowInterceptTouchEvent(false);  
                break;  
            case MotionEvent.ACTION_MOVE: 
                float absDeltaX = Math.abs(event.getX() - mDownX);  
                float absDeltaY = Math.abs(event.getY() - mDownY);  
                if (absDeltaX > mTouchSlot && absDeltaY < mTouchSlot) {  
                }  
                break;  
        }  
        return false;
    }
	
    @Override
	public String getPageTitle() {
		return null;
	}
    @Override
	public void onIntoPage() {
	}
	@Override
	public void onLeavePage() {
		Log.d(TAG, "onLeavePage");
	}
	
	/**
	 * Only stores the URL; the first successful network check loads it, while loadUrl loads at
	 * once.
	 */
	public void setLoadUrl(String url){
	    mUrl = url;
	}
	
	/**
	 * Returns the stored URL, which is not updated when the user follows links, so it can differ
	 * from the page shown.
	 */
	public String getNeedLoadUrl(){
	    return mUrl;
	}
	
	/**
	 * Does nothing before the view exists.
	 */
	public void reload(){
	    if(mWebView != null){
	        // make sure to execute on ui thread.
	        mContext.runOnUiThread(new Runnable() {
	            @Override
	            public void run() {
	                mWebView.reload();
	            }
	        });
	    }
	}
	
	/**
	 * Before the view exists, the URL is only stored, and the first successful network check loads
	 * it.
	 */
	public void loadUrl(final String url){
	    if(mWebView != null){
            // make sure to execute on ui thread.
            mContext.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Marked as loaded so a later network check reloads instead of loading mUrl
                    // again.
                    mHasLoadedUrl = true;
                    // Asking for the page already shown reloads it, for example loadUrl(x) while x
                    // is shown; any other URL becomes mUrl and is loaded.
                    if(StringUtils.equalsString(url, mWebView.getUrl())){
                        mWebView.reload();
                    }else{
                        setLoadUrl(url);
                        mWebView.loadUrl(url);
                    }
                }
            });
        }else{
            setLoadUrl(url);
        }
	}
	
	/**
	 * js is passed to WebView.loadUrl, so it must be a javascript: URL; it is ignored before the
	 * view exists.
	 */
	public void callJsMethod(final String js){
	    if(mWebView != null){
            // make sure to execute on ui thread.
            mContext.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mWebView.loadUrl(js);
                }
            });
        }
	}
}
