/*
 * Shows a centered red-packet dialog in one of two modes fixed at construction. Anchor mode hands
 * a list of packets to an AnchorGetPacketSwitcher, and watcher mode shows a single packet in a
 * WatcherGetPacketView. Callers pass packets through setWatcherRedPacket or setAnchorRedPacket,
 * and only the setter matching the mode has any effect. Both child views report through one shared
 * IRedPacketListener, which tracks the current packet in redPacket and forwards opened packets to
 * an IGetedPacketsListener. It can also fetch the packet's receive details, which replace this
 * dialog with an RPReceiveDetailDialog.
 */
package com.valrirel.fangyan.act.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.TextView;

import com.weldevel.base.utils.http.OnRequestListener;
import com.weldevel.base.utils.http.RequestParams;
import com.valrirel.fangyan.R;
import com.valrirel.fangyan.act.model.redPacket.AnchorRedPacketDetailResult;
import com.valrirel.fangyan.act.view.AnchorGetPacketSwitcher;
import com.valrirel.fangyan.act.view.AvatarView;
import com.valrirel.fangyan.act.view.WatcherGetPacketView;
import com.valrirel.fangyan.core.util.Toast;
import com.valrirel.fangyan.http.RedPacketApi;
import com.valrirel.fangyan.service.msg.body.InNewRedPacket;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class GetRedPacketDialog extends Dialog implements View.OnClickListener,
        AnchorGetPacketSwitcher.IAnchorGetRPListener {

    /**
     * redCallBack is a field initializer, so it is already set when the constructor calls this
     * method. Both switchers share it, and only the one matching isAnchorGet stays visible.
     */
    private void initView(boolean cancel, boolean isAnchorGet) {
        setCancelable(true);
        setCanceledOnTouchOutside(true);
        setContentView(R.layout.dialog_open_redpacket);
        getWindow().setLayout(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        getWindow().setGravity(Gravity.CENTER);
        this.isAnchorGet = isAnchorGet;

        closeBtn = (Button) findViewById(R.id.btn_Close);
        userHead = (AvatarView) findViewById(R.id.iv_user_head);
        userNick = (TextView) findViewById(R.id.tv_user_nick);
        tips = (TextView) findViewById(R.id.tv_tips);
        comment = (TextView) findViewById(R.id.tv_comment);

        watcherGetPacket = (WatcherGetPacketView) findViewById(R.id.watcher_RPswitcher);
        watcherGetPacket.setRedListener(redCallBack);
        anchorGetPacket = (AnchorGetPacketSwitcher) findViewById(R.id.anchor_RPswitcher);
        anchorGetPacket.setRedListener(redCallBack);
        anchorGetPacket.setAnchorListener(this);

        closeBtn.setOnClickListener(this);

        if (isAnchorGet) {
            anchorGetPacket.setVisibility(View.VISIBLE);
            watcherGetPacket.setVisibility(View.GONE);
        } else {
            watcherGetPacket.setVisibility(View.VISIBLE);
            anchorGetPacket.setVisibility(View.GONE);
        }

    }

    /**
     * Shared by both switchers; the open and detail callbacks act on the packet held in redPacket.
     */
    private  IRedPacketListener redCallBack = new IRedPacketListener() {
        @Override
        public void onNext(int pos) {
            // Only anchor mode has a list. For example, pos 2 makes the third packet current and
            // redraws the avatar, nick and title for it.
            if(anchorRedPacket != null) {
                redPacket = anchorRedPacket.get(pos);
                changeViewByPacket(redPacket);
            }
        }

        @Override
        public void onOpenSuccess(int pos) {
            // pos is not read; the current packet is reported alone in a one-element list.
            if(iGetedPacketsListener!=null){
                List<InNewRedPacket> getedRedPackets = new ArrayList<InNewRedPacket>();
                getedRedPackets.add(redPacket);
                iGetedPacketsListener.getedPackets(getedRedPackets);
            }
        }

        @Override
        public void seeLucky() {
            if (redPacket != null) {
                getRedPacketDetail(redPacket.redpacket_id);
            }
        }
    };

    TextView userNick;

    TextView tips;

    AvatarView userHead;

    Button closeBtn;

    WatcherGetPacketView watcherGetPacket;
    AnchorGetPacketSwitcher anchorGetPacket;

    InNewRedPacket redPacket;

    InNewRedPacket watcherRedPacket;

    List<InNewRedPacket> anchorRedPacket;

    TextView comment;

    boolean isAnchorGet;

    private Context mContext;

    /**
     * Kept so that a second detail reply does not open another dialog while one is already
     * showing.
     */
    private RPReceiveDetailDialog mDialog;

    IGetedPacketsListener iGetedPacketsListener;

    public GetRedPacketDialog(Context c, boolean isAnchorGet) {
        super(c, R.style.DialogConfirm);
        mContext = c;
        initView(true, isAnchorGet);
    }

    @Override
    public void onClick(View v) {
        dismiss();
    }

    public interface IGetedPacketsListener {
        void getedPackets(List<InNewRedPacket> packets);
    }

    public interface IRedPacketListener {
        void onNext(int pos);

        void onOpenSuccess(int pos);

        void seeLucky();
    }

    /**
     * Ignored in anchor mode; otherwise it stores the packet and shows it at once.
     */
    public void setWatcherRedPacket(InNewRedPacket packet) {
        if (isAnchorGet == false) {
            watcherRedPacket = packet;
            showAnchor(isAnchorGet);
        }
    }

    public void setAnchorRedPacket(List<InNewRedPacket> packets) {
        // Ignored in watcher mode. The entries are copied into a new list, so later changes to the
        // caller's list do not shift the positions onNext looks up.
        if (isAnchorGet) {
            anchorRedPacket = new ArrayList<InNewRedPacket>();
            int size = packets.size();
            for (int i = 0; i < size; i++) {
                anchorRedPacket.add(packets.get(i));
            }
            showAnchor(isAnchorGet);
        }
    }

    /**
     * Watcher mode fills the header from the single packet, which also makes it current, before
     * handing it to the watcher view.
     */
    private void showAnchor(boolean anchor) {
        if (anchor) {
            anchorGetPacket.setRedPackets(anchorRedPacket);
        } else {
            changeViewByPacket(watcherRedPacket);
            watcherGetPacket.setRedPacket(watcherRedPacket);
        }
    }

    private void changeViewByPacket(InNewRedPacket packet) {
        // A null packet changes nothing. Watcher mode hides the nick field and puts the nick into
        // the tips text; anchor mode shows the nick in its own field.
        if (packet != null) {
            redPacket = packet;
            userHead.setAvatar(packet.avatar);
            if (!isAnchorGet) {
                userNick.setVisibility(View.GONE);
                tips.setText(mContext.getString(R.string.watcher_getrp_tips, packet.nick));
            } else {
                userNick.setVisibility(View.VISIBLE);
                userNick.setText(packet.nick);
            }
            comment.setText(packet.title);
        }
    }

    @Override
    public void returnLive() {
        dismiss();
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    @Override
    public void show() {
        super.show();
        // The anchor switcher is started only after the window is showing.
        if (isAnchorGet) {
            anchorGetPacket.show();
        }
    }

    public void setGetedPacketsListener(IGetedPacketsListener getedPacketsListener) {
        iGetedPacketsListener = getedPacketsListener;
    }

    /**
     * 请求主播抢红包领取详情
     */
    private void getRedPacketDetail(int packetId) {
        RedPacketApi.getAnchorRedPacketDetail(new OnRequestListener() {
            @Override
            public void onResponse(String url, int statusCode, Object model, int requestType,
                                   RequestParams params, Map<String, String> headers) {
                // A null or other-typed reply, or one with ok false, shows the rp_open_err toast.
                if (model != null && model instanceof AnchorRedPacketDetailResult) {
                    AnchorRedPacketDetailResult result = (AnchorRedPacketDetailResult) model;
                    if (result.ok) {
                        if (mDialog != null && mDialog.isShowing()) {
                            // do nothing
                        } else {
                            if (mDialog != null) {
                                mDialog = null;
                            }
                            // The detail dialog is shown before this one is dismissed, so it takes
                            // over from the red-packet dialog.
                            mDialog = new RPReceiveDetailDialog(getContext(), result.data);
                            mDialog.show();
                            dismiss();
                        }
                    } else {
                        Toast.show(getContext(), getContext().getString(R.string.rp_open_err));
                    }
                } else {
                    Toast.show(getContext(), getContext().getString(R.string.rp_open_err));
                }
            }
        }, mContext, packetId);
    }
}
