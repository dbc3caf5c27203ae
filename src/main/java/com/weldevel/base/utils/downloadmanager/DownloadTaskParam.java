/*
 * Serializable settings for one download: where it is saved, which URI is fetched, and how the
 * HTTP request is sent, timed and retried.
 */
package com.weldevel.base.utils.downloadmanager;

import java.io.Serializable;
import java.util.Map;

public class DownloadTaskParam implements Serializable {
    private static final long serialVersionUID = -7878183203702173853L;
    public String saveFolder;
    public String fileName;
    public String uri;
    public String onwer;
    public int fileType;
    public int fileVersion;
    public String httpMethod = METHOD_GET;
    public Map<String, String> httpHead;
    public String postParam;
    public boolean isPrivate = false;
    /**
     * Starts at -999, the same value as KeyConstants.UNKOWN_KEY, not a real count.
     */
    public int retryCount = -999;
    public int connectionTimeout = KeyConstants.DEFAULT_CONNECT_TIME_OUT;
    public int readTimeout = KeyConstants.DEFAULT_READ_TIME_OUT;
    public static final String METHOD_GET = "GET";
    public static final String METHOD_POST = "POST";
}
