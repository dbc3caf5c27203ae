/*
 * Shows a praise entry: the sender's filtered nickname in a yellow font tag, then the localized
 * praise text. The sender's rich level is written to a badge through InfoHandleUtil.setRichLevel.
 * onFinishInflate must run first, because setMessage and setTextSize write to the views it looks
 * up.
 */
package com.valrirel.fangyan.activity.shooting;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.Html;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

import com.valrirel.fangyan.R;
import com.valrirel.fangyan.core.util.InfoHandleUtil;
import com.valrirel.fangyan.service.msg.body.BarrBody;
import com.valrirel.fangyan.service.msg.body.InVideoPraise;

public class MessageItemPraise extends MessageItem {

    private TextView contentText;
    private TextView richLevelText;

    @SuppressLint("NewApi")
	public MessageItemPraise(Context context, AttributeSet attrs, int defStyleAttr,
            int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public MessageItemPraise(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public MessageItemPraise(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MessageItemPraise(Context context) {
        super(context);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        contentText = (TextView) this.findViewById(R.id.content);
        richLevelText = (TextView) this.findViewById(R.id.tv_rich_level);
        contentText.setOnClickListener(this);
    }

    @Override
    public void setMessage(BarrBody message) {
        super.setMessage(message);
        // A space separates the coloured nickname from the praise text, and another follows it.
        // The cast below assumes an InVideoPraise and throws ClassCastException for other bodies.
        // Unlike MessageItemEnter, the background is not reset here.
        String praiseHtml = new StringBuilder(256).append("<font color='#ffe44d'>")
                .append(filterText(message.nick)).append(" ")
                .append("</font>")
                .append(getResources()
                        .getString(R.string.msg_praise)).append(" ").toString();
        contentText.setText(Html.fromHtml(praiseHtml));
        InfoHandleUtil.setRichLevel(((InVideoPraise)message).rich_level, richLevelText);
    }

    @Override
    public void setTextSize(float size) {
        super.setTextSize(size);
        // A size of 0 keeps the current text size; other values are applied in sp.
        if (size != 0) {
            contentText.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
        }
    }
}
