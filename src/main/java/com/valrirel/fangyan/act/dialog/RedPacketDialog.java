/*
 * Asks the account API for a red packet for this device. When the server returns one, shows the
 * sender's avatar, name and amount. Dismissing a shown packet sends a single confirmation for the
 * same device id. The device UUID is computed once in the constructor and used for both requests.
 */
package com.valrirel.fangyan.act.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.weldevel.base.utils.DeviceUuidFactory;
import com.valrirel.fangyan.R;
import com.valrirel.fangyan.act.model.RedPacket;
import com.valrirel.fangyan.act.model.Result;
import com.valrirel.fangyan.http.AccountApi;
import com.valrirel.fangyan.http.ApiImpl;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

public class RedPacketDialog extends Dialog implements View.OnClickListener {
    private TextView moneyView;
    private ImageView avatarView;
    private TextView fromView;

    /**
     * Non-null only while a fetched packet is displayed. dismiss clears it, so each shown packet
     * is confirmed at most once.
     */
    private RedPacket redPacket;
    private String deviceUuid;

    public RedPacketDialog(Context context) {
        super(context, R.style.Theme_UMDialog);

        setContentView(R.layout.dialog_red_packet);

        this.avatarView = (ImageView)findViewById(R.id.red_packet_iv_head);
        this.fromView = (TextView)findViewById(R.id.red_packet_tv_from);
        this.moneyView = (TextView)findViewById(R.id.red_packet_tv_money);
        findViewById(R.id.red_packet_tv_iknown).setOnClickListener(this);

        this.deviceUuid = new DeviceUuidFactory(context).getDeviceUuid();
    }

    public void showRedPacket(RedPacket packet){
        this.redPacket = packet;

        // The default head image is used when the avatar URL is empty or fails to load.
        DisplayImageOptions dis = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.video_item_head_img)
                .showImageOnFail(R.drawable.video_item_head_img)
                .build();
        ImageLoader.getInstance().displayImage(packet.avatar, avatarView, dis);

        fromView.setText(this.getContext().getString(R.string.red_packet_from_format,packet.nick));
        moneyView.setText(this.getContext().getString(R.string.red_packet_money_format,packet.bonus));
        // Calls Dialog.show directly, so the dialog appears only through this method or
        // fetchRedPacket.
        super.show();
    }

    @Override
    public void dismiss() {
        // Without a shown packet, or on a second dismiss, no confirmation is sent. The field is
        // cleared before the request starts, and the result of the confirmation is not used.
        if(redPacket != null){
            redPacket = null;
            AccountApi.confirmRedPacket(deviceUuid, new ApiImpl.Callback<Result<Object>>() {
                @Override
                public void onResult(int code, String msg, Result<Object> result) {
                }
            });
        }
        super.dismiss();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.red_packet_tv_iknown :
                this.dismiss();
                break;
        }
    }

    /**
     * Shows the dialog only when the result is non-null, ok and carries data. In every other case
     * nothing happens and the dialog stays hidden.
     */
    public void fetchRedPacket() {
        AccountApi.getRedPacket(deviceUuid, new ApiImpl.Callback<Result<RedPacket>>() {
            @Override
            public void onResult(int code, String msg, Result<RedPacket> result) {
                if (result != null && result.isOk() && result.getData() != null) {
                    RedPacketDialog.this.showRedPacket(result.getData());
                }
            }
        });
    }
}
