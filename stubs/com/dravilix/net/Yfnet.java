// Stand-in for the native P2P download engine (libyfnet with its Java class Yfnet), which is not on
// Maven Central and not the project's own code. It keeps the cache directory it was set up with,
// but it has no engine to download through: no task can be created, so players use the video's
// own URL. Cleaning the cache empties the cache directory given to Init.
package com.dravilix.net;

import java.io.File;

public class Yfnet {

    /** No engine: the error code every task call answers with. */
    private static final int E_NO_ENGINE = -1;

    private static String cacheDir;

    public static int Init(String configDir, String cacheDir, String logDir, Object browser,
            String callbackName) {
        Yfnet.cacheDir = cacheDir;
        return E_NO_ENGINE;
    }

    public static int CreateTask(String url, String key, String referer, byte[] hash, byte[] proxyUrl) {
        return E_NO_ENGINE;
    }

    public static int RunTask(String hash) {
        return E_NO_ENGINE;
    }

    public static int PauseTask(String hash) {
        return E_NO_ENGINE;
    }

    public static int DeleteTask(String hash) {
        return E_NO_ENGINE;
    }

    /** Leaves info as it is: no task has loaded anything. */
    public static int QueryTaskInfo(String hash, TaskInfo info) {
        return E_NO_ENGINE;
    }

    public static int CleanCache() {
        if (cacheDir != null) {
            File[] files = new File(cacheDir).listFiles();
            if (files != null) {
                for (File f : files) {
                    f.delete();
                }
            }
        }
        return 0;
    }

    public static int Clear() {
        return 0;
    }
}
