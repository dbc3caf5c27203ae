/*
 * Share step before going live: it shows a share bar, a toggle that saves whether the next step is
 * needed, a back button and a start button. Its share content comes from the listener's live data,
 * so setListener must be called before the view is created. The start button reports task mode for
 * a TaskActivity with task type 2 and normal mode otherwise.
 */
package com.valrirel.fangyan.activity.shooting;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.valrirel.fangyan.AppGlobalInfor;
import com.valrirel.fangyan.R;
import com.valrirel.fangyan.activity.sns.ShareData;
import com.valrirel.fangyan.activity.sns.SnsBar;
import com.valrirel.fangyan.http.data.LiveData;

public class LivePrepareShareFragment extends LiveFragment implements View.OnClickListener {
    
    /**
     * 提供LivePrepareShareFragment所需要的数据
     */
    public static interface OnPrepareShareListener {
        // 保存配置
        void saveSetting(String key, Object value);
        
        // 加载配置
        Object loadSetting(String key, Object defVal);
        
        // 直接开始
        void onLiveReady(boolean canWatch);
        
        // 直播数据
        LiveData getLiveData();
    }
    
    
    private LinearLayout choiceContainer;
    private ImageButton chooseButton;
    private Button startButton;
    
    private OnPrepareShareListener listener; 
    
    /**
     * When true, the choice toggle is hidden and share type 5 is used with the quoted live title;
     * otherwise type 2 with fixed texts.
     */
    private boolean showAltShare = false;
    
    public LivePrepareShareFragment()
    {
    }
    
    
    
    public LivePrepareShareFragment(boolean showAlt){
        this.showAltShare = showAlt;
    }
    
    
    @Override
    public View onCreateView(LayoutInflater inflater,
            ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.shooting_live_share_prepare, null);
        bindViews(rootView);
        
        return rootView;
    }

    private void bindViews(View rootView) {
        choiceContainer = (LinearLayout) rootView.findViewById(R.id.ll_choose_container);
        chooseButton = (ImageButton) rootView.findViewById(R.id.ibtn_jump_choose);
        chooseButton.setOnClickListener(this);
        // The tag holds the toggle state, and it starts as not chosen.
        chooseButton.setTag(false);
        startButton = (Button) rootView.findViewById(R.id.btn_start);
        startButton.setOnClickListener(this);
        
        rootView.findViewById(R.id.back).setOnClickListener(this);
        if (showAltShare) {
            choiceContainer.setVisibility(View.GONE);
        }
        
        SnsBar snsBar = (SnsBar) rootView.findViewById(R.id.sns_bar);
        
        // Reads the live data through the listener, so a null listener or null data fails here
        // while the view is being built.
        LiveData liveData = listener.getLiveData();
        
        ShareData sd = new ShareData();
        if (showAltShare) {
            sd.title = getString(R.string.live_pre_sns_title4);
            sd.description = getString(R.string.live_pre_sns_title4_description, "\"" + liveData.title + "\"");
            sd.image = AppGlobalInfor.sUserAccount.avatar;
            sd.target = liveData.vid;
            sd.type = 5;
        } else {
            sd.title = getString(R.string.live_pre_sns_title1);
            sd.description = getString(R.string.live_pre_sns_title2);
            sd.image = AppGlobalInfor.sUserAccount.avatar;
            sd.target = liveData.vid;
            sd.type = 2;
        }
        
        snsBar.setShareData(sd);
    }

    @Override
    public void onClick(View v) {
        
        switch (v.getId()) {
        case R.id.back:
            liveActivity.onBackPressed();
            break;
        
        case R.id.ibtn_jump_choose:
            boolean choose = (Boolean) chooseButton.getTag();
            // The saved value is the opposite of the toggle state: chosen saves false for
            // KEY_LIVE_PRE_NEED_NEXT, and not chosen saves true.
            if(choose) {
                chooseButton.setBackgroundResource(R.drawable.ic_live_pre_choose);
                chooseButton.setTag(false);
                listener.saveSetting("KEY_LIVE_PRE_NEED_NEXT", true);
            } else {
                chooseButton.setBackgroundResource(R.drawable.ic_live_pre_choose_press);
                chooseButton.setTag(true);
                listener.saveSetting("KEY_LIVE_PRE_NEED_NEXT", false);
            }
            break;
        case R.id.btn_start: // 开始->倒计时
            // The flag passed here is read by LivePrepareFragment as task mode, which makes it
            // wait for the task server before counting down.
            if (liveActivity instanceof TaskActivity 
                    && 2 == ((TaskActivity) liveActivity).getTaskType()) {
                listener.onLiveReady(true);
                break;
            }else {
                listener.onLiveReady(false);
            }
            break;
        }
    }
    
    public void setListener(OnPrepareShareListener listener) {
        this.listener = listener;
    }
}
