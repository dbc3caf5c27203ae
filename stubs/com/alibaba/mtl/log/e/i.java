// Stand-in for the Alibaba log SDK (not on Maven Central): its logger.
package com.alibaba.mtl.log.e;

public class i {
    public static void a(String tag, String msg) {
        android.util.Log.d(tag, msg);
    }
}
