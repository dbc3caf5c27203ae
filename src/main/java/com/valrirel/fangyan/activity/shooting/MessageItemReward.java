/*
 * Shows a gift-reward entry in a fixed red text colour. It formats the localized msg_gift_reward
 * string with the sender's nickname, the gift description and the amount run through
 * StringUtils.formartAmout. Only TYPE_I_GIFT_REWARD messages change the view; any other type
 * leaves the previous text and colour in place.
 */
package com.valrirel.fangyan.activity.shooting;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

import com.weldevel.base.utils.StringUtils;
import com.valrirel.fangyan.R;
import com.valrirel.fangyan.service.msg.Constants;
import com.valrirel.fangyan.service.msg.body.BarrBody;
import com.valrirel.fangyan.service.msg.body.InGiftReward;

public class MessageItemReward extends MessageItem {

    private TextView contentText;

    @SuppressLint("NewApi")
	public MessageItemReward(Context context, AttributeSet attrs, int defStyleAttr,
            int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public MessageItemReward(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public MessageItemReward(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MessageItemReward(Context context) {
        super(context);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        contentText = (TextView) this.findViewById(R.id.content);
        contentText.setOnClickListener(this);
    }

    @Override
    public void setMessage(BarrBody message) {
        super.setMessage(message);
        // The cast inside the case relies on the type constant matching InGiftReward. Unlike the
        // other items, the nickname is not passed through filterText, and the result is set as
        // plain format output, not HTML.
        switch (message.getMessageType()) {
            case Constants.TYPE_I_GIFT_REWARD:
                contentText.setTextColor(Color.parseColor("#ff7171"));
                contentText.setText(getContext()
                        .getString(R.string.msg_gift_reward, message.nick,
                                ((InGiftReward) message).describe,
                                StringUtils.formartAmout(((InGiftReward) message).amount)));
                break;
            default:
                break;
        }
    }

    @Override
    public void setTextSize(float size) {
        super.setTextSize(size);
        // A size of 0 keeps the current text size; any other value is applied in sp.
        if (size != 0) {
            contentText.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
        }
    }
}
