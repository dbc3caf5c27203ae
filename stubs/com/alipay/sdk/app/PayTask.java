// Stand-in for the Alipay SDK (not on Maven Central). There is no Alipay app or account here, so
// every payment ends unpaid, as cancelled by the user: resultStatus={6001}.
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {
    public PayTask(Activity activity) {
    }

    /** Pays the order described by orderInfo; answers "resultStatus={..};memo={..};result={..}". */
    public String a(String orderInfo) {
        return "resultStatus={6001};memo={user cancelled};result={}";
    }
}
