// Stand-in for the WeChat SDK (not on Maven Central): the WeChat app's answer (errCode 0 ok,
// -1 failed, -2 cancelled by the user).
package com.tencent.mm.sdk.modelbase;

public abstract class BaseResp {
    public int errCode;

    public abstract int getType();
}
