/*
 * Runs a live broadcast: it shows a prepare overlay, starts and stops the recorder and the
 * server-side live session, and relays backend messages to the current fragment. An integer state
 * drives it. State 0 is preparing, 1 is live, 2 is stopped by the anchor or by the server, and 3
 * is a shutdown that leaves a pause panel with a restart. onLiveDataReceived is the single entry
 * into the live state, and stopLive is the exit. The stopped flag keeps lifecycle callbacks from
 * restarting a session once it has ended. Viewer counts from group join and leave messages feed
 * the exit dialog.
 */
package com.valrirel.fangyan.activity.shooting;

import android.graphics.Rect;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.weldevel.base.utils.Log;
import com.weldevel.base.utils.http.OnRequestListener;
import com.weldevel.base.utils.http.RequestParams;
import com.valrirel.fangyan.R;
import com.valrirel.fangyan.act.dialog.ConfirmDialog;
import com.valrirel.fangyan.act.model.account.BaseResult;
import com.valrirel.fangyan.core.shooting.AbsRecorder;
import com.valrirel.fangyan.http.VideoApi;
import com.valrirel.fangyan.http.data.BaseData;
import com.valrirel.fangyan.http.data.ChangeLiveStatusParam;
import com.valrirel.fangyan.http.data.GroupParam;
import com.valrirel.fangyan.http.data.LiveData;
import com.valrirel.fangyan.service.BackendBridge;
import com.valrirel.fangyan.service.msg.Constants;
import com.valrirel.fangyan.service.msg.MessagePacket;
import com.valrirel.fangyan.service.msg.body.BarrBody;
import com.valrirel.fangyan.service.msg.body.ForceStop;
import com.valrirel.fangyan.service.msg.body.InGroupJoin;
import com.valrirel.fangyan.service.msg.body.InGroupLeave;
import com.valrirel.fangyan.service.msg.body.InTaskIncome;
import com.valrirel.fangyan.service.msg.body.MsgBody;
import com.valrirel.fangyan.service.msg.body.OutGroupJoin;
import com.valrirel.fangyan.service.msg.body.OutGroupLeave;

import java.util.Map;

/**
 * Activity of live recording.
 */
public class LiveActivity extends ShootingActivity implements AnchorIM {
    
    /**
     * Prepare overlay, kept so that it can be removed on its own while the record fragment
     * underneath stays.
     */
    private ShootingFragment prepareFragment;
    
    /**
     * Set when a session starts and kept after it stops, so that restart, the exit tips and the
     * group calls can still use its vid.
     */
    private LiveData liveData;
    
    /**
     * Latest total from group join or leave messages; 0 selects the plain exit text.
     */
    private int totalViewers;
    
    private IMController imController;
    
    /**
     * Sent with the first start report as 1; reportStart then sets it to 0, so later restarts
     * report 0.
     */
    private int initialState=1;
    
    /**
     * Set by stopLive and cleared by onLiveDataReceived; while it is set, onResume leaves the
     * recorder and the group alone.
     */
    private boolean stopped=false;
    
    @Override
    protected void onResume() {
        super.onResume();
        Log.v("RecorderActivity", "@@@@@@@@@@@@@@ onResume");
        // State 3 means the session was shut down and waits on the pause panel, so returning to
        // the screen must not start recording again.
        if(getState()!=3){
            if(!stopped) recorder.resume();
        }
        if(getState()!=3){
            if(liveData!=null){
                // Re-opens the group that onPause stopped when the activity left the foreground.
                if(!stopped) VideoApi.resumeGroup(null, this, liveData.vid);
            }
        }
        if(getState()!=3 && !recorder.isRecording()){
            if(!stopped) recorder.startRecord();
        }
    }
    
    @Override
    protected void onPause() {
        Log.v("RecorderActivity", "@@@@@@@@@@@@@@ onPause");
        super.onPause();
        // Pauses even when the activity is finishing; the group is stopped only for a temporary
        // leave, since a finish ends the session elsewhere.
        recorder.pause();
        if(!this.isFinishing()&&liveData!=null){
            VideoApi.stopGroup(null, this, liveData.vid);
        }
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the IM panel and unregisters the message callback before leaving the group, so
        // no backend message reaches a destroyed activity.
        imController.release();
        backendBridge.removeCallback(messageCallback);
        joinOrLeaveGroup(false);
    }
    
    @Override
    public void onBackPressed() {
        // An open conversation panel takes the back press first, and only closes the panel.
        if (imController.isVisible()) {
            onAnchorLeave();
        } else if (getState() == 0) {
            finish();
        } else {
            showExitDialog(false);
        }
    }
    
    @Override
    protected void initRecorder() {
        super.initRecorder();
        backendBridge.addCallback(messageCallback);
    }
    
    @Override
    protected void initViews() {
        super.initViews();
        imController = new IMController(
                this, (ViewGroup) findViewById(R.id.fy_conversation)
        );
        
        // Starts with the conversation panel closed.
        onAnchorLeave();
    }
    
    @Override
    public boolean focusOnAreaWithFlag(Rect sptRect, boolean metering) {
        // Tap-to-focus works only while live; in any other state the tap is reported as not
        // handled.
        return getState() == 1 ? 
                super.focusOnAreaWithFlag(sptRect, metering) : false;
    }
    
    @Override
    public boolean focusOnArea(Rect rect) {
        if (getState() == 1) {
            return recorder.manualZoom(rect);
        }
        return false;
    }
    
    protected void switchFragment(ShootingFragment f) {
        if(!isFinishing()){
            // Sets the current fragment and gives it the IM controller and the vid before the
            // transaction, so it has them when it is created.
            fragment = f;
            fragment.setImController(imController);
            fragment.setTitle(currentVid());
            // Prepare fragments go into their own overlay container, and all others replace the
            // main shooting container, so both can be shown at once.
            if(f instanceof LivePrepareFragment){
                prepareFragment = f;
                FragmentManager fragmentManager = getSupportFragmentManager();
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                transaction.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out);
                transaction.replace(R.id.frame_shooting_live,f);
                // commitAllowingStateLoss keeps the transaction from throwing when it is committed
                // after the state has been saved, e.g. from a network callback.
                transaction.commitAllowingStateLoss();
            } else {
                FragmentManager fragmentManager = getSupportFragmentManager();
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                transaction.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out);
                transaction.replace(R.id.frame_shooting,f);
                transaction.commitAllowingStateLoss();
            }
        }
    }
    protected void removePrepareFragment() {
        if(prepareFragment!=null){
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out);
            transaction.remove(prepareFragment);
            transaction.commitAllowingStateLoss();
            prepareFragment = null;
            // The record fragment's pager is reset once the overlay is gone.
            if(fragment != null && fragment instanceof LiveRecordFragment){
                ((LiveRecordFragment)fragment).resetPager();
            }
        }
    }
    
    protected void showExitDialog(boolean isTaskMode) {
       CharSequence message;
       if(isTaskMode){
           message = getString(R.string.task_live_exit);
       } else {
           // Example: with 12 viewers the text is live_exit2, then 12 in a purple font tag, then
           // live_exit3.
           if(totalViewers == 0){
               message = getString(R.string.live_exit);
           } else {
               message = Html.fromHtml(
                       getString(R.string.live_exit2)+"<font color='#7a49df'>"+totalViewers+"</font>"+
                               getString(R.string.live_exit3));
           }
       }
		new ConfirmDialog(this, true).setTitleText(message)
        .setButtonListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only the right button confirms; it ends the session as state 2 and shows the
                // completion tips over the decor view.
                if (view.getId() == R.id.dialog_btn_right) {
                    stopLive(2);
                    createCompleteTips().showAtCenter(LiveActivity.this.getWindow().getDecorView());
                }
            }
        }).show();
	} 
    
    @Override
    protected int getRecorderType() {
        return AbsRecorder.MODE_LIVE;
    }
    
    @Override
    protected int getLayoutId() {
        return R.layout.shooting_live_activity;
    }
    
    @Override
    protected void resetRecordState() {
        super.resetRecordState();
        // Goes back to state 0 and shows the prepare overlay again.
        setState(0);
        switchFragment(new LivePrepareFragment());
    }
    
    @Override
    protected boolean onLiveDataReceived(LiveData data) {
        super.onLiveDataReceived(data);
        // Clears stopped so that onResume can resume the recorder and group again after a restart.
        this.liveData = data;
        stopped = false;
        setState(1);
        reportStart();
        // Live mode 2 passes the channel, title and stream id from stream_info; every other mode
        // needs only the push url.
        if (liveMode == 2) {
            recorder.setLiveInfo(data.url, data.stream_info.channel_id, 
                    data.stream_info.video_title, data.stream_info.stream_id);
        } else {
            recorder.setLiveInfo(data.url);
        }
        // The server is told the stream is online only after the recorder starts; a failed start
        // goes through the shutdown path instead.
        if(recorder.startRecord()){
            changeLiveStatus(data.vid, 1);
        } else {
            handleShutdownCommand();
        }
        // On a restart the record fragment is already shown, so only its pause panel is hidden;
        // the first start switches fragments and joins the group once.
        if(fragment instanceof LiveRecordFragment){
            ((LiveRecordFragment)fragment).hidePausePanel();
        } else {
            switchFragment(new LiveRecordFragment());
            joinOrLeaveGroup(true);
        }
        return true;
    }
    protected boolean stopLive(int state){
        // Sets stopped first, so a lifecycle callback during teardown won't restart recording.
        stopped =true;
        setState(state);
        releaseLiveSession();
        if(recorder.stopRecord()){
            // Reads liveData.vid, so a session must have started through onLiveDataReceived before
            // this is called.
            changeLiveStatus(liveData.vid, 2);
        }
        return true;
    }
    
    /**
     * The pause panel's restart runs the same live data again, the restart that
     * onLiveDataReceived describes.
     */
    @Override
    protected void restartLive() {
        onLiveDataReceived(liveData);
    }
    
    @Override
    public void handleShutdownCommand() {
        // The whole shutdown, including the stop and the pause panel, is skipped when
        // canShowError() returns false.
        if (canShowError()) {
            stopLive(3);
            if(fragment!=null&&fragment instanceof LiveRecordFragment){
                ((LiveRecordFragment)fragment).showPausePanel();
            }
        }
        
    }
    /**
     * Casts the current fragment, so it may only be called while the record fragment is shown.
     */
    @Override
    public void updateLiveQuality(int level) {
        ((LiveRecordFragment)fragment).setLiveQuality(level);
    }
    
    /**
     * 修改直播状态，在上线成功和下线的时候调用
     * @param status 1-上线 2-下线
     */
    private void changeLiveStatus(String vid, int status) {
        ChangeLiveStatusParam param = ChangeLiveStatusParam.create(vid, status);
        
        VideoApi.changeLiveStatus(new OnRequestListener() {
            @Override
            public void onResponse(String url, int id, Object response,
                    int flag, RequestParams params,
                    Map<String, String> headers) {
                // Logs a failure when the response is missing, is not a BaseResult, or is not ok;
                // the reason is empty when there is no response.
                if (response == null || !(response instanceof BaseResult) 
                        || !((BaseResult) response).ok) {
                    Log.w("RecorderActivity", "change live status failed: " + 
                            ((response != null) ? ((BaseData) response).reason : ""));
                }
            }
        }, this, param);
    }
    
    /**
     * 加入或离开组
     * @param joinOrLeave: true 加入， false 离开
     */
    private void joinOrLeaveGroup(boolean joinOrLeave) {
        // Nothing is sent before a session has produced live data, which makes the call in
        // onDestroy a no-op then.
        if (liveData == null) {
            return;
        }
        
        if (joinOrLeave) {
            // Joining sends the group-join message through the backend and fetches the video info;
            // both responses are only logged.
            new OutGroupJoin(liveData.vid).send();
            
            VideoApi.getVideoInfo(new OnRequestListener() {
                @Override
                public void onResponse(String url, int id, Object response,
                        int flag, RequestParams params,
                        Map<String, String> headers) {
                    Log.v("RecorderActivity", "@@@@@@@@ join group result: " + response);
                }
            }, this, liveData.vid, "");
        } else {
            // Leaving sends the group-leave message and saves the group.
            new OutGroupLeave(liveData.vid).send();
            
            VideoApi.saveGroup(new OnRequestListener() {
                @Override
                public void onResponse(String url, int id, Object response,
                        int flag, RequestParams params,
                        Map<String, String> headers) {
                    Log.v("RecorderActivity", "@@@@@@@@ leave group result: " + response);
                }
            }, this, GroupParam.create(liveData.vid));
        }
    }
    
    private void reportStart(){
        VideoApi.startVideo(new OnRequestListener() {
            @Override
            public void onResponse(String url, int id, Object response,
                    int flag, RequestParams params,
                    Map<String, String> headers) {
            }
        }, this, initialState, 2, liveData.vid, 1);
        // Every report after the first sends 0 as the initial flag.
        initialState =0;
    }
    
    private void releaseLiveSession(){
        // Cancels the group and finishes the live session on the server; both responses are
        // ignored.
        if (liveData != null) {
            VideoApi.cancelGroup(new OnRequestListener() {
                @Override
                public void onResponse(String url, int id, Object response,
                        int flag, RequestParams params,
                        Map<String, String> headers) {
                }
            }, this, liveData.vid);
            
            VideoApi.finishLive(new OnRequestListener() {
                @Override
                public void onResponse(String url, int id, Object response,
                        int flag, RequestParams params,
                        Map<String, String> headers) {
                }
            }, this);
        }
    }
    
    /*------------------------------主播消息相关-----------------------------*/
    
    @Override
    public void onAnchorMessage(String curentUid, String selectUid) {
        imController.open(curentUid, selectUid);
    }
    
    @Override
    public void onAnchorLeave() {
        imController.close();
    }
    
    private boolean dispatchMessage(MessagePacket pkt, MsgBody body) {
        Log.v("RecorderActivity", "received: " + pkt + " " + body);
        
        // Join and leave update the viewer count and still pass the message to the fragment; a
        // force stop is handled here alone.
        switch (body.getMessageType()) {
        case Constants.TYPE_I_GROUP_JOIN:
            totalViewers = ((InGroupJoin) body).total;
            break;
        case Constants.TYPE_I_GROUP_LEAVE:
            totalViewers = ((InGroupLeave) body).total;
            break;
        case Constants.TYPE_I_FORCE_STOP_LIVING:
            showForceStop(((ForceStop) body).msg);
            return true;
        }
        
        // The return value tells the backend bridge whether the message was handled; it is false
        // when no fragment is set.
        return fragment != null ? fragment.handleMessage2(pkt, body) : false;
    }
    
    
    private TipsShootingComplete createCompleteTips() {
        TipsShootingComplete tips = new TipsShootingComplete(this, 
                LayoutInflater.from(this).inflate(R.layout.tips_shooting_complete, null));
        // Without live data the tips get no video id.
        if(liveData != null){
            tips.setVideoId(liveData.vid);
        }
        return tips;
    }
    
    private TipsForceStopLivingComplete createForceStopTips() {
        return new TipsForceStopLivingComplete(this, 
                LayoutInflater.from(this).inflate(R.layout.tips_force_stopliving_complete, null));
    }
    
    private void showForceStop(String message) {
        // A server force stop ends the session as state 2, the same state as a confirmed exit,
        // then shows the server's message.
        stopLive(2);
        TipsForceStopLivingComplete tips = createForceStopTips();
        tips.setWarnMessage(message);
        tips.showAtCenter(getWindow().getDecorView());
    }
   
    // barrage types that are dispatched without checking the video id
    private static final boolean isBarrageType(int type) {
        return type == Constants.TYPE_I_GET_REWARD 
                || type == Constants.TYPE_I_GLOBAL_SYS;
    }
    
    private String currentVid() {
        return liveData != null ? liveData.vid : null;
    }
    
    private BackendBridge.MessageCallback messageCallback = new BackendBridge.MessageCallback() {
        @Override
        public boolean handleMessageReceived(MessagePacket pkt, MsgBody msgbody) {
            Log.v("RecorderActivity", "handleMessageReceived : " + msgbody.toString());
            // Task income messages are dispatched only when they match the current vid.
            if (msgbody instanceof InTaskIncome && ((InTaskIncome) msgbody).isValid(currentVid())) {
                return dispatchMessage(pkt, msgbody);
            } else if (msgbody instanceof BarrBody) {
                // Reward and global system barrages skip the vid check; every other barrage must
                // belong to the current vid.
                if (isBarrageType(msgbody.getMessageType())) {
                    return dispatchMessage(pkt, (BarrBody) msgbody);
                }
                if (Util.isValidBarr((BarrBody) msgbody, currentVid())) {
                    return dispatchMessage(pkt, (BarrBody) msgbody);
                } else {
                    Log.w("RecorderActivity", "vid is diff: " + ((BarrBody) msgbody).gid + " " + currentVid());
                    return false;
                }
            }
            // Message bodies of any other kind are not handled.
            Log.w("RecorderActivity", "no message data");
            return false;
        }
        
        @Override
        public boolean handleMessageFailed(int command, MessagePacket pkt,
                MsgBody msgbody) {
            return super.handleMessageFailed(command, pkt, msgbody);
        }
    };


}
