package com.valrirel.fangyan.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import com.valrirel.fangyan.service.loc.Location;

/**
 * Told of location changes by LocationManager.
 * The service runs in the app's own process, so a binder is handed on as the object itself.
 */
public interface ILocationCallback extends IInterface {

    /** true when the callback wants a location as soon as it is registered */
    boolean needLocationWhenRegister() throws RemoteException;

    void onLocationChanged(Location location) throws RemoteException;

    void requestLocationError() throws RemoteException;

    abstract class Stub extends Binder implements ILocationCallback {

        private static final String DESCRIPTOR = "com.valrirel.fangyan.service.ILocationCallback";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * The local object behind the binder, null when it is none of this kind.
         */
        public static ILocationCallback asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            return iin instanceof ILocationCallback ? (ILocationCallback) iin : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
