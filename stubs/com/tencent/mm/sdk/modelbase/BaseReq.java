// Stand-in for the WeChat SDK (not on Maven Central): a request to the WeChat app.
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {
    /** 1 sign-in, 5 pay. */
    public abstract int getType();
}
