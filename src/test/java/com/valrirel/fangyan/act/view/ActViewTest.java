/*
 * Runs the act/view dialogs and widgets under Robolectric on a bare Activity from host(), drives
 * them with clicks, synthetic MotionEvents and the inherited advance(...), and checks what they
 * report. Most tests collect each callback into a local list, so that the order and count of the
 * calls can be checked at once, often as a single List.toString string. Each test builds its own
 * host and listeners, so no view or listener is shared between tests.
 */
package com.valrirel.fangyan.act.view;

import android.app.Activity;
import android.app.Dialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.valrirel.fangyan.AppTestCase;
import com.valrirel.fangyan.R;
import com.valrirel.fangyan.act.view.ptrrefresh.ClassicRefreshFrameLayout;
import com.valrirel.fangyan.act.view.ptrrefresh.PtrDefaultHandler;
import com.valrirel.fangyan.act.view.ptrrefresh.PtrFrameLayout;
import com.valrirel.fangyan.act.view.ptrrefresh.PtrHandler;
import com.valrirel.fangyan.gl.gift.StateChangeListener;
import com.valrirel.fangyan.gl.gift.ZipAniView;
import com.valrirel.fangyan.heartview.HeartLayout;
import com.valrirel.fangyan.heartview.SwitchColor;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/**
 * The dialogs of act/view that need no data, and the rules of the views other screens rest on.
 */
public class ActViewTest extends AppTestCase {

    /**
     * Each call builds a fresh Activity through setup(), which takes it to the resumed state.
     * Tests that need the same host keep the result in a local variable.
     */
    private Activity host() {
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void gestureDialogShowsHintUntilKnowIsPressed() {
        // Collects every visibility the dialog reports, in order. A second report from show() or a
        // missing report on close would change the final string.
        final List<Boolean> seen = new ArrayList<Boolean>();
        GestureAleartDialog dialog = new GestureAleartDialog(host());
        dialog.setVisibleListener(new GestureAleartDialog.VisibleListener() {
            @Override
            public void show(boolean visible) {
                seen.add(visible);
            }
        });
        dialog.show();
        assertTrue(dialog.isShowing());
        // Checks that the hand image has an animation attached once the dialog shows, not just
        // that the image is laid out.
        assertTrue(dialog.findViewById(R.id.iv_gesture_hand).getAnimation() != null);

        // This click is the only thing done after show(). Both the close and the false report must
        // follow from it.
        dialog.findViewById(R.id.btn_gesture_know).performClick();
        assertFalse(dialog.isShowing());
        // This is List.toString of the two reports: exactly one true from show() and one false
        // from the button.
        assertEquals("[true, false]", seen.toString());
    }

    @Test
    public void rotateTipClosesOnTapAnywhere() {
        Dialog dialog = new RotateTipDialog(host());
        dialog.show();
        assertTrue(dialog.isShowing());
        // The click goes to the background view rather than a button. A tap anywhere on it must
        // close the dialog.
        dialog.findViewById(R.id.rotate_tip_bg).performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void refreshLayoutHandsItselfToTheHandler() {
        Activity activity = host();
        // The cast needs the root of pager_empty to be a ClassicRefreshFrameLayout. Any other root
        // throws ClassCastException here.
        ClassicRefreshFrameLayout layout = (ClassicRefreshFrameLayout) View.inflate(activity, R.layout.pager_empty, null);
        final List<PtrFrameLayout> begun = new ArrayList<PtrFrameLayout>();
        layout.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // Uses the default content check, so the test does not decide the pull rule
                // itself.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                begun.add(frame);
            }
        });
        // The layout is attached to the activity before autoRefresh, so it is in a window when the
        // refresh starts.
        activity.setContentView(layout);
        // Starts a refresh with no drag. The 1000 ms that follow let onRefreshBegin run before the
        // count is checked.
        layout.autoRefresh(true);
        advance(1000);
        assertEquals(1, begun.size());
        // assertSame requires the handler to be passed the layout object itself, not a child
        // frame.
        assertSame(layout, begun.get(0));
        assertTrue(layout.isRefreshing());
        // After refreshComplete, another 1000 ms pass before isRefreshing is expected to be false.
        layout.refreshComplete();
        advance(1000);
        assertFalse(layout.isRefreshing());
    }

    @Test
    public void mikeSendsOnReleaseOverButtonAndCancelsAboveBound() {
        Activity activity = host();
        MikeView mike = new MikeView(activity);
        activity.setContentView(mike);
        final List<String> calls = new ArrayList<String>();
        // All touches start at raw Y 600. The drag in the third gesture goes to 400, which lies
        // between the two values given here.
        mike.setAboveBound(new float[]{300, 500});
        mike.setMikeInterface(new MikeView.MikeStateInterface() {
            // Each callback appends a tag so the sequence from all three gestures can be compared
            // as one string. onStateChanged records only the state, not the distance.
            public void startRecord() { calls.add("start"); }
            public void onStateChanged(int state, int distance) { calls.add("state" + state); }
            public void sendRecord() { calls.add("send"); }
            public void cancelRecord() { calls.add("cancel"); }
        });
        final List<String> clicks = new ArrayList<String>();
        mike.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) { clicks.add("click"); }
        });

        // a tap is only a click
        touch(mike, MotionEvent.ACTION_DOWN, 600);
        // DOWN and UP come with no time advanced between them, which is shorter than the
        // long-press timeout. So this gesture must count as a click and record no mike call.
        touch(mike, MotionEvent.ACTION_UP, 600);
        assertEquals(1, clicks.size());
        assertTrue(calls.isEmpty());

        // held, then lifted over the button: sent
        touch(mike, MotionEvent.ACTION_DOWN, 600);
        // Advancing 10 ms past the long-press timeout turns the hold into a press. The expected
        // string shows it yields start then state1.
        advance(ViewConfiguration.getLongPressTimeout() + 10);
        // Lifting at the same Y as the press gives send.
        touch(mike, MotionEvent.ACTION_UP, 600);
        // held, moved above the portrait bound and lifted: cancelled
        touch(mike, MotionEvent.ACTION_DOWN, 600);
        advance(ViewConfiguration.getLongPressTimeout() + 10);
        // The move to Y 400 adds state2, and the lift there gives cancel instead of send.
        touch(mike, MotionEvent.ACTION_MOVE, 400);
        touch(mike, MotionEvent.ACTION_UP, 400);
        // The first hold gives start, state1, send. The second gives start, state1, state2,
        // cancel. The tap adds nothing.
        assertEquals("[start, state1, send, start, state1, state2, cancel]", calls.toString());
        // Still one click: neither long hold may also fire the click listener.
        assertEquals(1, clicks.size());
    }

    /**
     * Builds a one-pointer event with x fixed at 10 and the down time equal to the event time. It
     * calls onTouchEvent directly, so parent dispatch and interception are skipped.
     */
    private static void touch(View v, int action, float rawY) {
        long t = SystemClock.uptimeMillis();
        // The y argument of MotionEvent.obtain sets the event's position. No offset is applied, so
        // getRawY returns the same value.
        MotionEvent e = MotionEvent.obtain(t, t, action, 10, rawY, 0);
        v.onTouchEvent(e);
        // The event goes back to the pool after the view has handled it, and is not touched again.
        e.recycle();
    }

    @Test
    public void zipAnimationWithoutFramesEndsAtOnce() {
        ZipAniView view = new ZipAniView(host());
        final List<String> states = new ArrayList<String>();
        view.setStateChangeListener(new StateChangeListener() {
            @Override
            public void onStateChanged(int before, int after) {
                states.add(before + ">" + after);
            }
        });
        // The path and 50 are passed as given. The test only relies on the state changes that
        // follow play().
        view.loadZipAnim("assets/animfile/none.zip", 50);
        view.play();
        // Both changes, 0 to 1 and 1 to 2, must be reported inside play(). No time is advanced
        // before this check.
        assertEquals("[0>1, 1>2]", states.toString());
    }

    @Test
    public void heartsFloatOnlyWhileTheyCanBeFound() {
        Activity activity = host();
        HeartLayout hearts = new HeartLayout(activity);
        activity.setContentView(hearts);
        // Gives the layout a 200 by 600 area directly, with no measure pass, before any heart is
        // added.
        hearts.layout(0, 0, 200, 600);
        hearts.addHeart(SwitchColor.hsvToColor(120, 0.5f, 0.9f));
        // The heart is added as a child at once, not after a delay.
        assertEquals(1, hearts.getChildCount());
        advance(4000);
        // After 4000 ms the heart has been removed, so floating hearts do not pile up as children.
        assertEquals(0, hearts.getChildCount());

        // Once setCanFound(false) is called, addHeart must add no child at all.
        hearts.setCanFound(false);
        hearts.addHeart(SwitchColor.hsvToColor(120, 0.5f, 0.9f));
        assertEquals(0, hearts.getChildCount());
    }

    @Test
    public void refreshListAsksForNoMoreOnceToldThereIsNone() {
        Activity activity = host();
        RefreshListView list = new RefreshListView(activity);
        // A one-row adapter gives the list content whose end is already in view.
        list.setAdapter(new android.widget.ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, new String[]{"row"}));
        final List<RefreshListView> asked = new ArrayList<RefreshListView>();
        list.setOnRefreshListener(new RefreshListView.OnRefreshListener() {
            @Override
            public void onRefresh(RefreshListView listView) {
            }

            @Override
            public void onLoadMore(RefreshListView listView) {
                asked.add(listView);
            }
        });
        activity.setContentView(list);
        // The 20 ms let the list lay out its rows after being attached.
        advance(20);
        // The user scrolls to the end and more is asked for; the caller answers there is none.
        list.onScrollStateChanged(list, android.widget.AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        assertEquals(1, asked.size());
        // After setHasLoadMore(false), a second idle stop must ask for nothing, so the count stays
        // at 1.
        list.setHasLoadMore(false);
        list.onScrollStateChanged(list, android.widget.AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        assertEquals(1, asked.size());
    }

    @Test
    public void videoRowPlaysItsVideoFromTheThumbnail() {
        // This row gets a BaseActivity host rather than the plain Activity that host() returns.
        com.valrirel.fangyan.act.BaseActivity activity = Robolectric.buildActivity(com.valrirel.fangyan.act.BaseActivity.class).setup().get();
        com.valrirel.fangyan.act.model.CategoryVideo video = new com.valrirel.fangyan.act.model.CategoryVideo();
        video.vid = "v1";
        video.vtype = 1;
        video.desc = "harbour at dawn";
        VideoItemView row = new VideoItemView(activity, video);
        activity.setContentView(row);
        // The desc field is what the name view shows.
        assertEquals("harbour at dawn", ((android.widget.TextView) row.findViewById(R.id.btn_video_name)).getText().toString());
        row.findViewById(R.id.iv_video_img).performClick();
        // getNextStartedActivity returns the next started intent and removes it from the queue.
        android.content.Intent next = org.robolectric.Shadows.shadowOf(activity).getNextStartedActivity();
        // A click on the thumbnail alone must start PlayerVodActivity.
        assertEquals(com.valrirel.fangyan.activity.shooting.PlayerVodActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void subActionButtonTakesTheTapOnItsContent() {
        Activity activity = host();
        SubActionButton button = new SubActionButton(activity);
        final List<View> clicked = new ArrayList<View>();
        button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) { clicked.add(v); }
        });
        // The inner Button is set as content before the SubActionButton is attached to the
        // activity.
        button.setContentView(new android.widget.Button(activity));
        activity.setContentView(button);
        // The 100 ms let layout give the button a size. Before that, getWidth and getHeight would
        // be 0 and the touch would land at its corner.
        advance(100);

        long t = SystemClock.uptimeMillis();
        // DOWN then UP at the centre go through dispatchTouchEvent, so they reach the inner
        // Button, as a real tap would.
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            MotionEvent e = MotionEvent.obtain(t, t, action, button.getWidth() / 2f, button.getHeight() / 2f, 0);
            button.dispatchTouchEvent(e);
            e.recycle();
        }
        advance(100);

        assertEquals(1, clicked.size());
        // The listener must get the SubActionButton itself, not the inner Button, even though the
        // tap fell on the content.
        assertSame(button, clicked.get(0));
    }
}
