/*
 * Shows the signed-in user's videos in a pull-to-refresh list: uploads still on the device come
 * first, followed by pages of videos fetched from the server. A full refresh clears the shared
 * mVideos list, adds the local uploads, then requests page mPageNum, and onResponse appends each
 * server page after them. Upload progress and state changes come back through an IUploadCallback
 * registered with BackendBridge. A finished upload is swapped for its server copy. Row buttons and
 * the operations dialog start rename, hide/show, delete, playback, share and upload start/stop
 * actions, and each server reply updates mVideos and then the list.
 */
package com.valrirel.fangyan.act;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import com.weldevel.base.utils.DeviceUtils;
import com.weldevel.base.utils.Log;
import com.weldevel.base.utils.StringUtils;
import com.weldevel.base.utils.http.OnRequestListener;
import com.weldevel.base.utils.http.RequestParams;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.valrirel.fangyan.AppGlobalInfor;
import com.valrirel.fangyan.R;
import com.valrirel.fangyan.act.adapter.PersonalVideoAdapter;
import com.valrirel.fangyan.act.dialog.ConfirmDialog;
import com.valrirel.fangyan.act.dialog.InputDialog;
import com.valrirel.fangyan.act.dialog.PersonalVideoOpDialog;
import com.valrirel.fangyan.act.model.PersonalVideo;
import com.valrirel.fangyan.act.model.UserDetailVideosResult;
import com.valrirel.fangyan.act.model.VideoDetailInfo;
import com.valrirel.fangyan.act.model.VideoInfoResult;
import com.valrirel.fangyan.act.model.account.BaseResult;
import com.valrirel.fangyan.act.view.NoDataLoadingView;
import com.valrirel.fangyan.act.view.PersonalVideoView;
import com.valrirel.fangyan.act.view.ptrrefresh.PtrFrameLayout;
import com.valrirel.fangyan.activity.shooting.NetworkMonitor;
import com.valrirel.fangyan.activity.shooting.TastConfirmDialogFragment;
import com.valrirel.fangyan.activity.shooting.TipsUpload;
import com.valrirel.fangyan.activity.sns.ShareData;
import com.valrirel.fangyan.activity.sns.SnsPanel;
import com.valrirel.fangyan.core.db.RecordFile;
import com.valrirel.fangyan.core.util.CommonUtil;
import com.valrirel.fangyan.core.util.Toast;
import com.valrirel.fangyan.http.UserInfoApi;
import com.valrirel.fangyan.http.VideoApi;
import com.valrirel.fangyan.http.data.DelCopyrightVideoParam;
import com.valrirel.fangyan.http.data.GetVideoParam;
import com.valrirel.fangyan.http.data.HangupData;
import com.valrirel.fangyan.http.data.HangupParser;
import com.valrirel.fangyan.http.data.PublicVideoParam;
import com.valrirel.fangyan.http.data.RenameVideoParam;
import com.valrirel.fangyan.http.data.VideoData;
import com.valrirel.fangyan.http.data.VideoList;
import com.valrirel.fangyan.service.BackendBridge;
import com.valrirel.fangyan.service.IUploadCallback;
import com.valrirel.fangyan.service.upload.UploadStatus;
import com.valrirel.fangyan.service.upload.UploadTask;
import com.umeng.socialize.UMShareAPI;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class PersonalVideoActivity extends BaseActivity implements
                                                       View.OnClickListener,
                                                       OnRequestListener,
                                                       PullToRefreshBase.OnRefreshListener2<ListView>,
                                                       PersonalVideoOpDialog.PersonalVideoOpListener,
                                                       NoDataLoadingView.NoDataRefresh,
                                                       PersonalVideoView.PersonalVideoClickListener {

    /**
     * Log tag; it is also the fragment tag used when the mobile-network upload prompt is shown.
     */
    private static final String TAG =  PersonalVideoActivity.class.getSimpleName();
    
    private View mBack;
    private TextView mTitle;
    /**
     * Pull-to-refresh wrapper; mListView is the ListView inside it, and the adapter is attached
     * there.
     */
    private PullToRefreshListView mPullList;
    private ListView mListView;
    private NoDataLoadingView mNoDataView;
    
    private PersonalVideoAdapter mAdapter;
    /**
     * Single list backing the adapter: local upload entries at the head, server entries after
     * them. Every refresh, callback and operation reply changes this list in place.
     */
    private ArrayList<PersonalVideo> mVideos;
    /**
     * Server page from the latest response, kept so the next pull-up can compare its last vid with
     * the new page's last vid.
     */
    private VideoList mData;

    /**
     * 1-based number of the next server page to request; it only moves forward when a full page
     * comes back.
     */
    private int mPageNum = 1;
    private int mPageSize = 8;
    /**
     * True while a pull-up load is in flight; only then are the error and "no more data" tips
     * shown.
     */
    private boolean isPullUpToRefresh;

    private BackendBridge mBridge;
    
    /**
     * Created on first use and reused for every row; its target video is swapped on each click.
     */
    private PersonalVideoOpDialog mOpsDialog;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initEnv must run first: the adapter built in initView wraps mVideos, and the first load
        // in initView needs mBridge.
        initEnv();
        initView();
    }
    
    private void initEnv(){
        mBridge = BackendBridge.getInstance();
        // Registers the upload callback so the list follows upload progress; onDestroy removes it.
        mBridge.addCallback(mCallback);
        mVideos = new ArrayList<PersonalVideo>();
    }
    
    private void initView(){
        setContentView(R.layout.copyright_video_list);
        
        mTitle = (TextView) findViewById(R.id.common_title_text);
        mBack = findViewById(R.id.common_title_back);
        mPullList = (PullToRefreshListView) findViewById(R.id.video_list);
        
        mTitle.setText(R.string.title_video);
        mBack.setOnClickListener(this);
        
        mAdapter = new PersonalVideoAdapter(this,mVideos);
       
        // BOTH enables pull-down (full reload) and pull-up (next page).
        mPullList.setMode(PullToRefreshBase.Mode.BOTH);
        mPullList.setOnRefreshListener(this);
        mListView = mPullList.getRefreshableView();
        mListView.setItemsCanFocus(true);
        // A colour with alpha 0, so tapping a row shows no selector highlight.
        mListView.setSelector(new ColorDrawable(0x0000));
        mListView.setAdapter(mAdapter);
        
        
        mNoDataView = (NoDataLoadingView) findViewById(R.id.video_list_empty);
        mNoDataView.setNoDataRefreshListener(this);
        // Shows the loading state until the first response; refreshUI later switches to the
        // no-data or hidden state.
        mNoDataView.showViewModel(NoDataLoadingView.MODEL_SHOW_LOADING);
        
        initVideoData();
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters from the bridge so upload events stop reaching this finished activity.
        mBridge.removeCallback(mCallback);
        UMShareAPI.get(this).release();
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // On this result code, the "EXT_JSON" extra is parsed into HangupData and its price is
        // applied to the matching server video.
        if(resultCode == 256 ){
            String ext = data.getStringExtra("EXT_JSON");
            
            HangupParser hangupParser = new HangupParser();
            HangupData hangData = hangupParser.parse(ext);
            
            updateRemote(hangData);
        }
    }
    
    /**
     * Returns false when the data is missing or invalid, or when no server entry has that vid.
     * Local entries have no remote price to update.
     */
    private boolean updateRemote(HangupData data){
        if(data == null || !data.isValid()){
            return false;
        }
        
        PersonalVideo video = findRemoteVideo(data.vid);
        if(video == null || video.isLocal()){
            return false;
        }
        
        video.updateRemotePrice(data.price);
        
        updateItem(video);
        
        return true;
    }
    
    @Override
    public void onClick(View view) {
        switch(view.getId()){
            case R.id.common_title_back:{
                finish();
                break;
            }
            default:break;
        }
    }

    /**
     * Retry from the empty/loading view runs the same full reload as a pull-down.
     */
    @Override
    public void noDataRefresh(PtrFrameLayout ptrlayout) {
        initVideoData();
    }
    
    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> ref) {
        isPullUpToRefresh = false;
        initVideoData();
    }

    /**
     * Full reload: resets to page 1 and rebuilds mVideos from scratch, so anything paged in
     * earlier is dropped until it is paged in again.
     */
    private void initVideoData(){
        mPageNum = 1;
        isPullUpToRefresh = false;
        getRemoteVideos(true);
    }
    
    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> ref) {
        isPullUpToRefresh = true;
        getRemoteVideos(false);
    }
    
    /**
     * With init true, local uploads appear at once, before the network reply. The server request
     * always follows, and its answer arrives in onResponse.
     */
    private void getRemoteVideos(boolean init) {
        if (init) {
            mVideos.clear();
            getLocalVideos();
            mAdapter.notifyDataSetChanged();
        }
        // The request is keyed by the hardware id and not by the account id used for local
        // uploads.
        String deviceId = DeviceUtils.getHardwareId(this);
        UserInfoApi.getUserVideos(this, deviceId, mPageNum, mPageSize, this);
    }

    private void getLocalVideos(){
        // Fetches upload statuses for the current account from the bridge. A null or empty result
        // leaves mVideos unchanged.
        List<UploadStatus> localList = mBridge.getAllStatus2(AppGlobalInfor.sUserAccount.user_id, true);
        ArrayList<PersonalVideo>  localVideos = null;
        if(localList != null && localList.size() > 0){
            int size = localList.size();
            localVideos = new ArrayList<PersonalVideo>(size);
            for(int i = 0 ; i < size ; i++){
                localVideos.add(new PersonalVideo(localList.get(i)));
            }
        }
        
        if (localVideos != null) {
            // Removes entries equal to the new local ones before inserting them at index 0, so
            // local uploads always sit at the top in the bridge's order.
            mVideos.removeAll(localVideos);
            mVideos.addAll(0, localVideos);
        }
    }

    @Override
    public void onResponse(String url, int requestId, Object resp, int errno, RequestParams params, Map<String, String> header) {
        // A null or wrong-type reply still stops the spinners through refreshUI. The error toast
        // only appears for pull-up, because a pull-down failure leaves the local entries on
        // screen.
        if(resp == null || !(resp instanceof UserDetailVideosResult)){
            refreshUI();
            if(isPullUpToRefresh){
                tip(R.string.requesterror);
            }
            return;
        }
        UserDetailVideosResult result = (UserDetailVideosResult)resp;
        List<VideoDetailInfo>  detail ;
        // A reply marked not ok is treated as an empty page. It then runs through the short-page
        // branch and adds nothing.
        if(result.ok){
            detail = result.data;
        }else{
            detail = new ArrayList<VideoDetailInfo>();
        }
        
        // A page with fewer than mPageSize items does not advance mPageNum, so the next pull-up
        // asks for the same page again. For example, if page 2 returns 5 of 8 items, the next
        // pull-up requests page 2 again. A page of 8 moves mPageNum from 2 to 3.
        if(detail.size() < mPageSize) {
        	//暂时没有更多数据的默认处理
        	if(isPullUpToRefresh && mData != null && mData.size() > 0) {
        		//检测到刷新的最后一个数据位置与最后加载的数据位置相等，判断为没有更多
        		if(mAdapter.getCount() == mListView.getLastVisiblePosition() -1 && !detail.isEmpty()) {
        			// mData still holds the previous page here. Matching last vids mean the same
        			// partial page came back again.
        			VideoData lastDataItem = mData.get(mData.size() - 1);
        			VideoDetailInfo lastNextInfo = detail.get(detail.size() - 1);
        			if(StringUtils.equalsString(lastDataItem.vid, lastNextInfo.vid)) {
        				tip(R.string.nomoredata);
        			}
        		}
        	}
        } else {
        	mPageNum++;
        }
        // Replaced only after the comparison above, so the next response compares against this
        // page.
        mData = parseToVideoData(detail);
        
        addRemoteVideos(mData);
        refreshUI();
    }
    
    /**
     * Converts each detail to VideoData in the same order. A null list gives null, and an empty
     * list gives an empty VideoList.
     */
    private VideoList parseToVideoData(List<VideoDetailInfo> list){
        VideoList data = null;

        if(list != null){
            int size = list.size();
            data = new VideoList(size);
            for(int i = 0 ; i < size ; i++){
                data.add(list.get(i).toVideoData());
            }
        }
        
        return data;
    }
    
    
    private void addRemoteVideos(List<VideoData> list){
        // A null or empty page returns null and adds nothing.
        ArrayList<PersonalVideo> rms = genarateByRemoteVideo(list);
        if(rms != null){
            // Entries equal to the incoming ones are removed first, then the page is appended at
            // the end, after the local entries and earlier pages.
            mVideos.removeAll(rms);
            mVideos.addAll(rms);
        }
        
    }
    
    private ArrayList<PersonalVideo> genarateByRemoteVideo(List<VideoData> list){
        if(list == null || list.size() == 0){
            return null;
        }
        
        int size = list.size();
        ArrayList<PersonalVideo> personals = new ArrayList<PersonalVideo>(size);
        
        for(int i = 0 ; i < size ; i++){
            VideoData vd = list.get(i);
            personals.add(new PersonalVideo(vd));
        }
        
        return personals;
    }
    
    
    @Override
    public boolean setPersonalVideoOption(PersonalVideo data, int flag) {
    	boolean ret = false;
        switch(flag){
            case PersonalVideoOpDialog.OP_RENAME:{
                ret = prepareRename(data);
                break;
            }
            case PersonalVideoOpDialog.OP_DELETE:{
                ret = prepareDelete(data);
                break;
            }
            case PersonalVideoOpDialog.OP_PUBLIC:{
                ret = preparePublic(data);
                break;
            }
        }
        return ret;
    }
    
    private boolean prepareRename(final PersonalVideo v){
        // Renaming applies only to server videos; local uploads have no remote id to rename.
        if(v == null || v.isLocal()){
            return false;
        }
        
        Log.v(TAG, "prepare rename: " + v);
        
        final InputDialog d = new InputDialog(this, true);
        d.setTitleText(v.getVideoDesc()).
        setButtonText(R.string.dialog_btn_cancel,R.string.dialog_btn_ok).
        setButtonListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(view.getId() == R.id.dialog_btn_right){
                    // Only the right (OK) button sends the rename; cancel does nothing.
                    renameRemoteVideo(v,d.getTitleText());
                }
            }
        }).show();
        
        return true;
    }
    
    /**
     * Sends the new description to the server. Only after success does it write desc into the list
     * entry, so the UI never shows a name the server refused.
     */
    private void renameRemoteVideo(final PersonalVideo personalVideo , final String desc){
        VideoApi.renameVideo(new OnRequestListener() {
            
            @Override
            public void onResponse(String url, int requestId, Object resp, int errno,
                    RequestParams params, Map<String, String> header) {
                if(resp != null && resp instanceof BaseResult){
                    BaseResult res = (BaseResult)resp;
                    if(res.ok){
                        tip(true);
                        // Looks the video up again by id, because a refresh during the request may
                        // have rebuilt mVideos. If it is gone, the success tip still shows but
                        // nothing is changed.
                        PersonalVideo v = findRemoteVideo(personalVideo.getVideoId());
                        if(v != null){
                            v.getRemoteVideo().desc = desc;
                            updateItem(v);
                        }
                    }else{
                        tip(false);
                    }
                }else{
                    tip(false);
                }
            }
        }, this, RenameVideoParam.create(personalVideo.getVideoId(), desc));
    }
    
    /**
     * A public video asks for confirmation before it is hidden. A hidden video is made public
     * straight away, with no dialog.
     */
    private boolean preparePublic(final PersonalVideo v){
        if(v == null || v.isLocal()){
            return false;
        }
        
        Log.v(TAG, "prepare public: " + v);
        
        if(v.getRemoteVideo().isPublic()){
            ConfirmDialog dialog = new ConfirmDialog(this, true);
            dialog.setTitleText(R.string.dialog_makesure_hide).
            setTitle2Text(R.string.dialog_title_hide_video).
            setButtonText(R.string.dialog_btn_cancel, R.string.dialog_btn_ok).
            setButtonListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(view.getId() == R.id.dialog_btn_right){
                       setPublic(v, false);
                    }
                }
            }).show();
        }else{
            setPublic(v, true);
        }

        return true;
    }
    
    /**
     * show true makes the video public and false hides it. vpublic is set to 1 or 0 only after the
     * server confirms.
     */
    private void setPublic(final PersonalVideo personalVideo , final boolean show){
        VideoApi.setVideoPublic(new OnRequestListener() {
            @Override
            public void onResponse(String url, int requestId, Object resp, int errno,
                    RequestParams params, Map<String, String> header) {
                if(resp != null && resp instanceof BaseResult){
                    BaseResult res = (BaseResult)resp;
                    if(res.ok){
                        tip(true);
                        PersonalVideo v = findRemoteVideo(personalVideo.getVideoId());
                        if(v != null){
                            v.getRemoteVideo().vpublic = show ? 1 : 0;
                            updateItem(v);
                        }
                    }else{
                        tip(false);
                    }
                }else{
                    tip(false);
                }
            }
        }, this, PublicVideoParam.create(personalVideo.getRemoteVideo(), show));
    }
   
    
    /**
     * Both local and server videos can be deleted after confirmation. Which path runs is decided
     * when OK is pressed, so an upload that finishes while the dialog is open is deleted as a
     * server video.
     */
    private boolean prepareDelete(final PersonalVideo v){
        if(v == null){
            return false;
        }
        
        Log.v(TAG, "prepare delete: " + v);
        
        ConfirmDialog dialog = new ConfirmDialog(this, true);
        dialog.setTitleText(R.string.dialog_title_del_video).
        setButtonText(R.string.dialog_btn_cancel, R.string.dialog_btn_ok).
        setButtonListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(view.getId() == R.id.dialog_btn_right){
                    if (v.isLocal()) {
                        final UploadStatus status = v.getLocalVideo();
                        deleteLocalVideo(v, status);
                    } else {
                        final VideoData vd = v.getRemoteVideo();
                        deleteRemoteVideo(v, vd);
                    }
                }
            }
        }).show();
        
        return true;
    }
    
    /**
     * Local delete is synchronous: the row is removed only if the bridge reports the upload task
     * was removed, which is keyed by vodName.
     */
    private void deleteLocalVideo(PersonalVideo v, UploadStatus status) {
        if (mBridge.removeTask(status.vodName)) {
            mVideos.remove(v);
            refreshUI();
            tip(true); 
        } else {
            tip(false);           
        }      
    }
    
    /**
     * Server delete: the row is removed from mVideos only after an ok reply. A failed or malformed
     * reply leaves it in place and shows the failure tip.
     */
    private void deleteRemoteVideo(final PersonalVideo v, final VideoData vd) {
        UserInfoApi.deleteCopyrightVideo(new OnRequestListener() {         
            @Override
            public void onResponse(String url, int requestId, Object resp, int errno,
                    RequestParams params, Map<String, String> header) {
                if (resp != null && resp instanceof BaseResult) {
                    BaseResult res = (BaseResult)resp;
                    if (res.ok) {                      
                        mVideos.remove(v);
                        refreshUI();
                        tip(true);
                    } else {
                        tip(false);
                    }
                } else {
                    tip(false);
                }
            }
        }, this, DelCopyrightVideoParam.create(vd));

    }
    
    /**
     * Shared end of every load and change: stops both refresh indicators, picks the empty or
     * hidden state from the list size, and redraws the adapter.
     */
    private void refreshUI(){
        mPullList.onRefreshComplete();
        mNoDataView.onRefreshComplete();
        if(mVideos.size() == 0){
            mNoDataView.showViewModel(NoDataLoadingView.MODEL_SHOW_NO_DATA);
        }else{
            mNoDataView.showViewModel(NoDataLoadingView.MODEL_HIDE_ALL);
        }
        mAdapter.notifyDataSetChanged();
    }
    
    /**
     * Finds the row currently tagged with this entry and sets the same tag again. Rows that are
     * not on screen are not touched here.
     */
    private void updateItem(PersonalVideo v){
        View view = mListView.findViewWithTag(v);
        if(view != null){
            view.setTag(v);
        }
    }
    
    
    @Override
    public void onImageClick(PersonalVideo v, PersonalVideoView personalVideoView) {
        if(v == null){
            return;
        }
        
        if(v.isLocal()){
            onRemoteImageClick(new VideoData(v.getLocalVideo()));
        }else{
            onRemoteImageClick(v.getRemoteVideo());
        }
    }
    
    /**
     * Videos under audit or rejected in audit only show a tip; playback starts only otherwise.
     */
    private void onRemoteImageClick(VideoData vd){
        if(vd.isAuditing()){
            tip(R.string.audit_passing);
        }else if(vd.isAuditNoPass()){
            tip(R.string.audit_no_pass);
        }else{
            CommonUtil.handleLunchPlayer(this, vd);
        }
    }
   

    @Override
    public void onInfoClick(PersonalVideo v, PersonalVideoView personalVideoView) {
        if(v == null){
            return;
        }
        
        if(v.isLocal()){
            onLocalInfoClick(v.getLocalVideo());
        }else{
            onRemoteInfoClick(v.getRemoteVideo());
        }
    }
    
    /**
     * Toggles the upload. A new or running task is stopped, a paused or failed one is started
     * again, and a finished one is only logged.
     */
    private void onLocalInfoClick(UploadStatus status){
        String state = status.status;
        
        if(UploadTask.isStateNew(state) || UploadTask.isStateUpload(state)){
            mBridge.stopTask(status.vodName);
        }else if(UploadTask.isStatePause(state) || UploadTask.isStateError(state)){
            //start or restart
            prepareUpload(status.vodName);
            
        }else if(UploadTask.isStateDone(state)){
            Log.v(TAG, "upload done: " + status);
        }
    }
    
    
    /**
     * On a non-mobile network the task starts at once. On mobile it starts only if the record's
     * uploadAlways flag is non-zero; otherwise the user is asked. If the record lookup returns
     * null, nothing starts.
     */
    private void prepareUpload(String key){
        BackendBridge bridge = mBridge;
        boolean mobile = NetworkMonitor.isMobile(this);
        if(!mobile){
            bridge.startTask(key);
        }else{
            RecordFile rf = bridge.getDetailByPath(key, true);
            if(rf != null){
                if(rf.uploadAlways != 0){
                    bridge.startTask(key);
                }else{
                    showUploadTips(rf);
                }
            }
        }
    }
    
    private void showUploadTips(final RecordFile rf){
        TipsUpload tu = new TipsUpload(new TastConfirmDialogFragment.ConfirmDialogCallBack() {
            
            @Override
            public void onRightClick(View v) {
                // Confirming saves the "upload always" choice through updateFile before starting,
                // so later mobile uploads start without asking.
                rf.setUploadAlways(true);
                mBridge.updateFile(rf);
                mBridge.startTask(rf.path);
                
            }
            
            @Override
            public void onLeftClick(View v) {
                // Declining sets the flag only on this in-memory record; it is not saved and no
                // upload starts.
                rf.setUploadAlways(false);
            }

            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                    boolean isChecked) {
                
            }
        }, this, rf);
        tu.show(this.getSupportFragmentManager(), TAG);
    }
    
    /**
     * Server videos that passed audit open the share panel; the others show their audit tip.
     */
    private void onRemoteInfoClick(final VideoData vd){
        if(vd != null){
            if(vd.isAuditing()){
                tip(R.string.audit_passing);
            }else if(vd.isAuditNoPass()){
                tip(R.string.audit_no_pass);
            }else{
                showShareDialog(vd);
            }
        }
    }
    private void showShareDialog(final VideoData vd) {
        SnsPanel snsPanel = new SnsPanel(this);
        ShareData data = new ShareData();
        data.title = getString(R.string.live_pre_sns_title1);
        data.description = getString(R.string.video_pre_sns_title1, vd.desc);
        data.image = vd.vimgUrl;
        data.target = vd.vid;
        // Shares the video's description, thumbnail and vid as the share target.
        data.type = 1;
        snsPanel.setShareData(data);
        snsPanel.setTarget(vd.vid);
        snsPanel.show();
    }
    
   
    
    @Override
    public void onOpClick(PersonalVideo data, PersonalVideoView personalVideoView) {
        if(data == null){
            return;
        }
        
        if(mOpsDialog == null){
            mOpsDialog = new PersonalVideoOpDialog(this).setPersonalVideoOpListener(this);
        }
        mOpsDialog.setCopyrightVideo(data);
        mOpsDialog.show();
    }

    
    /**
     * Linear scan of the server entries only. Async replies look up by vid because the list may
     * have been rebuilt since the request began.
     */
    private PersonalVideo findRemoteVideo(String vid){
        ArrayList<PersonalVideo> videos = mVideos;
        int size = videos.size();
        
        for(int i = 0 ; i < size ; i++){
            PersonalVideo v = videos.get(i);
            if(!v.isLocal() && v.getVideoId().equals(vid)){
                return v;
            }
        }
        
        return null;
    }
    
    /**
     * Maps an operation result to the shared success or failure toast.
     */
    private void tip(boolean succ){
        int res = succ ? R.string.tip_video_op_succ : R.string.tip_video_op_failed;
        tip(res);
    }
    
    private void tip(int res){
        Toast.show(this, res);
    }
    
    /**
     * AIDL stub: the bridge calls these methods on a binder thread, so each one moves to the UI
     * thread before touching mVideos or views.
     */
    private IUploadCallback mCallback = new IUploadCallback.Stub(){

        @Override
        public void onStateChanged(final String key, final String vid, final String state,
                final int reason) {
            runOnUiThread(new Runnable() {
                
                @Override
                public void run() {
                    updateLocal(key, vid, state, reason);
                }
            });
        }

        @Override
        public void onProgressUpdate(final String key, final int total, final int uploadProgress) {
            runOnUiThread(new Runnable() {
                
                @Override
                public void run() {
                    updateLocal(key, total, uploadProgress);
                }
            });
        }
        
    };
    
    
    /**
     * Applies an upload state change to the local entry with this path. Returns false if that
     * entry is no longer listed, for example after a refresh removed it.
     */
    private boolean updateLocal(String path, String vid, String state, int reason){
        
        PersonalVideo pVideo = findLocalVideo(path); 
        
        if (pVideo == null){
            return false;
        }else{
            pVideo.updateLoaclState(state);
            updateItem(pVideo);
            
            // Once the upload is done, the local row is dropped at once and the server copy is
            // fetched by vid and put in its place. The ops dialog is closed if it was showing that
            // entry.
            if(UploadTask.isStateDone(state)){
                mVideos.remove(pVideo);
                mAdapter.notifyDataSetChanged();
                getRemoteVideo(vid);
                hideOpsDialogIfNeed(path);
            }
            
            return true;
        }
    }
    
    /**
     * Fetches one server video by vid and inserts it at the head of the server entries. A null or
     * wrong-type reply is ignored and leaves the list as it is.
     */
    private void getRemoteVideo(final String  vid){
        VideoApi.getVideoInfos(new OnRequestListener() {
            @Override
            public void onResponse(String url, int requestId, Object r, int errno,
                    RequestParams params, Map<String, String> header) {
                if(r == null || !(r instanceof VideoInfoResult)){
                    return;
                }
                
                VideoInfoResult ret  = (VideoInfoResult) r;
                VideoData data = ret == null ? null : ret.data; 
                insertRemoteVideos(data);
                
                refreshUI();
            }
            
        }, this, GetVideoParam.create(vid));
    }
    
    /**
     * Closes the operations dialog only if it is showing and its target matches the uploaded path,
     * so a dialog opened for another video stays open.
     */
    private void  hideOpsDialogIfNeed(String localPath){
        if(mOpsDialog != null && mOpsDialog.isShowing()){
            PersonalVideo pv = mOpsDialog.getCopyrightVideo();
            if(pv != null && pv.equals(localPath)){
                mOpsDialog.dismiss();
            }
        }
    }
    
    private void insertRemoteVideos(VideoData v){
        PersonalVideo pv = new PersonalVideo(v);
        if(pv!= null){
            // Removes an equal entry first, so a video already fetched by paging is not listed
            // twice.
            mVideos.remove(pv);
            
            int size = mVideos.size();
            int index = 0;
            // Finds the index just after the run of local entries at the head. For example,
            // [local, local, remote] gives index 2, and a list that starts with a remote entry (or
            // an empty list) gives 0.
            for(int i = 0 ; i < size ; i++){
                PersonalVideo p = mVideos.get(i);
                if(p.isLocal()){
                    index = i + 1;
                }else{
                    break;
                }
            }
            mVideos.add(index, pv);
        }
    }
    
    /**
     * Progress update for the local entry with this path. It returns false when no such local
     * entry is listed.
     */
    private boolean updateLocal(String path, int total, int uploadProgress){
        PersonalVideo v = findLocalVideo(path);
        if(v == null){
            return false;
        }else{
            v.updateLoaclProgress(total, uploadProgress);
            updateItem(v);
            
            return true;
        }
    }
    
    /**
     * Linear scan of the local entries only, matched through PersonalVideo.equals against the path
     * key.
     */
    private PersonalVideo findLocalVideo(String vkey){
        ArrayList<PersonalVideo> videos = mVideos;
        int size = videos.size();
        
        for(int i = 0 ; i < size ; i++){
            PersonalVideo v = videos.get(i);
            if(v.isLocal() && v.equals(vkey)){
                return v;
            }
        }
        
        return null;
    }

}
