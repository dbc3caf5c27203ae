/*
 * Process-wide singleton that binds to MessageService and forwards login, logout, location and
 * outgoing messages to it through the IMessageService binder. Incoming messages arrive on
 * serviceCallback and are posted to a Handler on the main looper. dispatchMessage and every
 * listener therefore run on the main thread, fanned out by message type. The first getInstance
 * call starts the bind, and messageService stays null until onServiceConnected runs.
 */
package com.valrirel.fangyan.core.message;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;

import com.valrirel.fangyan.FangYanApplication;
import com.valrirel.fangyan.core.message.service.IMessageService;
import com.valrirel.fangyan.core.message.service.MessageConstant;
import com.valrirel.fangyan.core.message.service.MessageService;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class MessageImp  extends MessageConstant implements IMessageStub{


    private static String className = MessageImp.class.getSimpleName();

    /**
     * Created lazily under getInstance's class lock; the shown code never clears it.
     */
    private static MessageImp instance;

    /**
     * Context used for the bind and for the main looper; getInstance supplies
     * FangYanApplication.getContext().
     */
    private Context context;

    private IMessageService messageService;

    /**
     * Maps a message type to its listeners. The HashMap itself has no synchronization, but each
     * list is a CopyOnWriteArrayList, so dispatch iterates a snapshot while listeners change.
     */
    private Map<Integer, List<MessageRecievedListener>> listenersByMsgType;

    private  MessageHandler handler ;

    /**
     * A login asked for before the message service was bound; it is sent once the service is.
     */
    private Infor pendingLogin;

    /**
     * Registered with the service after binding. It only hands the message to handler as what 1,
     * so no listener code runs on the delivering thread. handler is assigned in the constructor
     * before bindService, so it exists before any callback can arrive.
     */
    private IMessageServiceCallback.Stub serviceCallback = new IMessageServiceCallback.Stub() {

        @Override
        public void onMessageReceived(MessageInfor message) throws RemoteException {

            // Message.obtain reuses a pooled Message, and 1 is the only what value that
            // MessageHandler acts on.
            Message msg = Message.obtain();
            msg.what = 1;
            msg.obj = message;
            handler.sendMessage(msg);
        }
    };


    /**
     * Field initializers such as connection and serviceCallback run before this body, so
     * bindService receives a ready connection.
     */
    private MessageImp(Context context){

        this.context = context;
        this.handler = new MessageHandler(this,this.context.getMainLooper());
        listenersByMsgType = new HashMap<Integer, List<MessageRecievedListener>>();
        // BIND_AUTO_CREATE starts MessageService if needed. The connection arrives later, which is
        // why messageService is still null right after construction.
        this.context.bindService(new Intent(this.context, MessageService.class), connection, Context.BIND_AUTO_CREATE);
    }

    /**
     * Keeps messageService set while the message service is bound, and has it call back with the
     * messages it receives.
     */
    private ServiceConnection connection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            messageService = IMessageService.Stub.asInterface(binder);
            if (messageService != null) {
                try {
                    // Registering first means any message the service sends in answer to the
                    // pending login already has a callback to reach.
                    messageService.registerCallback(serviceCallback);
                    if (pendingLogin != null) {
                        messageService.login(pendingLogin);
                    }
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Android calls this when the service's process dies. The binding stays, so
            // onServiceConnected can run again later and register the callback afresh.
            messageService = null;
        }
    };


    /**
     * Synchronized on the class, so concurrent first calls create only one instance.
     */
    public synchronized static MessageImp getInstance(){

        if(instance == null){

            instance = new MessageImp(FangYanApplication.getContext());
        }

        return instance;
    }

    @Override
    public void notifyUserLogin(Infor infor) {
        // Every other service call is skipped silently while messageService is null; a login is
        // kept and sent once the service is bound. Remote failures are only printed.
        if(messageService != null){
            try {
                messageService.login(infor);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }else{
            pendingLogin = infor;
        }
    }

    @Override
    public void notifyUserLogout(Infor infor) {
        // Clears any login still waiting for the bind, so a logout that comes before binding stops
        // that login from being sent later.
        pendingLogin = null;
        if(messageService != null){
            try {
                messageService.logout(infor);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void updateLocation(double latitude, double longitude) {

        // Location updates made while unbound are dropped, not queued.
        if(messageService != null){
            try {
                messageService.updateLocation(latitude,longitude);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Runs on the main thread through MessageHandler. It looks up the listeners by message.msgtype
     * and calls each non-null one in registration order. A null message, or a type with no list,
     * dispatches nothing.
     */
    private void dispatchMessage(MessageInfor message){

        if(message != null){

            List<MessageRecievedListener> listeners = listenersByMsgType.get(message.msgtype);
            if(listeners != null){
                MessageRecievedListener listener;
                // The CopyOnWriteArrayList iterator walks a snapshot, so a listener that removes
                // itself or adds another during the loop does not break iteration. The change
                // takes effect from the next message.
                for (Iterator<MessageRecievedListener> iterator = listeners.iterator();iterator.hasNext();){

                    listener = iterator.next();
                    if(listener != null){

                        listener.onMessageReceived(message);
                    }
                }
            }
        }

    }

    /**
     * Keys by the int passed as commandId, which dispatchMessage matches against msgtype. contains
     * stops the same listener from being added twice for one type.
     */
    @Override
    public void addMessageRecievedListener(int commandId, MessageRecievedListener listener) {

        List<MessageRecievedListener> listeners = listenersByMsgType.get(commandId);
        if(listeners == null){
            List<MessageRecievedListener> new_listeners = new CopyOnWriteArrayList<MessageRecievedListener>();
            new_listeners.add(listener);
            listenersByMsgType.put(commandId, new_listeners);
        }else if(!listeners.contains(listener)){
            listeners.add(listener);
        }
    }

    /**
     * Removing an unregistered listener or type does nothing, and an emptied list stays in the
     * map.
     */
    @Override
    public void removeMessageRecievedListener(int commandId, MessageRecievedListener listener) {

        List<MessageRecievedListener> listeners = listenersByMsgType.get(commandId);
        if(listeners != null){
            listeners.remove(listener);
        }

    }

    @Override
    public void sendMessage(MessageInfor message) {

        if (messageService != null) {
            try {
                messageService.sendMessage(message);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Static nested class holding MessageImp through a WeakReference, so the Handler itself keeps
     * no strong reference to its owner.
     */
    static class MessageHandler extends Handler{


        WeakReference<MessageImp> owner ;

        public MessageHandler(MessageImp imp,Looper looper){

            super(looper);
            owner = new WeakReference<MessageImp>(imp);
        }

        @Override
        public void handleMessage(Message msg) {


            // If the owner has been collected, the message is dropped without dispatch.
            MessageImp imp = owner.get();
            if(imp != null){

                switch (msg.what){
                    case 1:
                        imp.dispatchMessage((MessageInfor) msg.obj);
                        break;
                }

            }
        }
    }

}
