/*
 * Builds the account, sign-in, authentication, profile, red-packet and blacklist requests of the
 * app. Each method fills a string map and wraps an AppNetConfig URL in RequestParams with the
 * caller's listener and a JsonParser. It then calls the HttpConnectManager for the given context.
 * Reads mostly put their map in the query through setUriParam and call doGet; changes pass it as
 * the doPost body. The instance methods use the stored application context, and getAuthStatus and
 * submitAuth read hw_id from AppGlobalInfor.sUserAccount, so that account must be set before they
 * run. The red-packet pair goes through ApiImpl with typed callbacks instead.
 */
package com.valrirel.fangyan.http;

import android.content.Context;
import android.graphics.Bitmap;

import com.weldevel.base.utils.BitmapUtils;
import com.weldevel.base.utils.http.HttpConnectManager;
import com.weldevel.base.utils.http.JsonParser;
import com.weldevel.base.utils.http.OnRequestListener;
import com.weldevel.base.utils.http.RequestParams;
import com.valrirel.fangyan.AppGlobalInfor;
import com.valrirel.fangyan.act.model.AttestastionStatusResult;
import com.valrirel.fangyan.act.model.AuthConditionResult;
import com.valrirel.fangyan.act.model.BindInfoResult;
import com.valrirel.fangyan.act.model.QueryIsBlackResult;
import com.valrirel.fangyan.act.model.RedPacket;
import com.valrirel.fangyan.act.model.Result;
import com.valrirel.fangyan.act.model.account.BaseResult;
import com.valrirel.fangyan.act.model.account.CheckInfoResult;
import com.valrirel.fangyan.act.model.account.StartUpResult;
import com.valrirel.fangyan.act.model.account.UserAccount;
import com.valrirel.fangyan.act.model.account.UserAvatarResult;
import com.valrirel.fangyan.act.model.account.UserInforResult;
import com.valrirel.fangyan.act.model.account.UserRichInfoResult;
import com.valrirel.fangyan.core.util.FilterUtil;
import com.valrirel.fangyan.setting.AppNetConfig;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * Static wrappers (and a few instance methods) that each build one request against an AppNetConfig
 * URL and return what the shared HttpConnectManager returns. Results reach the given listener, parsed into the class set
 * on the parser.
 */
public class AccountApi {

	/**
	 * Private, so an instance can only be made through the constructor that takes a Context.
	 */
	private AccountApi() {
	}

	/**
	 * Set once by the public constructor; every instance method passes it to
	 * HttpConnectManager.getInstance.
	 */
	private Context context;

	/**
	 * For the screens that keep an instance: its methods send with the application context.
	 */
	public AccountApi(Context context) {
		// Keeping the application context rather than the one passed in means the instance does
		// not hold on to an Activity; a null context throws NullPointerException here.
		this.context = context.getApplicationContext();
	}

	/**
	 * Signs in with the code of a WeChat authorisation, parsed into UserInforResult.
	 */
	public Object loginWx(OnRequestListener l, String code) {
		// Delegates to the static loginWithCode with the stored context, so the code travels in
		// both the query and the body, as it does there.
		return loginWithCode(l, context, code);
	}

	/**
	 * What an anchor needs to apply for authentication, parsed into AuthConditionResult.
	 */
	public Object getAuthCondition(OnRequestListener l) {
		// A plain GET on certificationsUrl with condition/ appended; no parameters are sent.
		RequestParams params = new RequestParams(AppNetConfig.certificationsUrl + "condition/");
		params.setOnRequestListener(l);
		params.setParser(new JsonParser(AuthConditionResult.class));
		return HttpConnectManager.getInstance(context).doGet(params);
	}

	/**
	 * Whether the user may apply now; answered on AppNetConfig.certificationsQueryUrl.
	 */
	public Object getAuthStatus(OnRequestListener l) {
		Map<String, String> param = new HashMap<String, String>();
		// If AppGlobalInfor.sUserAccount is null, this line throws NullPointerException before any
		// request is built.
		param.put("hw_id", AppGlobalInfor.sUserAccount.hw_id);
		RequestParams params = new RequestParams(AppNetConfig.certificationsQueryUrl);
		params.setUriParam(param);
		params.setOnRequestListener(l);
		params.setParser(new JsonParser(BaseResult.class));
		return HttpConnectManager.getInstance(context).doGet(params);
	}

	/**
	 * Sends the application: ID number, real name, uploaded images and reason, answered on
	 * AppNetConfig.certificationsUrl.
	 */
	public Object submitAuth(OnRequestListener l, String sid, String srn, String uft, String rea) {
		// All five values, including hw_id from the global account, go in the POST body; nothing
		// is put in the query.
		Map<String, String> param = new HashMap<String, String>();
		param.put("hw_id", AppGlobalInfor.sUserAccount.hw_id);
		param.put("sid", sid);
		param.put("srn", srn);
		param.put("uft", uft);
		param.put("rea", rea);
		RequestParams params = new RequestParams(AppNetConfig.certificationsUrl);
		params.setOnRequestListener(l);
		params.setParser(new JsonParser(BaseResult.class));
		return HttpConnectManager.getInstance(context).doPost(params, param);
	}

	/**
	 * Unbinds the mobile and auth account from this device, parsed into UserInforResult.
	 */
	public static Object logout(OnRequestListener l, Context ctx, String hwid, String mobile, String auth_id) {
		// hw_id, mobile and auth_id are all posted in the body, and the reply is parsed as a full
		// UserInforResult, the same class the sign-in calls use.
		Map<String, String> param = new HashMap<String, String>();
		param.put("hw_id", hwid);
		param.put("mobile", mobile);
		param.put("auth_id", auth_id);
		RequestParams params = new RequestParams(AppNetConfig.userLogoutUrl);
		params.setOnRequestListener(l);
		params.setParser(new JsonParser(UserInforResult.class));
		return HttpConnectManager.getInstance(ctx).doPost(params, param);
	}

	/**
	 * The start-up page, parsed into StartUpResult.
	 */
	public static Object startUp(OnRequestListener l, Context ctx) {
		RequestParams params = new RequestParams(AppNetConfig.startUpInfoUrl);
		params.setOnRequestListener(l);
		params.setParser(new JsonParser(StartUpResult.class));
		return HttpConnectManager.getInstance(ctx).doGet(params);
	}

	/**
	 * Alias of startUp: it sends the same GET and returns the same handle.
	 */
	public static Object getStartUp(OnRequestListener l, Context ctx) {
		return startUp(l, ctx);
	}

	/**
	 * Sends a verification code to the mobile, parsed into CheckInfoResult.
	 */
	public static Object requestCheckCode(OnRequestListener l, Context ctx, String hwid, String mobile) {
		// Posts hw_id and mobile in the body; checkAccountInfo sends the same two keys to a
		// different URL with the same parser.
		Map<String, String> param = new HashMap<String, String>();
		param.put("hw_id", hwid);
		param.put("mobile", mobile);
		RequestParams params = new RequestParams(AppNetConfig.API_GET_CHECK_CODE);
		params.setOnRequestListener(l);
		params.setParser(new JsonParser(CheckInfoResult.class));
		return HttpConnectManager.getInstance(ctx).doPost(params, param);
	}

	/**
	 * Checks the code sent to the mobile and signs in with it, parsed into UserInforResult.
	 */
	public static Object checkPhone(OnRequestListener l, Context ctx, String hwid, String mobile, String verify) {
		// verify carries the code from requestCheckCode; the body is the same as bindMobile's, but
		// it is sent to API_CHECK_PHONE.
		Map<String, String> param = new HashMap<String, String>();
		param.put("hw_id", hwid);
		param.put("mobile", mobile);
		param.put("verify", verify);
		RequestParams params = new RequestParams(AppNetConfig.API_CHECK_PHONE);
		params.setOnRequestListener(l);
		params.setParser(new JsonParser(UserInforResult.class));
		return HttpConnectManager.getInstance(ctx).doPost(params, param);
	}

	/**
	 * The red packet waiting for this device, if any.
	 */
	public static void getRedPacket(String hwid, ApiImpl.Callback<Result<RedPacket>> callback) {
		// Goes through ApiImpl.sendGet rather than HttpConnectManager, so no Context is needed and
		// the callback receives a typed Result<RedPacket>; the last argument is passed as null.
		Map<String, String> param = new HashMap<String, String>();
		param.put("hw_id", hwid);
		ApiImpl.sendGet(AppNetConfig.userUrl + "/redpacket/", param, callback, null);
	}

	/**
	 * Marks the red packet shown by getRedPacket as seen.
	 */
	public static void confirmRedPacket(String hwid, ApiImpl.Callback<Result<Object>> callback) {
		Map<String, String> param = new HashMap<String, String>();
		param.put("hw_id", hwid);
		// Posts the same hw_id-only map that getRedPacket sends, but to the confirm/ path under
		// userUrl; null and false are passed as they stand to sendPost.
		ApiImpl.sendPost(AppNetConfig.userUrl + "/redpacket/confirm/", param, callback, null, false);
	}


	/**
	 * Posts only hw_id and gender, yet the reply is parsed as a whole UserInforResult.
	 */
	public static Object updateGender(OnRequestListener l, Context ctx, String hwid, String gender) {
		Map<String, String> param = new HashMap<String, String>();
		param.put("hw_id", hwid);
		param.put("gender", gender);
		RequestParams params = new RequestParams(AppNetConfig.updateGenderUrl);
		params.setOnRequestListener(l);
		params.setParser(new JsonParser(UserInforResult.class));
		return HttpConnectManager.getInstance(ctx).doPost(params, param);
	}

	public static Object getUserInfo(OnRequestListener l, Context ctx, String hwid) {
		Map<String, String> param = new HashMap<String, String>();
		param.put("hw_id", hwid);
		RequestParams params = new RequestParams(AppNetConfig.getUserInfoUrl);
		// hw_id goes in the query string; this GET has no body.
		params.setUriParam(param);
		params.setOnRequestListener(l);
		params.setParser(new JsonParser(UserInforResult.class));
		return HttpConnectManager.getInstance(ctx).doGet(params);
	}

	public static Object getRichUserInfo(OnRequestListener l, Context ctx, String uid) {
		Map<String, String> param = new HashMap<String, String>();
		// Keyed by user_id rather than hw_id, with the value in the query, and parsed into the
		// richer UserRichInfoResult.
		param.put("user_id", uid);
		RequestParams params = new RequestParams(AppNetConfig.getRichUserInfoUrl);
		params.setOnRequestListener(l);
		params.setUriParam(param);
		params.setParser(new JsonParser(UserRichInfoResult.class));
		return HttpConnectManager.getInstance(ctx).doGet(params);
	}

	public static Object updateAccount(OnRequestListener l, Context ctx, UserAccount account) {
		// All five fields are sent every time, read from account as they stand, so account must
		// not be null and a caller changing one field passes the others too.
		Map<String, String> args = new HashMap<String, String>();
		args.put("hw_id", account.hw_id);
		args.put("gender", account.gender);
		args.put("avatar", account.avatar);
		args.put("nick", account.nick);
		args.put("signature", account.signature);
		RequestParams params = new RequestParams(AppNetConfig.updateAccountUrl);
		params.setOnRequestListener(l);
		params.setParser(new JsonParser(UserInforResult.class));
		return HttpConnectManager.getInstance(ctx).doPost(params, args);
	}

	/**
	 * Asks the server for a new random user of this device, with the chosen gender.
	 */
	public static Object createRandomUser(OnRequestListener l, Context ctx, String hwId, String gender) {
		// hw_id and gender are posted in the body, and the reply is parsed as a UserInforResult.
		Map<String, String> args = new HashMap<String, String>();
		args.put("hw_id", hwId);
		args.put("gender", gender);
		RequestParams params = new RequestParams(AppNetConfig.CREATE_RANDOM_USER);
		params.setOnRequestListener(l);
		params.setParser(new JsonParser(UserInforResult.class));
		return HttpConnectManager.getInstance(ctx).doPost(params, args);
	}

	public static Object uploadAvatar(OnRequestListener l, Context ctx, String path, Bitmap avatar) {

		// Default return value. The failure message is returned as it stands when avatar is null
		// or the save fails. The listener is not called when avatar is null.
		Object object = "头像保存失败";
		if (avatar != null) {
			// Writes the bitmap as a JPEG at quality 100 to path before any network call.
			boolean res = BitmapUtils.saveBmpToJpg(avatar, path, 100);
			// Recycled right after the save, whether it worked or not, so the caller must not draw
			// or reuse avatar after this call.
			avatar.recycle();
			// Save failed: the listener, if any, gets onResponse with the upload URL, zeros for
			// the numeric arguments, the message and nulls, and no upload starts.
			if (!res) {
				if (l != null)
					l.onResponse(AppNetConfig.uploadAvatarUrl, 0, "头像保存失败", 0, null, null);
			} else {
				RequestParams params = new RequestParams(AppNetConfig.uploadAvatarUrl);
				params.setOnRequestListener(l);
				params.setParser(new JsonParser(UserAvatarResult.class));
				// Uploads the file just written at path; only on this branch is the return the
				// handle from uploadFile instead of the message.
				object = HttpConnectManager.getInstance(ctx).uploadFile(params, new File(path));
			}
		}
		return object;
	}

	public static Object checkAccountInfo(OnRequestListener l, Context ctx, String hwid, String mobile) {
		Map<String, String> param = new HashMap<String, String>();
		param.put("hw_id", hwid);
		param.put("mobile", mobile);
		// Sends the same hw_id and mobile body as requestCheckCode, and parses it into the same
		// CheckInfoResult, but posts it to checkAccountInfoUrl.
		RequestParams params = new RequestParams(AppNetConfig.checkAccountInfoUrl);
		params.setOnRequestListener(l);
		params.setParser(new JsonParser(CheckInfoResult.class));
		return HttpConnectManager.getInstance(ctx).doPost(params, param);
	}

	public static Object bindMobile(OnRequestListener l, Context ctx, String hwid, String mobile, String verify) {
		Map<String, String> param = new HashMap<String, String>();
		param.put("hw_id", hwid);
		param.put("mobile", mobile);
		param.put("verify", verify);
		// Sends the same three-key body as checkPhone, but to bindMobileUrl.
		RequestParams params = new RequestParams(AppNetConfig.bindMobileUrl);
		params.setOnRequestListener(l);
		params.setParser(new JsonParser(UserInforResult.class));
		return HttpConnectManager.getInstance(ctx).doPost(params, param);
	}

	public static Object bindAuthAccount(OnRequestListener l, Context ctx, String hwid, String mobile, String auth_id) {
        // The cache is cleared before the request is even built, so it happens whether or not the
        // bind later succeeds.
        HttpConnectManager.getInstance(ctx).clearCache();
		Map<String, String> param = new HashMap<String, String>();
		param.put("hw_id", hwid);
		// A mobile of "0" is sent as an empty string; any other value, null included, is put in
		// the map unchanged.
		param.put("mobile", "0".equals(mobile) ? "" : mobile);
		param.put("auth_id", auth_id);
		RequestParams params = new RequestParams(AppNetConfig.bindAuthAccountUrl);
		params.setOnRequestListener(l);
		params.setParser(new JsonParser(UserInforResult.class));
		return HttpConnectManager.getInstance(ctx).doPost(params, param);
	}


	public static Object loginWithCode(OnRequestListener listener, Context context, String code) {

		Map<String, String> params = new HashMap<String, String>();
		// code is the only parameter.
		params.put("code", code);

		RequestParams requestParams = new RequestParams(AppNetConfig.loginWithCodeUrl);
		requestParams.setParser(new JsonParser(UserInforResult.class));
		requestParams.setOnRequestListener(listener);
		// The same map is set as URI parameters and then passed as the POST body, so code reaches
		// the server both in the query and in the body.
		requestParams.setUriParam(params);

		return HttpConnectManager.getInstance(context).doPost(requestParams, params);

	}

	public static Object getBindInfo(OnRequestListener listener, Context context) {

		// When not logged in, returns null and makes no request, so the listener never fires and
		// callers must cope with a null return.
		if (!FilterUtil.isLogin())
			return null;

		Map<String, String> params = new HashMap<String, String>();
		RequestParams requestParams = new RequestParams(AppNetConfig.getBindInfoUrl);
		requestParams.setParser(new JsonParser(BindInfoResult.class));
		requestParams.setOnRequestListener(listener);
		// An empty map is set as the URI parameters, so the request carries no arguments of its
		// own.
		requestParams.setUriParam(params);

		return HttpConnectManager.getInstance(context).doGet(requestParams);

	}

	public static Object loginByMobile(OnRequestListener listener, Context context, String phone, String code) {

		Map<String, String> params = new HashMap<String, String>();
		// Unlike the other sign-ins, it adds a fixed device=android and parses the reply into
		// BaseResult rather than UserInforResult.
		params.put("device", "android");
		params.put("mobile", phone);
		params.put("verify", code);

		RequestParams requestParams = new RequestParams(AppNetConfig.loginByMobileUrl);
		requestParams.setOnRequestListener(listener);
		requestParams.setParser(new JsonParser(BaseResult.class));
		return HttpConnectManager.getInstance(context).doPost(requestParams, params);

	}

	public static Object syncWithCode(OnRequestListener listener, Context context, String sync, String code) {

		Map<String, String> params = new HashMap<String, String>();
		// code and sync are both posted in the body, and the reply is parsed as a BaseResult.
		params.put("code", code);
		params.put("sync", sync);

		RequestParams requestParams = new RequestParams(AppNetConfig.syncWithCodeUrl);
		requestParams.setOnRequestListener(listener);
		requestParams.setParser(new JsonParser(BaseResult.class));
		return HttpConnectManager.getInstance(context).doPost(requestParams, params);

	}
	
	public static Object getAttestationStatus(OnRequestListener listener, Context context,
            String hwId) {
        Map<String, String> params = new HashMap<String, String>();
        // hw_id is sent in the query of a GET, and the reply is parsed into
        // AttestastionStatusResult.
        params.put("hw_id", hwId);
        final RequestParams requestParams = new RequestParams(AppNetConfig.getAttestationStatusUrl);
        requestParams.setUriParam(params);
        requestParams.setOnRequestListener(listener);
        requestParams.setParser(new JsonParser(AttestastionStatusResult.class));
        return HttpConnectManager.getInstance(context).doGet(requestParams);
    }

    public static Object setPushSetting(Context context, int pushType, String value) {

        RequestParams requestParams = new RequestParams(AppNetConfig.setPushSettingUrl);
        Map<String, String> params = new HashMap<String, String>();
        // No listener or parser is set on this request. pushType is sent as its decimal string,
        // for example 2 becomes "2".
        params.put("push_type", "" + pushType);
        params.put("value", value);
        return HttpConnectManager.getInstance(context).doPost(requestParams, params);
    }

    public static Object addToBlacklist(OnRequestListener listener, Context context,
            String userId) {

        final RequestParams requestParams = new RequestParams(AppNetConfig.addToBlacklistUrl);
        requestParams.setOnRequestListener(listener);
        requestParams.setParser(new JsonParser(BaseResult.class));
        Map<String, String> params = new HashMap<String, String>();
        // The target goes under black_user_id in the POST body; removeFromBlacklist uses the same
        // key.
        params.put("black_user_id", userId);
        return HttpConnectManager.getInstance(context).doPost(requestParams, params);

    }

    public static Object queryIsBlack(OnRequestListener listener, Context context,
            String userId) {

        final RequestParams requestParams = new RequestParams(AppNetConfig.queryIsBlackUrl);
        requestParams.setOnRequestListener(listener);
        requestParams.setParser(new JsonParser(QueryIsBlackResult.class));
        Map<String, String> params = new HashMap<String, String>();
        // Unlike add and remove, the target goes under query_user_id and is sent as a GET query.
        params.put("query_user_id", userId);
        requestParams.setUriParam(params);
        return HttpConnectManager.getInstance(context).doGet(requestParams);

    }
    
    public static Object removeFromBlacklist(OnRequestListener listener, Context context,
            String userId) {
        final RequestParams requestParams = new RequestParams(AppNetConfig.removeFromBlacklistUrl);
        requestParams.setOnRequestListener(listener);
        requestParams.setParser(new JsonParser(BaseResult.class));
        Map<String, String> params = new HashMap<String, String>();
        // Same key and parser as addToBlacklist; only the URL differs.
        params.put("black_user_id", userId);
        return HttpConnectManager.getInstance(context).doPost(requestParams, params);

    }
	
	
	
}
