/*
 * Android service that owns one MessageController, created in onCreate, and hands every binder
 * client the same Stub, whose methods forward to that controller. setForeground is accepted but
 * does nothing, and logout passes on only the hardware id of the given Infor.
 */
package com.valrirel.fangyan.core.message.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;

import com.valrirel.fangyan.core.message.IMessageServiceCallback;
import com.valrirel.fangyan.core.message.Infor;
import com.valrirel.fangyan.core.message.MessageInfor;

/**
 * 消息服务
 */
public class MessageService extends Service {

    private String TAG = MessageService.class.getSimpleName();
    private Context context;
    private MessageController controller;

    /**
     * A single binder is shared by all clients. Its methods run on Binder threads for remote
     * callers, or on the caller's own thread for in-process ones.
     */
    private IMessageService.Stub binder = new IMessageService.Stub() {

        @Override
        public void unregisterCallback(IMessageServiceCallback callback) throws RemoteException {
            controller.unregisterCallback(callback);
        }

        @Override
        public void updateLocation(double longitude, double latitude) throws RemoteException {
            controller.updateLocation(longitude, latitude);
        }

        @Override
        public void setForeground(boolean isForeGround) throws RemoteException {
        }

        @Override
        public void sendMessage(MessageInfor message) throws RemoteException {
            controller.sendMessage(message);
        }

        @Override
        public void registerCallback(IMessageServiceCallback callback) throws RemoteException {
            controller.registerCallback(callback);
        }

        @Override
        public void logout(Infor infor) throws RemoteException {
            controller.logout(infor.hwId);
        }

        @Override
        public void login(Infor infor) throws RemoteException {
            controller.login(infor);
        }
    };

    @Override
    public void onCreate() {
        context = getApplicationContext();
        // Android calls onCreate before any onBind, so the controller is set before the binder's
        // methods can use it.
        controller = new MessageController(context);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // START_STICKY asks Android to recreate the service after it is killed; the intent is not
        // used.
        return Service.START_STICKY;
    }

    @Override
    public IBinder onBind(Intent arg0) {

        return binder;
    }

}
