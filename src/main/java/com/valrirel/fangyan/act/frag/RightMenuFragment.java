package com.valrirel.fangyan.act.frag;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.weldevel.base.utils.JacksonUtils;
import com.weldevel.base.utils.Log;
import com.weldevel.base.utils.http.OnRequestListener;
import com.weldevel.base.utils.http.RequestParams;
import com.valrirel.fangyan.AppGlobalInfor;
import com.valrirel.fangyan.R;
import com.valrirel.fangyan.act.MainActivity;
import com.valrirel.fangyan.act.SystemNotifyActivity;
import com.valrirel.fangyan.act.adapter.ImMsgAdapter;
import com.valrirel.fangyan.act.model.ImContentData;
import com.valrirel.fangyan.act.model.ImMessageSimple;
import com.valrirel.fangyan.act.model.UserInfo;
import com.valrirel.fangyan.act.model.redPacket.UserInfoResult;
import com.valrirel.fangyan.core.db.ImDao;
import com.valrirel.fangyan.core.message.IMMessage;
import com.valrirel.fangyan.core.util.FilterUtil;
import com.valrirel.fangyan.http.UserInfoApi;
import com.valrirel.fangyan.service.BackendBridge;
import com.valrirel.fangyan.service.msg.Constants;
import com.valrirel.fangyan.service.msg.MessagePacket;
import com.valrirel.fangyan.service.msg.body.BarrBody;
import com.valrirel.fangyan.service.msg.body.InSysNotify;
import com.valrirel.fangyan.service.msg.body.MsgBody;

import io.rong.imlib.model.Conversation;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Right-side menu with the IM conversation list and a system-notice header. Rows come from ImDao,
 * and every row is written by requestUserInfo once the peer's profile has arrived.
 */
public class RightMenuFragment extends BaseFragment implements View.OnClickListener {

    public static final String TAG = RightMenuFragment.class.getSimpleName();
    private static final int WHAT_CHECK_UNREAD = 36865;
    private static final int WHAT_GETDATA_LIST = 36866;
    private static final int WHAT_REFRESH_LIST = 36867;
    private static final int WHAT_COME_NEW = 36868;

    /**
     * Handler bound to the looper of the thread that constructs the fragment. IM callbacks,
     * receivers and network replies post here instead of touching the list or red points directly.
     */
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case WHAT_CHECK_UNREAD:
                    checkUnRead();
                    break;
                case WHAT_GETDATA_LIST:
                    getImDataList();
                    break;
                case WHAT_REFRESH_LIST:
                    refrshList();
                    break;
                case WHAT_COME_NEW:
                    showMailerRedPoint(true);
                    break;
            }
        }
    };

    public interface ImMsgListRefreshListener{public void refresh();}

    /**
     * The adapter calls this to rerun the unread check, so the list and mailer point follow
     * changes made from inside the adapter.
     */
    private ImMsgListRefreshListener refreshListener = new ImMsgListRefreshListener(){

        @Override
        public void refresh() {
            mHandler.sendEmptyMessage(WHAT_CHECK_UNREAD);
        }

    };

    RelativeLayout layout_head;

    ImageView iv_redPoint;

    private ListView imMsgList;

    private List<ImMessageSimple> mImList;

    IMMessage imMessage;

    private IMMessage.OnIMReceiveMessageListener imListener;

    private MainActivity mainActivity;

    private ImMsgAdapter mImMsgAdapter;

    boolean hasNewNotify = false;
    private View mView;

    public static final String SHOW_NOTIFY_RP = "showNotifyRedPoint";
    public static final String ACTION_NOTIFY_REDPOINT_RESET = "com.valrirel.fangyan.notifyRedPoint.reset";

    private InSysNotify sysNotify;
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Views, listeners and receivers are set up only for the first inflation. Later calls
        // reuse mView, so nothing here is registered twice.
        if(null == mView) {
            Log.i(TAG, "onCreateView");
            mainActivity = (MainActivity) getActivity();
            mView = inflater.inflate(R.layout.right_menu_fragment, null);
            layout_head = (RelativeLayout) mView.findViewById(R.id.layout_head);
            iv_redPoint = (ImageView) mView
                    .findViewById(R.id.iv_redPoint);
            iv_redPoint.setVisibility(View.GONE);
            layout_head.setOnClickListener(this);
            mBackendBridge = BackendBridge.getInstance();
            mBackendBridge.addCallback(msgCallBacks);
            imMsgList = (ListView) mView.findViewById(R.id.lv_imMsg);

            mImDao = ImDao.getInstance(mainActivity);

            mImList = mImDao.queryAll();

            if (mImList != null) {
                // Row order is ImMessageSimple's own ordering. A null from queryAll is passed to
                // the adapter unchanged.
                Collections.sort(mImList);
            }
            mImMsgAdapter = new ImMsgAdapter(mainActivity, mImList);
            mImMsgAdapter.setRefreshListener(refreshListener);
            imMsgList.setAdapter(mImMsgAdapter);

            imMessage = IMMessage.getInstance(mainActivity);
            imMessage.addMessageListener(imListener = new IMMessage.OnIMReceiveMessageListener() {

                // Outgoing message: the row is keyed by the target id and stamped with the local
                // clock, not the sent time. It is marked read (1), so an outgoing message never
                // counts as unread.
                @Override
                public boolean onSend(io.rong.imlib.model.Message message) {
                    String chatContent1 = new String(message.getContent()
                            .encode());
                    ImContentData contentData1 = JacksonUtils.getInstance()
                            .parseJson2Obj(chatContent1, ImContentData.class);
                    Log.i(TAG, "contentData:" + contentData1.content
                            + ",sendtime:" + message.getSentTime()
                            + ",receivetime:" + message.getReceivedTime());
                    ImMessageSimple simple = new ImMessageSimple();
                    simple.setUid(message.getTargetId());
                    simple.setTime(System.currentTimeMillis());
                    simple.setMsgContent(contentData1.content);
                    simple.setRead(1);
                    requestUserInfo(message.getTargetId(), simple);
                    return false;
                }

                // Incoming message: the row is keyed by the sender id and stamped with the sent
                // time, and the read flag keeps ImMessageSimple's default. A hidden target gets no
                // row and no red point. The mailer point shows only when logged in.
                @Override
                public boolean onReceived(io.rong.imlib.model.Message message, int left) {
                    Log.i(TAG, "SenderUserId:" + message.getSenderUserId()
                            + ",ObjectName:" + message.getObjectName() + ",Extra:"
                            + message.getExtra() + ",getContent:"
                            + new String(message.getContent().encode()));

                    String chatContent = new String(message.getContent().encode());

                    ImContentData contentData = JacksonUtils.getInstance()
                            .parseJson2Obj(chatContent, ImContentData.class);
                    Log.i(TAG, " onReceived contentData:" + contentData.content);

                    ImMessageSimple simple = new ImMessageSimple();
                    simple.setUid(message.getSenderUserId());
                    simple.setTime(message.getSentTime());
                    simple.setMsgContent(contentData.content);
                    if (!hide(message.getTargetId())){
                        if (FilterUtil.isLogin())
                            mHandler.sendEmptyMessage(WHAT_COME_NEW);
                        requestUserInfo(message.getSenderUserId(), simple);
                    }
                    return false;
                }

                @Override
                public boolean onUnreadCount(int count) {
                    // A zero count clears the mailer point only while no system notice is pending,
                    // so an empty IM inbox cannot hide a notice. In both branches the conversation
                    // list is pulled again.
                    if (count > 0) {
                        Log.i(TAG, "onUnreadCount ");
                    } else {
                        if (!hasNewNotify){
                            showMailerRedPoint(false);
                        }
                    }
                    mHandler.sendEmptyMessage(WHAT_GETDATA_LIST);
                    return false;
                }
            });

            IntentFilter filter = new IntentFilter();
            filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            mainActivity.registerReceiver(myNetReceiver, filter);

            IntentFilter logoutFilter = new IntentFilter();
            logoutFilter.addAction("ACTION_LOGOUT");
            mainActivity.registerReceiver(logoutReceiver, logoutFilter);

            IntentFilter reesetFilter = new IntentFilter(ACTION_NOTIFY_REDPOINT_RESET);
            mainActivity.registerReceiver(resetNotifyRedPoint, reesetFilter);
        }
        // Runs on every call, including reuse of the cached view: one unread check 3000 ms later.
        mHandler.sendEmptyMessageDelayed(WHAT_CHECK_UNREAD,3000);
        return mView;
    }

    /**
     * Reloads every row from ImDao and sorts it. The adapter is created if it is missing;
     * otherwise the new list is swapped in.
     */
    private void refrshList() {
        mImList = mImDao.queryAll();

        if (mImList != null){
            for (ImMessageSimple simple : mImList){
                Log.i(TAG,"refrshList listsize:"+mImList.size()+",mImList.id:"+simple.getUid());
            }
        }

        if(mImList != null)
            Collections.sort(mImList);
        if (mImMsgAdapter == null) {
            mImMsgAdapter = new ImMsgAdapter(mainActivity, mImList);
            mImMsgAdapter.setRefreshListener(refreshListener);
            imMsgList.setAdapter(mImMsgAdapter);
        }else {
            mImMsgAdapter.setImList(mImList);
            mImMsgAdapter.notifyDataSetChanged();
        }
    }

    // 新主题消息来了
    private void showMailerRedPoint(boolean isShow) {
        mainActivity.showNewMsg(isShow);
    }

    private BroadcastReceiver myNetReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            // When a network becomes available, the list and unread count are reloaded.
            if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                ConnectivityManager connMgr = (ConnectivityManager) getActivity()
                        .getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
                if (networkInfo != null && networkInfo.isAvailable()){
                    mHandler.sendEmptyMessage(WHAT_CHECK_UNREAD);
                }
            }
        }
    };

    private BroadcastReceiver logoutReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if ("ACTION_LOGOUT".equals(intent.getAction())) {
                logoutClearList();
            }
        }
    };

    private void handlerSysNotify(InSysNotify body) {
        // A notice counts as new only when its msg_id differs from the last one kept, so a repeat
        // leaves both points as they are. hasNewNotify stays true until the header is clicked.
        if(sysNotify==null || body.msg_id != sysNotify.msg_id){
            hasNewNotify = true;
            this.sysNotify = body;
            showSysRedPoint(true);
            showMailerRedPoint(true);
        }

    }

    private BroadcastReceiver resetNotifyRedPoint = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (ACTION_NOTIFY_REDPOINT_RESET.equals(intent.getAction())) {
                // A missing extra hides the point.
                boolean show = intent.getBooleanExtra(SHOW_NOTIFY_RP,false);
                showSysRedPoint(show);
            }
        }
    };

    private void showSysRedPoint(boolean show) {
        iv_redPoint.setVisibility(show?View.VISIBLE:View.GONE);
    }

    /**
     * The local list is refreshed first. getTotalUnreadCount answers through onUnreadCount, which
     * schedules getImDataList.
     */
    public void checkUnRead(){
        refrshList();
        imMessage.getTotalUnreadCount();
    }

    /**
     * Only the shown list is emptied. ImDao rows are kept, so the next refrshList brings them
     * back.
     */
    public void logoutClearList() {
        mImList = new ArrayList<ImMessageSimple>();;
        if (mImMsgAdapter == null) {
            mImMsgAdapter = new ImMsgAdapter(mainActivity, mImList);
            mImMsgAdapter.setRefreshListener(refreshListener);
            imMsgList.setAdapter(mImMsgAdapter);
        } else {
            mImMsgAdapter.setImList(mImList);
            mImMsgAdapter.notifyDataSetChanged();
        }
    }

    private void getImDataList() {
        List<Conversation> listConversation = imMessage
                .getConversationList();

        if (listConversation != null && listConversation.size() > 0){
            Log.i(TAG, "getImDataList-->:"
                    + listConversation.size());
            for (int i = 0; i < listConversation.size(); i++) {
                Conversation conversation = listConversation.get(i);
                handleConversation(conversation);
            }
        }
    }

    /**
     * A conversation yields a row only if its target is not hidden and is not the current user,
     * and the sender is blank or is one of the two parties. With no latest message, the content is
     * "". The read flag is 0 while the unread count is above zero, otherwise 1.
     * AppGlobalInfor.sUserAccount must be set, because it is dereferenced without a check.
     */
    private void handleConversation(Conversation conversation) {
        String chatContent = null;
        ImContentData contentData = null;
        if (conversation.getLatestMessage() != null) {
            chatContent = new String(conversation.getLatestMessage()
                    .encode());
        }

        if (chatContent != null) {
            contentData = JacksonUtils.getInstance().parseJson2Obj(
                    chatContent, ImContentData.class);
        }
        Log.i(TAG, "chatContent:" + chatContent
                + ":senderID:" + conversation.getSenderUserId()
                + ",targetID:" + conversation.getTargetId()
                + ",currentID:" + AppGlobalInfor.sUserAccount.user_id
                + ",UnReadCount:" + conversation.getUnreadMessageCount());

        String current = AppGlobalInfor.sUserAccount.user_id;
        String sender = conversation.getSenderUserId();
        String target = conversation.getTargetId();
        if (!hide(target)) {
            if(!current.equals(target)) {
                if ((sender == null) || (sender.trim().length() ==0) ||
                        (sender.equals(target)||sender.equals(current))
                        ){
                    ImMessageSimple simple = new ImMessageSimple();
                    simple.setUid(target);
                    simple.setTime(conversation.getSentTime());
                    simple.setMsgContent(contentData == null ? "" : contentData.content);
                    simple.setRead(conversation.getUnreadMessageCount() > 0 ? 0 : 1);
                    requestUserInfo(target, simple);
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Logged out: both points are cleared. Logged in: an unread check is queued.
        if (!FilterUtil.isLogin()){
            showMailerRedPoint(false);
            showSysRedPoint(false);
        }else{
            getListOnOpen();
        }

    }

    @Override
    public void onPause() {
        super.onPause();
    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_head:
                // Opening the notice screen clears hasNewNotify, so a later zero unread count can
                // hide the mailer point again.
                hasNewNotify = false;
                showSysRedPoint(false);
                Intent intent = new Intent(mainActivity,
                        SystemNotifyActivity.class);
                startActivity(intent);
                break;
        }
    }

    /**
     * The row is written only for a reply that carries user data. A failed or empty reply drops
     * the update, leaving an existing row's title and avatar as they were, or no row at all.
     * insertOrUpdateByUid keeps one row per uid.
     */
    public void requestUserInfo(final String uid, final ImMessageSimple simple) {
        UserInfoApi.getUserInfo(new OnRequestListener() {

            @Override
            public void onResponse(String url, int action, Object obj,
                                   int action2, RequestParams params,
                                   Map<String, String> headerMap) {
                if (obj != null && obj instanceof UserInfoResult) {
                    UserInfoResult result = (UserInfoResult) obj;
                    if (result.ok && result != null) {
                        UserInfo info = result.data;
                        if (info != null) {
                            simple.setUserHead(info.avatar);
                            simple.setMsgTitle(info.nick);
                            mImDao.insertOrUpdateByUid(simple);
                            Log.i(TAG, "insertOrUpdateByUid : "
                                    + simple.getMsgContent());
                            mHandler.sendEmptyMessage(WHAT_REFRESH_LIST);
                        }
                    }
                }
            }
        }, getContext(), uid);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mainActivity.unregisterReceiver(myNetReceiver);
        mainActivity.unregisterReceiver(logoutReceiver);
        mainActivity.unregisterReceiver(resetNotifyRedPoint);
        mBackendBridge.removeCallback(msgCallBacks);
        imMessage.removeMessageListener(imListener);
    }

    ImDao mImDao;
    BackendBridge mBackendBridge;

    private BackendBridge.MessageCallback msgCallBacks = new BackendBridge.MessageCallback() {

        @Override
        public boolean handleMessageFailed(int seq, MessagePacket packet, MsgBody body) {
            return super.handleMessageFailed(seq, packet, body);
        }
        @Override
        public boolean handleMessageReceived(MessagePacket packet, MsgBody body) {
            // Only BarrBody messages are claimed (true). The cast assumes a type-1793 body is an
            // InSysNotify.
            if (body instanceof BarrBody) {
                if (body != null && body.getMessageType() == Constants.TYPE_I_SYS_NOTIFY) {
                    handlerSysNotify((InSysNotify) body);
                }
                return true;
            } else {
                Log.w(TAG, "no message data");
            }
            return false;
        }
    };

    /**
     * Uid "10000" is never listed and never raises the mailer point.
     */
    private boolean hide(String uid){
        return "10000".equals(uid);
    }

    public void getListOnOpen(){
        mHandler.sendEmptyMessage(WHAT_CHECK_UNREAD);
    }

}
