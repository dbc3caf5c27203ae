/*
 * Comment row that fills a nick view, a content view and a rich-level view from a BarrBody. For
 * IOVideoComment and IOVideoFloatComment it builds HTML with the nick in yellow followed by ": ",
 * then the comment in the default color. Both parts are filtered first, and the rich level is set
 * on its own view. Other message types are stored by the base class but change no view. A click on
 * the content view goes to the base class's routing.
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
import com.valrirel.fangyan.service.msg.body.IOVideoComment;
import com.valrirel.fangyan.service.msg.body.IOVideoFloatComment;

public class MessageItemComment extends MessageItem {

    private TextView nickText;
    private TextView contentText;
    private TextView richLevelText;

    @SuppressLint("NewApi")
    public MessageItemComment(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
    }

    public MessageItemComment(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public MessageItemComment(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MessageItemComment(Context context) {
        super(context);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        nickText = (TextView) findViewById(R.id.nick);
        contentText = (TextView) findViewById(R.id.content);
        richLevelText = (TextView) findViewById(R.id.tv_rich_level);
        // Only the content view gets this listener here, so the base class's mail case is never
        // reached from this row.
        contentText.setOnClickListener(this);
    }

    @Override
    public void setMessage(BarrBody msg) {
        super.setMessage(msg);
        if (msg instanceof IOVideoComment) {
            IOVideoComment video = (IOVideoComment) msg;
            // Example: nick "Ann" and comment "hi" give "<font color='#ffe44d'>Ann: </font>hi",
            // which Html.fromHtml renders.
            String content = new StringBuilder(256).append(colorYellow).append(filterText(video.nick)).append(": ")
                    .append("</font>").append(filterText(video.comment)).toString();
            contentText.setText(Html.fromHtml(content));
            InfoHandleUtil.setRichLevel(video.rich_level, richLevelText);
        } else if (msg instanceof IOVideoFloatComment) {
            // Float comments are rendered exactly like regular comments.
            IOVideoFloatComment video = (IOVideoFloatComment) msg;
            String content = new StringBuilder(256).append(colorYellow).append(filterText(video.nick)).append(": ")
                    .append("</font>").append(filterText(video.comment)).toString();
            InfoHandleUtil.setRichLevel(video.rich_level, richLevelText);
            contentText.setText(Html.fromHtml(content));
        }
    }

    @Override
    public void setTextSize(float fontSize) {
        super.setTextSize(fontSize);
        // A size of 0 keeps the current text sizes; other values are applied to both views in sp
        // units.
        if (fontSize != 0) {
            nickText.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize);
            contentText.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize);
        }
    }

}
