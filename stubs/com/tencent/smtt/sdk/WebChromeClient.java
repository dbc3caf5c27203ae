// Stand-in for the Tencent X5 web view SDK (not on Maven Central): hears progress, title and
// permission requests of a WebView (called from the android.webkit.WebChromeClient inside it).
package com.tencent.smtt.sdk;

import com.tencent.smtt.export.external.interfaces.GeolocationPermissionsCallback;

public class WebChromeClient {
    public void onProgressChanged(WebView view, int newProgress) {
    }

    public void onReceivedTitle(WebView view, String title) {
    }

    /** Not answered unless a subclass answers it. */
    public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissionsCallback callback) {
    }
}
