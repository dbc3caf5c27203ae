package com.valrirel.fangyan.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Told of network and screen changes by SystemManager.
 * The service runs in the app's own process, so a binder is handed on as the object itself.
 */
public interface ISystemCallback extends IInterface {

    void onNetworkStateChanged(boolean connected, int type) throws RemoteException;

    void onScreenStateChanged(boolean screenOn) throws RemoteException;

    abstract class Stub extends Binder implements ISystemCallback {

        private static final String DESCRIPTOR = "com.valrirel.fangyan.service.ISystemCallback";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * The local object behind the binder, null when it is none of this kind.
         */
        public static ISystemCallback asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            return iin instanceof ISystemCallback ? (ISystemCallback) iin : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
