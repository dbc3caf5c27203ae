/*
 * Lets the user report a video for one of five reasons. The report goes through
 * VideoApi.reportVideo with the device hardware id, the video id given at construction, and the
 * reason string. A tap on any reason starts the request and then dismisses the dialog. The
 * response is shown as a toast: success, already reported, or a prompt to check the network.
 */
package com.valrirel.fangyan.act.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import com.weldevel.base.utils.DeviceUtils;
import com.weldevel.base.utils.http.OnRequestListener;
import com.weldevel.base.utils.http.RequestParams;
import com.valrirel.fangyan.R;
import com.valrirel.fangyan.core.paymodel.FocusReportResult;
import com.valrirel.fangyan.core.util.Toast;
import com.valrirel.fangyan.http.VideoApi;

import java.util.Map;

public class ReportDialog extends Dialog implements View.OnClickListener {

    private static final String TAG = ReportDialog.class.getSimpleName();

    private final String videoId;

    /**
     * Reason strings sent as the report type; the dialog_report_tv_void item maps to
     * REPORT_NONSENCE.
     */
    public static final String REPORT_SEX = "porn";
    public static final String REPORT_RUMOR = "rumor";
    public static final String REPORT_AD = "ad";
    public static final String REPORT_NONSENCE = "nonsense";
    public static final String REPORT_OTHER = "other";

    public ReportDialog(Context context, String videoId) {
        super(context, R.style.NoTitleTransparentStyle);
        this.videoId = videoId;
        setContentView(R.layout.dialog_report);
        setCanceledOnTouchOutside(true);
        findViewById(R.id.dialog_report_tv_ad).setOnClickListener(this);
        findViewById(R.id.dialog_report_tv_sex).setOnClickListener(this);
        findViewById(R.id.dialog_report_tv_rumor).setOnClickListener(this);
        findViewById(R.id.dialog_report_tv_other).setOnClickListener(this);
        findViewById(R.id.dialog_report_tv_void).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.dialog_report_tv_sex:
                onReportChoose(REPORT_SEX);
                break;
            case R.id.dialog_report_tv_rumor:
                onReportChoose(REPORT_RUMOR);
                break;
            case R.id.dialog_report_tv_ad:
                onReportChoose(REPORT_AD);
                break;
            case R.id.dialog_report_tv_void:
                onReportChoose(REPORT_NONSENCE);
                break;
            case R.id.dialog_report_tv_other:
                onReportChoose(REPORT_OTHER);
                break;
        }
        // Placed outside the switch so every registered item closes the dialog; the request is
        // already under way, and its toast arrives later.
        dismiss();
    }

    /**
     * Public, so it can also be called directly; it sends the report but does not dismiss the
     * dialog.
     */
    public void onReportChoose(String type) {
        VideoApi.reportVideo(new OnRequestListener() {
            @Override
            public void onResponse(String url, int type, Object o, int rst, RequestParams param, Map<String, String> header) {
                // A null response, or one that is not a FocusReportResult, shows no toast at all.
                if (o != null && o instanceof FocusReportResult) {
                    FocusReportResult frr = (FocusReportResult) o;
                    if (frr.ok && frr != null) {
                        Toast.show(ReportDialog.this.getContext(), R.string.report_tips);
                    } else if (o != null && "ERR.DUPLICATE".equals(frr.reason)) {
                        //重复举报
                        Toast.show(ReportDialog.this.getContext(), R.string.report_tips_repeat);
                    } else {
                        // Every failure other than the duplicate reason ends up here, including a
                        // false ok with no reason.
                        Toast.show(ReportDialog.this.getContext(), R.string.toast_check_net);
                    }
                }
            }
        }, getContext(), DeviceUtils.getHardwareId(getContext()), videoId, type);
    }
}
