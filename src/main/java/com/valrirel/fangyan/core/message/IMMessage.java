/*
 * Wraps the RongIM client as a process-wide singleton that keeps the application context; its
 * constructor registers one receive listener and one send listener with RongIM. An incoming
 * message must pass a sent-time check, a target check and a login check. It then goes to every
 * registered OnIMReceiveMessageListener, and when the app is not in the foreground it triggers a
 * user-info request that ends in a notification. Each outgoing message is first announced to the
 * same listeners; a text message then gets its content run through WordFilter and a fresh UUID
 * extra. The shared listener list is guarded by locking on the list itself.
 */
package com.valrirel.fangyan.core.message;

import android.content.Context;
import android.net.Uri;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.weldevel.base.utils.JacksonUtils;
import com.weldevel.base.utils.Log;
import com.weldevel.base.utils.http.OnRequestListener;
import com.weldevel.base.utils.http.RequestParams;
import com.valrirel.fangyan.AppGlobalInfor;
import com.valrirel.fangyan.R;
import com.valrirel.fangyan.act.BaseActivity;
import com.valrirel.fangyan.act.ConversationDynamicFragmentActivity;
import com.valrirel.fangyan.act.model.ImContentData;
import com.valrirel.fangyan.act.model.redPacket.UserInfoResult;
import com.valrirel.fangyan.core.util.FilterUtil;
import com.valrirel.fangyan.core.util.NotifyUtil;
import com.valrirel.fangyan.core.util.filter.WordFilter;
import com.valrirel.fangyan.http.UserInfoApi;
import com.valrirel.fangyan.http.IMApi;
import com.valrirel.fangyan.receive.RongIMNotifyReceiver;

import io.rong.imkit.RongIM;
import io.rong.imkit.fragment.ConversationFragment;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;
import io.rong.message.TextMessage;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class IMMessage {

	private static final String TAG = "IMMessage";

	/**
	 * The receive listener drops any message whose target ID equals this value before dispatch.
	 */
	public static final String FANG_XIAO_YAN_ID = "10000";
	public static final String FANG_XIAO_YAN_ID1 = "100";

	/**
	 * Every dispatch loop and every add or remove synchronizes on this list.
	 */
	private List<OnIMReceiveMessageListener> mImListeners = new ArrayList<OnIMReceiveMessageListener>();

	/**
	 * Volatile so the double-checked locking in getInstance publishes a fully built instance.
	 */
	private static volatile IMMessage sIMMessage;
	private Context mContext;

	// 敏感词列表
	private String[] warnCard = new String[] { "账号", "密码", "银行", "转账", "支付", "充值", "汇款",
			"红包", "贷款", "信用卡", "转钱", "password", "money", "借钱", "缴费", "还钱",
			"基金", "股票", "网银" };

	private IMMessage(Context context) {
		// Only the application context is kept, so the singleton does not hold on to an activity
		// passed in.
		this.mContext = context.getApplicationContext();
		initRongImReceiveMessageListener();
		initRongImSendMessageListener();
	}

	/**
	 * Only the first caller's context is used; once the instance exists, later contexts are
	 * ignored.
	 */
	public static IMMessage getInstance(Context context) {
		if (sIMMessage == null) {
			synchronized (IMMessage.class) {
				if (sIMMessage == null) {
					sIMMessage = new IMMessage(context);
				}
			}
		}
		return sIMMessage;
	}

	private void initRongImReceiveMessageListener() {
		RongIM.setOnReceiveMessageListener(new RongIMClient.OnReceiveMessageListener() {

			@Override
			public boolean onReceived(Message message, int left) {
				// All three conditions must hold for dispatch and notification. The listener
				// returns true whatever the outcome.
				if (!isTimeOut(message.getSentTime())
						&& !FANG_XIAO_YAN_ID.equals(message.getTargetId())
						&& FilterUtil.isLogin()) {
					// The content is encoded back to bytes and parsed as JSON into ImContentData,
					// whose content field becomes the notification text.
					String content = new String(message.getContent().encode());
					ImContentData mobileComment = JacksonUtils.getInstance()
							.parseJson2Obj(content, ImContentData.class);
					synchronized (mImListeners) {
						for (OnIMReceiveMessageListener m : mImListeners) {
							if (m != null) {
								m.onReceived(message, left);
							}
						}
					}
					// A notification goes out only while the app is not running in the foreground,
					// and only after the sender's nickname has been fetched.
					if (!NotifyUtil.isRunningForeground(mContext)) {
						queryUserInfo(message.getTargetId(), mobileComment.content);
					}
				}
				return true;
			}
		});
	}

	private void initRongImSendMessageListener() {
		RongIM.getInstance().setSendMessageListener(
				new RongIM.OnSendMessageListener() {

					@Override
					public Message onSend(Message message) {
						// Listeners see the message before its text is filtered and its extra is
						// replaced.
						synchronized (mImListeners) {
							for (OnIMReceiveMessageListener m : mImListeners) {
								if (m != null) {
									m.onSend(message);
								}
							}
						}
						// The content is parsed as JSON to get the text that WordFilter rewrites.
						// The rewritten text is applied only when the content is a TextMessage;
						// other content types pass through unchanged.
						String content = new String(message.getContent().encode());
						ImContentData mobileComment = JacksonUtils.getInstance()
								.parseJson2Obj(content, ImContentData.class);
						// 过滤发送内容
						String str = WordFilter.getInstance(mContext).replaceWord(
								mobileComment.getContent());
						Log.v(TAG, "send message sword : " + str);
						MessageContent messageContent = message.getContent();
						if (messageContent instanceof TextMessage) {
							TextMessage textMessage = (TextMessage) messageContent;
							// Each outgoing text message gets a new random UUID as its extra,
							// overwriting any extra it carried.
							textMessage.setExtra(UUID.randomUUID().toString());
							textMessage.setContent(str);
							message.setContent(textMessage);
						}
						return message;
					}

					@Override
					public boolean onSent(Message message, RongIM.SentMessageErrorCode arg1) {

						return false;
					}
				});
	}

	/**
	 * Removing before adding keeps each listener in the list once and moves a re-added listener to
	 * the end of the dispatch order.
	 */
	public void addMessageListener(OnIMReceiveMessageListener listener) {
		synchronized (mImListeners) {
			mImListeners.remove(listener);
			mImListeners.add(listener);
		}
	}

	public void removeMessageListener(OnIMReceiveMessageListener listener) {
		synchronized (mImListeners) {
			mImListeners.remove(listener);
		}
	}

	public void openIMActivity2(String title, String targetId) {
		ConversationDynamicFragmentActivity.startActivity(mContext, targetId, title);
	}

	public void openIMFragment(String title, String targetId, BaseActivity activity) {
		ConversationFragment fragment = new ConversationFragment();

		Uri uri = Uri.parse("rong://" + activity.getApplicationInfo().packageName)
				.buildUpon().appendPath("conversation")
				.appendPath(Conversation.ConversationType.PRIVATE.getName().toLowerCase())
				.appendQueryParameter("targetId", targetId)
				.appendQueryParameter("title", title).build();
		fragment.setUri(uri);
		FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
		// The fragment is added to the R.id.rong_content container, so the activity's layout must
		// include that view.
		transaction.add(R.id.rong_content, fragment);
		transaction.commit();
		// Refreshes the cached user info for the logged-in account from
		// AppGlobalInfor.sUserAccount, then requests the target's nickname and avatar so they are
		// cached too.
		IMMessage.getInstance(activity).setUserInfo(
				AppGlobalInfor.sUserAccount.user_id, AppGlobalInfor.sUserAccount.nick,
				AppGlobalInfor.sUserAccount.avatar);
		queryUserInfo(targetId, activity);
	}

	/**
	 * 获取会话列表
	 */
	public List<Conversation> getConversationList() {
		return RongIMClient.getInstance().getConversationList();
	}

	/**
	 * 未读消息条数
	 */
	public void getTotalUnreadCount() {
		// The call is asynchronous. The count reaches listeners through onUnreadCount; on error
		// nothing is logged and no listener is called.
		RongIMClient.getInstance().getTotalUnreadCount(new RongIMClient.ResultCallback<Integer>() {

			@Override
			public void onSuccess(Integer count) {
				Log.v(TAG, "getTotalUnreadCount : " + count);
				synchronized (mImListeners) {
					for (OnIMReceiveMessageListener m : mImListeners) {
						if (m != null) {
							m.onUnreadCount(count);
						}
					}
				}
			}

			@Override
			public void onError(RongIMClient.ErrorCode arg0) {

			}
		});
	}

	public void setUserInfo(String targetId, String nick, String uri) {
		// The avatar string goes through Uri.parse as given.
		RongIM.getInstance().refreshUserInfoCache(new UserInfo(targetId, nick, Uri.parse(uri)));
	}

	/**
	 * 用户信息接口
	 * 
	 * @param currentActivity
	 * @param targetId
	 */
	private void queryUserInfo(final String targetId, final Context currentActivity) {
		// Only a UserInfoResult with ok set and non-null data updates RongIM's user-info cache for
		// the target; any other response has no effect.
		UserInfoApi.getUserInfo(new OnRequestListener() {

			@Override
			public void onResponse(String arg0, int arg1, Object response, int arg3,
					RequestParams arg4, Map<String, String> arg5) {
				if (response != null && response instanceof UserInfoResult) {
					UserInfoResult result = (UserInfoResult) response;
					if (result.ok && result != null) {
						com.valrirel.fangyan.act.model.UserInfo user = result.data;
						if (null != user) {
							setUserInfo(targetId, user.nick, result.data.avatar);
						}
					}
				}
			}
		}, currentActivity, targetId);
	}

	/**
	 * 删除会话
	 * 
	 * @param targetId
	 *            对方的id
	 */
	public boolean removeConversation(String targetId) {
		return RongIMClient.getInstance().removeConversation(
				Conversation.ConversationType.PRIVATE, targetId);
	}

	/**
	 * 判断是否包含敏感词
	 * 
	 * @param tipView
	 * @param text
	 * @return true 包含
	 */
	public synchronized boolean isShowWarning(View tipView, String text) {
		// The loop stops at the first word found by a case-sensitive substring match, so list
		// order only decides which word is logged. For example, text "转账给我" matches "转账" and makes
		// tipView visible. This method never hides the view again.
		boolean isShowWarning = false;
		for (String s : warnCard) {
			if (text.contains(s)) {
				Log.v(TAG, "isShowWarning s :  " + s);
				if (!tipView.isShown()) {
					tipView.setVisibility(View.VISIBLE);
				}
				isShowWarning = true;
				break;
			}
		}
		return isShowWarning;
	}

	private void queryUserInfo(final String targetId, final String msg) {
		// Sends the same request as the overload above, but a valid reply shows a notification
		// with the sender's nickname and the message text instead of updating the cache.
		UserInfoApi.getUserInfo(new OnRequestListener() {

			@Override
			public void onResponse(String arg0, int arg1, Object response, int arg3,
					RequestParams arg4, Map<String, String> arg5) {
				if (response != null && response instanceof UserInfoResult) {
					UserInfoResult result = (UserInfoResult) response;
					if (result.ok && result != null) {
						com.valrirel.fangyan.act.model.UserInfo user = result.data;
						if (null != user) {
							RongIMNotifyReceiver.showNotification(mContext, user.nick,
									msg, targetId);
						}
					}
				}
			}
		}, mContext, targetId);
	}

	// 早于截止时间发送的消息视为过期
	private static final boolean isTimeOut(long sentTime) {
		// Compares the sent time in milliseconds with a fixed cutoff; the receive listener drops
		// anything sent earlier.
		if (sentTime < 1468231901000l) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * The dispatch loops in this class do not read the boolean return values.
	 */
	public interface OnIMReceiveMessageListener {

		boolean onReceived(Message message, int left);

		boolean onUnreadCount(int arg0);

		boolean onSend(final Message arg0);
	}

	/**
	 * Connects this device's user to IM with the token the server gave.
	 */
	public void connect(String token, OnIMConncetListener listener) {
		// Connection is delegated to IMApi.connectIM with the application context.
		IMApi.connectIM(listener, mContext, token);
	}

	public void disconnect() {
		RongIMClient.getInstance().disconnect();
	}

	/**
	 * Listener of connect(); callers override onConnected, onError or both.
	 */
	public class OnIMConncetListener implements OnIMConnectListener {
		/**
		 * Adapts OnIMConnectListener: success goes to onConnected, and an error code is turned
		 * into text for onError(String). Because this is an inner class, instances are created
		 * through an IMMessage instance.
		 */
		@Override
		public void onSuccess(String userId) {
			onConnected(userId);
		}

		@Override
		public void onError(RongIMClient.ErrorCode errorCode) {
			// String.valueOf turns the code into text ("null" for a null code), which selects the
			// String overload rather than calling this method again.
			onError(String.valueOf(errorCode));
		}

		public void onConnected(String userId) {
		}

		public void onError(String message) {
		}
	}

	/**
	 * Implemented by OnIMConncetListener, which forwards both callbacks.
	 */
	public interface OnIMConnectListener {
		void onSuccess(String s);

		void onError(RongIMClient.ErrorCode errorCode);
	}

}
