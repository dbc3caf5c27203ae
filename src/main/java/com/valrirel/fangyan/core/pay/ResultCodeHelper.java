/*
 * Translates payment failures into one numeric code space and then into text for the user.
 * getErrorCode turns a reason string from the server into a code in the 1001, 11xx or 13xx range,
 * and getMsg turns a code into a string resource. getMsg also handles the 1000–1012 codes that the
 * Alipay channel builds from SDK statuses. A typical path is reason "ERR.NOT_LOGIN" → 1102 →
 * R.string.pay_err_no_login. Both methods are static and keep no state, so they can be called in
 * any order.
 */
package com.valrirel.fangyan.core.pay;

import android.content.Context;

import com.valrirel.fangyan.R;

/**
 * 错误代码
 */
public class ResultCodeHelper {

    /**
     * 获取错误码
     */
    public static int getErrorCode(String reason) {
        // A reason that matches none of the strings below keeps 1001, and so does a null reason. A
        // null reason never throws, because equals is called on the literal, not on reason.
        // Matching is exact and case-sensitive.
        int errCode = 1001;//默认未知错
        // Each string appears in only one branch, so reordering the checks does not change the
        // result. Several reasons share a code: both sign errors give 1100, and four partner
        // errors give 1103.
        if ("ERR.INVALID_SIGN".equals(reason)) {
            errCode = 1100;
        } else if ("ERR.INVALID_SIGN_FORMAT".equals(reason)) {
            errCode = 1100;
        } else if ("ERR.NOT_LOGIN".equals(reason)) {
            errCode = 1102;
        } else if ("ERR.INVALID_PARTNER_ID".equals(reason)) {
            errCode = 1103;
        } else if ("ERR.INVALID_PARTNER_ID_FORMAT".equals(reason)) {
            errCode = 1103;
        } else if ("ERR.INVALID_PARTNER".equals(reason)) {
            errCode = 1103;
        } else if ("ERR.PARTNER_NOT_ACTIVE".equals(reason)) {
            errCode = 1103;
        } else if ("ERR.INVALID_OUT_TRADE_NUM".equals(reason)) {
            errCode = 1104;
        } else if ("ERR.INVALID_OUT_TRADE_NUM_FORMAT".equals(reason)) {
            errCode = 1104;
        } else if ("ERR.INVALID_PAY_AMOUNT_FORMAT".equals(reason)) {
            errCode = 1101;
        } else if ("ERR.INVALID_SUBJECT".equals(reason)) {
            errCode = 1105;
        } else if ("ERR.INVALID_NOTIFY_URL".equals(reason)) {
            errCode = 1106;
        } else if ("ERR.INVALID_NOTIFY_URL_FORMAT".equals(reason)) {
            errCode = 1106;
        } else if ("ERR.INVALID_RETURN_URL_FORMAT".equals(reason)) {
            errCode = 1107;
        } else if ("ERR.NOT_INVALID_ARGS".equals(reason)) {
            errCode = 1108;
        } else if ("ERR.INVALID_ARGS".equals(reason)) {
            errCode = 1108;
        } else if ("ERR.INVALID_PAYMENT_TYPE".equals(reason)) {
            errCode = 1108;
        } else if ("ERR.PASSWORD".equals(reason)) {
            errCode = 1301;
        } else if ("ERR.BALANCE.LACK".equals(reason)) {
            errCode = 1302;
        } else if ("ERR.PAY.ERROR".equals(reason)) {
            errCode = 1303;
        } else if ("ERR.ORDER.ADD".equals(reason)) {
            errCode = 1304;
        } else if ("ERROR.EXCEPT".equals(reason)) {
            errCode = 1305;
        } else if ("ERR.NOT_HAVE_PARAMETER".equals(reason)) {
            errCode = 1306;
        } else if ("ERR.INVALID_USER_ID".equals(reason)) {
            errCode = 1307;
        } else if ("INVALID_USER_IP".equals(reason)) {
            // Reached for INVALID_USER_IP. Unlike most reasons here, it carries no ERR. prefix, so
            // the prefixed spelling would fall through to 1001.
            errCode = 1308;
        } else if ("ERR.DB_ERROR".equals(reason)) {
            errCode = 1309;
        } else if ("ERR.USER_NOT_EXIST".equals(reason)) {
            errCode = 1307;
        } else if ("ERR.SYSTEM_ERROR".equals(reason)) {
            // The prefix matters here. ERR.SYSTEM_ERROR gives 1305, the same code as ERROR.EXCEPT,
            // which getMsg shows as the generic system error. The bare SYSTEM_ERROR below gives
            // 1313, the card-side busy message.
            errCode = 1305;
        } else if ("ERR.BALANCE_NOT_ENOUGH".equals(reason) || "BALANCE_NOT_ENOUGH".equals(reason)) {
            // Both spellings, with and without ERR., give 1310. getMsg shows 1310 with the same
            // balance text as 1302.
            errCode = 1310;
        } else if ("SYSTEM_ERROR".equals(reason)) {
            errCode = 1313;
        } else if ("PWD_IN_PROCESS".equals(reason)) {
            errCode = 1314;
        } else if ("CARDNUM_PWD".equals(reason) || "CARDNUM_PWD_ERROR".equals(reason)) {
            errCode = 1315;
        } else if ("NONSUPPORT".equals(reason)) {
            errCode = 1316;
        } else if ("PAYMONEY_ERROR".equals(reason)) {
            errCode = 1317;
        } else if ("ERR.QUERY.ERROR".equals(reason)) {
            errCode = 1318;
        }
        // Returns a code for every input, even unknown ones, so a caller always has something to
        // pass to getMsg.
        return errCode;
    }


    /**
     * Returns the resource text for code. A code with no case here, such as 1311 or any negative
     * value, returns defMsg unchanged, which may be null. context is only used to read string
     * resources, and it must be non-null for every listed code except 1319 and 1337.
     */
    public static String getMsg(Context context, int code, String defMsg) {
        switch (code) {
            case 1003:
                defMsg=context.getString(R.string.pay_err_data_format);
                break;
            case 1004:
                defMsg=context.getString(R.string.pay_err_alipay_account_freeze);
                break;
            case 1005:
                defMsg=context.getString(R.string.pay_err_alipay_remove_bind);
                break;
            case 1006:
                defMsg=context.getString(R.string.pay_err_alipay_no_bind);
                break;
            case 1007:
                defMsg=context.getString(R.string.pay_err_order);
                break;
            case 1008:
                defMsg=context.getString(R.string.pay_err_alipay_rebind);
                break;
            case 1009:
                defMsg=context.getString(R.string.pay_err_ser_updating);
                break;
            case 1010:
                defMsg=context.getString(R.string.pay_err_user_cancer_operate);
                break;
            case 1011:
                defMsg=context.getString(R.string.pay_err_network);
                break;
            // These two codes return an empty string whatever defMsg was, and they never touch
            // context.
            case 1319:
            case 1337:
                defMsg="";
                break;
            case 1002:
            // getErrorCode produces 1305 for both ERROR.EXCEPT and ERR.SYSTEM_ERROR, so those
            // reasons share this generic system-error text with 1002.
            case 1305:
                defMsg=context.getString(R.string.pay_err_system);
                break;
            case 1012:
                defMsg=context.getString(R.string.pay_err_system_buzy);
                break;
            case 1000:
                // convertAlipayCode produces 1000 for Alipay status 9000, so this switch also
                // supplies the success message, not only failure texts.
                defMsg=context.getString(R.string.pay_msg_success);
                break;
            case 1001:
                // 1001 is the fallback code in both getErrorCode and convertAlipayCode, so this
                // generic failure text is what unknown reasons and unknown statuses end up
                // showing.
                defMsg=context.getString(R.string.pay_msg_fail);
                break;
            case 1100:
                defMsg=context.getString(R.string.pay_err_sign);
                break;
            case 1101:
                defMsg=context.getString(R.string.pay_err_amount_format);
                break;
            case 1102:
                defMsg=context.getString(R.string.pay_err_no_login);
                break;
            case 1103:
                defMsg=context.getString(R.string.pay_err_partner_id);
                break;
            case 1104:
                defMsg=context.getString(R.string.pay_err_order_num);
                break;
            case 1105:
                defMsg=context.getString(R.string.pay_err_subject);
                break;
            case 1106:
                defMsg=context.getString(R.string.pay_err_notify_url);
                break;
            case 1107:
                defMsg=context.getString(R.string.pay_err_return_url);
                break;
            case 1108:
                defMsg=context.getString(R.string.pay_err_invalid_arg);
                break;
            case 1109:
                defMsg=context.getString(R.string.pay_err_payment_type);
                break;
            case 1300:
                defMsg=context.getString(R.string.pay_err_order_sign);
                break;
            case 1301:
                defMsg=context.getString(R.string.pay_err_password);
                break;
            case 1302:
            // ERR.BALANCE.LACK gives 1302 and both BALANCE_NOT_ENOUGH spellings give 1310, so all
            // three show the user the same text.
            case 1310:
                defMsg=context.getString(R.string.pay_err_balance_lack);
                break;
            case 1303:
                defMsg=context.getString(R.string.pay_err_recharge);
                break;
            case 1304:
                defMsg=context.getString(R.string.pay_err_add_order);
                break;
            case 1306:
                defMsg=context.getString(R.string.pay_err_not_have_parameter);
                break;
            case 1307:
                defMsg=context.getString(R.string.pay_err_invalid_user_id);
                break;
            case 1308:
                defMsg=context.getString(R.string.pay_err_invalid_ip);
                break;
            case 1309:
                defMsg=context.getString(R.string.pay_err_invalid_db);
                break;

            //卡端错误码
            case 1313:
                // Codes 1313 to 1317 come from the unprefixed reasons in getErrorCode, and 1318
                // comes from ERR.QUERY.ERROR. For example, PWD_IN_PROCESS → 1314 →
                // pay_err_pwd_in_process.
                defMsg=context.getString(R.string.pay_err_card_sys_busy);
                break;
            case 1314:
                defMsg=context.getString(R.string.pay_err_pwd_in_process);
                break;
            case 1315:
                defMsg=context.getString(R.string.pay_err_card_or_pwd);
                break;
            case 1316:
                defMsg=context.getString(R.string.pay_err_card_no_support);
                break;
            case 1317:
                defMsg=context.getString(R.string.pay_err_card_payment);
                break;
            case 1318:
                defMsg=context.getString(R.string.pay_err_query_order_state);
                break;
        }

        return defMsg;
    }

}
