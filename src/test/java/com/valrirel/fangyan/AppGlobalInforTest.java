/*
 * Checks AppGlobalInfor's login cycle: saveLoginInfo fills sInfor, getUserInfo refills an empty
 * in-memory account from what was saved, and requestLogout clears the user id but keeps a device
 * id.
 */
package com.valrirel.fangyan;

import android.app.Application;

import com.valrirel.fangyan.act.model.account.UserAccount;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class AppGlobalInforTest extends AppTestCase {

    /** A saved login survives a restart (getUserInfo at start); a logout leaves a visitor on the device id. */
    @Test
    public void loginIsSavedRestoredAndClearedOnLogout() {
        Application app = RuntimeEnvironment.getApplication();
        UserAccount account = new UserAccount();
        account.user_id = "u7";
        account.hw_id = "hw7";
        account.nick = "Nick";
        account.mobile = "13800000000";
        account.gender = UserAccount.GENDER_MALE;
        AppGlobalInfor.saveLoginInfo(app, account);
        assertEquals("u7", AppGlobalInfor.sInfor.userId);
        // GENDER_MALE is kept in sInfor.sex as 0.
        assertEquals(0, AppGlobalInfor.sInfor.sex);

        // An empty account in memory means the asserts below pass only if getUserInfo reads back
        // what saveLoginInfo stored.
        AppGlobalInfor.sUserAccount = new UserAccount();
        assertTrue(AppGlobalInfor.getUserInfo(app));
        assertEquals("u7", AppGlobalInfor.sUserAccount.user_id);
        assertEquals("Nick", AppGlobalInfor.sUserAccount.nick);
        assertEquals("13800000000", AppGlobalInfor.sUserAccount.mobile);

        AppGlobalInfor.requestLogout(app);
        assertEquals("", AppGlobalInfor.sUserAccount.user_id);
        assertFalse(AppGlobalInfor.sUserAccount.hw_id.isEmpty());
        // The device id left in memory matches the one in sInfor, and with no user saved
        // getUserInfo now returns false.
        assertEquals(AppGlobalInfor.sUserAccount.hw_id, AppGlobalInfor.sInfor.hwId);
        assertFalse(AppGlobalInfor.getUserInfo(app));
    }
}
