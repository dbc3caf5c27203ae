/*
 * Hosts the steps before going live in a child container: settings first, then share, then the
 * countdown. The settings fragment hands over the live data, and until it does, later step
 * callbacks do nothing. The start either runs directly or, in task mode, only after the task
 * server agrees. In both cases it calls LiveActivity.onLiveDataReceived to begin recording and
 * then shows the countdown, which later removes this overlay. Settings are saved per user in
 * SPUtils for both child steps.
 */
package com.valrirel.fangyan.activity.shooting;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.weldevel.base.utils.http.OnRequestListener;
import com.weldevel.base.utils.http.RequestParams;
import com.valrirel.fangyan.R;
import com.valrirel.fangyan.act.dialog.ConfirmDialog;
import com.valrirel.fangyan.act.model.TaskStartResult;
import com.valrirel.fangyan.core.util.PhoneUtils;
import com.valrirel.fangyan.core.util.SPUtils;
import com.valrirel.fangyan.http.TaskServerApi;
import com.valrirel.fangyan.http.data.LiveData;

import java.util.Map;

/**
 * Hosts the setting, share and countdown steps shown before going live.
 */
@SuppressLint("InflateParams")
public class LivePrepareFragment extends LiveFragment
        implements LivePrepareSettingFragment.OnPrepareSettingListener, LivePrepareShareFragment.OnPrepareShareListener  {
    
  
    /**
     * Per-user preferences, opened in onCreateView, so the setting callbacks must not run before
     * the view exists.
     */
    private SPUtils prefs;
    private LiveData liveData;

    public LivePrepareFragment()
    {
    }
    
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.shooting_live_prepare, null);

        prefs = new SPUtils(SPUtils.getUserSPName(), getActivity());
        
        // Asks for location to be turned on before the settings step is shown.
        PhoneUtils.openGps(liveActivity);
        showSettingFragment();
        
        return rootView;
    }

    private void showSettingFragment(){
        LivePrepareSettingFragment fragment = new LivePrepareSettingFragment();
        fragment.setSettingListener(this);
        FragmentManager fragmentManager = liveActivity.getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out);
        transaction.replace(R.id.fl_prepare_container, fragment);
        transaction.commitAllowingStateLoss();
    }

    @Override
    public void onStartData(LiveData data) {
        this.liveData = data;
    }
    
    @Override
    public void onWatchChanged(boolean canWatch) {
        if (liveData != null) {
            // The flag is passed to the share step, which shows its alternate share content when
            // it is true.
            showShareFragment(canWatch);
        }
    }
    
    @Override
    public void onLiveReady(boolean isTaskMode) {
        if (liveData != null) {
            if (isTaskMode) {
                startTask(liveData.vid);
            } else {
                startCountdown();
            }
        }
    }
    
    @Override
    public void saveSetting(String key, Object value) {
        prefs.put(key, value);
    }

    @Override
    public Object loadSetting(String key, Object defaultVal) {
        return prefs.get(key, defaultVal);
    }
    
    @Override
    public LiveData getLiveData() {
        return liveData;
    }

    private void startTask(String vid) {
        // Casts the host to TaskActivity, so task mode works only when this fragment runs inside
        // one.
        String taskId=((TaskActivity)liveActivity).getShootingTaskId();
        TaskServerApi.startTask(new OnRequestListener() {
            
            @Override
            public void onResponse(String url, int id, Object response, int flag,
                    RequestParams params, Map<String, String> headers) {
                
                // Ignores the response once the fragment is detached or when it is not a
                // TaskStartResult.
                if(null==liveActivity||null==response||!(response instanceof TaskStartResult)){
                    return;
                }
                
                // Code 0 means the task may start; any other code shows a dialog where each button
                // press finishes the activity.
                if(((TaskStartResult)response).code==0){
                    startCountdown();
                }else{
                    ConfirmDialog dialog = new ConfirmDialog(liveActivity,true);
                    dialog.setTitleText(R.string.task_no_start);
                    dialog.setButtonVisible(false, true);
                    dialog.setButtonListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            switch (v.getId()) {
                            case R.id.dialog_btn_left:
                                liveActivity.finish();
                                break;
                            case R.id.dialog_btn_right:
                                liveActivity.finish();
                                break;
                            }
                        }
                    });
                    dialog.show();
                }
            }
        }, liveActivity, taskId, vid);
    }
    
    private void startCountdown() {
        // Recording starts and the activity switches to the record fragment before the countdown
        // appears over it.
        liveActivity.onLiveDataReceived(liveData);
        showCountFragment();
    }
    
    private void showShareFragment(boolean canWatch){
        LivePrepareShareFragment fragment = new LivePrepareShareFragment(canWatch);
        fragment.setListener(this);
        FragmentManager fragmentManager = liveActivity.getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // The share step uses the app's own alpha animations instead of the platform fades used by
        // the other steps.
        transaction.setCustomAnimations(R.anim.alpha_in,R.anim.alpha_out);
        transaction.replace(R.id.fl_prepare_container, fragment);
        transaction.commitAllowingStateLoss();
    }
    
    private void showCountFragment(){
        LivePrepareCountFragment fragment = new LivePrepareCountFragment();
        FragmentManager fragmentManager = liveActivity.getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out);
        transaction.replace(R.id.fl_prepare_container, fragment);
        transaction.commitAllowingStateLoss();
    }
}
