/*
 * Turns RongIM push notifications into the app's own notifications. Each arrival goes through
 * showNotification, which acts only for a logged-in user. It posts a notification keyed by the
 * sender id, whose tap is broadcast to NotificationReceiver with NOTIFY_TYPE FROM_RONGIM and a
 * PushMessage holding the sender id and name. Clicks on the RongIM notification itself are left
 * unhandled by returning false.
 */
package com.valrirel.fangyan.receive;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.weldevel.base.utils.Log;
import com.valrirel.fangyan.R;
import com.valrirel.fangyan.act.model.PushMessage;
import com.valrirel.fangyan.act.model.RongIMData;
import com.valrirel.fangyan.core.util.FilterUtil;
import com.valrirel.fangyan.core.util.NotifyUtil;

import io.rong.push.notification.PushNotificationMessage;

/**
 *RongIM通知广播接收器
 */
public class RongIMNotifyReceiver extends io.rong.push.notification.PushMessageReceiver {

    @Override
    public boolean onNotificationMessageArrived(Context context, PushNotificationMessage pushNotificationMessage) {
        //接收服务器推送的通知消息
        Log.e("RongIMNotifyReceiver", "onNotificationMessageArrived --- "+pushNotificationMessage.getPushContent());
        showNotification(context, pushNotificationMessage.getSenderName(),
                pushNotificationMessage.getPushContent(), pushNotificationMessage.getSenderId());
        return true;
    }

    @Override
    public boolean onNotificationMessageClicked(Context context, PushNotificationMessage pushNotificationMessage) {
        //暂不处理
        return false;
    }

    public static void showNotification(Context context, String title, String content, String id) {
        if(FilterUtil.isLogin()) {
            // The sender id must be a decimal integer string, since anything else throws
            // NumberFormatException out of this method.
            int notifyId = Integer.parseInt(id);
            NotifyUtil.Notify notify = new NotifyUtil.Notify(notifyId);
            notify.smallIcon = R.drawable.icon_small_logo;
            notify.largeIcon = R.drawable.ic_launcher;
            // For title "Team" and content "hi", the ticker reads "Team：hi", joined with a
            // full-width colon.
            notify.ticker = title + "："+content;
            notify.contentTitle = title;
            notify.contentText = content;
            // The sender name is stored as imData.title beside the id and carried to
            // NotificationReceiver in notifyData.
            PushMessage message = new PushMessage();
            message.imData = new RongIMData();
            message.imData.id = id;
            message.imData.title = title;
            Intent intent = new Intent(context, NotificationReceiver.class);
            intent.putExtra("NOTIFY_TYPE", NotifyUtil.FROM_RONGIM);
            intent.putExtra("notifyData", message);
            // The request code is the notification id, so each sender gets its own PendingIntent.
            // A later message from the same sender replaces its extras.
            notify.contentIntent = PendingIntent.getBroadcast(context, notifyId,
                    intent, PendingIntent.FLAG_UPDATE_CURRENT);
            NotifyUtil.show(context, notify);
        }
    }
}
