package com.valrirel.fangyan;

import android.content.Context;
import android.text.TextUtils;

import com.valrirel.fangyan.act.model.account.UserAccount;
import com.valrirel.fangyan.core.message.Infor;
import com.valrirel.fangyan.core.message.MessageImp;
import com.valrirel.fangyan.core.paymodel.RichLevelData;
import com.weldevel.base.utils.DeviceUtils;

/**
 * Process-wide login state: the signed-in account (kept in the "user" preferences by
 * UserAccount itself) and the snapshot of it that the message service is told about.
 */
public class AppGlobalInfor {

    /**
     * Never null: a visitor has an account with an empty user_id and the device hw_id.
     */
    public static UserAccount sUserAccount = new UserAccount();

    /**
     * Never null; kept in step with sUserAccount by getUserInfo, saveLoginInfo and requestLogout.
     */
    public static Infor sInfor = new Infor();

    private static RichLevelData sRichLevel;

    private static String sAuthStatu;

    public static RichLevelData getRich_level() {
        return sRichLevel;
    }

    public static void setRich_level(RichLevelData richLevel) {
        sRichLevel = richLevel;
    }

    public static String getAuthStatu() {
        return sAuthStatu;
    }

    public static void setAuthStatu(String authStatu) {
        sAuthStatu = authStatu;
    }

    /**
     * Reads the saved account into sUserAccount and sInfor; returns true when a user_id was saved.
     */
    public static boolean getUserInfo(Context ctx) {
        boolean saved = sUserAccount.get(ctx);
        if (TextUtils.isEmpty(sUserAccount.hw_id)) {
            sUserAccount.hw_id = DeviceUtils.getHardwareId(ctx);
        }
        syncInfor();
        return saved;
    }

    /**
     * Takes account as the signed-in user, saves it and tells the message service.
     */
    public static void saveLoginInfo(Context ctx, UserAccount account) {
        if (account != null && account != sUserAccount) {
            sUserAccount.copy(account);
        }
        if (TextUtils.isEmpty(sUserAccount.hw_id)) {
            sUserAccount.hw_id = DeviceUtils.getHardwareId(ctx);
        }
        sUserAccount.save(ctx);
        syncInfor();
        MessageImp.getInstance().notifyUserLogin(sInfor);
    }

    /**
     * Local logout: tells the message service, clears the saved account and leaves a visitor
     * account on the device hw_id.
     */
    public static void requestLogout(Context ctx) {
        MessageImp.getInstance().notifyUserLogout(sInfor);
        sUserAccount.remove(ctx);
        sUserAccount.hw_id = DeviceUtils.getHardwareId(ctx);
        sRichLevel = null;
        sAuthStatu = null;
        syncInfor();
    }

    private static void syncInfor() {
        sInfor.hwId = sUserAccount.hw_id;
        sInfor.userId = sUserAccount.user_id;
        sInfor.avatar = sUserAccount.avatar;
        // 0 for male, 1 otherwise, as the login screens set it.
        sInfor.sex = sUserAccount.isMale() ? 0 : 1;
    }
}
