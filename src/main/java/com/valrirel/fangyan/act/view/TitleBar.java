/*
 * Shows the user's avatar and money in the title bar. It forwards clicks on them and on the mail
 * icon to a TitleListener. onFinishInflate binds the children and calls refresh. refresh shows
 * defaults when logged out. When logged in, it reloads money and avatar only on some calls, as
 * counted by count. requestUserInfo fetches the account from the network and updates the global
 * account, then the avatar. setAlpha fades the avatar, its ring and the money view rather than the
 * whole bar.
 */
package com.valrirel.fangyan.act.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.weldevel.base.utils.DeviceUtils;
import com.weldevel.base.utils.http.OnRequestListener;
import com.weldevel.base.utils.http.RequestParams;
import com.weldevel.base.utils.imageloader.ImageLoaderProxy;
import com.valrirel.fangyan.AppGlobalInfor;
import com.valrirel.fangyan.R;
import com.valrirel.fangyan.act.model.account.UserInforResult;
import com.valrirel.fangyan.core.util.FilterUtil;
import com.valrirel.fangyan.http.AccountApi;

import java.util.Map;

/**
 * 标题栏，显示用户头像和钱的信息
 */
public class TitleBar extends RelativeLayout implements View.OnClickListener
{

    private Context mContext;

    private MoneyView mMoney;

    private ImageView mAvatar;
    private ImageView mAvatarBG;
    private ImageView redPoint;
    private ImageView mailer;

    /**
     * Starts at 6, so the first logged-in refresh reloads at once.
     */
    int count = 6;

    private TitleListener mListener;
    
    public TitleBar(Context context)
    {
        super(context);
        mContext = context;
    }


    @SuppressLint("NewApi")
    public TitleBar(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes)
    {
        super(context, attrs, defStyleAttr, defStyleRes);
        mContext = context;
    }

    public TitleBar(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        mContext = context;
    }

    public TitleBar(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        mContext = context;
    }

    @Override
    protected void onFinishInflate()
    {
        super.onFinishInflate();
        mAvatar = (ImageView) findViewById(R.id.main_title_avatar);
        mAvatarBG = (ImageView) findViewById(R.id.main_title_avatar_bg);
        mMoney = (MoneyView) findViewById(R.id.main_title_money);
        redPoint = (ImageView) findViewById(R.id.iv_redPoint);
        mailer = (ImageView) findViewById(R.id.iv_mailer);
        mAvatar.setOnClickListener(this);
        mMoney.setOnClickListener(this);
        mailer.setOnClickListener(this);
        refresh();
    }

    @Override
    public void onClick(View v)
    {
        // Without a listener, clicks do nothing. The avatar and the money view share one callback.
        if (mListener != null)
        {
            switch (v.getId())
            {
                case R.id.main_title_avatar:
                case R.id.main_title_money:
                    mListener.onTitleAvatarClick();
                    break;
                case R.id.iv_mailer:
                	mListener.onMailerClick();
            }
        }
    }

    public void setTitleListener(TitleListener listener)
    {
        mListener = listener;
    }

    /**
     * When logged in, it reloads at once if mMoney.getText() equals the need_login string.
     * Otherwise it reloads only when count has reached 6. After a reload, the next six calls only
     * count up and the seventh reloads.
     */
    public void refresh()
    {
        if (!FilterUtil.isLogin())
        {
            mMoney.showDefaultText();
            mAvatar.setImageResource(R.drawable.nologin_select);
            mAvatar.setBackgroundResource(R.color.transparent);
            mAvatarBG.setVisibility(View.GONE);
        }
        else
        {
            String s = this.getResources().getString(R.string.need_login);
            if (mMoney.getText().equals(s))
            {
            	refreshTitle();
            	count = 0;
            }
            else
            {
            	if (count >= 6)
                {
                	refreshTitle();
                	count = 0;
                }
                else
                {
                    count++;
                }
            }
        }
    }

	/**
	 * The circle background is set after loading, replacing the transparent one used while logged
	 * out.
	 */
	private void refreshTitle() {
		loadMoney();
		loadAvatar();
		mAvatar.setBackgroundResource(R.drawable.title_head_circle);
	}

    public void loadAvatar()
    {
        // Reads the avatar from the global account, with person_centent_avatar as the placeholder,
        // and shows the ring view behind it.
        ImageLoaderProxy.getInstance().loadCircleImage(mContext, AppGlobalInfor.sUserAccount.avatar, R.drawable.person_centent_avatar, mAvatar);
        mAvatarBG.setVisibility(View.VISIBLE);
    }

    private void loadMoney()
    {
        mMoney.loadMoney();
    }

    /**
     * 从网络更新最新用户信息
     */
    public void requestUserInfo()
    {
        // Takes the context from the avatar view. That view is bound in onFinishInflate, so this
        // needs inflation first.
        final Context ctx = mAvatar.getContext();
        AccountApi.getUserInfo(new OnRequestListener()
        {

            @Override
            public void onResponse(String key, int operation, Object object, int requestTokne,
                    RequestParams params, Map<String, String> headers)
            {
                // Only operation 1 carrying a UserInforResult is handled. Any other response is
                // ignored silently.
                if (operation == 1 && object != null && object instanceof UserInforResult)
                {
                	UserInforResult result = (UserInforResult) object;
                    // Copies and saves the account only when both the fetched and the stored
                    // account have a non-empty mobile.
                    if (!TextUtils.isEmpty(result.data.mobile)
                            && !TextUtils.isEmpty(AppGlobalInfor.sUserAccount.mobile))
                    {
                        AppGlobalInfor.sUserAccount.copy(result.data);
                        AppGlobalInfor.sUserAccount.save(ctx);
                        // Posting to the avatar view runs loadAvatar on the UI thread.
                        mAvatar.post(new Runnable()
                        {

                            @Override
                            public void run()
                            {
                                loadAvatar();
                            }
                        });
                    }
                }
            }
        }, ctx, DeviceUtils.getHardwareId(ctx));
    }
    
    public void showRedPoint(boolean isSeen){
    	// true shows the red point; false hides it as GONE.
    	redPoint.setVisibility(isSeen?VISIBLE:GONE);
    }

    /**
     * 标题栏回调
     */
    public interface TitleListener
    {
        /**
         * 点击标题栏的头像或者金钱时回调
         */
        void onTitleAvatarClick();
        
        /**
         * 点击标题栏的邮件时回调
         */
        void onMailerClick();
        
    }

	@Override
	public void setAlpha(float a) {
        // Does not call super, so the bar's own alpha stays unchanged. The mail icon and red point
        // are not faded, and the three children animate over 300 ms.
        mAvatar.animate().alpha(a).setDuration(300);
        mAvatarBG.animate().alpha(a).setDuration(300);
        mMoney.animate().alpha(a).setDuration(300);
	}
}
