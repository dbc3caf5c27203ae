package com.valrirel.fangyan.act;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.weldevel.base.utils.JacksonUtils;
import com.weldevel.base.utils.Log;
import com.weldevel.base.utils.http.OnRequestListener;
import com.weldevel.base.utils.http.RequestParams;
import com.valrirel.fangyan.AppGlobalInfor;
import com.valrirel.fangyan.R;
import com.valrirel.fangyan.act.model.ImContentData;
import com.valrirel.fangyan.act.model.QueryIsBlackResult;
import com.valrirel.fangyan.act.model.UserInfo;
import com.valrirel.fangyan.act.model.account.BaseResult;
import com.valrirel.fangyan.act.model.redPacket.UserInfoResult;
import com.valrirel.fangyan.activity.discover.CommonWebViewActivity;
import com.valrirel.fangyan.activity.me.UserDetailActivity;
import com.valrirel.fangyan.core.message.IMMessage;
import com.valrirel.fangyan.core.util.FilterUtil;
import com.valrirel.fangyan.core.util.Toast;
import com.valrirel.fangyan.http.AccountApi;
import com.valrirel.fangyan.http.UserInfoApi;
import com.valrirel.fangyan.setting.AppNetConfig;

import io.rong.imkit.RongIM;
import io.rong.imkit.fragment.ConversationFragment;
import io.rong.imlib.model.Conversation;
import io.rong.message.RichContentMessage;

import java.util.Locale;
import java.util.Map;

//采纳会话界面
public class ConversationActivity extends BaseActivity implements View.OnClickListener {
	private static final String TAG = "ConversationActivity";
	public static final String ACTION_TARGETID = "mtargetId";
	public static final String ACTION_TITLE = "mtitle";
	private TextView mtv_title;
	private TextView mtv_remove_black;
	private TextView mtv_title_msg;
	private LinearLayout mly_title_msg;
	private LinearLayout mly_title_msg2;
	private ImageView miv_new;

	private String title;
	private String mTargetId;
	private String mTargetIds;
	private Conversation.ConversationType mConversationType;
	private static final int WHAT_NEW = 1;
	private static final int WHAT_IS_SHOW_WARN = 2;
	private static final int WHAT_GONE_VIEW = 768;
	/**
	 * Created with the activity on the main thread, so the IM listener can post view changes here
	 * from any thread.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// WHAT_NEW shows the new-message marker, which is sent when a message comes from
			// someone other than mTargetId.
			case WHAT_NEW:
				miv_new.setVisibility(View.VISIBLE);
				break;
			// IMMessage decides from the text in msg.obj whether to show the warning layout. When
			// it does, the pending hide is dropped and a new one is queued. Warnings at 0 s and 3
			// s therefore hide the layout at 8 s, 5 s after the latest one.
			case WHAT_IS_SHOW_WARN:
				IMMessage iMMessage = IMMessage.getInstance(ConversationActivity.this);
				//判断消息内容
				boolean isShow = iMMessage.isShowWarning(mly_title_msg2, msg.obj.toString());
				if (isShow) {
					mHandler.removeMessages(WHAT_GONE_VIEW);
					mHandler.sendEmptyMessageDelayed(WHAT_GONE_VIEW, 5 * 1000);
				}
				break;
			case WHAT_GONE_VIEW:
				mly_title_msg2.setVisibility(View.GONE);
				break;
			}
		}
	};

	IMMessage.OnIMReceiveMessageListener listener = new IMMessage.OnIMReceiveMessageListener() {

		@Override
		public boolean onSend(io.rong.imlib.model.Message msg) {
			byte[] encode = msg.getContent().encode();
			String str = new String(encode);
			ImContentData contentData = JacksonUtils.getInstance().parseJson2Obj(str, ImContentData.class);
			return false;
		}

		@Override
		public boolean onReceived(io.rong.imlib.model.Message msg, int arg1) {
			// Each received message is decoded from its encoded JSON into ImContentData. Non-null
			// content is posted for the warning check, and a sender other than mTargetId triggers
			// the new-message marker.
			byte[] encode = msg.getContent().encode();
			String str = new String(encode);
			 ImContentData contentData = JacksonUtils.getInstance().parseJson2Obj(str, ImContentData.class);
			 Log.e(TAG, "OnIMReceiveMessageListener contentData.content : " + contentData.content);
			 if(contentData.content!=null){
				 mHandler.sendMessage(mHandler.obtainMessage(WHAT_IS_SHOW_WARN, contentData.content));
			 }
			if (!msg.getSenderUserId().equals(mTargetId)) {
				mHandler.sendEmptyMessage(WHAT_NEW);
			}
			return false;
		}

		@Override
		public boolean onUnreadCount(int arg0) {
			return false;
		}

	};

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		setContentView(R.layout.my_conversation);
		// Without a login the screen shows a toast and closes before any view, fragment or
		// listener is set up.
		if (!FilterUtil.isLogin()) {
			Toast.show(this, "请登录账号");
			finish();
		} else {
			// 获取会话的类型 这里不处理群和公共信息了
			if (intent.getData() != null) {
				mTargetId = intent.getData().getQueryParameter("targetId");
				// The type comes from the last path segment in upper case; a path ending in
				// "private", for example, gives PRIVATE. valueOf throws if the segment names no
				// type.
				mConversationType = Conversation.ConversationType.valueOf(intent.getData().getLastPathSegment().toUpperCase(Locale.getDefault()));
				title = intent.getData().getQueryParameter("title");

				mTargetIds = intent.getData().getQueryParameter("targetIds");
			} else {
				// When the screen is opened through startActivity, only the target id and the
				// title are read from the extras.
				mTargetId = intent.getStringExtra(ACTION_TARGETID);
				title = intent.getStringExtra(ACTION_TITLE);
			}
			Log.e(TAG, "ConversationActivity  mTargetId : " + mTargetId);
			findViewById(R.id.iv_back).setOnClickListener(this);
			findViewById(R.id.iv_more).setOnClickListener(this);
			// For target "100" the more button is hidden, so the settings screen can't be opened
			// from here.
			if ("100".equals(mTargetId)) {
				findViewById(R.id.iv_more).setVisibility(View.GONE);
			}
			mtv_title = (TextView) findViewById(R.id.tv_title);
			mtv_title.setText(title);
			mtv_remove_black = (TextView) findViewById(R.id.tv_remove_black);
			mtv_remove_black.setOnClickListener(this);
			mtv_title_msg = (TextView) findViewById(R.id.tv_title_msg);
			mly_title_msg = (LinearLayout) findViewById(R.id.ly_title_msg);
			mly_title_msg2 = (LinearLayout) findViewById(R.id.ly_title_msg2);
			miv_new = (ImageView) findViewById(R.id.iv_new);
			initRong();
			//接收消息
			IMMessage.getInstance(this).addMessageListener(listener);
			//消息点击
			RongIM.setConversationBehaviorListener(new MyConversationBehaviorListener());
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The blacklist state is queried on every resume, so the bar follows the server each time
		// the screen returns to the front.
		isShielding();
	}

	// 初始化融云ui
	private void initRong() {
		ConversationFragment conversationFragment = new ConversationFragment();
		Uri uri = Uri.parse("rong://" + getApplicationInfo().packageName).buildUpon().appendPath("conversation").appendPath(Conversation.ConversationType.PRIVATE.getName().toLowerCase()).appendQueryParameter("targetId", mTargetId).appendQueryParameter("title", title).build();
		conversationFragment.setUri(uri);
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		transaction.add(R.id.my_conversation, conversationFragment);
		// commitAllowingStateLoss lets the fragment be added even after the state has been saved,
		// at the cost of losing the transaction on restore.
		transaction.commitAllowingStateLoss();
		// The current user's id, nick and avatar are registered first, and then the target's are
		// fetched, so both sides of the chat can show names and avatars.
		IMMessage.getInstance(this).setUserInfo(AppGlobalInfor.sUserAccount.user_id, AppGlobalInfor.sUserAccount.nick, AppGlobalInfor.sUserAccount.avatar);
		//保持用户信息
		queryUserInfo(mTargetId);
	}

	//para1   这个是用户名
	//para2   这个是用户id
	public static void startActivity(Context context, String title, String targetId) {
		Intent intent = new Intent(context, ConversationActivity.class);
		intent.putExtra(ACTION_TITLE, title);
		intent.putExtra(ACTION_TARGETID, targetId);
		context.startActivity(intent);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		IMMessage.getInstance(this).removeMessageListener(listener);
		RongIM.setConversationBehaviorListener(null);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.iv_back:
			// The soft keyboard is hidden before the screen finishes, so it does not stay open
			// over the previous screen.
			InputMethodManager manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			if (manager != null)
				manager.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);

			finish();
			break;
		case R.id.iv_more:
			// 更多信息
			IMSettingActivity.startActivity(this, mTargetId);
			break;
		//解除黑名单
		case R.id.tv_remove_black:
			removeShielding();
			break;
		default:
			break;
		}

	}

	private void queryUserInfo(final String mTargetId) {
		UserInfoApi.getUserInfo(new OnRequestListener() {
			@Override
			public void onResponse(String requestUrl, int statusCode, Object result, int resultSource, RequestParams rpData, Map<String, String> headers) {
				// Only a successful UserInfoResult with non-null data updates the target's name
				// and avatar; every other response is ignored.
				if (result != null && result instanceof UserInfoResult) {
					UserInfoResult userInfoResult = (UserInfoResult) result;
					if (userInfoResult.ok && userInfoResult != null) {
						UserInfo userInfo = userInfoResult.data;
						if (userInfo != null) {
							IMMessage.getInstance(ConversationActivity.this).setUserInfo(mTargetId, userInfo.nick, userInfoResult.data.avatar);
						}
					}
				}
			}
		}, this, mTargetId);
	}

	//查询是否在屏蔽列表中   result为1时在列表中
	private void isShielding() {
		AccountApi.queryIsBlack(new OnRequestListener() {
			@Override
			public void onResponse(String requestUrl, int statusCode, Object result, int resultSource, RequestParams rpData, Map<String, String> headers) {
				if (result != null && result instanceof QueryIsBlackResult) {
					QueryIsBlackResult queryIsBlackResult = (QueryIsBlackResult) result;
					if (queryIsBlackResult.ok) {
						// A data.result of 1 means the target is on the blacklist and shows the
						// layout; any other value hides it.
						if (queryIsBlackResult.data.result == 1)
							//    在屏蔽列表
							mly_title_msg.setVisibility(View.VISIBLE);
						else
							//    不在屏蔽列表
							mly_title_msg.setVisibility(View.GONE);
					}
				}
			}
		}, this, mTargetId);
	}

	//解除拉黑
	private void removeShielding() {
		AccountApi.removeFromBlacklist(new OnRequestListener() {
			@Override
			public void onResponse(String requestUrl, int statusCode, Object result, int resultSource, RequestParams rpData, Map<String, String> headers) {
				if (result != null && result instanceof BaseResult) {
					BaseResult baseResult = (BaseResult) result;
					if (baseResult.ok) {
						// After a successful removal the state is queried again instead of hiding
						// the bar directly, so the view follows the server.
						isShielding();
					}
				}
			}
		}, this, mTargetId);
	}

	private class MyConversationBehaviorListener implements RongIM.ConversationBehaviorListener {
		@Override
		public boolean onMessageClick(Context context, View view, io.rong.imlib.model.Message message) {
			Log.e(TAG, "onMessageClick----------");
			// A tapped rich-content message opens its URL and title in CommonWebViewActivity and
			// returns true; other messages return false.
			if (message.getContent() instanceof RichContentMessage) {
				RichContentMessage mRichContentMessage = (RichContentMessage) message.getContent();
				CommonWebViewActivity.launch(context, mRichContentMessage.getTitle(), mRichContentMessage.getUrl());
				return true;
			}
			return false;
		}

		@Override
		public boolean onUserPortraitLongClick(Context arg0, Conversation.ConversationType arg1, io.rong.imlib.model.UserInfo arg2) {
			return false;
		}

		@Override
		public boolean onMessageLongClick(Context arg0, View arg1, io.rong.imlib.model.Message arg2) {
			return false;
		}

		@Override
		public boolean onUserPortraitClick(Context context, Conversation.ConversationType arg1, io.rong.imlib.model.UserInfo userInfo) {
			// The avatar of user "100" opens URL_OFFICIAL_ACCOUNT in the web view. Any other
			// avatar opens UserDetailActivity with the user id under the "user" extra.
			if ("100".equals(userInfo.getUserId())) {
				CommonWebViewActivity.launch(context, "放小眼", AppNetConfig.URL_OFFICIAL_ACCOUNT);
			} else {
				Intent intent = new Intent(ConversationActivity.this, UserDetailActivity.class);
				intent.putExtra("user", userInfo.getUserId());
				startActivity(intent);
			}
			return false;
		}

		@Override
		public boolean onMessageLinkClick(Context context, String url) {
			// Any link tapped in a message opens in CommonWebViewActivity with an empty title.
			Log.e(TAG, "onMessageLinkClick----------");
			CommonWebViewActivity.launch(context, "", url);
			return true;
		}
	}
}
