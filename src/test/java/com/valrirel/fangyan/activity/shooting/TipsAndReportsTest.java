package com.valrirel.fangyan.activity.shooting;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.valrirel.fangyan.AppTestCase;
import com.valrirel.fangyan.R;
import com.valrirel.fangyan.service.ServicePartTest;
import com.valrirel.fangyan.core.db.RecordFile;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The label and report screens, the popups shown over the shooting and player screens, the
 * confirm dialogs and the network receiver.
 */
public class TipsAndReportsTest extends AppTestCase {

    /** The screens talk to the backend service, bound here as bindService would. */
    @Before
    public void bindBackend() {
        ServicePartTest.bindBackend();
    }

    private static final String VOD = "{\"vid\":\"v-1\",\"owner\":\"u-1\",\"vtype\":\"1\"}";

    private static FragmentActivity host() {
        return Robolectric.buildActivity(FragmentActivity.class).setup().get();
    }

    private static View inflate(Activity a, int layout) {
        return LayoutInflater.from(a).inflate(layout, null);
    }

    @Test
    public void labelScreenShowsItsLabelsAndBackLeaves() {
        LabelActivity screen = Robolectric.buildActivity(LabelActivity.class).setup().get();
        assertTrue(screen.getSupportFragmentManager().findFragmentById(R.id.fl_base_root)
                instanceof LabelFragment);
        screen.findViewById(R.id.id_label_back).performClick();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void reportIsSentOnceTheCommitTipIsClosed() {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), ReportActivity.class).putExtra("video", VOD);
        ReportActivity screen = Robolectric.buildActivity(ReportActivity.class, i).setup().get();
        screen.findViewById(R.id.commit).performClick();
        CommitTipsPopup tips = ReflectionHelpers.getField(screen, "commitTips");
        assertTrue(tips.isShowing());
        assertFalse(screen.isFinishing());

        tips.getContentView().performClick();
        assertFalse(tips.isShowing());
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
    }

    @Test
    public void reportScreenWithoutAVideoCancels() {
        ReportActivity screen = Robolectric.buildActivity(ReportActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ReportActivity.class)).setup().get();
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(screen).getResultCode());
    }

    @Test
    public void popupsShowOverTheScreenAndCloseOnTheirButtons() {
        FragmentActivity a = host();
        View screen = a.getWindow().getDecorView();

        Tips tips = new Tips(a, inflate(a, R.layout.tips_report_commit));
        tips.showAtCenter(screen);
        assertTrue(tips.isShowing());
        tips.dismiss();
        assertFalse(tips.isShowing());

        View more = inflate(a, R.layout.tips_more);
        TipsMore moreTips = new TipsMore(a, more);
        moreTips.showAtCenter(screen);
        more.findViewById(R.id.cancel).performClick();
        assertFalse(moreTips.isShowing());

        View rating = inflate(a, R.layout.tips_rating);
        TipsRating ratingTips = new TipsRating(a, rating);
        ratingTips.setRatingTitle(true);
        assertEquals(a.getString(R.string.rating2), ((TextView) rating.findViewById(R.id.title)).getText().toString());
        ratingTips.showAtCenter(screen);
        rating.findViewById(R.id.ok).performClick();
        assertFalse(ratingTips.isShowing());

        TipsReport report = new TipsReport();
        report.onClick(null);
        assertFalse(report.isShowing());
    }

    @Test
    public void completionPopupsLeaveTheScreen() {
        FragmentActivity a = host();
        TipsComplete complete = new TipsComplete(a, inflate(a, R.layout.tips_complete_share));
        complete.showAtCenter(a.getWindow().getDecorView());
        complete.dismiss();
        assertTrue(a.isFinishing());

        FragmentActivity b = host();
        View shot = inflate(b, R.layout.tips_shooting_complete);
        new TipsShootingComplete(b, shot).showAtCenter(b.getWindow().getDecorView());
        shot.findViewById(R.id.btn_return).performClick();
        assertTrue(b.isFinishing());

        FragmentActivity c = host();
        View stopped = inflate(c, R.layout.tips_force_stopliving_complete);
        TipsForceStopLivingComplete forced = new TipsForceStopLivingComplete(c, stopped);
        forced.setWarnMessage("stopped");
        assertEquals("stopped", ((TextView) stopped.findViewById(R.id.tv_warnMsg)).getText().toString());
        stopped.findViewById(R.id.btn_return).performClick();
        assertTrue(c.isFinishing());
    }

    @Test
    public void confirmDialogClosesAndTellsWhichButton() {
        FragmentActivity a = host();
        final List<String> clicks = new ArrayList<String>();
        TastConfirmDialogFragment dialog = new TastConfirmDialogFragment(
                new TastConfirmDialogFragment.ConfirmDialogCallBack() {
                    @Override
                    public void onRightClick(View v) {
                        clicks.add("right");
                    }

                    @Override
                    public void onLeftClick(View v) {
                        clicks.add("left");
                    }

                    @Override
                    public void onCheckedChanged(CompoundButton b, boolean checked) {
                    }
                }, "go on?");
        dialog.show(a.getSupportFragmentManager(), "confirm");
        a.getSupportFragmentManager().executePendingTransactions();
        dialog.getDialog().findViewById(R.id.btn_task_ok).performClick();
        a.getSupportFragmentManager().executePendingTransactions();
        assertEquals("[right]", clicks.toString());
        assertTrue(dialog.getDialog() == null || !dialog.getDialog().isShowing());
    }

    @Test
    public void uploadTipShowsWhatIsLeftToSend() {
        FragmentActivity a = host();
        RecordFile file = new RecordFile(true);
        file.size = 10000000;
        file.uploadSize = 4000000;
        TipsUpload tips = new TipsUpload(null, a, file);
        tips.show(a.getSupportFragmentManager(), "upload");
        a.getSupportFragmentManager().executePendingTransactions();
        String text = ((TextView) tips.getDialog().findViewById(R.id.tv_task_msg)).getText().toString();
        assertTrue(text, text.contains(com.valrirel.fangyan.core.util.FileUtil.parseFileSize(6002048)));
    }

    @Test
    public void networkMonitorTellsItsCallbacksUntilUnregistered() {
        final List<Integer> types = new ArrayList<Integer>();
        NetworkMonitor monitor = new NetworkMonitor(RuntimeEnvironment.getApplication());
        monitor.addCallback(new NetworkMonitor.Callback() {
            @Override
            public void onNetworkChanged(int networkType) {
                types.add(networkType);
            }
        });
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        advance(10);
        assertEquals(1, types.size());
        assertEquals(NetworkMonitor.getNetworkType(RuntimeEnvironment.getApplication()), (int) types.get(0));

        monitor.unregister();
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        advance(10);
        assertEquals(1, types.size());
    }
}
