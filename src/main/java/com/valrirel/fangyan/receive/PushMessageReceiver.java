/*
 * Receives Getui push SDK broadcasts and acts on the integer under the "action" extra. For 10002
 * it reports the "clientid" string through AccountApi.setPushSetting. For 10001 it acknowledges
 * the task and message ids to PushManager, parses the payload bytes as JSON into a PushMessage,
 * and posts a notification whose tap is broadcast to NotificationReceiver. appContext is assigned
 * only at the start of onReceive, and both showPushNotification and registerClientId read it, so
 * they depend on onReceive having run first.
 */
package com.valrirel.fangyan.receive;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.weldevel.base.utils.JacksonUtils;
import com.weldevel.base.utils.Log;
import com.igexin.sdk.PushManager;
import com.valrirel.fangyan.R;
import com.valrirel.fangyan.act.model.PushMessage;
import com.valrirel.fangyan.core.util.NotifyUtil;
import com.valrirel.fangyan.http.AccountApi;

public class PushMessageReceiver extends BroadcastReceiver {

    private final static String TAG = PushMessageReceiver.class.getSimpleName();
    private Context appContext;
    @Override
    public void onReceive(Context context, Intent intent) {
        // Kept for the helpers below, since the application context outlives this receiver's short
        // onReceive call.
        appContext = context.getApplicationContext();
        Bundle bundle = intent.getExtras();
        Log.d(TAG, "onReceive() intent=" + intent);
        Log.d(TAG, "onReceive() data=" + bundle);
        Log.d(TAG, "onReceive() action=" + bundle.getInt("action"));
        switch (bundle.getInt("action")) {
            case 10002:
                String cid = bundle.getString("clientid");
                Log.i(TAG, "receive push client_id:" + cid);
                registerClientId(cid);
                break;
            case 10001:
                byte[] payload = bundle.getByteArray("payload");
                String taskId = bundle.getString("taskid");
                String messageId = bundle.getString("messageid");
                bundle.getInt("actionid");

                // 第三方回执调用接口
                PushManager.getInstance().sendFeedbackMessage(context, taskId, messageId, 90001);
                if (payload != null) {
                    String data = new String(payload);
                    Log.i(TAG, "receive push json:" + data);
                    try {
                        JacksonUtils jacksonUtils = JacksonUtils.getInstance();
                        PushMessage pushMsg = jacksonUtils.parseJson2Obj(data, PushMessage.class);
                        showPushNotification(context, pushMsg);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            default:
                break;
        }
    }

    public void showPushNotification(Context context, PushMessage pushMsg) {
        // Nothing is shown for a null message, one whose m is -1, or one without data.
        if(pushMsg != null && pushMsg.m != -1 && pushMsg.data != null){
            NotifyUtil.Notify notify = new NotifyUtil.Notify(-1);
            notify.smallIcon = R.drawable.icon_small_logo;
            notify.largeIcon = R.drawable.ic_launcher;
            notify.ticker = pushMsg.data.title;
            notify.contentTitle = pushMsg.data.title;
            notify.contentText = pushMsg.data.txt;
            // The receiver is named by its class, with the whole PushMessage attached as the
            // serializable notifyData extra that NotificationReceiver reads back.
            Intent intent = new Intent(appContext, NotificationReceiver.class);
            intent.putExtra("NOTIFY_TYPE", NotifyUtil.FROM_GETUI);
            intent.putExtra("notifyData", pushMsg);
            // A per-notification request code gives each notification its own PendingIntent,
            // so each one keeps the extras of its own message.
            notify.contentIntent = PendingIntent.getBroadcast(context, (int) System.currentTimeMillis(),
                    intent, PendingIntent.FLAG_UPDATE_CURRENT);
            notify.image = pushMsg.data.img;
            NotifyUtil.show(context, notify);
        }
    }

    /**
     * 上报推送客户端ID
     */
    private void registerClientId(String clientId) {
        // Null, empty or whitespace-only ids are logged and not sent.
        if(clientId==null || clientId.trim().length() ==0){
            Log.v(TAG, "PushMessageReceiver.CLIENT_ID is null ");
            return;
        }
        AccountApi.setPushSetting(appContext,2,clientId);
    }
}
