/*
 * Routes taps on the app's own notifications. Every tap first clears all of the app's
 * notifications, then branches on whether FangYanApplication reports MainActivity as present. If
 * it is, the receiver opens MainActivity plus the screen NotifyUtil.handleIntent builds from the
 * extras, unless hasShootActivity is true, in which case it only shows a toast. Otherwise it
 * starts the package launch intent and forwards NOTIFY_TYPE and notifyData for the launched screen
 * to handle.
 */
package com.valrirel.fangyan.receive;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationManagerCompat;
import android.util.Log;

import com.valrirel.fangyan.FangYanApplication;
import com.valrirel.fangyan.act.MainActivity;
import com.valrirel.fangyan.core.util.NotifyUtil;
import com.valrirel.fangyan.core.util.Toast;

/**
 * notification通知广播接收器
 */
public class NotificationReceiver extends BroadcastReceiver {

    public NotificationReceiver(){}

    @Override
    public void onReceive(Context context, Intent intent) {
        //关闭消息通知
        NotificationManagerCompat.from(context).cancelAll();
        boolean isAlive = FangYanApplication.hasActivity(MainActivity.class);
        if( isAlive ) {
            Log.e("NotificationReceiver", "the app process is alive");
            boolean isShoot = FangYanApplication.hasShootActivity();
            if(isShoot) {
                Toast.show(context, "此状态不支持跳转");
            }else {
                Intent mainIntent = new Intent(context, MainActivity.class);
                mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // May return null, in which case only MainActivity is opened.
                Intent newIntent = NotifyUtil.handleIntent(context, intent.getExtras());
                if(newIntent != null) {
                    // startActivities puts the last intent on top, so MainActivity sits beneath
                    // the target screen in the back stack.
                    context.startActivities(new Intent[]{mainIntent, newIntent});
                }else {
                    context.startActivities(new Intent[]{mainIntent});
                }
            }
        }else {
            Log.e("NotificationReceiver", "the app process is dead");
            Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage("com.valrirel.fangyan");
            launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            // Only these two extras are copied to the launch intent.
            launchIntent.putExtra("NOTIFY_TYPE", intent.getExtras().getInt("NOTIFY_TYPE"));
            launchIntent.putExtra("notifyData", intent.getExtras().getSerializable("notifyData"));
            context.startActivity(launchIntent);
        }
    }
}
