// Stand-in for the Tencent X5 web view SDK (not on Maven Central): the answer to a page's
// request for the device position.
package com.tencent.smtt.export.external.interfaces;

public interface GeolocationPermissionsCallback {
    void invoke(String origin, boolean allow, boolean retain);
}
