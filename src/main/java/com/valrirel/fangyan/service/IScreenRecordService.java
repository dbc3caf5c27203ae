package com.valrirel.fangyan.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Binder of FloatViewService, the screen recording tool bar.
 * The service runs in the app's own process, so a binder is handed on as the object itself.
 */
public interface IScreenRecordService extends IInterface {

    boolean isRecording() throws RemoteException;

    void stopRecord() throws RemoteException;

    void showOrHide(boolean hidden) throws RemoteException;

    abstract class Stub extends Binder implements IScreenRecordService {

        private static final String DESCRIPTOR = "com.valrirel.fangyan.service.IScreenRecordService";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * The local object behind the binder, null when it is none of this kind.
         */
        public static IScreenRecordService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            return iin instanceof IScreenRecordService ? (IScreenRecordService) iin : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
