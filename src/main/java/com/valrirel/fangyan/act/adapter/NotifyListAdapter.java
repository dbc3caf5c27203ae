/*
 * Lists system notifications; each row shows an icon chosen by the notification's app_id, a new
 * marker, a time and a sentence built from the notification's parts. getView joins prefix, user
 * name, action, quoted action name and content into one string, then works out where the user name
 * and the action name sit in it and makes those two ranges blue and clickable. Tapping the name
 * calls userDetail with the notification's uid; tapping the action name calls viewVideo with its
 * action id. setData swaps the list without refreshing, so the caller has to trigger the refresh.
 */
package com.valrirel.fangyan.act.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.valrirel.fangyan.R;
import com.valrirel.fangyan.act.model.SystemNotify;
import com.valrirel.fangyan.activity.me.UserDetailActivity;
import com.valrirel.fangyan.core.util.CommonUtil;
import com.valrirel.fangyan.http.data.VideoData;

import java.util.List;

public class NotifyListAdapter extends BaseAdapter {

    private static final String TAG = NotifyListAdapter.class.getSimpleName();
    private List<SystemNotify> mData;
    private Context mContext;

    private static final String REWARD = "reward";
    private static final String VIDEO_PAY = "videopay";
    private static final String COMMENT = "barr";
    private static final String PRAISE = "like";
    private static final String SHARE = "share";
    private static final String TRADE = "trade";
    private static final String TASK = "order_task";

    private static final String JS_NAME = "javaDemo";

    public NotifyListAdapter(Context context, List<SystemNotify> data) {
        this.mContext = context;
        this.mData = data;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the adapter can exist before setData supplies data.
        return mData == null ? 0 : mData.size();
    }

    @Override
    public Object getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        NotifyHolder holder;
        if (convertView == null) {
            holder = new NotifyHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.sysnotify_item_layout, null);
            holder.icon = (ImageView) convertView.findViewById(R.id.iv_icon);
            holder.icon_new = (ImageView) convertView.findViewById(R.id.icon_new);
            holder.time = (TextView) convertView.findViewById(R.id.tv_time);
            holder.content = (TextView) convertView.findViewById(R.id.tv_content);
            // Clickable spans only receive taps when the TextView has LinkMovementMethod; it is
            // set once here and stays on recycled rows.
            holder.content.setMovementMethod(LinkMovementMethod.getInstance());
            convertView.setTag(holder);
        } else {
            holder = (NotifyHolder) convertView.getTag();
        }
        // Final because both anonymous ClickableSpans read it later, when a tap arrives after
        // getView has returned.
        final SystemNotify notify = mData.get(position);
        String app_id = notify.getApp_id();
        // Unknown or null app_id values fall back to the dollar icon used for reward and videopay;
        // the constant comes first in each equals, so a null app_id just matches nothing.
        if (REWARD.equals(app_id) || VIDEO_PAY.equals(app_id)) {
            holder.icon.setImageResource(R.drawable.icon_dollar);
        } else if(COMMENT.equals(app_id)) {
            holder.icon.setImageResource(R.drawable.icon_notify_comment);
        } else if(PRAISE.equals(app_id)) {
            holder.icon.setImageResource(R.drawable.click_praise);
        } else if(SHARE.equals(app_id)) {
            holder.icon.setImageResource(R.drawable.go_share);
        } else if(TRADE.equals(app_id)) {
            holder.icon.setImageResource(R.drawable.do_trade);
        } else if(TASK.equals(app_id)) {
            holder.icon.setImageResource(R.drawable.icon_notify_task);
        } else {
            holder.icon.setImageResource(R.drawable.icon_dollar);
        }

        if(notify.isNew) {
            holder.icon_new.setVisibility(View.VISIBLE);
        } else {
            holder.icon_new.setVisibility(View.GONE);
        }

        // Each part is added only when non-null, with its own separator: the prefix gets a
        // trailing space, the action a leading space, the action name a leading space and quotes,
        // the content a leading space. Example: no prefix, uname "Ann", action "liked", actionName
        // "Clip", no content gives Ann liked "Clip".
        String contentStr = "";
        String prefix = "";
        if(notify.getPrefix() != null) {
            prefix = notify.getPrefix() + " ";
            contentStr += prefix;
        }
        if(notify.getUname() != null) {
            contentStr += notify.getUname();
        }
        if(notify.getAction() != null) {
            contentStr += " " + notify.getAction();
        }
        if(notify.getActionName() != null) {
            contentStr += " \"" + notify.getActionName() + "\"";
        }
        if(notify.getContent() != null) {
            contentStr += " " + notify.getContent();
        }

        // A start of -1 means that range is not highlighted; an end value alone never turns a span
        // on.
        int hightStartPos = -1;
        int hightEndPos = -1;
        int hightStartPos2 = -1;
        int hightEndPos2 = -1;
        int prefixLength = 0;
        if(prefix.length() > 0) {
            prefixLength = prefix.length();
        }
        // The user name starts right after the prefix, or at 0 without one; for "Ann" and no
        // prefix the range is 0 to 3.
        if(prefixLength == 0 && notify.getUname()!= null) {
            hightStartPos = 0;
            hightEndPos = hightStartPos + notify.getUname().length();
        } else if(prefixLength > 0 && notify.getUname() != null)  {
            hightStartPos = prefixLength;
            hightEndPos = hightStartPos + notify.getUname().length();
        } else {
            // With no user name the start stays -1, so no name span is set. The end is the prefix
            // length so the action-name offset can still be computed.
            hightEndPos = prefixLength;
        }

        // the action name follows the user name, " ", the action and " \""
        if(notify.getAction() != null && notify.getActionName() != null) {
            // Skips the action, two spaces (before the action and before the quote) and the
            // opening quote. In the example 3 + 5 + 2 + 1 = 11, the index of C in Ann liked
            // "Clip", and the end 11 + 4 = 15 stops before the closing quote. Without a user name
            // the same sum starts from the prefix length, since the space before the action is
            // still added.
            hightStartPos2 = hightEndPos + notify.getAction().length() + 2 + 1;
            // Only set when both the action and the action name are present.
            hightEndPos2 = hightStartPos2 + notify.getActionName().length();
        }

        SpannableString ss = new SpannableString(contentStr);
        // The colour span paints the name blue; the clickable span handles the tap, and its
        // updateDrawState keeps the blue and removes the underline that ClickableSpan draws by
        // default.
        if(hightStartPos != -1 && hightEndPos != -1) {
            ss.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.blue3)), hightStartPos, hightEndPos, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            ss.setSpan(new ClickableSpan() {
                           @Override
                           public void onClick(View widget) {
                               userDetail(notify.getUid());
                           }

                           @Override
                           public void updateDrawState(TextPaint ds) {
                               super.updateDrawState(ds);
                               ds.setColor(mContext.getResources().getColor(R.color.blue3));
                               ds.setUnderlineText(false);
                           }
                       }, hightStartPos, hightEndPos, Spannable.SPAN_INCLUSIVE_EXCLUSIVE
            );
        }

        // Present only when both action and action name exist; tapping it opens the video named by
        // getActionId.
        if(hightStartPos2 != -1 && hightEndPos2 != -1) {
            ss.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.blue3)), hightStartPos2, hightEndPos2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            ss.setSpan(new ClickableSpan() {
                           @Override
                           public void onClick(View widget) {
                               viewVideo(notify.getActionId());
                           }

                           @Override
                           public void updateDrawState(TextPaint ds) {
                               super.updateDrawState(ds);
                               ds.setColor(mContext.getResources().getColor(R.color.blue3));
                               ds.setUnderlineText(false);
                           }
                       }, hightStartPos2, hightEndPos2, Spannable.SPAN_INCLUSIVE_EXCLUSIVE
            );
        }

        holder.content.setText(ss);
        holder.time.setText(notify.time);
        return convertView;
    }

    /**
     * Replaces the list reference only; the list view keeps the old rows until
     * notifyDataSetChanged is called, and null makes the list empty.
     */
    public void setData(List<SystemNotify> data) {
        mData = data;
    }

    /**
     * Opens UserDetailActivity with the uid under the extra key "user".
     */
    public void userDetail(String uid) {
        Intent i = new Intent(mContext, UserDetailActivity.class);
        i.putExtra("user", uid);
        mContext.startActivity(i);
    }

    /**
     * Wraps the id in a new VideoData with vtype 1 and hands it to CommonUtil.handleLunchPlayer;
     * only vid and vtype are set here.
     */
    public void viewVideo(String vid) {
        VideoData data = new VideoData();
        data.vid = vid;
        data.vtype = 1;
        CommonUtil.handleLunchPlayer(mContext, data);
    }

    private class NotifyHolder {
        ImageView icon;
        ImageView icon_new;
        TextView time;
        TextView content;
    }
}
