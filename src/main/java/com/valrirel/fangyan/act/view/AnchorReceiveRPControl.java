/*
 * Collects red packets that arrive for the anchor and shows their count on a badge. When
 * isAnchorRP is true, tapping the badge opens a GetRedPacketDialog holding the collected list. The
 * dialog reports the packets it grabbed back through mIRedPacketListener. Those are removed by
 * redpacket_id, the count is refreshed and the badge is hidden once the list is empty. Additions
 * and removals lock on the list itself.
 */
package com.valrirel.fangyan.act.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valrirel.fangyan.R;
import com.valrirel.fangyan.act.dialog.GetRedPacketDialog;
import com.valrirel.fangyan.core.util.Toast;
import com.valrirel.fangyan.service.msg.body.InNewRedPacket;

import java.util.ArrayList;
import java.util.List;

/**
 * 主播自己收到的红包，点击可以自己抢红包
 */

public class AnchorReceiveRPControl extends LinearLayout implements View.OnClickListener {

    private View mView;
    private Context mContext;
    private TextView mtv_rp_count;
    private LinearLayout mly_rp_count;
    private List<InNewRedPacket> mNewRedPackets;
    /**
     * Each addReceiveRPView overwrites it, so the last packet added decides whether a tap opens
     * the dialog.
     */
    private boolean isAnchorRP = true;
    private GetRedPacketDialog mGetRedPacketDialog;

    public AnchorReceiveRPControl(Context context, AttributeSet attrs,
                                  int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    public AnchorReceiveRPControl(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public AnchorReceiveRPControl(Context context) {
        super(context);
        initView(context);
    }

    private void initView(Context context) {
        mContext = context;
        // Passing this as the root attaches the layout to this view, so mView is this view and the
        // lookups search the inflated children.
        mView = LayoutInflater.from(context).inflate(
                R.layout.anchor_receive_rp_control, this);
        mtv_rp_count = (TextView) mView.findViewById(R.id.tv_rp_count);
        mly_rp_count = (LinearLayout) mView.findViewById(R.id.ly_rp_count);
        mly_rp_count.setOnClickListener(this);
        mNewRedPackets = new ArrayList<>();

    }

    public void addReceiveRPView(InNewRedPacket newRedPacket, boolean isAnchorRP) {
        mly_rp_count.setVisibility(View.VISIBLE);
        this.isAnchorRP = isAnchorRP;
        synchronized (mNewRedPackets) {
            // Every addition makes the badge visible again, even after it was hidden when the list
            // emptied.
            mNewRedPackets.add(newRedPacket);
            int count = mNewRedPackets.size();
            mtv_rp_count.setText(count + "");
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ly_rp_count:
                if (isAnchorRP) {
                    // Guards against opening the dialog with nothing to grab; a toast is shown
                    // instead.
                    if (mNewRedPackets.isEmpty()) {
                        Toast.show(mContext,
                                mContext.getString(R.string.rp_no_rp));
                        return;
                    }
                    // A new dialog is built on every tap.
                    mGetRedPacketDialog = new GetRedPacketDialog(getContext(),
                            true);
                    // Hands the dialog the same list object that this view holds.
                    mGetRedPacketDialog.setAnchorRedPacket(mNewRedPackets);
                    mGetRedPacketDialog.setGetedPacketsListener(mIRedPacketListener);
                    mGetRedPacketDialog.show();
                }
                break;

            default:
                break;
        }
    }

    GetRedPacketDialog.IGetedPacketsListener mIRedPacketListener  = new GetRedPacketDialog.IGetedPacketsListener() {
        @Override
        public void getedPackets(List<InNewRedPacket> list) {
            synchronized (mNewRedPackets) {
                // Matches by redpacket_id with ==. For example, held ids 1, 2 and 3 with reported
                // id 2 leave 2 packets on the badge.
                List<InNewRedPacket> gets = new ArrayList<>();
                for (InNewRedPacket n : mNewRedPackets) {
                    for (InNewRedPacket g : list) {
                        if (n.redpacket_id == g.redpacket_id) {
                            gets.add(g);
                        }
                    }
                }
                // removeAll drops held entries that equals() matches against the reported objects
                // collected in gets.
                mNewRedPackets.removeAll(gets);
                mtv_rp_count.setText(mNewRedPackets.size()+"");
                if (mNewRedPackets.isEmpty()) {
                    // Hidden only when empty; the next addReceiveRPView shows it again.
                    mly_rp_count.setVisibility(GONE);
                }
            }
        }
    };


}
