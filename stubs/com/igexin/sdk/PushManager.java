// Stand-in for the Getui push SDK (not on Maven Central). There is no push service: initialize()
// registers nothing (no client id is ever broadcast, so no push arrives), and a feedback receipt
// cannot be sent.
package com.igexin.sdk;

import android.content.Context;
import android.util.Log;

public class PushManager {
    private static final PushManager INSTANCE = new PushManager();
    private boolean initialized;

    public static PushManager getInstance() {
        return INSTANCE;
    }

    public void initialize(Context context) {
        initialized = true;
    }

    /** false: there is no service to take the receipt. */
    public boolean sendFeedbackMessage(Context context, String taskId, String messageId, int actionId) {
        Log.d("PushManager", "feedback " + taskId + "/" + messageId + " " + actionId + " not sent: no push service");
        return false;
    }
}
