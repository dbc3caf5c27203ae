/*
 * Pops up a small centered profile card for one user id and fills it from the server each time it
 * is shown. show() calls request(), which, for a logged-in viewer, asks whether the viewer follows
 * the user. It then loads the profile and, when opened by an anchor, the user's mute status in
 * group gid. Responses update shared fields: getUserSuc and userInfo gate the chat button,
 * isFocused drives the follow button, and dontSpeak decides whether the mute button mutes or
 * unmutes. setGroupID must be called before show() so the mute check carries the group id; the
 * callbacks are read only when their events occur.
 */
package com.valrirel.fangyan.act.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.TextView;

import com.weldevel.base.utils.DeviceUtils;
import com.weldevel.base.utils.Log;
import com.weldevel.base.utils.http.OnRequestListener;
import com.weldevel.base.utils.http.RequestParams;
import com.weldevel.base.utils.imageloader.ImageLoaderProxy;
import com.valrirel.fangyan.AppGlobalInfor;
import com.valrirel.fangyan.R;
import com.valrirel.fangyan.act.model.DontSpeak;
import com.valrirel.fangyan.act.model.DontSpeakResult;
import com.valrirel.fangyan.act.model.TicketIncome;
import com.valrirel.fangyan.act.model.UserInfo;
import com.valrirel.fangyan.act.model.account.BaseResult;
import com.valrirel.fangyan.act.model.redPacket.UserInfoResult;
import com.valrirel.fangyan.activity.me.UserDetailActivity;
import com.valrirel.fangyan.core.message.IMMessage;
import com.valrirel.fangyan.core.paymodel.CancelCheckFocusResult;
import com.valrirel.fangyan.core.paymodel.FocusReportResult;
import com.valrirel.fangyan.core.util.FilterUtil;
import com.valrirel.fangyan.core.util.InfoHandleUtil;
import com.valrirel.fangyan.core.util.Toast;
import com.valrirel.fangyan.http.DanmuApi;
import com.valrirel.fangyan.http.UserInfoApi;

import java.util.Map;

/**
 * 用户简介信息浮窗
 * 
 */
public class UserSimpleDetailDialog extends Dialog implements View.OnClickListener{

	private Context mContext;
	
	private ImageView userHead;// 用户头像

	private TextView userNick;// 用户昵称

	private TextView userSign;// 用户签名

	private TextView userMoney;// 用户收到星币

	private TextView userFocus;// 用户关注数

	private TextView userFans;// 用户粉丝数

	private TextView focus;// 关注按钮
	
	private TextView chat; // 私聊按钮
	
	private TextView detail;//详情按钮
	
	private TextView jinyan;// 禁言按钮
	
	private ImageView close;// 关闭按钮
	
	private TextView mTvRichLevel;// 富豪等级
	
	private String uid;

	private UserInfo userInfo;

	private ImageView addV;// 加V标记

	/**
	 * Local follow state, changed only through setFocusState; only the not-followed state lets a
	 * follow tap send a request.
	 */
	private boolean isFocused;// 关注状态
	
	private FocusCallBack mFocusCallBack;
	
	private boolean showDetail;
	
	/**
	 * True once a profile has loaded; show() resets it so chat stays blocked until fresh data
	 * arrives.
	 */
	private boolean getUserSuc = false;
	
	/**
	 * Set by the caller; it switches the card between the detail button and the mute button, and
	 * enables the mute status check.
	 */
	private boolean isAnchor;
	
	private IMMessage imMsg;
	
	/**
	 * Together with mFocusCallBack, decides whether follow changes are reported outward.
	 */
	private boolean mCurrentAnchor = false;//是否是当前主播
	
	private AnchorChatBack chatBack;// 主播点击私聊回调
	/**
	 * Group id for the mute status, mute and unmute calls; null unless setGroupID was called.
	 */
	private String gid = null;
	private boolean dontSpeak = false;// 禁言状态
	
	public UserSimpleDetailDialog(Context context, String uid,
			boolean showDetail,boolean isAnchor) {
		super(context, R.style.NoTitleNoDimEnabled);
		setCancelable(true);
		setCanceledOnTouchOutside(true);
		setContentView(R.layout.dialog_user_simple_detail);
		// Wrap-content size and center gravity make the dialog a small floating card.
		getWindow().setLayout(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		getWindow().setGravity(Gravity.CENTER);
		this.mContext = context;
		this.uid = uid;
		this.showDetail = showDetail;
		this.isAnchor = isAnchor;
		imMsg = IMMessage.getInstance(mContext);
		initView();
	}

	private void initView() {

		close = (ImageView) findViewById(R.id.iv_close);
		
		userHead = (ImageView) findViewById(R.id.iv_userHead);

		userNick = (TextView) findViewById(R.id.tv_userNick);

		userSign = (TextView) findViewById(R.id.tv_userSign);
		
		userMoney = (TextView) findViewById(R.id.tv_money);

		userFocus = (TextView) findViewById(R.id.tv_praise);

		userFans = (TextView) findViewById(R.id.tv_fans);

		focus = (TextView) findViewById(R.id.tv_focus);
		
		chat = (TextView) findViewById(R.id.tv_chat);
		
		detail = (TextView) findViewById(R.id.tv_detail);
		
		jinyan = (TextView) findViewById(R.id.tv_jinyan);

		addV = (ImageView) findViewById(R.id.iv_addV);
		
		mTvRichLevel = (TextView) findViewById(R.id.tv_rich_level);
		
		close.setOnClickListener(this);

		focus.setOnClickListener(this);
		
		chat.setOnClickListener(this);
		detail.setOnClickListener(this);
		jinyan.setOnClickListener(this);
		if (showDetail) {
			detail.setVisibility(View.VISIBLE);
		} else {
			detail.setVisibility(View.GONE);
		}
		
		// This block runs after the showDetail block and sets detail again, so detail's visibility
		// ends up decided by isAnchor alone.
		if(isAnchor){
			detail.setVisibility(View.GONE);
			jinyan.setVisibility(View.VISIBLE);
		}else{
			detail.setVisibility(View.VISIBLE);
			jinyan.setVisibility(View.GONE);
		}
	}

	@Override
	public void show() {
		super.show();
		// No request is sent for an empty or null uid, so the card keeps whatever setViewContent
		// last set.
		if (!TextUtils.isEmpty(uid)) {
			getUserSuc = false;
			request();
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.iv_close: {
			dismiss();
		}
			break;

		case R.id.tv_detail: {
			dismiss();
			Intent intent2User = new Intent(mContext, UserDetailActivity.class);
			intent2User.putExtra("user", uid);
			mContext.startActivity(intent2User);
		}
			break;
			
		case R.id.tv_chat: {
			// When filterTouristsMode returns false, the dialog just closes.
			if(!FilterUtil.filterTouristsMode()){
				dismiss();
				return;
			}
			// Chat needs the loaded profile, because the nick comes from userInfo. A non-anchor
			// opens the IM screen directly, while an anchor hands off to chatBack. A tap before
			// loading, or an anchor with no chatBack, does nothing and leaves the dialog open.
			if(getUserSuc && !isAnchor){
			imMsg.openIMActivity2(userInfo.nick,uid);
			dismiss();
			}else if(getUserSuc && isAnchor && chatBack != null){
				chatBack.chat();
				dismiss();
			}
		}
			break;
		case R.id.tv_focus: {
			if(!FilterUtil.filterTouristsMode()){
				dismiss();
				return;
			}
			// Only following is handled here; a tap while already following does nothing.
			if (!isFocused) {
				if(!FilterUtil.filterTouristsMode()){
					return;
				}
				// The button stays disabled while the follow request is in flight, blocking
				// duplicate taps. On success, request() runs again to refresh both the follow
				// state and the profile counts.
				focus.setEnabled(false);
				UserInfoApi.reportFocus(new OnRequestListener() {
					
					@Override
					public void onResponse(String url, int code, Object response,
							int extra, RequestParams request,
							Map<String, String> headers) {
						focus.setEnabled(true);
						if(response != null && response instanceof FocusReportResult){
							FocusReportResult result = (FocusReportResult)response;
							if(result.ok &&  result != null ){
								setFocusState(true);
								request();
							}else{
								Log.e("", "r:"+response);
							}
						}
					}
				}, mContext, DeviceUtils.getHardwareId(mContext), uid);
			}

		}
			break;
		case R.id.tv_jinyan:{//禁言或者解除禁言
			// The dialog closes before either action; the mute path then opens its own
			// confirmation dialog.
			if (dontSpeak) {// 当前为禁言在状态，点击解除禁言，否则禁止发言
				dismiss();
				removeDontSpeak();
			} else {
				dismiss();
				addDontSpeak();
			}
		};
		break;
		}
		
	}

	/**
	 * Fires up to three independent requests whose responses may arrive in any order; only the
	 * follow check depends on login.
	 */
	public void request(){
		
		if(FilterUtil.isLogin()){
		// The follow button stays disabled until the check answers. It remains disabled when uid
		// is the viewer's own id, so users cannot follow themselves.
		focus.setEnabled(false);
			UserInfoApi.cancelFocusRecheck(new OnRequestListener() {
				@Override
				public void onResponse(String url, int code, Object response,
						int extra, RequestParams request,
						Map<String, String> headers) {
					if(uid.equals(AppGlobalInfor.sUserAccount.user_id)){
						focus.setEnabled(false);
					}else{
						focus.setEnabled(true);
					}
					if(response != null && response instanceof CancelCheckFocusResult){
						CancelCheckFocusResult result = (CancelCheckFocusResult)response;
						if(result.ok &&  result != null ){
							// A data value of 1 means followed; any other value shows the follow
							// label.
							setFocusState(result.data == 1);
						}
					}
				}
			}, mContext, DeviceUtils.getHardwareId(mContext), uid);
		}
		queryUserInfo();
		if (isAnchor) {
			checkAllowSpeak();
		}
	}
	
	/**
	 * Stores the state and notifies the callback only for the current anchor. It then restyles the
	 * button: translucent text with the already-followed label, or white text with the follow
	 * label.
	 */
	private void setFocusState(boolean isFocused){
		this.isFocused = isFocused;
		if(mFocusCallBack != null && mCurrentAnchor){
			mFocusCallBack.isFocus(isFocused);
		}
		if (this.isFocused) {
			focus.setTextColor(mContext.getResources().getColor(R.color.while_trans));
			focus.setText(R.string.focus_disable);
		} else {
			focus.setTextColor(mContext.getResources().getColor(R.color.white));
			focus.setText(R.string.fans_title_focus);
		}
	}
	
	private void queryUserInfo(){
		UserInfoApi.getUserInfo(new OnRequestListener() {
			
			@Override
			public void onResponse(String url, int code, Object response,
					int extra, RequestParams request,
					Map<String, String> headers) {
				if(response != null && response instanceof UserInfoResult){
					UserInfoResult result = (UserInfoResult)response;
					if(result.ok &&  result != null ){
						UserInfo uinfo = result.data;
						if(uinfo != null){
							setViewContent(uinfo, true);
						}
					}
				}
			}
		},mContext, uid);
	}

	
	/**
	 * 校验用户是否在禁言列表中
	 */
	private void checkAllowSpeak() {
		DanmuApi.getDontSpeakStatus(new OnRequestListener() {
			@Override
			public void onResponse(String url, int code, Object response,
					int extra, RequestParams request,
					Map<String, String> headers) {
				if (response != null && response instanceof DontSpeakResult) {
					DontSpeakResult result = (DontSpeakResult) response;
					// The status goes through setDontSpeak, which ignores a null value and keeps
					// the previous state.
					setDontSpeak(result == null ? null : result.data);
				}
			}
		}, mContext, uid, gid);

	}

	/**
	 * 主播点击禁言，显示进入禁言列表
	 */
	private void addDontSpeak() {
		// The prompt uses whatever nick is currently shown in userNick.
		String message = mContext.getString(R.string.confirm_dongspeak,
				userNick.getText());
		new ConfirmDialog(mContext, false).setTitleText(message)
				.setTitleGravity(Gravity.LEFT)
				.setButtonListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
	
						switch (v.getId()) {
						// Only the right-hand button sends the mute request; any other button
						// sends nothing.
						case R.id.dialog_btn_right: {
	
							DanmuApi.muteUser(new OnRequestListener() {
								
								@Override
								public void onResponse(String url,
										int code,
										Object response,
										int extra,
										RequestParams request,
										Map<String, String> headers) {
									// A missing or non-BaseResult response counts as failure, the
									// same as ok being false.
									if(response == null ||  !(response instanceof BaseResult)){
										Toast.show(mContext, "禁言失败");
										return;
									}
									if( (( BaseResult)response).ok){
										Toast.show(mContext, "禁言成功");
									}else{
										Toast.show(mContext, "禁言失败");
									}
								}
							}, mContext, uid, gid);
							break;
						}
	
						default:
							break;
						}
					}
				}).show();
	}

	/**
	 * 主播于禁言列表中点击解除禁言，提交并移出禁言列表
	 */
	private void removeDontSpeak() {
		DanmuApi.unmuteUser(new OnRequestListener() {
			
			@Override
			public void onResponse(String url,
					int code,
					Object response,
					int extra,
					RequestParams request,
					Map<String, String> headers) {
				if(response == null ||  !(response instanceof BaseResult)){
					Toast.show(mContext, "解除禁言失败");
					return;
				}
				if( (( BaseResult)response).ok){
					Toast.show(mContext, "解除禁言成功");
				}else{
					Toast.show(mContext, "解除禁言失败");
				}
			}
		}, mContext, uid, gid);
	}

	/**
	 * Passing false for loadImage keeps the current avatar, and income shows empty when
	 * virtualcoin_income is null. Setting getUserSuc here is what unlocks the chat button.
	 */
	public void setViewContent(UserInfo user, boolean loadImage) {
		if (user != null) {
			getUserSuc = true;
			userInfo = user;

			if (loadImage) {
				ImageLoaderProxy.getInstance().loadCircleImage(mContext,
						user.avatar, R.drawable.video_item_head_img, userHead);
			}
			userNick.setText(user.nick);
			userSign.setText(user.signature);
			TicketIncome coin = user.virtualcoin_income;
			String userEarn = coin==null?"":""+coin.income;
			userMoney.setText(userEarn);
			userFocus.setText("" + user.focus);
			userFans.setText(String.valueOf(user.fans));
			InfoHandleUtil.judgeExpert(addV, user.auth_status);
			InfoHandleUtil.setRichLevel(user.rich_level, mTvRichLevel);
		}
	}
	public void setIsCurrentAnchor(boolean isCurrent){
		mCurrentAnchor = isCurrent;
	}
	public void setFocusListener(FocusCallBack callBack){
		this.mFocusCallBack = callBack;
	}
	public void setChatBack(AnchorChatBack chatBack) {
		this.chatBack = chatBack;
	}
	public void setGroupID(String gid){
		this.gid = gid;
	}
	
	/**
	 * A null argument leaves dontSpeak and the label unchanged. Otherwise the label names the
	 * action a tap will take: remove the mute when muted, mute when not.
	 */
	public void setDontSpeak(DontSpeak danmuSpeak) {
		if (danmuSpeak != null) {
			dontSpeak = danmuSpeak.isDontSpeak();
			if (dontSpeak) {
				jinyan.setText(R.string.remove_dontspeak);
			} else {
				jinyan.setText(mContext.getString(R.string.dontspeak));
			}
		}
	}

	private void setTime() {
	}
	
	/**
	 * Receives follow changes only when setIsCurrentAnchor(true) was called and a listener is set.
	 */
	public interface FocusCallBack{
		public void isFocus(boolean focus);
	}
	/**
	 * Used instead of opening IM when the dialog was built with isAnchor true.
	 */
	public interface AnchorChatBack {
		public void chat();
	}
}
