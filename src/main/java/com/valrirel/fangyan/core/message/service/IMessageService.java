/*
 * Binder interface through which app components drive the message service: register and unregister
 * callbacks, log in and out, update location, switch foreground state and send chat messages. Stub
 * is the receiving side. Its constructor attaches it under its descriptor, and onTransact unpacks
 * each incoming transaction by its code and calls the matching method, which the service
 * implements.
 */
package com.valrirel.fangyan.core.message.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.valrirel.fangyan.core.message.IMessageServiceCallback;
import com.valrirel.fangyan.core.message.Infor;
import com.valrirel.fangyan.core.message.MessageInfor;

/**
 * 与服务交互的接口
 */
public interface IMessageService extends IInterface {
    /**
     * 注册一个回调的接口
     * 
     * @throws RemoteException
     * 
     */
    public void registerCallback(IMessageServiceCallback callback) throws RemoteException;

    /**
     * 注销回调的接口
     */
    public void unregisterCallback(IMessageServiceCallback callback) throws RemoteException;

    /**
     * 登录服务
     */
    public void login(Infor infor) throws RemoteException;

    /**
     * 登出服务
     */
    public void logout(Infor infor) throws RemoteException;

    /**
     * 更新位置
     * 
     * @param longitude
     * @param latitude
     * @throws RemoteException
     */
    public void updateLocation(double longitude, double latitude) throws RemoteException;

    /**
     * 设置服务的前后自切换
     * 
     * @param isForeGround
     * @throws RemoteException
     */
    public void setForeground(boolean isForeGround) throws RemoteException;

    /**
     * 发送消息的借口
     * 
     * @param message
     * @throws RemoteException
     */
    public void sendMessage(MessageInfor message) throws RemoteException;

    abstract class Stub extends Binder implements IMessageService {
        /**
         * Interface token. Callers write it first in each transaction, enforceInterface checks it,
         * and queryLocalInterface finds the Stub by it.
         */
        private static final String DESCRIPTOR = "com.valrirel.fangyan.core.message.service.IMessageService";
        /**
         * A caller must use these exact numbers, which don't follow the declaration order of the
         * methods: sendMessage is +5 and setForeground is +6.
         */
        static final int TRANSACTION_registerCallback = IBinder.FIRST_CALL_TRANSACTION + 0;
        static final int TRANSACTION_unregisterCallback = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_login = IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_logout = IBinder.FIRST_CALL_TRANSACTION + 3;
        static final int TRANSACTION_updateLocation = IBinder.FIRST_CALL_TRANSACTION + 4;
        static final int TRANSACTION_sendMessage = IBinder.FIRST_CALL_TRANSACTION + 5;
        static final int TRANSACTION_setForeground = IBinder.FIRST_CALL_TRANSACTION + 6;

        public Stub() {
            // Registers this object under DESCRIPTOR so that queryLocalInterface on it returns the
            // Stub itself.
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * The service runs in the app's own process, so its binder is the Stub itself; null for
         * any other binder.
         */
        public static IMessageService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            return iin instanceof IMessageService ? (IMessageService) iin : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel dataIn, Parcel reply, int flags) throws RemoteException {
            // Stays true for every code handled in this switch; only the default case can change
            // it.
            boolean result = true;
            switch (code) {
                // Binder's own interface query: it answers with the descriptor and checks no
                // token.
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    break;
                }
                case TRANSACTION_registerCallback: {
                    // Reads and checks the interface token; a transaction written for another
                    // descriptor throws SecurityException before any argument is read.
                    dataIn.enforceInterface(DESCRIPTOR);
                    // The callback arrives as a binder and is wrapped by the callback interface's
                    // own Stub.asInterface before it is registered.
                    registerCallback(com.valrirel.fangyan.core.message.IMessageServiceCallback.Stub
                            .asInterface(dataIn.readStrongBinder()));
                    // Marks success in the reply; these methods return nothing else.
                    reply.writeNoException();
                    break;
                }
                case TRANSACTION_unregisterCallback: {
                    dataIn.enforceInterface(DESCRIPTOR);
                    unregisterCallback(com.valrirel.fangyan.core.message.IMessageServiceCallback.Stub
                            .asInterface(dataIn.readStrongBinder()));
                    reply.writeNoException();
                    break;
                }
                case TRANSACTION_login: {
                    dataIn.enforceInterface(DESCRIPTOR);
                    Infor infor = null;
                    // Parcelable arguments are preceded by an int flag. A 0 means the caller
                    // passed null and nothing follows; any other value means the object's fields
                    // follow and are read in by CREATOR.
                    int _i0 = dataIn.readInt();
                    if (_i0 != 0) {
                        infor = Infor.CREATOR.createFromParcel(dataIn);
                    }
                    login(infor);
                    reply.writeNoException();
                    break;
                }
                case TRANSACTION_logout: {
                    dataIn.enforceInterface(DESCRIPTOR);
                    Infor infor = null;
                    int _i0 = dataIn.readInt();
                    if (_i0 != 0) {
                        infor = Infor.CREATOR.createFromParcel(dataIn);
                    }
                    logout(infor);
                    reply.writeNoException();
                    break;
                }
                case TRANSACTION_updateLocation: {
                    dataIn.enforceInterface(DESCRIPTOR);
                    // Longitude is read before latitude, so a caller must write them in that
                    // order.
                    double longitude = dataIn.readDouble();
                    double latitude = dataIn.readDouble();
                    updateLocation(longitude, latitude);
                    reply.writeNoException();
                    break;
                }
                case TRANSACTION_sendMessage: {
                    dataIn.enforceInterface(DESCRIPTOR);
                    MessageInfor message = null;
                    // Same null flag as for login: a 0 passes null on to sendMessage.
                    int _i0 = dataIn.readInt();
                    if (_i0 != 0) {
                        message = MessageInfor.CREATOR.createFromParcel(dataIn);
                    }
                    sendMessage(message);
                    reply.writeNoException();
                    break;
                }
                case TRANSACTION_setForeground: {
                    dataIn.enforceInterface(DESCRIPTOR);
                    // Booleans travel as ints, and any non-zero value means true.
                    boolean isForeground = dataIn.readInt() != 0;
                    setForeground(isForeground);
                    reply.writeNoException();
                    break;
                }
                default: {
                    // Unknown codes go to Binder's default handling, and its result is returned.
                    result = super.onTransact(code, dataIn, reply, flags);
                    break;
                }
            }
            return result;
        }
    }
}
