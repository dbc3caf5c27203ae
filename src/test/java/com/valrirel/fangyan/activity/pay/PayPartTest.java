/*
 * Tests the pay screens: account binding and its result dialog, the withdraw pages, top-up, and
 * the tab groups that hold them. Most tests open a screen through Screens, act on its views and
 * check toasts, dialogs, started intents or the api's recorded params. Some tests destroy the
 * screen through its ActivityController while work is still pending. They then idle the main
 * looper to show that late replies or posts leave no dialog, page or crash. One test edits the
 * static ModuleKeyConstants.FRAGMENT_NAME_MAP and restores it in finally, because the map outlives
 * the test.
 */
package com.valrirel.fangyan.activity.pay;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.valrirel.fangyan.AppTestCase;
import com.valrirel.fangyan.R;
import com.valrirel.fangyan.activity.BaseFragmentActivity;
import com.valrirel.fangyan.activity.Screens;
import com.valrirel.fangyan.activity.frame.ModuleKeyConstants;
import com.valrirel.fangyan.activity.me.FansActivity;
import com.valrirel.fangyan.setting.AppNetConfig;
import com.weldevel.base.utils.DeviceUuidFactory;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.concurrent.CountDownLatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The pay screens and pages: account bind with its result dialog, top-up, the withdraw pages and
 * the tab groups that hold them.
 */
public class PayPartTest extends AppTestCase {

    @Test
    public void bindScreenNeedsBothFields() {
        PayBindActivity a = Screens.open(PayBindActivity.class, null).get();
        ((EditText) a.findViewById(R.id.et_account)).setText("acc@example");
        // Only the account is filled and et_payee stays empty, so the bind is refused with
        // pay_bind_user_err instead of reaching the server.
        a.findViewById(R.id.btn_bind).performClick();
        assertTrue(Screens.waitFor(() -> String.valueOf(a.getString(R.string.pay_bind_user_err)).equals(Screens.lastToast())));
    }

    @Test
    public void bindResultDialogClosesTheScreenAfterAnAcceptedBind() {
        PayBindActivity a = Screens.open(PayBindActivity.class, null).get();
        ((EditText) a.findViewById(R.id.et_account)).setText("acc@example");
        ((EditText) a.findViewById(R.id.et_payee)).setText("张三");
        a.findViewById(R.id.btn_bind).performClick();
        // The dialog appears only after the server's reply, so the test polls for both its type
        // and isShowing.
        assertTrue(Screens.waitFor(() -> ShadowDialog.getLatestDialog() instanceof PayBindActivity.ResultDialog
                && ShadowDialog.getLatestDialog().isShowing()));
        // Dismissing the result dialog is what must finish the screen. The test does not close the
        // activity itself.
        ShadowDialog.getLatestDialog().dismiss();
        assertTrue(Screens.waitFor(() -> a.isFinishing()));
    }

    @Test
    public void bindReplyAfterLeavingShowsNoDialog() {
        // The controller is kept so the test can drive pause, stop and destroy after the request
        // has gone out.
        ActivityController<PayBindActivity> c = Screens.open(PayBindActivity.class, null);
        PayBindActivity a = c.get();
        ((EditText) a.findViewById(R.id.et_account)).setText("acc@example");
        ((EditText) a.findViewById(R.id.et_payee)).setText("张三");
        a.findViewById(R.id.btn_bind).performClick();
        a.findViewById(R.id.id_user_infor_back_bt).performClick();
        // The screen is fully destroyed before the reply can arrive, so any dialog raised by the
        // reply would be for a dead activity.
        c.pause().stop().destroy();
        // The request must have reached /pay/verify/bind/, or the negative check below would prove
        // nothing.
        assertTrue(Screens.waitFor(() -> api.lastParams(AppNetConfig.apiHost + "/pay/verify/bind/") != null));
        // This expects waitFor to time out and return false, because no dialog may ever appear.
        assertFalse(Screens.waitFor(() -> ShadowDialog.getLatestDialog() != null));
    }

    @Test
    public void fansGroupBackButtonClosesItsScreen() {
        FansActivity a = Screens.open(FansActivity.class, null).get();
        FansFocusGroupFragment group = Screens.await(a, FansFocusGroupFragment.class);
        group.getView().findViewById(R.id.taps_header_left_button).performClick();
        assertTrue(a.isFinishing());
    }

    @Test
    public void drawalPageOpensPhoneWithdrawForBoundAccount() {
        // The drawal count reply (limit count 3) is stored before the page is hosted, so the
        // page's first request already gets it.
        api.store(AppNetConfig.apiHost + "/pay/drawal/count/", "{\"limit\":{\"count\":3}}");
        PayDrawalFragment f = new PayDrawalFragment();
        BaseFragmentActivity a = Screens.host(f, null);
        // initPage is called by hand, because a page hosted alone is not started by any tab group.
        f.initPage();
        TextView message = (TextView) f.getView().findViewById(R.id.tv_message);
        // Polls until the reply has been applied. tv_message then shows pay_bind_success for a
        // bound account.
        assertTrue(Screens.waitFor(() -> a.getString(R.string.pay_bind_success).equals(message.getText().toString())));
        f.getView().findViewById(R.id.btn_drawal_phone).performClick();
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(PayDrawalWebActivity.class.getName(), next.getComponent().getClassName());
        // The web page's action_url is DRAWAL_PHONE_URL with this device's uuid appended and no
        // separator.
        assertEquals(AppNetConfig.DRAWAL_PHONE_URL + new DeviceUuidFactory(a).getDeviceUuid(),
                next.getStringExtra("action_url"));
    }

    @Test
    public void wxDrawalCopiesTheAccountName() {
        // ACTION_BIND true makes PayActivity open its withdraw tab, so PayDrawalWXFragment gets
        // attached.
        PayActivity a = Screens.open(PayActivity.class, new Intent().putExtra("ACTION_BIND", true)).get();
        PayDrawalWXFragment f = Screens.await(a, PayDrawalWXFragment.class);
        f.initPage();
        f.getView().findViewById(R.id.tv_pay_copy).performClick();
        ClipboardManager clip = (ClipboardManager) a.getSystemService(Context.CLIPBOARD_SERVICE);
        // The copy action must put exactly this account name on the system clipboard.
        assertEquals("demo_public_account", clip.getText().toString());
    }

    @Test
    public void drawalWebPageLoadsItsUrlAndBackCloses() {
        // The page URL is built from api.baseUrl(), so the web view loads it from the test's own
        // server.
        String url = api.baseUrl() + "/pages/drawal.html";
        PayDrawalWebActivity a = Screens.open(PayDrawalWebActivity.class, new Intent().putExtra("action_url", url)).get();
        PayDrawalWebFragment f = Screens.await(a, PayDrawalWebFragment.class);
        // awaitLoaded blocks until the fragment's web view has finished this URL, before the back
        // button is tried.
        Screens.awaitLoaded(f, url);
        a.findViewById(R.id.img_back).performClick();
        assertTrue(a.isFinishing());
    }

    @Test
    public void topUpShowsLackAndTheChosenAmount() {
        // A lack code plus an amount of "30" must make the lack-of-balance line visible on open.
        PayActivity a = Screens.open(PayActivity.class, new Intent()
                .putExtra("ACTION_ISLACK", "ERR.BALANCE_NOT_ENOUGH").putExtra("ACTION_AMOUNT", "30")).get();
        PayFragment f = Screens.await(a, PayFragment.class);
        assertEquals(View.VISIBLE, f.getView().findViewById(R.id.tv_lack_balance).getVisibility());
        ViewGroup values = (ViewGroup) f.getView().findViewById(R.id.id_pay_withdraw_value_layout);
        // The second value button (index 1) is chosen. Its own text is read afterwards, so the
        // test does not depend on the amounts shown.
        values.getChildAt(1).performClick();
        String amount = ((TextView) values.getChildAt(1)).getText().toString();
        // pay_tips3 is formatted with the chosen amount, for example with "50" if that is the
        // button's text.
        assertEquals(a.getString(R.string.pay_tips3, amount),
                ((TextView) f.getView().findViewById(R.id.id_pay_tips3)).getText().toString());
    }

    @Test
    public void topUpLeftRightAfterOpeningCloses() {
        ActivityController<PayActivity> c = Screens.open(PayActivity.class, null);
        PayFragment f = Screens.await(c.get(), PayFragment.class);
        // The screen is destroyed right after its page appears. Idling the main looper for one
        // second then runs any delayed work the page had posted.
        c.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The page must have been detached with its host and not re-added by that late work.
        assertFalse(f.isAdded());
    }

    @Test
    public void payMainLeftBeforeItsModulesArrivePostsNoSwitch() throws Exception {
        // the quick pool's five threads wait, so the modules are read only after the screen is up
        CountDownLatch hold = Screens.holdQuickPool();
        ActivityController<PayActivity> c = Screens.open(PayActivity.class, null);
        // Releasing the pool lets the modules load. awaitMainPost then waits until the result has
        // been posted to the main thread.
        hold.countDown();
        Screens.awaitMainPost();
        // The screen is torn down with the switch still queued, and idling one second delivers it
        // to a destroyed activity.
        c.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Reaching isDestroyed shows the posted switch ran, or was dropped, without throwing.
        assertTrue(c.get().isDestroyed());
    }

    @Test
    public void payGroupBackButtonClosesPay() {
        PayActivity a = Screens.open(PayActivity.class, null).get();
        PayGoupPageFragment group = Screens.await(a, PayGoupPageFragment.class);
        group.getView().findViewById(R.id.taps_header_left_button).performClick();
        assertTrue(a.isFinishing());
    }

    @Test
    public void payMainWithAnUnmappedModuleShowsNoPage() {
        // With the pay module's fragment name removed, the main screen has no page class to
        // create. The old value is kept for the finally block.
        String name = ModuleKeyConstants.FRAGMENT_NAME_MAP.remove(ModuleKeyConstants.MODULE_ITEM_ID_PAY);
        try {
            PayActivity a = Screens.open(PayActivity.class, null).get();
            assertFalse(Screens.waitFor(() -> Screens.find(a, PayGoupPageFragment.class) != null));
        } finally {
            // Restoring the static map keeps later tests, which share it, working.
            ModuleKeyConstants.FRAGMENT_NAME_MAP.put(ModuleKeyConstants.MODULE_ITEM_ID_PAY, name);
        }
    }

    @Test
    public void payMainOpensWithdrawTabWhenAskedToBind() {
        PayActivity a = Screens.open(PayActivity.class, new Intent().putExtra("ACTION_BIND", true)).get();
        PayGoupPageFragment group = Screens.await(a, PayGoupPageFragment.class);
        assertNotNull(Screens.await(a, PayDrawalWXFragment.class));
    }
}
