/*
 * Callback contract for an anchor leaving and for messages from an anchor, keyed by aid.
 */
package com.valrirel.fangyan.activity.shooting;

public interface AnchorIM {
    void onAnchorLeave();
    void onAnchorMessage(String aid, String msg);
}
