/*
 * Opens the share panel over a plain BaseFragmentActivity with a video share for v1, copies its
 * link and closes it. The clipboard, the toast and the panel's showing state are each checked in
 * turn.
 */
package com.valrirel.fangyan.activity.sns;

import android.content.ClipboardManager;
import android.content.Context;

import com.valrirel.fangyan.AppTestCase;
import com.valrirel.fangyan.R;
import com.valrirel.fangyan.activity.BaseFragmentActivity;
import com.valrirel.fangyan.activity.Screens;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The share panel.
 */
public class SnsPartTest extends AppTestCase {

    @Test
    public void sharePanelCopiesTheVideoLinkAndCancels() {
        BaseFragmentActivity host = Screens.open(BaseFragmentActivity.class, null).get();
        SnsPanel panel = new SnsPanel(host);
        panel.setShareData(new ShareData(ShareData.TYPE_VIDEO, "t", "d", null, "v1"));
        panel.setTarget("v1");
        panel.show();
        assertTrue(panel.isShowing());
        // The copied text must be exactly SnsUtil.getVideoUrl for the target v1 set on the panel.
        panel.findViewById(R.id.sns_copy_link).performClick();
        ClipboardManager clip = (ClipboardManager) host.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(SnsUtil.getVideoUrl("v1"), clip.getText().toString());
        // The toast may come after the click returns, so the last toast is polled until it equals
        // the expected text.
        assertTrue(Screens.waitFor(() -> String.valueOf("复制成功").equals(Screens.lastToast())));
        // Cancel closes the panel itself; the host stays open.
        panel.findViewById(R.id.tv_cancel).performClick();
        assertFalse(panel.isShowing());
    }
}
