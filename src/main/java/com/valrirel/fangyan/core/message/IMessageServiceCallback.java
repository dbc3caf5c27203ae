/*
 * Defines a one-method Binder interface in the shape Android's AIDL tool produces, through which a
 * MessageInfor is pushed to a receiver. Stub is the receiving side: onTransact unpacks incoming
 * calls into onMessageReceived. asInterface gives callers either the local Stub or a Proxy that
 * marshals the message into a Parcel and sends it over the IBinder. Both sides must agree on the
 * descriptor string, the transaction code and the int null marker that comes before the message.
 */
package com.valrirel.fangyan.core.message;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IMessageServiceCallback extends IInterface {
    /**
     * Subclass this and implement onMessageReceived. The constructor registers the object under
     * the descriptor, so queryLocalInterface finds it in the same process.
     */
    public abstract class Stub extends Binder implements IMessageServiceCallback {
        public Stub() {
            attachInterface(this, "com.valrirel.fangyan.core.message.IMessageServiceCallback");
        }

        /**
         * Returns null for a null binder and the object itself when it lives in this process.
         * Otherwise it returns a Proxy that forwards calls over IPC.
         */
        public static IMessageServiceCallback asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iInterface = obj.queryLocalInterface("com.valrirel.fangyan.core.message.IMessageServiceCallback");
            return iInterface != null && iInterface instanceof IMessageServiceCallback ? (IMessageServiceCallback) iInterface : new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        /**
         * Answers the descriptor query and unpacks FIRST_CALL_TRANSACTION. Any other code falls
         * through to Binder's default handling.
         */
        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION:
                    reply.writeString("com.valrirel.fangyan.core.message.IMessageServiceCallback");
                    return true;
                case IBinder.FIRST_CALL_TRANSACTION: {
                    // Throws SecurityException when the caller wrote a different interface token,
                    // so a mismatched client fails before anything is read.
                    data.enforceInterface("com.valrirel.fangyan.core.message.IMessageServiceCallback");
                    MessageInfor info = null;
                    // Reads the marker that Proxy writes: 0 means the sender passed null, and
                    // anything else means a MessageInfor follows.
                    if (0 != data.readInt()) {
                        info = MessageInfor.CREATOR.createFromParcel(data);
                    }
                    this.onMessageReceived(info);
                    // Marks the reply as free of exceptions, so the Proxy's readException returns
                    // normally.
                    reply.writeNoException();
                    return true;
                }
            }
            return super.onTransact(code, data, reply, flags);
        }

        /**
         * Client-side object that asInterface returns for a binder in another process. Each call
         * packs its argument into a Parcel and waits in transact until the Stub replies.
         */
        private static class Proxy implements IMessageServiceCallback {
            private IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void onMessageReceived(MessageInfor info) throws RemoteException {
                // Both Parcels come from a pool and are recycled in finally, even when transact or
                // readException throws.
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.valrirel.fangyan.core.message.IMessageServiceCallback");
                    // Writes 1 before the message, or 0 alone for null, which is the marker
                    // onTransact reads back.
                    if (info != null) {
                        data.writeInt(1);
                        info.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    // Flags 0 makes this a two-way call: the calling thread waits until the remote
                    // onMessageReceived returns.
                    remote.transact(IBinder.FIRST_CALL_TRANSACTION, data, reply, 0);
                    // Rethrows on this side any exception the remote side recorded in the reply.
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }

    /**
     * Receives each message, which may be null. Reached through a Proxy, it runs on a Binder
     * thread of the receiving process; a local caller runs it on its own thread.
     */
    public abstract void onMessageReceived(MessageInfor message) throws RemoteException;
}
