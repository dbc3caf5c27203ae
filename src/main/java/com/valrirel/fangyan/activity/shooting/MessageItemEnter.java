/*
 * Renders one entry of the live message list for several non-reward message kinds, switching its
 * content text, background and rich-level badge on the message type. onFinishInflate must run
 * before setMessage or setTextSize, because it looks up the three child views they write to. Text
 * taken from the message goes through the inherited filterText before it is embedded in HTML. The
 * markup is parsed with Html.fromHtml so the font tags colour the nickname or system text.
 */
package com.valrirel.fangyan.activity.shooting;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.text.Html;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.weldevel.base.utils.imageloader.ImageLoaderProxy;
import com.valrirel.fangyan.R;
import com.valrirel.fangyan.core.util.InfoHandleUtil;
import com.valrirel.fangyan.service.msg.Constants;
import com.valrirel.fangyan.service.msg.body.BarrBody;
import com.valrirel.fangyan.service.msg.body.IOVideoComment;
import com.valrirel.fangyan.service.msg.body.InFreeRPCount;
import com.valrirel.fangyan.service.msg.body.InGlobalSys;
import com.valrirel.fangyan.service.msg.body.InGroupJoin;
import com.valrirel.fangyan.service.msg.body.InRedPacketOpened;
import com.valrirel.fangyan.service.msg.body.InRoomSys;
import com.valrirel.fangyan.service.msg.body.InVideoSys;

public class MessageItemEnter extends MessageItem {

    private ImageView avatarImage;
    private TextView contentText;
    private TextView richLevelText;

    @SuppressLint("NewApi")
	public MessageItemEnter(Context context, AttributeSet attrs, int defStyleAttr,
            int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public MessageItemEnter(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public MessageItemEnter(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MessageItemEnter(Context context) {
        super(context);
    }
    
    /**
     * Hides the soft keyboard using the clicked view's window token before handing the click to
     * MessageItem. Since contentText routes its clicks here, tapping a message closes any open
     * input.
     */
    @Override
    public void onClick(View v) {
    	InputMethodManager imm = (InputMethodManager)getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(v.getWindowToken(),0);
    	
    	super.onClick(v);
    }
    
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        avatarImage = (ImageView) this.findViewById(R.id.avatar);
        contentText = (TextView) this.findViewById(R.id.content);
        richLevelText = (TextView) this.findViewById(R.id.tv_rich_level);
        // contentText is made clickable and given this item as listener so that taps on the text
        // reach onClick above.
        contentText.setClickable(true);
        contentText.setOnClickListener(this);
    }

    @Override
    public void setMessage(BarrBody message) {
        super.setMessage(message);
        // Every handled branch overwrites the text, the background and the rich-level badge, so a
        // view given a message of a different kind does not keep the previous look. Group join
        // leaves the badge to InfoHandleUtil.setRichLevel. A type not listed here falls through
        // without touching any view. Each cast assumes getMessageType matches the concrete
        // BarrBody subclass; a mismatch throws ClassCastException.
        switch (message.getMessageType()) {
            case Constants.TYPE_I_VIDEO_SYS:
                // The opening tag comes from getColorTag for the message's own type and is closed
                // by the literal </font>, so the whole filtered text takes that colour. The
                // background is a drawable chosen by getMonitorIcon for the same type instead of
                // transparency.
                String sb = new StringBuilder(256).append(getColorTag(((InVideoSys) message).type))
                        .append(filterText(((InVideoSys) message).msg))
                        .append("</font>").toString();
                contentText.setText(Html.fromHtml(sb));
                setBackground(getMonitorIcon(getContext(),((InVideoSys) message).type));
                richLevelText.setVisibility(View.GONE);
                break;
            case Constants.TYPE_I_GROUP_JOIN:
                // Join and leave share one shape: the filtered nickname plus a space inside a
                // yellow font tag, then a localized suffix outside it. For example, nick Ann gives
                // Ann in colour followed by the join text.
                String joinHtml = new StringBuilder(256).append("<font color='#ffe44d'>")
                        .append(filterText(message.nick)).append(" ")
                        .append("</font>")
                        .append(getResources()
                                .getString(R.string.msg_join_group)).toString();
                contentText.setText(Html.fromHtml(joinHtml));
                setBackgroundColor(Color.TRANSPARENT);
                InfoHandleUtil.setRichLevel(((InGroupJoin) message).rich_level, richLevelText);
                break;
            case Constants.TYPE_I_GROUP_LEAVE:
                String leaveHtml = new StringBuilder(256).append("<font color='#ffe44d'>")
                        .append(filterText(message.nick)).append(" ")
                        .append("</font>")
                        .append(getResources()
                                .getString(R.string.msg_leave_group)).toString();
                contentText.setText(Html.fromHtml(leaveHtml));
                setBackgroundColor(Color.TRANSPARENT);
                richLevelText.setVisibility(View.GONE);
                break;
            case Constants.TYPE_IO_VIDEO_COMMENT:
                // Only the comment branch loads the avatar, as a circular image from
                // message.avatar; other branches leave avatarImage as it was. The comment itself
                // is set as plain filtered text, not HTML.
                ImageLoaderProxy.getInstance().loadCircleImage(this.getContext(),
                        message.avatar,
                        avatarImage);
                contentText.setText(filterText(((IOVideoComment) message).comment));
                setBackgroundColor(Color.TRANSPARENT);
                richLevelText.setVisibility(View.GONE);
                break;
            case Constants.TYPE_I_ROOM_SYS:
                contentText.setText(Html.fromHtml(getColorTag(((InRoomSys) message).type)
                        + filterText(((InRoomSys) message).msg) + "</font>"));
                setBackgroundColor(Color.TRANSPARENT);
                richLevelText.setVisibility(View.GONE);
                break;
            case Constants.TYPE_I_GLOBAL_SYS:
                String globalSysHtml = new StringBuilder(256).append("<font color='#65ff9e'>")
                        .append(filterText(((InGlobalSys) message).msg))
                        .append("</font>").toString();
                contentText.setText(Html.fromHtml(globalSysHtml));
                setBackgroundColor(Color.TRANSPARENT);
                richLevelText.setVisibility(View.GONE);
                break;
            case Constants.TYPE_I_FREE_RP_COUNT:
            	String freeRPCountHtml = new StringBuilder(256).append("<font color='#65ff9e'>")
            	.append(filterText(((InFreeRPCount) message).msg))
            	.append("</font>").toString();
            	contentText.setText(Html.fromHtml(freeRPCountHtml));
            	setBackgroundColor(Color.TRANSPARENT);
            	richLevelText.setVisibility(View.GONE);
            	break;
            case Constants.TYPE_I_RED_PACKET_OPENED:
            	String redPacketOpenedHtml = new StringBuilder(256).append("<font color='#ff7171'>")
            	.append(filterText(((InRedPacketOpened) message).msg))
            	.append("</font>").toString();
            	contentText.setText(Html.fromHtml(redPacketOpenedHtml));
            	setBackgroundColor(Color.TRANSPARENT);
            	richLevelText.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * A size of 0 leaves the content text size untouched. Any other value is applied in sp, e.g.
     * 14 becomes 14sp scaled by the user's font setting.
     */
    @Override
    public void setTextSize(float size) {
        super.setTextSize(size);
        if (size != 0) {
            contentText.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
        }
    }
}
