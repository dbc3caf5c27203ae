package com.valrirel.fangyan.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import com.valrirel.fangyan.service.msg.MessagePacket;

/**
 * Told of message packets by MessageManager.
 * The service runs in the app's own process, so a binder is handed on as the object itself.
 */
public interface IMessageCallback extends IInterface {

    void onMessageFailed(int messageType, MessagePacket packet) throws RemoteException;

    void onMessageReceived(MessagePacket packet) throws RemoteException;

    abstract class Stub extends Binder implements IMessageCallback {

        private static final String DESCRIPTOR = "com.valrirel.fangyan.service.IMessageCallback";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * The local object behind the binder, null when it is none of this kind.
         */
        public static IMessageCallback asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            return iin instanceof IMessageCallback ? (IMessageCallback) iin : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
