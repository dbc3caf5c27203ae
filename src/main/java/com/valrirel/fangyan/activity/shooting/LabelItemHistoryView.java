/*
 * One chip in the history row. Clicking it sends message 6 with its label, so the fragment toggles
 * that label in the selected list, and then the chip flips its own look. The selected field tracks
 * the state. setSelectState takes the inverse: true shows gray text on ic_label_input02 (not
 * selected), and false shows purple text on ic_label_input (selected).
 */
package com.valrirel.fangyan.activity.shooting;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.valrirel.fangyan.R;
import com.valrirel.fangyan.core.util.DensityUtil;

public class LabelItemHistoryView extends RelativeLayout {
    private View itemView;
    private Context context;
    private Button labelButton;
    private Button closeButton;
    private String label;
    private int index;
    private Handler handler;
    /**
     * True while the chip shows the selected look. setSelectState stores the inverse of its
     * argument here.
     */
    private boolean selected = false;

    public LabelItemHistoryView(Context context, Handler handler, String label, int index) {
        super(context);
        this.label = label;
        this.index = index;
        this.handler = handler;
        initView(context);
    }

    public LabelItemHistoryView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    public LabelItemHistoryView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        this.context = context;
        itemView = LayoutInflater.from(context).inflate(R.layout.label_fragment_item, this);
        closeButton = (Button) itemView.findViewById(R.id.btn_c);
        labelButton = (Button) itemView.findViewById(R.id.btn_label_item);
        labelButton.setBackgroundResource(R.drawable.ic_label_input02);
        labelButton.setTextColor(Color.parseColor("#666666"));
        labelButton.setText(label);
        // The width is 50dp plus 10dp per character, so two characters give 70dp. -2 is
        // WRAP_CONTENT for the height.
        labelButton.setLayoutParams(new RelativeLayout.LayoutParams(DensityUtil.dip2px(context, 50) + label.length() * DensityUtil.dip2px(context, 10), -2));
        labelButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selected) { // 如果已经标记
                    // Both branches send message 6, which toggles the label in the fragment's
                    // list. dispatchMessage runs synchronously, so the selected row is rebuilt
                    // before this chip's look flips below.
                    handler.dispatchMessage(handler.obtainMessage(6, label));
                } else {
                    handler.dispatchMessage(handler.obtainMessage(6, label));
                }
                // Passing the current selected value flips the state: true gives the plain look
                // and sets selected to false, and false does the reverse.
                setSelectState(selected);
            }
        });
        RelativeLayout ry_label = (RelativeLayout) itemView.findViewById(R.id.ry_label);// 获取根对象
        ry_label.setPadding(DensityUtil.dip2px(context, 5), DensityUtil.dip2px(context, 5), DensityUtil.dip2px(context, 5), DensityUtil.dip2px(context, 5));// 四个参数按顺序分别是左上右下
    }

    public void setSelectState(boolean state) {
        if (state) {
            labelButton.setBackgroundResource(R.drawable.ic_label_input02);
            labelButton.setTextColor(Color.parseColor("#666666"));
        } else {
            labelButton.setBackgroundResource(R.drawable.ic_label_input);
            labelButton.setTextColor(Color.parseColor("#7a49df"));
        }
        selected = !state;
    }

    /**
     * Does not call super.invalidate(); it only shows the close button.
     */
    @Override
    public void invalidate() {
        closeButton.setVisibility(VISIBLE);
    }

}
