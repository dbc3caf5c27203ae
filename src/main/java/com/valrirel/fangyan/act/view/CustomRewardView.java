/*
 * Connects a TimerButton, inflated from the reward_live_view layout, with a RewardPanelDialog to
 * send repeated rewards. When a reward is offered, the amount is stored and the button's count
 * starts. Each timer tick sends that amount again with a growing hit number. Sending is gated by
 * mIsRewardGift: each hit clears it, and setHitAble sets it again. doubleHitNum, mMoney and
 * mIsRewardGift are shared by the listener callbacks and setHitAble, and endTimerBtn resets all
 * three.
 */
package com.valrirel.fangyan.act.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.valrirel.fangyan.AppGlobalInfor;
import com.valrirel.fangyan.R;
import com.valrirel.fangyan.activity.shooting.RewardIcon;

public class CustomRewardView extends FrameLayout implements 
	RewardPanelDialog.DoubleHitListener, TimerButton.TimerBtnListener{
    private View mView;
    private TimerButton mTimerButton;
    
    private RewardPanelDialog mRewardDialog;
    
    private boolean mIsLive;
    
    /**
     * Number of repeat sends in the current run. It is passed to doReward and never goes below 0
     * through setHitAble.
     */
    int doubleHitNum = 0;
    
    String mMoney;
    
    /**
     * True when the next timer tick may send a reward.
     */
    boolean mIsRewardGift = true;
    
    public CustomRewardView(Context context) {
        super(context);
        initView(context);
    }

    public CustomRewardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public CustomRewardView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }
    
    private void initView(Context context){
        mView = View.inflate(context, R.layout.reward_live_view, this);
    	mTimerButton = (TimerButton) mView.findViewById(R.id.btn_timer_hit);
    	mTimerButton.setTimerBtnListener(this);
    	
    	mRewardDialog = new RewardPanelDialog(context);
    	mRewardDialog.setDoubleHitListener(this);
    }
    
    public void setRewardPanelListener(RewardPanelDialog.RewardPanelListener l){
    	mRewardDialog.setRewardPanelListener(l);
    }
    
    public void setRequestCallBack(RewardIcon.RequestCallBack callBack){
    	mRewardDialog.setRequestCallBack(callBack);
    }
    
    public void setGroupInfo(String sessionGroupId, String groupOwnerId){
    	mRewardDialog.setGroupInfo(sessionGroupId, groupOwnerId);
    }
    
    public void setVideoIsLive(boolean isLive){
    	mIsLive = isLive;
    }
    
    public void showOrHideView(boolean isShow){
    	if(isShow){
    		// The count is stopped before the panel opens, so no repeat sends happen while it is
    		// shown.
    		stopHitCount();
    		mRewardDialog.show(mIsLive);
    	}else{
    		if(mRewardDialog.isShowing()){
        		mRewardDialog.dismiss();
        	}
    	}
    }
    
    public void setKeyboardState(boolean isOpen){
    	// Visibility is changed only while the count runs, which hides the button when the
    	// keyboard is open.
    	if(mTimerButton.isWorking()){
            int visible = isOpen ? GONE : VISIBLE;
            mTimerButton.setVisibility(visible);
    	}
    }

    public void removeGift(int newGiftMsgId){
    	if (mTimerButton.isWorking()) {
            mTimerButton.stopCount();
        }
    	mRewardDialog.removeGift(newGiftMsgId);
    }
    
    public void setHitAble(boolean hitAble,boolean needToReset){
    	synchronized (this) {
    		// When needToReset is false, the last count is rolled back by one and clamped at 0.
    		// For example, 1 becomes 0, and 0 stays 0.
    		if(!needToReset){
    			doubleHitNum--;
    			if(doubleHitNum<0){
    				doubleHitNum=0;
    			}
    		}
    		mIsRewardGift = hitAble;
		}
    }
    
    
    public void stopHitCount(){
    	if (mTimerButton.isWorking()) {
            mTimerButton.stopCount();
        }
    }
    
    
    
    @Override
	public void showDoubleHitButton(String money) {
		mMoney = money;
		if(!mTimerButton.isWorking()){
			mTimerButton.startCount();
		}else{
			// A new reward during a running count starts numbering again, so the next hit sends
			// number 1.
			doubleHitNum=0;
			mTimerButton.restartCount();
		}
		
	}

	@Override
	public void startTimerBtn() {
		// The first tick, for example, moves doubleHitNum from 0 to 1 and sends mMoney with 1.
		// Later ticks send nothing until setHitAble(true, …) opens the gate again.
		if(mIsRewardGift){
			mIsRewardGift = false;
			doubleHitNum++;
			mRewardDialog.doReward(mMoney, doubleHitNum);
		}
		
	}

	@Override
	public void endTimerBtn() {
		doubleHitNum = 0;
		mMoney = "";
		mIsRewardGift = true;
		
	}
	
	/**
	 * A reward sent in the room: the user's own one offers the double-hit button to send it
	 * again.
	 */
	public void showReward(float amount, String avatar, String nick, String uid) {
		if (AppGlobalInfor.sUserAccount != null && uid != null
				&& uid.equals(AppGlobalInfor.sUserAccount.user_id)) {
			// String.valueOf of a float keeps the decimal part, so 5 becomes "5.0".
			showDoubleHitButton(String.valueOf(amount));
		}
	}

	public void setWatcherCount(int watchersCount){
		mRewardDialog.setWatcherCount(watchersCount);
	}

	public void changeScreenOrientation(boolean isLand){
		// The panel is set for live or recorded video before the orientation change is applied.
		mRewardDialog.setPanel(mIsLive);
		mRewardDialog.changeScreenOrientation(isLand);
	}

}
