/*
 * A display-only label chip. It is inflated from the same item layout as the selectable chips and
 * styled with white text on ic_label_box. It has only XML constructors and no handler, so it sends
 * no messages. label stays "", so the button width is the 50dp base. Its invalidate override also
 * shows the close button.
 */
package com.valrirel.fangyan.activity.shooting;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.valrirel.fangyan.R;
import com.valrirel.fangyan.core.util.DensityUtil;

public class LabelItemShowView extends RelativeLayout {
    private View itemView;
    private Context context;
    private Button labelButton;
    private Button closeButton;
    private String label = "";

    public LabelItemShowView(Context context,AttributeSet attrs, int defStyle) {
        super(context, attrs,defStyle);
        initView(context);
    }
    public LabelItemShowView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        this.context = context;
        itemView = LayoutInflater.from(context).inflate(R.layout.label_fragment_item, this);
        closeButton = (Button) itemView.findViewById(R.id.btn_c);
        labelButton = (Button) itemView.findViewById(R.id.btn_label_item);
        labelButton.setBackgroundResource(R.drawable.ic_label_box);
        labelButton.setTextColor(Color.parseColor("#ffffff"));
        labelButton.setText(label);
        // The width is a 50dp base plus 10dp per character of label. -2 is WRAP_CONTENT for the
        // height.
        labelButton.setLayoutParams(new RelativeLayout.LayoutParams(DensityUtil.dip2px(context, 50)+label.length()*DensityUtil.dip2px(context, 10), -2));
      
        RelativeLayout ry_label = (RelativeLayout) itemView.findViewById(R.id.ry_label);// 获取根对象   
        // Padding is 3dp on the sides, 2dp on top and 10dp at the bottom, which gives more bottom
        // space than the other chip classes use.
        ry_label.setPadding(DensityUtil.dip2px(context, 3), DensityUtil.dip2px(context, 2), DensityUtil.dip2px(context, 3),DensityUtil.dip2px(context, 10));// 四个参数按顺序分别是左上右下  
     
    }

    @Override
    public void invalidate() {
        super.invalidate();
        closeButton.setVisibility(VISIBLE);
    }

}
