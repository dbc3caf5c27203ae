/*
 * Holds an application context, an unread counter starting at 0 and a static notification id
 * starting at 1; no code here reads or changes them after construction.
 */
package com.valrirel.fangyan.core.message.notification;

import android.annotation.SuppressLint;
import android.content.Context;

/**
 * 消息通知管理
 */

@SuppressLint("NewApi")
public class MessageNotificationManager {

    private int unreadCount = 0;

    private Context context;

    static int notificationId = 1;

    public MessageNotificationManager(Context context) {
        this.context = context;
    }

}
