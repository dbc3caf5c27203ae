/*
 * One chip in the selected row, shown either as a button or, in edit mode, as a text field. The
 * first click selects the chip: it asks the handler (code 1) to clear every chip, then shows
 * itself highlighted with the delete button. A second click sends code 2 with its index and text,
 * so the fragment removes that label. Leaving edit mode copies the typed text onto the button and
 * sends code 4, so the fragment replaces its trailing placeholder label. Each text change queues
 * code 5.
 */
package com.valrirel.fangyan.activity.shooting;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.valrirel.fangyan.R;
import com.valrirel.fangyan.core.util.DensityUtil;

public class LabelItemSelectView extends RelativeLayout {
    private View itemView;
    private Context context;
    private Button labelButton;
    private Button closeButton;
    private String label;
	/**
	 * Position of this label in the fragment's labels list, sent as arg1 of message 2.
	 */
	private int index;
    private Handler handler;
    private boolean selectedState=false;
	private ImageButton deleteButton;
	private EditText labelEdit;
    public LabelItemSelectView(Context context, Handler handler, String label, int index) {
        super(context);
        this.label = label;
        this.index = index;
        this.handler = handler;
        initView(context);
    }
    
    public LabelItemSelectView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs,defStyle);
        initView(context);
    }
    
    public LabelItemSelectView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        this.context = context;
        itemView = LayoutInflater.from(context).inflate(R.layout.label_fragment_item, this);
        closeButton = (Button) itemView.findViewById(R.id.btn_c);
        labelEdit=(EditText) itemView.findViewById(R.id.et_label_item);
        labelButton = (Button) itemView.findViewById(R.id.btn_label_item);
        labelButton.setBackgroundResource(R.drawable.ic_label_input);
        labelButton.setText(label);
        labelButton.setLayoutParams(new RelativeLayout.LayoutParams(DensityUtil.dip2px(context, 50)+label.length()*DensityUtil.dip2px(context, 10), -2));
        labelButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            	if(selectedState==true){//如果已经标记
            		// Second click: message 2 removes labels[index] and rebuilds the row, which
            		// replaces this chip.
            		handler.dispatchMessage(handler.obtainMessage(2, index, 0, label));
            	}else{
                    // Message 1 is sent before this chip's state changes, because it deselects
                    // every chip, this one included.
                    handler.dispatchMessage(handler.obtainMessage(1));
                    labelButton.setBackgroundResource(R.drawable.ic_label_input03);
                    selectedState=true;
                    setDeleteVisibility(VISIBLE);//显示删除按钮
                    labelButton.setTextColor(Color.parseColor("#ffffff"));
            	}
            }
        });
        // 添加输入事件监听
        labelEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void afterTextChanged(Editable s) {
                // sendEmptyMessage queues message 5 on the handler's thread, unlike the other
                // messages, which run inline.
                handler.sendEmptyMessage(5);
            }
        });

        deleteButton = (ImageButton) itemView.findViewById(R.id.btn_label_delete);
        RelativeLayout ry_label = (RelativeLayout) itemView.findViewById(R.id.ry_label);// 获取根对象  
        ry_label.setPadding(DensityUtil.dip2px(context, 5), DensityUtil.dip2px(context, 2), DensityUtil.dip2px(context, 5),DensityUtil.dip2px(context, 0));// 四个参数按顺序分别是左上右下  
    }

   
    /**
     * If the chip is in edit mode, leaving it here commits the text through message 4.
     */
    public void deselect() {
    	selectedState=false;
    	setDeleteVisibility(GONE);
    	labelButton.setBackgroundResource(R.drawable.ic_label_input);
        labelButton.setTextColor(Color.parseColor("#7a49df"));
        if (editMode) {
            setEditTag(false);
        }
	}

    private boolean editMode = false;

    /**
     * true switches to the text field and keeps the soft keyboard visible, which requires context
     * to be an Activity. false copies the text to the button and sends message 4, which removes
     * the fragment's last label; the fragment opens edit mode only on that trailing chip.
     */
    public void setEditTag(boolean b) {
        editMode = b;
        if (b) {
            labelButton.setVisibility(GONE);
            labelEdit.setVisibility(VISIBLE);
            labelEdit.setFocusable(true);
            labelEdit.setFocusableInTouchMode(true);
            labelEdit.requestFocus();
            ((Activity)context).getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
		} else {
		    labelButton.setVisibility(VISIBLE);
		    labelButton.setText(labelEdit.getText());
		    labelEdit.setVisibility(GONE);
		    handler.dispatchMessage(handler.obtainMessage(4, labelEdit.getText().toString()));
		}
	}
	

	public void setDeleteVisibility(int visibility){
        deleteButton.setVisibility(visibility);
    }

    @Override
    public void invalidate() {
        super.invalidate();
        // Also shows the close button each time the chip is invalidated.
        closeButton.setVisibility(VISIBLE);
    }
}
