/*
 * A list row that shows one Message's sender avatar, nickname and text. Child views are looked up
 * once the layout has inflated, and a Message passed through setTag is drawn at once, so an
 * adapter can bind a row just by tagging it.
 */
package com.valrirel.fangyan.activity.shooting;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.TextView;

import com.valrirel.fangyan.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

public class MessageItemChat extends MessageItem {

    private ImageView avatarView;
    private TextView nickView;
    private TextView contentView;
    /**
     * The avatar is cached on disk and in memory, so a repeated avatar URL is not fetched again
     * while scrolling.
     */
    private DisplayImageOptions displayOptions = new DisplayImageOptions.Builder()
            .cacheOnDisk(true).cacheInMemory(true)
            .build();

    public MessageItemChat(Context context) {
        super(context);
    }

    public MessageItemChat(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MessageItemChat(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @SuppressLint("NewApi")
    public MessageItemChat(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * The layout must contain these ids; setMessage called before inflation finishes would use
     * null views.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        avatarView = (ImageView) findViewById(R.id.avatar);
        nickView = (TextView) findViewById(R.id.nick);
        contentView = (TextView) findViewById(R.id.content);
    }

    @Override
    public void setTag(Object tag) {
        super.setTag(tag);
        // Tags that are not Messages are still stored but leave the display unchanged.
        if (tag instanceof Message) {
            setMessage((Message) tag);
        }
    }

    public void setMessage(Message message) {
        ImageLoader.getInstance().displayImage(message.senderAvatar, avatarView, displayOptions);
        nickView.setText(message.senderNick);
        contentView.setText(message.content);
    }
}
