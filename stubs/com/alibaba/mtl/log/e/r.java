// Stand-in for the Alibaba log SDK (not on Maven Central): runs tasks later on the main thread,
// each under a number that can cancel it.
package com.alibaba.mtl.log.e;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

public class r {
    private static final r INSTANCE = new r();
    private final Handler handler = new Handler(Looper.getMainLooper());

    public static r a() {
        return INSTANCE;
    }

    /** Cancels the pending tasks numbered what. */
    public void a(int what) {
        handler.removeMessages(what);
    }

    /** Runs task after delayMillis, numbered what. */
    public void a(int what, Runnable task, long delayMillis) {
        Message m = Message.obtain(handler, task);
        m.what = what;
        handler.sendMessageDelayed(m, delayMillis);
    }
}
