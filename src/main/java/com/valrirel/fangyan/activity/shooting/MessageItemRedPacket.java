/*
 * Displays a red-packet entry and drives what happens when it is tapped. setMessage stores the
 * InNewRedPacket in redPacket and fills the avatar, name, title, a status label and a background
 * chosen from the packet's fields; onClick reads that stored packet. When the packet's own sender
 * taps it, the receive details open straight away. For any other user, checkRedPacket first asks
 * the server whether the packet was already taken, showing loadingDialog until the answer arrives.
 * It then opens either the details or the grab dialog. loadingDialog and receiveDetailDialog are
 * checked for visibility before a new one is shown.
 */
package com.valrirel.fangyan.activity.shooting;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.weldevel.base.utils.Log;
import com.weldevel.base.utils.http.OnRequestListener;
import com.weldevel.base.utils.http.RequestParams;
import com.weldevel.base.utils.imageloader.ImageLoaderProxy;
import com.valrirel.fangyan.AppGlobalInfor;
import com.valrirel.fangyan.R;
import com.valrirel.fangyan.act.dialog.GetRedPacketDialog;
import com.valrirel.fangyan.act.dialog.RPReceiveDetailDialog;
import com.valrirel.fangyan.act.dialog.RedPacketLoadingDialog;
import com.valrirel.fangyan.act.model.redPacket.AnchorRedPacketDetailResult;
import com.valrirel.fangyan.act.model.redPacket.CheckReceiveRPResult;
import com.valrirel.fangyan.core.util.FilterUtil;
import com.valrirel.fangyan.core.util.Toast;
import com.valrirel.fangyan.http.RedPacketApi;
import com.valrirel.fangyan.service.msg.body.BarrBody;
import com.valrirel.fangyan.service.msg.body.InNewRedPacket;

import java.util.Map;

public class MessageItemRedPacket extends MessageItem {

    private ImageView headImage;
    private TextView nameText;
    private TextView contentText;
    private TextView stateText;
    private RelativeLayout takeAnchorBg;

    /**
     * Last packet given to setMessage. It is null until then, and onClick does nothing while it is
     * null.
     */
    private InNewRedPacket redPacket;
    private RPReceiveDetailDialog receiveDetailDialog;
    private GetRedPacketDialog getRedPacketDialog;
    private RedPacketLoadingDialog loadingDialog;
    
    private static final String TAG = MessageItemRedPacket.class.getSimpleName();

    public MessageItemRedPacket(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MessageItemRedPacket(Context context) {
        super(context);
    }

    public MessageItemRedPacket(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setMessage(BarrBody message) {
        super.setMessage(message);
        // Bodies that are not InNewRedPacket are ignored, leaving redPacket and all views as they
        // were for the previous packet.
        if (message != null && message instanceof InNewRedPacket) {
            redPacket = (InNewRedPacket) message;
            ImageLoaderProxy
                    .getInstance().loadCircleImage(
                            getContext(), redPacket.avatar,
                            R.drawable.video_item_head_img, headImage);
            nameText.setText(redPacket.nick);
            contentText.setText(redPacket.title);
            // The status label depends on whether the packet's uid equals the signed-in user's id.
            // onClick uses the same test to choose between opening details and checking.
            if (redPacket.uid.equals(AppGlobalInfor.sUserAccount.user_id)){
            	stateText.setText(getContext().getString(R.string.rp_message_item_tack_info));
            }else{
            	stateText.setText(getContext().getString(R.string.rp_message_item_tack_rp));
            }
            // type 1 picks one background regardless of sender. For other types, sender_identity 1
            // picks the anchor background and any other value picks the remaining one.
            if (redPacket.type == 1){
            	takeAnchorBg.setBackgroundResource(R.drawable.rp_take_fangyan);
            } else {
    			if (redPacket.sender_identity == 1){
                    takeAnchorBg.setBackgroundResource(R.drawable.rp_take_anchor);
    			} else {
                    takeAnchorBg.setBackgroundResource(R.drawable.rp_take_us);
    			}
            }
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Only takeAnchorBg is given this item as click listener, and onClick handles only its id.
        takeAnchorBg = (RelativeLayout)this.findViewById(R.id.ry_take_anchor_bg);
        takeAnchorBg.setOnClickListener(this);
        headImage = (ImageView) this.findViewById(R.id.iv_rp_head);
        nameText = (TextView) this.findViewById(R.id.tv_rp_name);
        contentText = (TextView) this.findViewById(R.id.tv_rp_content);
        stateText = (TextView) this.findViewById(R.id.tv_text);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ry_take_anchor_bg :
                // Nothing happens until a packet is set, and only when
                // FilterUtil.filterTouristsMode() returns true.
                if (redPacket!=null && FilterUtil.filterTouristsMode()){
                	if(redPacket.uid.equals(AppGlobalInfor.sUserAccount.user_id)){//自己的红包
                		openRedPacket(redPacket.redpacket_id);
                	}else{
                		// The check request goes out before the visible-dialog test. That test
                		// only stops a second loading dialog from being created. The response
                		// callback dismisses whichever loadingDialog is current.
                		checkRedPacket(redPacket.token);
                		if (loadingDialog != null && loadingDialog.isShowing()){
                			return;
                		}
                        loadingDialog = new RedPacketLoadingDialog(getContext());
                        loadingDialog.show();
                	}
                }
                break;
        }
    }

    private void openRedPacket(int redPacketId) {
        RedPacketApi.getAnchorRedPacketDetail(new OnRequestListener() {
			
			@Override
			public void onResponse(String response, int errorNO, Object data,
					int unReadCount, RequestParams requestParams,
					Map<String, String> headers) {
                // The response may arrive after the hosting activity is finishing, or (from API
                // 17, where isDestroyed exists) destroyed. In either case the callback only logs
                // and returns, showing no toast or dialog. A context that is not an Activity skips
                // these checks.
                Context context = getContext();
                if (context instanceof Activity) {
                    if (((Activity) context).isFinishing()) {
                    	Log.w(TAG, "activity is finishing.");
                        return;
                    } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1
                            && ((Activity) context).isDestroyed()) {
                    	Log.w(TAG, "activity has destroyed");
                        return;
                    }
                }
				// A missing or wrong-typed result and a result with ok false both end in the same
				// open-error toast.
				if (data == null || !(data instanceof AnchorRedPacketDetailResult)){
					Toast.show(getContext(), getContext().getString(R.string.rp_open_err));
					return ;
				}
				AnchorRedPacketDetailResult ard = (AnchorRedPacketDetailResult)data;
				if (ard.ok){
                    // A new details dialog is built only when none is showing, so repeated
                    // responses do not stack dialogs. An exception from show is only printed.
                    if (receiveDetailDialog == null
                            || !receiveDetailDialog.isShowing()) {
                        if (receiveDetailDialog!=null){
                    		receiveDetailDialog = null;
                    	}
                        receiveDetailDialog = new RPReceiveDetailDialog(
                                getContext(), ard.data);
                        try {
                            receiveDetailDialog.show();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
				} else {
					Toast.show(getContext(), getContext().getString(R.string.rp_open_err));
					return ;
				}
			}
		}, getContext(), redPacketId);
    }

    private void checkRedPacket(String strackingToken) {
    	RedPacketApi.checkReceiveRedPacket(new OnRequestListener() {
			
			@Override
			public void onResponse(String response, int errorNO, Object data,
					int unReadCount, RequestParams requestParams,
					Map<String, String> headers) {
				// The loading dialog is dismissed and dropped on every response, including failed
				// ones, before the result is inspected.
				if (loadingDialog != null){
					loadingDialog.dismiss();
				}
				loadingDialog = null;
				// A missing or unexpected result ends silently, with no toast.
				if (data == null || !(data instanceof CheckReceiveRPResult)){
					return ;
				}
				CheckReceiveRPResult crr = (CheckReceiveRPResult)data;
				// When isfetch is true, the same details request used for the sender's own packet
				// is sent for redPacket as the field stands at response time. Otherwise a fresh
				// GetRedPacketDialog is created for that packet on each response.
				if (crr.data.isfetch){
					openRedPacket(redPacket.redpacket_id);
				} else {
		            getRedPacketDialog = new GetRedPacketDialog(
		                    getContext(), false);
		            getRedPacketDialog.setWatcherRedPacket(redPacket);
					getRedPacketDialog.show();
				}
			}
		}, getContext(), strackingToken);
    }
    
}
