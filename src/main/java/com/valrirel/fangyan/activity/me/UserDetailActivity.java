/*
 * Shows a user's details and video list, and delegates loading to a UserDetailController built
 * from the intent's user id and the device hardware id. The activity acts as the controller's
 * listener and stub: it sets the title when user info arrives and moves the top view into the list
 * header when videos load. While the list scrolls it fades the bottom bar, back button and title.
 * It hides the bottom bar while the soft keyboard is up, and keyboardVisible keeps scroll fades
 * away from the bar then. Each onResume refreshes the bottom bar's visibility and reloads the
 * data.
 */
package com.valrirel.fangyan.activity.me;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.weldevel.base.utils.DeviceUtils;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.valrirel.fangyan.R;
import com.valrirel.fangyan.act.BaseActivity;
import com.valrirel.fangyan.act.model.UserInfo;
import com.valrirel.fangyan.core.util.KeyboardChangeListener;
import com.valrirel.fangyan.core.util.SoftKeyBoardUtils;

public class UserDetailActivity extends BaseActivity implements View.OnClickListener, AbsListView.OnScrollListener,
        UserDetailController.ActivityListener, UserDetailController.IStub {

    public static final String EXTRA_USER = "user";

    /**
     * onCreate reads the user id back from EXTRA_USER.
     */
    public static void start(Context context, String userid) {
        Intent i = new Intent(context, UserDetailActivity.class);
        i.putExtra(EXTRA_USER, userid);
        context.startActivity(i);
    }

    private TextView titleView;

    private View topView;

    private ImageView headBgView;

    private View bottomLayout;

    private ImageView backButton;

    /**
     * Set to null in onDestroy, which is why onResume checks it before use.
     */
    public UserDetailController controller;

    private KeyboardChangeListener keyboardListener;

    /**
     * Written by the keyboard listener and read in onScrollStateChanged, so scroll fades do not
     * show the bottom bar while typing.
     */
    private boolean keyboardVisible = false;

    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_user_detail);

        titleView = (TextView) findViewById(R.id.user_title);
        topView = findViewById(R.id.user_top_view);
        headBgView = (ImageView) findViewById(R.id.iv_head_bg);
        bottomLayout = findViewById(R.id.layout_userDetailBottom);
        backButton = (ImageView) findViewById(R.id.act_user_detail_btn_back);

        Intent i = getIntent();
        String userid = i.getStringExtra(EXTRA_USER);
        String mac = DeviceUtils.getHardwareId(this);

        controller = new UserDetailController(userid, mac, this, this, this);
        controller.setContext(this);

        keyboardListener = new KeyboardChangeListener(this);
        keyboardListener.setKeyBoardListener(new KeyboardChangeListener.KeyBoardListener() {
            @Override
            public void onKeyboardChange(boolean isShow, int keyboardHeight) {
                keyboardVisible = isShow;
                if (isShow) {

                    // With a zero duration the alpha applies at once before the bar is removed
                    // with GONE. The reverse path restores alpha 1 so later scroll fades start
                    // from a visible bar.
                    bottomLayout.animate().alpha(0).setDuration(0L);
                    bottomLayout.setVisibility(View.GONE);

                } else {
                    bottomLayout.animate().alpha(1).setDuration(0L);
                    bottomLayout.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (controller != null) {
            controller.updateBottomVisibility();
            controller.loadData(false);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Touches outside an input hide the soft keyboard before normal dispatch continues.
        SoftKeyBoardUtils.hideInputWhenTouchOtherView(this, ev, null);
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Detaches topView from its layout parent and re-adds it as a list header so it scrolls with
     * the videos. The FrameLayout params are replaced by AbsListView params with the same width
     * and height, because list children take that params type.
     */
    private void addTopViewToHeader() {
        PullToRefreshListView refreshListView = (PullToRefreshListView) findViewById(R.id.user_video_list);
        ViewGroup parent = (ViewGroup) topView.getParent();
        parent.removeView(topView);
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) topView.getLayoutParams();
        AbsListView.LayoutParams lp_tmp = new AbsListView.LayoutParams(lp.width, lp.height);
        topView.setLayoutParams(lp_tmp);
        ((ListView) refreshListView.getRefreshableView()).addHeaderView(topView);
    }

    @Override
    protected void onDestroy() {
        // The controller is released and dropped before the superclass tears down the activity.
        controller.onDestroy();
        controller = null;
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.act_user_detail_btn_back:
                UserDetailActivity.this.finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Flinging or touch-scrolling fades the controls out over 300 ms, and going idle fades
        // them back in.
        if (scrollState == SCROLL_STATE_FLING || scrollState == SCROLL_STATE_TOUCH_SCROLL) {

            if (!keyboardVisible) {
                bottomLayout.animate().alpha(0).setDuration(300);
            }
            backButton.animate().alpha(0).setDuration(300);
            titleView.animate().alpha(0).setDuration(300);
        } else {

            if (!keyboardVisible) {
                bottomLayout.animate().alpha(1).setDuration(300);
            }
            backButton.animate().alpha(1).setDuration(300);
            titleView.animate().alpha(1).setDuration(300);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (firstVisibleItem < 2) {
            // For example, with child 0 at top -300, topView 400 high and the title 120 high: -300
            // + 400 = 100 < 120, so the title shows and the header background hides. From item 2
            // onward the title always shows.
            if (firstVisibleItem == 1 && view.getChildAt(0).getTop() + topView.getHeight() < titleView.getHeight()) {
                titleView.setVisibility(View.VISIBLE);
                headBgView.setVisibility(View.INVISIBLE);
            } else {
                titleView.setVisibility(View.INVISIBLE);
                headBgView.setVisibility(View.VISIBLE);
            }
        } else {
            titleView.setVisibility(View.VISIBLE);
            headBgView.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onUserInfoLoaded(UserInfo user) {
        titleView.setText(user.nick);
    }

    /**
     * Runs whenever the controller reports loaded videos, and each call moves topView into the
     * list header.
     */
    @Override
    public void onVideosLoaded() {
        // 把 topView 添加到头部
        addTopViewToHeader();
    }
}
