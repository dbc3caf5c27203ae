// Stand-in for the CNC video quality SDK (not on Maven Central). There is no detection service: a
// detection starts and then fails (code -1) on the main thread.
package cnc.cad.cncvideoquality;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import cnc.cad.cncvideoquality.listener.DetectTaskListener;

public class VideoSdk {
    private static String appId;

    /** Sets the SDK up for appId. */
    public static void a(Context context, String id) {
        appId = id;
    }

    /** Looks for the best server for url. */
    public static void a(String url, int type, final DetectTaskListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.a();
                listener.a(-1, "no detection service");
            }
        });
    }
}
