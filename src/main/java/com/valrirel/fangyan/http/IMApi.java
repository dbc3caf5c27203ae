/*
 * Connects the RongIM client with a token and sends private text messages through it. connectIM
 * acts only in the process whose name equals the package name. On a bad token or a connect error
 * it asks AppGlobalInfor to log out and then tells the listener. A null or empty token fails at
 * once without contacting RongIM.
 */
package com.valrirel.fangyan.http;

import android.content.Context;
import android.text.TextUtils;

import com.weldevel.base.utils.Log;
import com.valrirel.fangyan.AppGlobalInfor;
import com.valrirel.fangyan.FangYanApplication;
import com.valrirel.fangyan.core.message.IMMessage;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.message.TextMessage;

public class IMApi {
    private static final String TAG = IMApi.class.getSimpleName();

    private IMApi() {

    }

    public static void connectIM(final IMMessage.OnIMConnectListener listener, final Context ctx,
            String imToken) {

        // A null or empty token fails at once with onError(null), without calling RongIM.
        if (TextUtils.isEmpty(imToken)) {
            if (listener != null) {
                listener.onError(null);
            }
            return;
        }

        // Connects only in the main process, whose name equals the package name; in any other
        // process nothing happens and the listener is never called.
        if (ctx.getApplicationInfo().packageName.equals(FangYanApplication.getProcessName())) {


            RongIM.connect(imToken, new RongIMClient.ConnectCallback() {
                @Override
                public void onTokenIncorrect() {
                    Log.v(TAG, "--onTokenIncorrect");
                    // Logout is requested before the listener is told; onError gets null because
                    // this case carries no error code.
                    AppGlobalInfor.requestLogout(ctx);
                    if (listener != null) {
                        listener.onError(null);
                    }
                }

                @Override
                public void onSuccess(String userId) {

                    Log.v(TAG, "--onSuccess" + userId);
                    if (listener != null) {
                        listener.onSuccess(userId);
                    }
                }

                @Override
                public void onError(RongIMClient.ErrorCode errorCode) {
                    Log.v(TAG, "--onError" + errorCode);
                    // Other connect errors also trigger logout first, then pass the RongIM error
                    // code on to the listener.
                    AppGlobalInfor.requestLogout(ctx);
                    if (listener != null) {
                        listener.onError(errorCode);
                    }
                }
            });
        }
    }
    
    public static void sendTextMessage(
            String targetId,
            String content) {
        // Sends content as a TextMessage to targetId in a PRIVATE conversation; the method returns
        // at once, and the outcome arrives only through the two callbacks.
        RongIM.getInstance().getRongIMClient().sendMessage(Conversation.ConversationType.PRIVATE, targetId,
                TextMessage.obtain(content),
                "", "", new RongIMClient.SendMessageCallback() {
                    @Override
                    public void onSuccess(Integer integer) {
                        onMessageSent(integer);
                    }

                    public void onMessageSent(Integer integer) {

                    }

                    @Override
                    public void onError(Integer integer, RongIMClient.ErrorCode errorCode) {

                    }
                }, new RongIMClient.ResultCallback<Message>() {
                    @Override
                    public void onSuccess(Message message) {
                        onResultSuccess(message);
                    }

                    public void onResultSuccess(Message message) {

                    }

                    @Override
                    public void onError(RongIMClient.ErrorCode errorCode) {

                    }
                });
    }
}
