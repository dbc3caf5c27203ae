/*
 * Keeps an app key and secret; a() returns the key and a(String) derives a signature by appending
 * the secret to the input, passing its bytes to j.c and that result to j.a.
 */
package com.ut.mini.core.sign;

import com.alibaba.mtl.log.e.i;
import com.alibaba.mtl.log.e.j;

public class UTBaseRequestAuthentication implements IUTRequestAuthentication {
    private String appKey = null;
    private String appSecret = null;

    public UTBaseRequestAuthentication(String appKey, String appSecret) {
        this.appKey = appKey;
        this.appSecret = appSecret;
    }

    @Override
    public String a() {
        return this.appKey;
    }

    public String getAppSecret() {
        return this.appSecret;
    }

    @Override
    public String a(String str) {
        String signature = null;
        // Returns null when the key or secret is missing, logging via i.a, and also for a null
        // input.
        if (!(this.appKey == null || this.appSecret == null)) {
            if (str != null) {
                signature = j.a(j.c((str + this.appSecret).getBytes()));
            }
            return signature;
        }
        i.a("UTBaseRequestAuthentication", "There is no appkey,please check it!");
        return signature;
    }
}
