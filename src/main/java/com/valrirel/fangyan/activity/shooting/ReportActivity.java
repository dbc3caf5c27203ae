/*
 * A screen for reporting a video. It reads the video JSON from the "video" intent extra and lets
 * the user pick a reason from a radio group. Commit opens a confirmation popup, and closing that
 * popup logs the pick and finishes with RESULT_OK. Back, or an extra that does not parse, finishes
 * with RESULT_CANCELED.
 */
package com.valrirel.fangyan.activity.shooting;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.RadioGroup;

import com.weldevel.base.utils.Log;
import com.valrirel.fangyan.R;
import com.valrirel.fangyan.activity.BaseFragmentActivity;
import com.valrirel.fangyan.http.HttpRequester;
import com.valrirel.fangyan.http.data.VideoData;
import com.valrirel.fangyan.http.data.VideoParser;

public class ReportActivity extends BaseFragmentActivity implements View.OnClickListener  {

    private static final String TAG = ReportActivity.class.getSimpleName();

    private RadioGroup reportGroup;
    private CommitTipsPopup commitTips;
    private HttpRequester requester;

    private VideoData video;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initData can call finish, but onCreate keeps running, so initView still sets the layout
        // before the activity closes.
        initData();
        initView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.back:
            cancel();
            break;
        case R.id.commit:
            showCommitTips();
            break;
        }
    }

    private void initData() {
        requester = new HttpRequester(this);

        String videoData = getIntent().getStringExtra("video");
        Log.v(TAG, "report video: " + videoData);

        // null when the extra is missing or does not parse.
        video = new VideoParser().parse(videoData);
        if (video == null)
            cancel();
    }

    private void initView() {
        setContentView(R.layout.player_report_activity);

        reportGroup = (RadioGroup) findViewById(R.id.reports);

        findViewById(R.id.back).setOnClickListener(this);
        findViewById(R.id.commit).setOnClickListener(this);
    }

    private void cancel() {
        setResult(Activity.RESULT_CANCELED);
        finish();
    }

    private void submitReport() {
        // This is -1 when no reason is checked, and that still ends with RESULT_OK.
        int checkedId = reportGroup.getCheckedRadioButtonId();

        Log.v(TAG, "@@@@@@@@@ report commit: " + checkedId);

        setResult(Activity.RESULT_OK);
        finish();
    }

    private void showCommitTips() {
        // The popup is built once and reused on later commits, so its dismiss listener is attached
        // only once.
        if (commitTips == null) {
            commitTips = createCommitTips();
        }
        commitTips.show(getWindow().getDecorView());
    }

    private CommitTipsPopup createCommitTips() {
        View contentView = View.inflate(ReportActivity.this, R.layout.tips_report_commit, null);
        CommitTipsPopup tipsPopup = new CommitTipsPopup(ReportActivity.this, contentView);
        // Every way the popup can be dismissed submits the report; no path through the popup
        // cancels.
        tipsPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            
            @Override
            public void onDismiss() {
                submitReport();
            }
        });

        return tipsPopup;
    }
}
