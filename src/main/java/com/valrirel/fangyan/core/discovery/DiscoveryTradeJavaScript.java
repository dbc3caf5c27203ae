/*
 * Bridges a trade page's script to native screens: video detail, the player with a slide-in
 * transition, and payment. showConfirmDialog first saves its vid and amount in mVid and amount. It
 * then posts the vid straight to the Handler when the stored "do not remind" flag is set, or shows
 * a confirm dialog first. gotoPay opens the payment screen and then runs the confirmation again
 * with those saved values, not with its own arguments.
 */
package com.valrirel.fangyan.core.discovery;

import android.content.Intent;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.widget.CompoundButton;

import com.weldevel.base.utils.Log;
import com.valrirel.fangyan.R;
import com.valrirel.fangyan.activity.discover.DiscoverVideoDetailActivity;
import com.valrirel.fangyan.activity.pay.PayActivity;
import com.valrirel.fangyan.activity.shooting.NoTaskPlayerActivity;
import com.valrirel.fangyan.activity.shooting.TastConfirmDialogFragment;
import com.valrirel.fangyan.core.task.TaskCommonJavaScript;
import com.valrirel.fangyan.core.util.SPUtils;

public class DiscoveryTradeJavaScript extends TaskCommonJavaScript {
    public static final String TAG = DiscoveryTradeJavaScript.class.getSimpleName();
    private static final String JS_CALLBACK = "javascript:window.App.callback('%s',%s);";
    private static final String USER_AGENT = "Mozilla/5.0 (Windows NT 5.1) AppleWebKit/535.19 "
            + "(KHTML, like Gecko) Chrome/18.0.1025.152 Safari/535.19";

    private FragmentActivity mContext;
    private TastConfirmDialogFragment mdialog;
    private Handler mHandler;
    private SPUtils spUtils;
    private boolean isCheck = false;
    String mVid;
    String amount;

    /**
     * The handler is used below without a null check, so it must not be null.
     */
    public DiscoveryTradeJavaScript(FragmentActivity context, Handler handler) {
        super(context);
        mHandler = handler;
        mContext = context;
        spUtils = new SPUtils("setting", context);
    }

    @JavascriptInterface
    public void showVideoDetail(String url) {
        Log.d(TAG, "showVideoDetail  url : " + url);
        Intent intent = new Intent(mContext, DiscoverVideoDetailActivity.class);
        intent.putExtra("url", url);
        mContext.startActivity(intent);
    }

    /**
     * After starting PayActivity, calls showConfirmDialog with mVid and this.amount from the last
     * showConfirmDialog call, or with nulls if none came before; the parameter amount hides the
     * field, hence this.amount.
     */
    @JavascriptInterface
    public void gotoPay(String vid, String amount) {
        Intent intent = new Intent(mContext, PayActivity.class);
        intent.putExtra("ACTION_ISLACK", vid);
        intent.putExtra("ACTION_AMOUNT", amount);
        mContext.startActivity(intent);
        showConfirmDialog(mVid, this.amount);
    }

    @JavascriptInterface
    public void showConfirmDialog(final String vid, String amount) {
        // Saved before anything else so that a later gotoPay can repeat the confirmation with
        // them.
        this.mVid = vid;
        this.amount = amount;
        String message = String.format(mContext.getResources().getString(
                R.string.diacover_confirm_pay), amount);
        boolean isNoMoreRemindDialog = (Boolean) spUtils.get("KEY_PAYREM", false);
        Log.e("star", " vid: " + vid);
        // True only after an earlier confirm made with the checkbox touched; the message has what
        // 1 and the vid as obj.
        if (isNoMoreRemindDialog) {
            mHandler.sendMessage(mHandler.obtainMessage(1, vid));
        } else {
            mdialog = new TastConfirmDialogFragment(new TastConfirmDialogFragment.ConfirmDialogCallBack() {

                @Override
                public void onRightClick(View v) {
                    mdialog.dismiss();
                    mHandler.sendMessage(mHandler.obtainMessage(1, vid));
                    if (isCheck) {
                        spUtils.put("KEY_PAYREM", true);
                    }
                }

                @Override
                public void onLeftClick(View v) {
                    mdialog.dismiss();
                }

                @Override
                public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
                    // Any change of the checkbox sets it and nothing resets it, so it holds for
                    // later dialogs from this instance.
                    isCheck = true;
                }

            }, message, mContext.getString(R.string.dialog_do_not_remind));
            mdialog.show(mContext.getSupportFragmentManager(), "");
        }
    }

    @JavascriptInterface
    public void playVideo(String jsonVideo) {
        Log.d(TAG, "playVideo  jsonVideo : " + jsonVideo);
        Intent intent = new Intent(mContext, NoTaskPlayerActivity.class);
        intent.putExtra("video", jsonVideo);
        mContext.startActivity(intent);
        mContext.overridePendingTransition(R.anim.push_left_in, R.anim.push_hold);
    }
}
