/*
 * Shows a private-message notice: the sender's filtered nickname and a colon in a yellow font tag,
 * then a line break and a fixed localized line. onFinishInflate wires both the mail icon and the
 * text to this item's click handling, and it must run before setMessage or setTextSize use
 * contentText.
 */
package com.valrirel.fangyan.activity.shooting;

import android.content.Context;
import android.text.Html;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ImageView;
import android.widget.TextView;

import com.valrirel.fangyan.R;
import com.valrirel.fangyan.service.msg.body.BarrBody;
import com.valrirel.fangyan.service.msg.body.InImMessage;

public class MessageItemImRe extends MessageItem {

    private TextView contentText;
    private ImageView mailIcon;

    public MessageItemImRe(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public MessageItemImRe(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MessageItemImRe(Context context) {
        super(context);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mailIcon = (ImageView) this.findViewById(R.id.mail);
        mailIcon.setOnClickListener(this);
        contentText = (TextView) this.findViewById(R.id.content);
        contentText.setOnClickListener(this);
    }

    @Override
    public void setMessage(BarrBody message) {
        super.setMessage(message);
        // Any BarrBody that is not an InImMessage makes this cast throw ClassCastException.
        InImMessage temp = (InImMessage) message;
        String impRe = new StringBuilder(256).append("<font color='#ffe44d'>")
                .append(filterText(temp.nick)).append(": ")
                .append("</font>").append("<br/>")
                .append(getContext().getString(R.string.im_danmu_for_u)).toString();
        contentText.setText(Html.fromHtml(impRe));
    }

    @Override
    public void setTextSize(float size) {
        super.setTextSize(size);
        // Zero means keep the current size; any other value is set in sp.
        if (size != 0) {
            contentText.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
        }
    }
}
