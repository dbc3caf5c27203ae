package com.valrirel.fangyan.activity.account;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.valrirel.fangyan.AppTestCase;
import com.valrirel.fangyan.R;
import com.valrirel.fangyan.activity.Screens;
import com.valrirel.fangyan.activity.me.SettingActivity;
import com.valrirel.fangyan.core.util.PhotoUtils;
import com.valrirel.fangyan.setting.AppNetConfig;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The account screens: bind, sign-in, phone bind and check, user info, quick sign-up, the picture
 * source dialog and the WeChat sign-in receiver.
 */
public class AccountPartTest extends AppTestCase {

    @Test
    public void bindScreenOpensPhoneBind() {
        Screens.serverHoldsUser(api);
        // The bind info has an empty mobile and uid 0. The screen is opened with ACTION_NEED_BIND
        // set, and must then show the need-bind notice.
        api.store(AppNetConfig.getBindInfoUrl, "{\"mobile\":\"\",\"uid\":0}");
        BindAccountActivity a = Screens.open(BindAccountActivity.class,
                new Intent().putExtra("ACTION_NEED_BIND", true)).get();
        assertEquals(View.VISIBLE, a.findViewById(R.id.tv_need_bind).getVisibility());
        a.findViewById(R.id.btn_phone_bind).performClick();
        assertEquals(PhoneBindActivity.class.getName(),
                shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void loginScreenOpensPhoneCheckToReturn() {
        LoginActivity a = Screens.open(LoginActivity.class, null).get();
        a.findViewById(R.id.btn_phone_login).performClick();
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(PhoneCheckActivity.class.getName(), next.getComponent().getClassName());
        // The default of -1 makes a missing mode extra fail, instead of matching by chance.
        assertEquals(PhoneCheckActivity.MODE_MAIN, next.getIntExtra(PhoneCheckActivity.EXTRA_CHECK_MODE, -1));
    }

    @Test
    public void wxSignInCodeIsSentToServer() {
        // WeChat is installed before the screen opens, and the test expects a confirm dialog when
        // the WeChat button is pressed.
        installWeChat();
        LoginActivity a = Screens.open(LoginActivity.class, null).get();
        a.findViewById(R.id.btn_wx_login).performClick();
        // The confirm dialog's right button must be pressed before the code broadcast is sent.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_btn_right).performClick();
        // The code arrives as a broadcast sent through the screen's context, not as a method call.
        a.sendBroadcast(new Intent(LoginActivity.ACTION_WX_LOGIN).putExtra(LoginActivity.EXTRA_CODE, "wx-code-1"));
        assertTrue(Screens.waitFor(() -> api.lastParams(AppNetConfig.loginWithCodeUrl) != null));
        // The code is sent to the server under the parameter name code.
        assertEquals("wx-code-1", api.lastParams(AppNetConfig.loginWithCodeUrl).get("code"));
    }

    @Test
    public void phoneBindRefusesBadNumberAndAsksCodeForGoodOne() {
        PhoneBindActivity a = Screens.open(PhoneBindActivity.class, null).get();
        EditText phone = (EditText) a.findViewById(R.id.id_phone_check_phone_number);
        // Three digits are not a valid phone number, so the button must show the not-a-phone
        // toast.
        phone.setText("123");
        a.findViewById(R.id.id_phone_check_get_phone_check_code_bt).performClick();
        assertTrue(Screens.waitFor(() -> String.valueOf(a.getString(R.string.check_toast_not_phone)).equals(Screens.lastToast())));
        phone.setText("13800000000");
        a.findViewById(R.id.id_phone_check_get_phone_check_code_bt).performClick();
        assertTrue(Screens.waitFor(() -> api.lastParams(AppNetConfig.checkAccountInfoUrl) != null));
        // Only the value is checked, not the name of the parameter that carries the number.
        assertTrue(api.lastParams(AppNetConfig.checkAccountInfoUrl).containsValue("13800000000"));
    }

    @Test
    public void phoneCheckNeedsACodeBeforeSubmitting() {
        PhoneCheckActivity a = Screens.open(PhoneCheckActivity.class, null).get();
        ((EditText) a.findViewById(R.id.id_phone_check_phone_number)).setText("13800000000");
        // A phone number is given but no code, so submit must show the no-code toast.
        a.findViewById(R.id.id_phone_check_phone_check_bt).performClick();
        assertTrue(Screens.waitFor(() -> String.valueOf(a.getString(R.string.check_toast_error_nocheck)).equals(Screens.lastToast())));
    }

    @Test
    public void secondPhoneCheckOpensSettings() {
        // The check-mode extra chooses the mode in which the settings entry is used.
        PhoneCheckActivitySecond a = Screens.open(PhoneCheckActivitySecond.class,
                new Intent().putExtra(PhoneCheckActivitySecond.ACTION_CHECK_MODEL,
                        PhoneCheckActivitySecond.CHECK_MODEL_VMODEL)).get();
        a.findViewById(R.id.id_phone_check_setting).performClick();
        assertEquals(SettingActivity.class.getName(),
                shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void userInfoShowsServerNickAndSavesTheTypedOne() {
        api.store(AppNetConfig.getUserInfoUrl, "{\"nick\":\"阿木\"}");
        api.store(AppNetConfig.updateAccountUrl, "{\"nick\":\"新昵称\"}");
        UserInforActivity a = Screens.open(UserInforActivity.class, null).get();
        final EditText nick = (EditText) a.findViewById(R.id.act_user_info_edt_nick);
        // The nick field is filled from the user-info reply after the screen opens, so the test
        // polls for it.
        assertTrue(Screens.waitFor(() -> "阿木".equals(nick.getText().toString())));
        // An empty nick must be refused with a toast before a valid one is saved.
        nick.setText("");
        a.findViewById(R.id.act_user_info_btn_save).performClick();
        assertTrue(Screens.waitFor(() -> String.valueOf(a.getString(R.string.nick_cannot_empty)).equals(Screens.lastToast())));
        nick.setText("新昵称");
        a.findViewById(R.id.act_user_info_btn_save).performClick();
        assertTrue(Screens.waitFor(() -> api.lastParams(AppNetConfig.updateAccountUrl) != null
                && api.lastParams(AppNetConfig.updateAccountUrl).containsValue("新昵称")));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // decodes as a device does: these bytes give no bitmap
    public void userInfoCropsAGalleryPickItCannotDecode() throws Exception {
        UserInforActivity a = Screens.open(UserInforActivity.class, null).get();
        java.io.File picked = new java.io.File(a.getCacheDir(), "picked.jpg");
        java.nio.file.Files.write(picked.toPath(), "not a picture".getBytes("UTF-8"));
        // Calls onActivityResult directly with the gallery request code and the file's URI.
        a.onActivityResult(PhotoUtils.REQUEST_CODE_PHOTO_PICKED, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(picked)));
        Intent crop = shadowOf(a).getNextStartedActivity();
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        // The crop intent must carry the picked file's URI unchanged.
        assertEquals(Uri.fromFile(picked), crop.getData());
    }

    @Test
    public void quickSignUpFromPhoneCheckStaysOpenTakesRandomNickAndClosesAfterSaving() {
        // A bind reply marking a new user (is_new 1) leads the phone check on to quick sign-up.
        api.store(AppNetConfig.bindMobileUrl, "{\"user_id\":\"u1\",\"is_new\":1,\"third_token\":{\"rongyun\":\"t1\"}}");
        api.store(AppNetConfig.getUserInfoUrl, "{\"nick\":\"随机昵称\",\"gender\":\"F\"}");
        api.store(AppNetConfig.randomUserUrl, "{\"nick\":\"另一个随机\"}");
        PhoneCheckActivity check = Screens.open(PhoneCheckActivity.class, null).get();
        ((EditText) check.findViewById(R.id.id_phone_check_phone_number)).setText("13800000000");
        ((EditText) check.findViewById(R.id.id_phone_check_code)).setText("1234");
        check.findViewById(R.id.id_phone_check_phone_check_bt).performClick();
        // peek leaves the intent in place, so the next line can take it with get.
        assertTrue(Screens.waitFor(() -> shadowOf(check).peekNextStartedActivityForResult() != null));
        // Quick sign-up is opened with the exact intent the phone check started it with.
        QuickCreateUserActivity a = Screens.open(QuickCreateUserActivity.class,
                shadowOf(check).getNextStartedActivityForResult().intent).get();
        final TextView nick = (TextView) a.findViewById(R.id.id_register_infor_nickname);
        // The name shown is the random-user reply, not the nick from user info.
        assertTrue(Screens.waitFor(() -> "另一个随机".equals(nick.getText().toString())));
        // The reply is replaced before the press, so the new name proves a fresh request was made.
        api.store(AppNetConfig.randomUserUrl, "{\"nick\":\"第三个随机\"}");
        a.findViewById(R.id.id_register_random_create_bt).performClick();
        assertTrue(Screens.waitFor(() -> "第三个随机".equals(nick.getText().toString())));
        // Taking another random user must not close the screen.
        assertTrue(!a.isFinishing());
        a.findViewById(R.id.id_register_edit_nickname_bt).performClick();
        ((EditText) a.findViewById(R.id.id_register_nickname)).setText("我的新名");
        a.findViewById(R.id.id_register_confirm_bt).performClick();
        // Confirming saves the typed name and then closes the screen.
        assertTrue(Screens.waitFor(() -> a.isFinishing()));
        // The name typed in the edit field is what reaches the update endpoint.
        assertEquals("我的新名", api.lastParams(AppNetConfig.updateAccountUrl).get("nick"));
    }

    @Test
    public void quickSignUpShowsARandomUserRequestThatCouldNotBeSent() {
        api.store(AppNetConfig.getUserInfoUrl, "{\"nick\":\"随机昵称\",\"gender\":\"F\"}");
        api.store(AppNetConfig.randomUserUrl, "{\"nick\":\"另一个随机\"}");
        QuickCreateUserActivity a = Screens.open(QuickCreateUserActivity.class, null).get();
        final TextView nick = (TextView) a.findViewById(R.id.id_register_infor_nickname);
        assertTrue(Screens.waitFor(() -> "另一个随机".equals(nick.getText().toString())));
        // the server can't be reached when the user asks for another random user
        String gender = AppNetConfig.updateGenderUrl;
        String random = AppNetConfig.randomUserUrl;
        // Both addresses point at a port where nothing answers, so the random-user request fails.
        AppNetConfig.updateGenderUrl = AppNetConfig.randomUserUrl = "http://127.0.0.1:1/user/random/";
        try {
            a.findViewById(R.id.id_register_random_create_bt).performClick();
            // Polls for the exact failure toast text.
            assertTrue(Screens.waitFor(() -> "生成随机用户失败 : 数据为空".equals(Screens.lastToast())));
        } finally {
            AppNetConfig.updateGenderUrl = gender;
            AppNetConfig.randomUserUrl = random;
        }
        // The failed request leaves the earlier name in place.
        assertEquals("另一个随机", nick.getText().toString());
    }

    @Test
    public void quickSignUpTakesNoRandomUserWhileItsUserInfoIsMissing() {
        api.store(AppNetConfig.randomUserUrl, "{\"nick\":\"另一个随机\"}");
        // the user's info can't be had when the screen opens
        String info = AppNetConfig.getUserInfoUrl;
        // Only the user-info address is broken, and only while the screen opens.
        AppNetConfig.getUserInfoUrl = "http://127.0.0.1:1/user/hw/";
        QuickCreateUserActivity a;
        try {
            a = Screens.open(QuickCreateUserActivity.class, null).get();
            // Polls for the exact failure toast text shown when user info cannot be had.
            assertTrue(Screens.waitFor(() -> "修改用户信息失败 resean ： 数据为空".equals(Screens.lastToast())));
        } finally {
            AppNetConfig.getUserInfoUrl = info;
        }
        // The address was restored in finally, so this press reaches the server.
        a.findViewById(R.id.id_register_random_create_bt).performClick();
        assertTrue(Screens.waitFor(() -> api.lastParams(AppNetConfig.randomUserUrl) != null));
        // Waits 500 ms past the request while the looper runs, so that its reply is handled. The
        // screen must still be open afterwards.
        final long answered = System.currentTimeMillis() + 500;
        assertTrue(Screens.waitFor(() -> System.currentTimeMillis() > answered));
        assertTrue(!a.isFinishing());
    }

    @Test
    public void quickSignUpOpensNoCropWhenTheCameraIsCancelled() {
        QuickCreateUserActivity a = Screens.open(QuickCreateUserActivity.class, null).get();
        a.findViewById(R.id.id_register_portrait).performClick();
        // The portrait tap opens a picture-source dialog, and its camera button is pressed.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_camera).performClick();
        Intent camera = shadowOf(a).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // A cancelled camera result must start nothing, in particular no crop.
        shadowOf(a).receiveResult(camera, Activity.RESULT_CANCELED, null);
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void pictureSourceDialogReportsTheChoice() {
        QuickCreateUserActivity host = Screens.open(QuickCreateUserActivity.class, null).get();
        // The dialog is shown on a quick sign-up screen as its host.
        SelectPicDialog dialog = new SelectPicDialog(host);
        final int[] picked = {0};
        dialog.setOnSelectPicListener(tag -> picked[0] = tag);
        dialog.show();
        dialog.findViewById(R.id.btn_photos).performClick();
        // The listener gets the photos constant, and the dialog closes after a choice.
        assertEquals(SelectPicDialog.SELECT_PHOTOS, picked[0]);
        assertTrue(!dialog.isShowing());
    }
}
