/*
 * Shows the details of one red packet from an AnchorRedPacketDetail: the sender's avatar and name,
 * the message, claimed parts against the total, and the list of claimers. All content is filled in
 * the constructor, so newer data needs a new dialog. The back button is the only handled click,
 * and it dismisses.
 */
package com.valrirel.fangyan.act.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.weldevel.base.utils.imageloader.ImageLoaderProxy;
import com.valrirel.fangyan.R;
import com.valrirel.fangyan.act.adapter.RPReceivedAdapter;
import com.valrirel.fangyan.act.model.redPacket.AnchorRedPacketDetail;

public class RPReceiveDetailDialog extends Dialog implements View.OnClickListener {

	private ImageView miv_head;
	
	private TextView mtv_name;
	
	private TextView mtv_msg;

	private Button mbtn_back;

	private ListView mlv_received;
	
	private TextView mtv_received;
	
	private LinearLayout mly_no_data;

	private RPReceivedAdapter mRPReceivedAdapter;
	
	private TextView mtv_received_title;
	
	public RPReceiveDetailDialog(Context context, AnchorRedPacketDetail redPacketDetail) {
		super(context, R.style.Common_Dialog_Style);
		setContentView(R.layout.dialog_receive_rp_detail);
		miv_head = (ImageView) findViewById(R.id.iv_head);
		mtv_name = (TextView) findViewById(R.id.tv_name);
		mtv_msg = (TextView) findViewById(R.id.tv_msg);
		mbtn_back = (Button) findViewById(R.id.btn_back);
		mbtn_back.setOnClickListener(this);
		mtv_received = (TextView) findViewById(R.id.tv_received);
		mlv_received = (ListView) findViewById(R.id.lv_received);
		mly_no_data = (LinearLayout) findViewById(R.id.ly_no_data);
		
		mtv_name.setText(context.getString(R.string.rp_detail_name, redPacketDetail.nick));
		mtv_msg.setText(redPacketDetail.title);
		// Shown as claimed over total; for example, 3 claimed out of 10 gives "3/10".
		mtv_received.setText(redPacketDetail.get + "/" + redPacketDetail.total);
	
		mtv_received_title = (TextView)findViewById(R.id.tv_received_title);
		
		//判断是否抢完
		if(redPacketDetail.get == redPacketDetail.total){
			mtv_received_title.setText(getContext().getString(R.string.rp_detail_received_finish));
		}else{
			mtv_received_title.setText(getContext().getString(R.string.rp_detail_received));
		}
		// Loads the avatar URL as a circle, with video_item_head_img as the fallback image.
		ImageLoaderProxy.getInstance().loadCircleImage(getContext(), redPacketDetail.avatar, R.drawable.video_item_head_img, miv_head);
		// When nothing has been claimed, the list is hidden, the empty view is shown, and no
		// adapter is created.
		if (redPacketDetail.get == 0) {
			mlv_received.setVisibility(View.GONE);
			mly_no_data.setVisibility(View.VISIBLE);
		} else {
			mlv_received.setVisibility(View.VISIBLE);
			mly_no_data.setVisibility(View.GONE);
			// The adapter also receives the same "fully claimed" test that chooses the title.
			mRPReceivedAdapter = new RPReceivedAdapter(context, redPacketDetail.Viewer, redPacketDetail.get == redPacketDetail.total);
			mlv_received.setAdapter(mRPReceivedAdapter);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_back:
				dismiss();
				break;
		}
	}
}
