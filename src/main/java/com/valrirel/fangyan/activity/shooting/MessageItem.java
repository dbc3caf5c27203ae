/*
 * Base row view for one chat message. Subclasses find their child views and register this view as
 * their click listener. The base stores the message and the callback and routes clicks: a content
 * click goes to onClick, but only when the message has a uid, and a mail click goes to
 * onMailClick. Static helpers map a role number to an HTML font color tag or a monitor icon, and
 * strip forbidden text through MyInputFilter.
 */
package com.valrirel.fangyan.activity.shooting;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.valrirel.fangyan.R;
import com.valrirel.fangyan.service.msg.body.BarrBody;

public class MessageItem extends LinearLayout implements View.OnClickListener {
    
    public interface IOnClickCallback {
        void onMailClick(View v, String nick, String uid);
        void onClick(View v, String nick, String uid);
    }
    
    /**
     * Opening font tags only; callers append the matching "</font>" themselves.
     */
    public static final String colorWhite = "<font color='#ffffff'>";
    public static final String colorGreen = "<font color='#65ff9e'>";
    public static final String colorRed = "<font color='#ff7171'>";
    public static final String colorYellow = "<font color='#ffe44d'>";
    
    @SuppressLint("NewApi")
    public MessageItem(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
    }

    public MessageItem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public MessageItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MessageItem(Context context) {
        super(context);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    protected BarrBody message;
    protected IOnClickCallback clickCallback;

    @Override
    public void onClick(View v) {
        // Clicks are ignored until both a message and a callback have been set.
        if (message != null && clickCallback != null) {
            switch (v.getId()) {
            case R.id.content:
                // A content click needs a uid, but a mail click is passed on even when uid is
                // null.
                if (message.uid != null) {
                    clickCallback.onClick(v, message.nick, message.uid);
                }
                break;
            case R.id.mail:
                clickCallback.onMailClick(v, message.nick, message.uid);
                break;
            default:
                break;
            }
        }
    }

    /**
     * Does nothing in the base class; subclasses override it to resize their own text views.
     */
    public void setTextSize(float fontSize) {
    }

    public void setMessage(BarrBody msg) {
        this.message = msg;
    }

    public void setOnClickCallback(MessageItem.IOnClickCallback callback) {
        clickCallback = callback;
    }

    /**
     * Role 3 maps to white, 2 to red and 1 to green; any other value, such as 0, stays yellow.
     */
    public static final String getColorTag(int role) {
        String colorTag = colorYellow;
        switch (role) {
        case 3:
            colorTag = colorWhite;
            break;
        case 2:
            colorTag = colorRed;
            break;
        case 1:
            colorTag = colorGreen;
            break;
        }
        return colorTag;
    }

    /**
     * Only role 3 gets an icon; every other role returns null.
     */
    public static final Drawable getMonitorIcon(Context context, int role) {
        switch (role) {
        case 3:
            return context.getResources().getDrawable(R.drawable.bg_message_monitor);
        }
        return null;
    }
    
    public static final CharSequence filterText(CharSequence text) {
        return MyInputFilter.stripForbidden(text);
    }
    

}
