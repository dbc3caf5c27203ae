package com.valrirel.fangyan.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Told of upload progress and state by UploadTaskManager.
 * The service runs in the app's own process, so a binder is handed on as the object itself.
 */
public interface IUploadCallback extends IInterface {

    void onProgressUpdate(String path, int progress, int total) throws RemoteException;

    void onStateChanged(String path, String url, String state, int statusCode) throws RemoteException;

    abstract class Stub extends Binder implements IUploadCallback {

        private static final String DESCRIPTOR = "com.valrirel.fangyan.service.IUploadCallback";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * The local object behind the binder, null when it is none of this kind.
         */
        public static IUploadCallback asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            return iin instanceof IUploadCallback ? (IUploadCallback) iin : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
