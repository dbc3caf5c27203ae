/*
 * Shared constants for the payment flow: intent extra keys, activity request codes, handler status
 * codes, payment type codes, result states and numeric payment result codes. The groups are
 * separate number spaces, so one int can mean different things in different groups; for example, 1
 * is PAY_TYPE_ALIPAY, STATUS_PAY_HANDLER_ERR and RESULT_PAY_SUC. Only getPayTypeName has
 * behaviour: it turns a payment type into a display name from string resources.
 */
package com.valrirel.fangyan.core.pay;

import android.content.Context;

import com.valrirel.fangyan.R;

public class PayKeyConstants {

	public static final String INTENT_PARAM_PAY_INPUT_ENABLE = "inputEnable";

	/**
	 * Request codes 300 to 306 are distinct from one another, so a result handler can tell which
	 * started activity is answering.
	 */
	public static final int ACTIVITY_REQUEST_INSTALL_APK = 300;
	public static final int ACTIVITY_REQUEST_PAY_YEEPAY = 301;
	public static final int ACTIVITY_REQUEST_PAY_RESULT = 302; // 支付结果回写请求
	public static final int ACTIVITY_REQUEST_WAP_PAY_RESULT = 303; // 支付结果回写请求
																	// (直接调支付宝手机版
																	// 时用到ok)
	public static final int ACTIVITY_REQUEST_AMOUT_INPUT = 304; // 支付输入金额返回请求
	public static final int ACTIVITY_REQUEST_PAY_PHONE_CARD = 305; // 充值卡支付
	public static final int ACTIVITY_REQUEST_PAY_RDO = 306;

	public static final String INTENT_PARAM_NEED_CALL_FINISH = "needCallFinish"; // 支付结束回调
																					// finish
																					// 自己
	public static final String INTENT_PAY_RESULT_STATE = "PayResultState";
	public static final String INTENT_PARAM_PAY_TYPE = "payType";

	/**
	 * The extra names here are plain keys; sender and receiver must use the same constant for a
	 * value to arrive.
	 */
	public static final String PAY_PARAM_RESULT_STATE = "result_pay"; // 支付结果回调参数名
	public static final String INTENT_PARAM_SESSION_ID = "sessionId"; // 用户标识
																		// Session
	public static final String INTENT_PARAM_CURRENCY_NAME = "currencyName"; // 虚拟币的名称，例如充多少多少盒饭
	public static final String INTENT_PARAM_RATE_SETTING = "rateSetting"; // 比率设置
	public static final String INTENT_PARAM_ACCESS_TOKEN = "accessToken"; // token
	public static final String INTENT_PARAM_USER_NAME = "accountName";
	public static final String INTENT_PARAM_APP_NAME = "appName";
	public static final String INTENT_PARAM_PAY_AMOUNT = "payAmount";

	public static final String INTENT_PARAM_CALLING_PID = "callingPid";

	public static final String INTENT_PARAM_SERVICE_INFO = "serviceInfo";// 点数涵义
	public static final String INTENT_PARAM_SERVICE_INFO_ALL = "serviceInfoAll";// 到期涵义

	public static final String INTENT_PARAM_SERVICE_NAME = "serviceName";// 点数、到期用户许可证服务名称，用于充值卡面值选择

	public static final String INTENT_PARAM_SELECT_AMOUNT_SUPPORT_LIST = "selectAmountSupportList";
	// 优化的充值界面的金额列表{"5","10","15","20","30","50","100","200","300","500"}

	public static final String PAY_APK_ALIPAY_PACKAGE_NAME = "com.alipay.android.app";

	public static final String PAY_APK_UNIONPAY_PACKAGE_NAME = "com.unionpay.uppay";

	public static final int PAY_MODE_NORMAL = 0; // 点点常规支付模式
	public static final int PAY_MODE_QVOD_MONEY = 1; // vod电影充值模式

	// 配置KEY
	public static final String PAY_PARAM_MAX_SUPPORT_AMOUNT = "maxSupportAmount";
	public static final String PAY_PARAM_MAX_AMOUNT_LENGTH = "maxAmountLength";

	// handler结果码
	public static final int STATUS_PAY_HANDLER_SUC = 0; // 处理成功
	/**
	 * Handler status codes run from 0 to 7. Only 0 means success, and every other value is a kind
	 * of failure.
	 */
	public static final int STATUS_PAY_HANDLER_ERR = 1; // 处理失败未知
	public static final int STATUS_PAY_HANDLER_ERR_REMOTE = 2; // 服务器请求失败
	public static final int STATUS_PAY_HANDLER_ERR_MONEY = 3; // 金额错误
	public static final int STATUS_PAY_HANDLER_ERR_NO_PAY_APK = 4; // 没有进行支付的客户端
	public static final int STATUS_PAY_HANDLER_ERR_ORDER = 5; // 订单错误
	public static final int STATUS_PAY_HANDLER_ERR_PARTNER_ORDER = 6; // 本地加单失败
	public static final int STATUS_PAY_HANDLER_ERR_AMOUNT = 7;
	// handler远程参数
	public static final String REMOTE_PAY_TOTAL_AMOUNT = "totalAmount"; // 本次支付总金额
	/**
	 * Key names for values returned by the remote side of a handler, next to
	 * REMOTE_PAY_TOTAL_AMOUNT.
	 */
	public static final String REMOTE_PAY_RATE = "payRate"; // 汇率
	public static final String REMOTE_PAY_GIFT_INFO = "giftInfo"; // 赠送相关费用信息，目前为赠送电影点信息

	// 支付类型code
	public static final int PAY_TYPE_ALIPAY = 1; // 支付宝
	/**
	 * Type codes start at 1. getPayTypeName names only 1 and 2, so 3, 4 and 5 come back as null.
	 */
	public static final int PAY_TYPE_WX = 2; // 微信
	public static final int PAY_TYPE_UNION = 3; // 银联
	public static final int PAY_TYPE_CREDIT_CARD = 4; // 信用卡
	public static final int PAY_TYPE_DEPOSIT_CARD = 5; // 储蓄卡

	// 返回成功失败，currentOp
	public static final int RESULT_PAY_CACELED = 0;
	/**
	 * RESULT_PAY_UNKOWN, at -999, lies outside the 0 to 2 range of the other result states.
	 */
	public static final int RESULT_PAY_SUC = 1;
	public static final int RESULT_PAY_ADD_ORDER = 2; // 加单成功
	public static final int RESULT_PAY_UNKOWN = -999;

	/**
	 * The leading zeros make -004 and -001 octal literals, but a single digit reads the same in
	 * octal, so the values are -4 and -1.
	 */
	public static final int PAY_CODE_UNPAY_INSTALL = -004; // 客户端未安装支付控件

	public static final int PAY_CODE_NO_PAY = -001; // 无支付发生

	public static final int PAY_CODE_CALL_ALIPAY_WAP = 999; // 进行购买

	public static final int PAY_CODE_ADD_ORDER_SUC = 998; // 加单成功

	/**
	 * Most payment result codes fall into three ranges: 1000 to 1012 for general outcomes, 1101 to
	 * 1109 for request checks, and 1300 to 1319 plus 1337 for order, balance and card errors.
	 * PayManager compares results against PAY_CODE_SUC.
	 */
	public static final int PAY_CODE_SUC = 1000; // 支付成功

	public static final int PAY_CODE_UNKOWN = 999; // 未知
	public static final int PAY_CODE_FAIL = 1001; // 支付失败
	public static final int PAY_CODE_SYS_ERROR = 1002; // 系统异常
	public static final int PAY_CODE_DATA_FORMAT_ERROR = 1003; // 数据格式错误
	public static final int PAY_CODE_ACCOUNT_FREEZE = 1004; // 账户被冻结
	public static final int PAY_CODE_ACCOUNT_REMOVE_BIND = 1005; // 解除绑定关系
	public static final int PAY_CODE_ACCOUNT_NOT_BIND = 1006; // 账户未绑定
	public static final int PAY_CODE_ORDER_ERROR = 1007; // 订单号不存在
	public static final int PAY_CODE_REBIND_ACCOUNT = 1008; // 未处理帐户绑定完成
	public static final int PAY_CODE_SERVER_UPDATING = 1009; // 服务器升级中
	public static final int PAY_CODE_USER_CANCER_OPERATE = 1010; // 用户取消操作

	public static final int PAY_CODE_NET_ERROR = 1011; // 当前网络连接不通
	public static final int PAY_CODE_PAY_SYSTEM_BUZY_ERROR = 1012; // 支付系统繁忙

	public static final int PAY_CODE_SUBJECT_ERROR = 1105; // 交易主题在1~64个字符范围内
	public static final int PAY_CODE_NOTIFY_URL_ERROR = 1106; // 通知URL不能为空
	public static final int PAY_CODE_RETURN_URL_ERROR = 1107; // 页面回跳URL不能为空
	public static final int PAY_CODE_INVALID_ARGS_ERROR = 1108; // 无效的参数
	public static final int PAY_CODE_PAYMENT_TYPE_ERROR = 1109; // 支付类型错误

	public static final int PAY_CODE_AMOUT_ERROR = 1101; // 交易金额不符合规定
	public static final int PAY_CODE_TOKEN_ERROR = 1102; // 请求参数非法
	public static final int PAY_CODE_PARTNER_ID_ERROR = 1103; // 合作者ID不能为空
	public static final int PAY_CODE_ORDER_NUM_ERROR = 1104; // 订单数量过大
	public static final int PAY_CODE_QUERY_ERROR = 1318; // 查询失败

	public static final int PAY_CODE_ORDER_SIGN_ERROR = 1300; // 订单签名错误
	public static final int PAY_CODE_YUNFANG_PASSWORD_ERROR = 1301; // 口令错误
	public static final int PAY_CODE_YUNFANG_BANLANCE_LACK_ERROR = 1302; // 余额错误
	public static final int PAY_CODE_YUNFANG_PAY_ERROR = 1303; // 支付错误

	public static final int PAY_CODE_ADD_ORDER_ERROR = 1304; // 系统内部错误
	public static final int PAY_CODE_EXCEPT_ERROR = 1305; // 未考虑支付错误
	public static final int PAY_CODE_NOT_HAVE_PARAMETER_ERROR = 1306; // 无相关请求参数
	public static final int PAY_CODE_INVALID_USER_ID_ERROR = 1307; // 用户ID空
	public static final int PAY_CODE_INVALID_USER_IP_ERROR = 1308; // 用户IP空
	public static final int PAY_CODE_DB_ERROR = 1309; // 数据库错误
	public static final int PAY_CODE_BALANCE_NOT_ENOUGH_ERROR = 1310; // 余额不足

	public static final int PAY_CODE_CARDNUM_PWD_ERROR = 1315; // 充值卡卡密错误
	public static final int PAY_CODE_NONSUPPORT_ERROR = 1316; // 不支持此渠道，点券
	public static final int PAY_CODE_PAYMONEY_ERROR = 1317; // 支付金额有误，点券
	public static final int PAY_CODE_PWD_IN_PROCESS = 1314; // 卡密在处理中
	public static final int PAY_CODE_PHONE_SYSTEM_ERROR = 1313; // 联通充值系统异常错误
	public static final int PAY_CODE_FAIL_NO_TIP = 1319; // 充值失败无提示

	public static final int PAY_CODE_MORE_ERROR = 1337; // 订单重复，点券

	/**
	 * @Title: getPayTypeName
	 * @Description: 获取支付方式名称
	 * @param context
	 *            上下文，目前可为null
	 * @param payType
	 *            支付方式
	 * @return String 名称
	 */
	public static String getPayTypeName(final Context context, int payType) {
		// Null is the starting value, so a null context, or any type other than PAY_TYPE_ALIPAY or
		// PAY_TYPE_WX, yields null and callers must check before displaying.
		String payTipName = null;
		// Returns early because the names are read from string resources, which need a context.
		if (context == null) {
			return payTipName;
		}
		// For example, payType 2 reads R.string.pay_type_wx, while payType 3 matches no case and
		// returns null.
		switch (payType) {
		case PAY_TYPE_ALIPAY:
			payTipName = context.getString(R.string.pay_type_alipay);
			break;
		case PAY_TYPE_WX:
			payTipName = context.getString(R.string.pay_type_wx);
			break;
		}
		return payTipName;
	}
}
