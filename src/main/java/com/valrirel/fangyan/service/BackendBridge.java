/*
 * Client-side bridge to a bound background service that the app uses for location, messaging,
 * gifts, praise and upload tasks. A single lazily created instance starts and binds the service.
 * Until onServiceConnected sets mService, added callbacks and outgoing messages wait in two lists
 * and are replayed once the binder arrives. The binder is then watched for death so the service
 * can be started and bound again. The nested callback stubs take binder calls and repost them to
 * the main looper, so subclasses override the empty handle methods and run on the UI thread. The
 * JSON-parameter task methods query upload status and inline thumbnails as base64 data URLs. On a
 * mobile network, an upload may block a worker thread until the user answers a dialog shown on the
 * main thread.
 */
package com.valrirel.fangyan.service;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.CompoundButton;

import com.weldevel.base.utils.Base64;
import com.weldevel.base.utils.JacksonUtils;
import com.weldevel.base.utils.Log;
import com.weldevel.base.utils.StringUtils;
import com.valrirel.fangyan.AppGlobalInfor;
import com.valrirel.fangyan.FangYanApplication;
import com.valrirel.fangyan.activity.shooting.NetworkMonitor;
import com.valrirel.fangyan.activity.shooting.TastConfirmDialogFragment;
import com.valrirel.fangyan.activity.shooting.TipsUpload;
import com.valrirel.fangyan.core.db.RecordFile;
import com.valrirel.fangyan.core.util.ravenlog.RavenLog;
import com.valrirel.fangyan.service.loc.Location;
import com.valrirel.fangyan.service.msg.Helper;
import com.valrirel.fangyan.service.msg.MessagePacket;
import com.valrirel.fangyan.service.msg.body.BarrBody;
import com.valrirel.fangyan.service.msg.body.IOVideoComment;
import com.valrirel.fangyan.service.msg.body.IOVideoFloatComment;
import com.valrirel.fangyan.service.msg.body.MsgBody;
import com.valrirel.fangyan.service.upload.UploadStatus;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.codehaus.jackson.annotate.JsonProperty;

public class BackendBridge
{
    /**
     * Besides tagging logs, this string is the lock object that getInstance synchronizes on.
     */
    private static final String TAG = BackendBridge.class.getSimpleName();
    private final Context mContext;
    private final Handler mHandler;
    /**
     * Volatile so that the double-checked locking in getInstance publishes a fully constructed
     * bridge to other threads.
     */
    private static volatile BackendBridge sBridge = null;
    /**
     * Set in onServiceConnected and cleared on disconnect or binder death. While it is null, calls
     * are queued, skipped or return a default, depending on the method.
     */
    private IBackendService mService;
    /**
     * Holds callbacks added while mService is null. It is created on first use with capacity 2,
     * then replayed and cleared by addPendingCallback.
     */
    private ArrayList<IInterface> mPendingCallbacks;
    /**
     * Holds messages sent while mService is null. It is created on first use, then resent in order
     * and cleared by sendPendingMessage.
     */
    private ArrayList<MsgBody> mPendingMessages;
    /**
     * Decode options used only by getThumb. With inSampleSize 4, each side is decoded at a
     * quarter, so a 1920x1080 image comes out as 480x270, one sixteenth of the pixels.
     */
    private static final BitmapFactory.Options OPTS = new BitmapFactory.Options();
    static {
        OPTS.inSampleSize = 4;
    }

    /**
     * Binder calls arrive on a binder thread. Each one is reposted to a main-looper handler, so
     * the protected handle methods always run on the UI thread.
     */
    public static class SystemCallback extends ISystemCallback.Stub
    {
        /**
         * The handler is bound to the application's main looper when the stub is built, so the
         * stub can be created on any thread.
         */
        private Handler mHandler = new Handler(FangYanApplication.getContext().getMainLooper());

        @Override
        public void onNetworkStateChanged(final boolean connected, final int type) {
            Log.v(TAG, "onNetworkStateChanged: " + connected + " " + type);
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    handleNetworkChanged(connected, type);
                }});
        }

        @Override
        public void onScreenStateChanged(final boolean screenOn) {
            Log.v(TAG, "onScreenStateChanged: " + screenOn);
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    handleScreenChanged(screenOn);
                }});
        }

        protected void handleNetworkChanged(boolean connected, int type) {
        }

        protected void handleScreenChanged(boolean screenOn) {
        }
    }

    public static class LocationCallback extends ILocationCallback.Stub
    {
        private Handler mHandler = new Handler(FangYanApplication.getContext().getMainLooper());

        @Override
        public boolean needLocationWhenRegister() {
            // Reported to the service when the stub is registered; a subclass may override it to
            // return false.
            return true;
        }

        @Override
        public void onLocationChanged(final Location l) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    handleLocationChanged(l);
                }});
        }

        @Override
        public void requestLocationError() {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    handleLocationError();
                }});
        }

        protected void handleLocationChanged(Location location) {
        }

        protected void handleLocationError() {
        }
    }

    /**
     * The packet body is decoded with Helper before anything is posted. A packet whose body
     * decodes to null never reaches the handle methods.
     */
    public static class MessageCallback extends IMessageCallback.Stub
    {
        private Handler mHandler = new Handler(FangYanApplication.getContext().getMainLooper());

        @Override
        public void onMessageFailed(final int messageType, final MessagePacket packet) {
            final MsgBody body = Helper.getMessageBody(packet);
            Log.v(TAG, "onMessageFailed: " + messageType + " " + packet + " " + body);
            if (body != null) {
                if (body instanceof BarrBody) {
                    // if message created by self, just ignore it.
                    if (((BarrBody) body).isMine()) {
                        Log.w(TAG, "self message, just ignore it.");
                        return;
                    }
                }
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        handleMessageFailed(messageType, packet, body);
                    }});
            }
        }

        @Override
        public void onMessageReceived(final MessagePacket packet) {
            final MsgBody body = Helper.getMessageBody(packet);
            if (body != null) {
                // if comment created by self, just ignore it.
                if (body instanceof IOVideoComment && ((BarrBody) body).isMine()) {
                    return;
                }
                // Float comments have their own isMine check. Both kinds of self-made comment are
                // dropped before the post, so handleMessageReceived never sees them.
                if (body instanceof IOVideoFloatComment && ((IOVideoFloatComment) body).isMine()) {
                    return;
                }
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        handleMessageReceived(packet, body);
                    }});
            }
        }

        /**
         * Neither onMessageFailed nor onMessageReceived reads the boolean that these handlers
         * return; the defaults return false.
         */
        public boolean handleMessageFailed(int messageType, MessagePacket packet, MsgBody body) {
            return false;
        }

        public boolean handleMessageReceived(MessagePacket packet, MsgBody body) {
            return false;
        }
    }

    /** callback of Backend. */
    public void addCallback(IInterface cb) {
        // Registration dispatches on the callback interface that cb implements, checked in the
        // order system, location, message, upload. An object that implements several is registered
        // only under the first match.
        Log.v(TAG, "callback add: " + cb.asBinder());
        if (mService != null) {
            try {
                if (cb instanceof ISystemCallback) {
                    mService.registerSystemCallback((ISystemCallback) cb);
                } else if (cb instanceof ILocationCallback) {
                    mService.registerLocationCallback((ILocationCallback) cb);
                } else if (cb instanceof IMessageCallback) {
                    mService.registerMessageCallback((IMessageCallback) cb);
                } else if (cb instanceof IUploadCallback) {
                    mService.registerUploadCallback((IUploadCallback) cb);
                } else {
                    Log.w(TAG, "unknown callback type: " + cb);
                }
            } catch (Exception e) {
                e.printStackTrace();
                Log.v(TAG, "callback add err: " + cb.asBinder());
            }
        } else {
            // With no binder yet, the callback is reported through RavenLog and queued. Once
            // connected, addPendingCallback passes each queued callback back through this method.
            Log.w(TAG, "service is null, add callback to pending list: " + cb);
            RavenLog.upLogToSentry("Backendserver is null","backendBridge","service is null, add callback to pending list: " + cb);
            savePendingCallback(cb);
        }
    }

    public void removeCallback(IInterface cb) {
        Log.v(TAG, "callback remove: " + cb.asBinder());
        if (mService != null) {
            try {
                if (cb instanceof ISystemCallback) {
                    mService.unregisterSystemCallback((ISystemCallback) cb);
                } else if (cb instanceof ILocationCallback) {
                    mService.unregisterLocationCallback((ILocationCallback) cb);
                } else if (cb instanceof IMessageCallback) {
                    mService.unregisterMessageCallback((IMessageCallback) cb);
                } else if (cb instanceof IUploadCallback) {
                    mService.unregisterUploadCallback((IUploadCallback) cb);
                } else {
                    Log.w(TAG, "unknown callback type: " + cb);
                }
            } catch (Exception e) {
                e.printStackTrace();
                Log.v(TAG, "callback remove err: " + cb.asBinder());
            }
            // Runs only on the connected branch, after the unregister attempt, whether or not that
            // attempt threw.
            System.gc();
        } else {
            Log.w(TAG, "service is null, remove callback from pending list: " + cb);
            // Before the service connects, removing a callback only drops it from the queue, so it
            // is never registered later.
            removePendingCallback(cb);
        }
    }

    public boolean requestLocation() {
        try {
            // Returns false both when no service is bound and when the remote call throws.
            if (mService != null)
                return mService.requestLocation();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public Location getLocation() {
        try {
            if (mService != null)
                return mService.getLocation();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The fallback is a fresh default Location, so callers never receive null.
        return new Location();
    }

    /** message send interface. */
    public int sendMessage(MsgBody body) {
        // Stays -1 when the call throws or the message was queued; otherwise it holds the
        // service's return code.
        int rc = -1;
        if (mService != null) {
            try {
                // Only the message type and the body's toString() text cross the binder.
                rc = mService.sendMessage(body.getMessageType(), body.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            Log.w(TAG, "service is null, add message to pending list: " + body);
            // The queued body is sent later, but this call still returns -1.
            savePendingMessage(body);
        }
        return rc;
    }

    /** gift interface to get gift resource */
    public boolean initGiftData()
    {
        boolean result = false;
        if (mService != null) {
            try {
                mService.refresh();
                // True means only that refresh() returned without throwing.
                result = true;
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        }
        return result;
    }

    public boolean addGiftData(GiftData giftData)
    {
        boolean result = false;
        try {
            // When mService is null, this call throws NullPointerException inside the try, so the
            // method returns false.
            result = mService.addGift(giftData);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        return result;
    }

    public boolean removeGiftData(GiftData giftData)
    {
        boolean result = false;
        try {
            result = mService.removeGift(giftData);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        return result;
    }

    public List<GiftData> getUsableGiftData()
    {
        List<GiftData> giftDatas = null;
        try {
            Log.e(TAG, "get usable gift data");
            // Returns null, not an empty list, if the call fails or mService is null.
            giftDatas = mService.getGifts();
        } catch (Exception exception) {
            exception.printStackTrace();
            Log.e(TAG, "get usable gift data err");
        }
        return giftDatas;
    }

    public PraiseData getUsablePraiseData()
    {
        PraiseData praiseData = null;
        if (mService != null) {
            try {
                praiseData = mService.getPraiseData();
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        }
        return praiseData;
    }

    public boolean removePraiseData() {
        boolean rc = false;
        if (mService != null) {
            try {
                rc = mService.clearPraise();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return rc;
    }

    /** task and upload interface related definition. */
    public boolean addNewTask(RecordFile file) {
        boolean rc = false;
        try {
            // The upload methods below call mService without a null check. A missing service
            // throws inside the try, and the method returns false, or null for the query methods.
            Log.v(TAG, "addNewTask: " + mService + " " + file);
            rc = mService.addRecord(file);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rc;
    }

    public boolean startTask(String path) {
        boolean rc = false;
        try {
            Log.v(TAG, "startTask: " + mService + " " + path);
            rc = mService.startUpload(path);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rc;
    }

    public boolean stopTask(String path) {
        boolean rc = false;
        try {
            Log.v(TAG, "stopTask: " + mService + " " + path);
            rc = mService.cancelUpload(path);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rc;
    }

    public boolean removeTask(String path) {
        boolean rc = false;
        try {
            Log.v(TAG, "removeTask: " + mService + " " + path);
            rc = mService.removeUpload(path);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rc;
    }

    public boolean updateFile(RecordFile file) {
        boolean rc = false;
        try {
            Log.v(TAG, "updateFile: " + mService + " " + file);
            rc = mService.updateRecord(file);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rc;
    }

    public String getAllStatus(String uid, boolean self) {
        String rc = null;
        try {
            // The self flag is passed straight through; taskVodInfo fills it with the not_finish
            // value from its params.
            Log.v(TAG, "getAllStatus: " + mService + " " + uid + " " + self);
            rc = mService.getUploadStatusesJson(uid, self);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rc;
    }

    public List<UploadStatus> getAllStatus2(String uid, boolean self) {
        List<UploadStatus> list = null;
        try {
            Log.v(TAG, "getAllStatus2: " + mService + " " + uid + " " + self);
            list = mService.getUploadStatuses(uid, self);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    public List<UploadStatus> getStatusByTaskId(String taskId, boolean self) {
        List<UploadStatus> rc = null;
        try {
            Log.v(TAG, "getStatusByTaskId: " + mService + " " + taskId + " " + self);
            rc = mService.getUploadHistory(taskId, self);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rc;
    }

    public String getStatusByPath(String path, boolean self) {
        String rc = null;
        try {
            Log.v(TAG, "getStatusByPath: " + mService + " " + path + " " + self);
            rc = mService.getUploadStatusJson(path, self);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rc;
    }

    public RecordFile getDetailByPath(String path, boolean self) {
        RecordFile rc = null;
        try {
            Log.v(TAG, "getDetailByPath: " + mService + " " + path + " " + self);
            rc = mService.getRecord(path, self);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rc;
    }

    public String taskVodInfo(String params) {
        Log.i(TAG, "taskVodInfo params: " + params);
        String json = null;
        // Returns null if the params JSON does not parse.
        VodParams vps = JacksonUtils.getInstance().parseJson2Obj(params, VodParams.class);
        if (vps == null) {
            return null;
        }
        boolean list = false;
        // The query depends on which field is set. vod_name returns one status object; otherwise
        // task_id returns a list; otherwise the current user's full list is returned. In every
        // case not_finish is passed as the self flag.
        if (!StringUtils.isEmpty(vps.vodName)) {
            json = getStatusByPath(vps.vodName, vps.notFinish);
            // When the service has no status for that path, or the call failed, a finished status
            // is made up: progress 1.0 and status "done".
            if (json == null) {
                UploadStatus us = new UploadStatus();
                us.vodName = vps.vodName;
                us.progress = 1.0f;
                us.status = "done";
                json = JacksonUtils.getInstance().parseObj2Json(us);
            }
        } else if (!StringUtils.isEmpty(vps.taskId)) {
            List<UploadStatus> list1 = getStatusByTaskId(vps.taskId, vps.notFinish);
            json = JacksonUtils.getInstance().parseObj2Json(list1);
            list = true;
        } else {
            // Reads user_id from AppGlobalInfor.sUserAccount, so an account must already be set.
            json = getAllStatus(AppGlobalInfor.sUserAccount.user_id, vps.notFinish);
            list = true;
        }
        Log.i(TAG, "taskVodInfo result: " + json);
        if (list) {
            // The list branches yield JSON text, so it is parsed back into objects before getThumb
            // edits vodImg.
            List<UploadStatus> list1 = JacksonUtils.getInstance().parseJson2List(json, UploadStatus.class);
            if (list1 != null) {
                // Only the first five entries get thumbnails. limit drops by one after each entry
                // and the loop breaks at 0. For 8 entries, items 0 to 4 get data URLs and items 5
                // to 7 keep their file paths.
                int limit = 5;
                for (UploadStatus us : list1) {
                    getThumb(us);
                    if (--limit <= 0) break;
                }
            }
            return JacksonUtils.getInstance().parseObj2Json(list1);
        } else {
            UploadStatus us = JacksonUtils.getInstance().parseJson2Obj(json, UploadStatus.class);
            getThumb(us);
            return JacksonUtils.getInstance().parseObj2Json(us);
        }
    }

    /**
     * Returns four strings: [0] the statuses for the task with self false, [1] with self true
     * (logged as "all" and "uploading"), [2] the task id, and [3] hw_id unchanged. Returns null
     * when task_id is missing.
     */
    public String[] taskVodInfo2(String params) {
        Log.i(TAG, "taskVodInfo2 params: " + params);
        String[] rc = null;
        TaskIdParams tps = JacksonUtils.getInstance().parseJson2Obj(params, TaskIdParams.class);
        if (tps == null || StringUtils.isEmpty(tps.taskId)) {
            Log.e(TAG, "taskVodInfo2 params error: " + params);
            return null;
        }
        String[] strarr = new String[4];
        List<UploadStatus> list1 = getStatusByTaskId(tps.taskId, false);
        strarr[0] = JacksonUtils.getInstance().parseObj2Json(list1);
        list1 = getStatusByTaskId(tps.taskId, true);
        strarr[1] = JacksonUtils.getInstance().parseObj2Json(list1);
        strarr[2] = tps.taskId;
        strarr[3] = tps.hwId;
        rc = strarr;
        Log.i(TAG, "taskVodInfo2 result: all=" + rc[0]);
        Log.i(TAG, "taskVodInfo2 result: uploading=" + rc[1]);
        return rc;
    }

    public boolean taskVodUpload(String params) {
        boolean rc = false;
        VodParams vps = JacksonUtils.getInstance().parseJson2Obj(params, VodParams.class);
        Log.i(TAG, "taskVodUpload params: " + params);
        // Maps opt_type to an action on the vod_name path. The result is false for unparseable
        // params, an empty name or an unknown op.
        if (vps != null && !StringUtils.isEmpty(vps.vodName)) {
            if ("upload".equals(vps.optType)) {
                // Off a mobile network the upload starts at once. On mobile it goes through
                // prepareUpload, which may ask the user and block the calling thread.
                if (!NetworkMonitor.isMobile(mContext)) {
                    rc = startTask(vps.vodName);
                } else {
                    rc = prepareUpload(vps.vodName);
                }
            } else if ("pause".equals(vps.optType)) {
                rc = stopTask(vps.vodName);
            } else if ("delete".equals(vps.optType)) {
                rc = removeTask(vps.vodName);
            } else {
                Log.w(TAG, "unknown op: " + params);
            }
        }
        return rc;
    }

    public int getLocalVideoCount(String uid, boolean self) {
        List<UploadStatus> list1 = getAllStatus2(uid, self);
        // Counts the returned statuses, or gives 0 when the query yields null.
        return list1 == null ? 0 : list1.size();
    }

    public final static BackendBridge getInstance() {
        // Double-checked locking. The first call builds the bridge, and the constructor starts and
        // binds the service.
        if (sBridge == null) {
            synchronized(TAG) {
                if (sBridge == null)
                    sBridge = new BackendBridge(FangYanApplication.getContext());
            }
        }
        return sBridge;
    }

    private BackendBridge(Context context) {
        mContext = context;
        mHandler = new Handler(mContext.getMainLooper());
        // Binding completes asynchronously. onServiceConnected runs later on the main thread, and
        // calls made before then take the null-service paths.
        startService();
    }

    public void release() {
        // Only unbinds. onServiceDisconnected is not called for an explicit unbind, so mService
        // keeps its value. The service, started with startService, is not stopped here.
        mContext.unbindService(mConn);
    }

    private void startService() {
        Context context = mContext;
        Intent intent = new Intent(context, BackendService.class);
        // Starting before binding keeps the service running apart from this binding. binderDied
        // reuses this method to start and bind again.
        context.startService(intent);
        context.bindService(intent, mConn, Context.BIND_AUTO_CREATE);
    }

    private void savePendingCallback(IInterface cb) {
        ArrayList<IInterface> list = mPendingCallbacks;
        if (list == null) {
            list = new ArrayList<IInterface>(2);
            mPendingCallbacks = list;
        }
        Log.v(TAG, "save pending callback: " + cb);
        list.add(cb);
    }

    private void removePendingCallback(IInterface cb) {
        ArrayList<IInterface> list = mPendingCallbacks;
        if (list != null) {
            Log.v(TAG, "remove pending callback: " + cb);
            list.remove(cb);
        }
    }

    private void addPendingCallback() {
        ArrayList<IInterface> list = mPendingCallbacks;
        if (list != null) {
            // The size is read before the loop and the list is cleared after it, so each queued
            // callback is replayed once.
            final int size = list.size();
            for (int i = 0; i < size; i++) {
                addCallback(list.get(i));
            }
            list.clear();
        }
    }

    private void savePendingMessage(MsgBody body) {
        ArrayList<MsgBody> list = mPendingMessages;
        if (list == null) {
            list = new ArrayList<MsgBody>(2);
            mPendingMessages = list;
        }
        Log.v(TAG, "save message: " + body);
        list.add(body);
    }

    private void sendPendingMessage() {
        ArrayList<MsgBody> list = mPendingMessages;
        if (list != null) {
            // Queued messages are resent in the order they were saved, then the list is cleared.
            final int size = list.size();
            for (int i = 0; i < size; i++) {
                sendMessage(list.get(i));
            }
            list.clear();
        }
    }

    private ServiceConnection mConn = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // mService is set before the replays, so pending callbacks and messages reach the
            // service rather than being queued again.
            mService = IBackendService.Stub.asInterface(service);
            Log.e(TAG, "backend service onServiceConnected");
            addPendingCallback();
            sendPendingMessage();
            try {
                // Linking to death lets binderDied restart the service; a failure to link is only
                // logged.
                service.linkToDeath(mDeathRecipient, 0 /* flags */);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            Log.e(TAG, "backend service onServiceDisconnected");
            // Clearing mService sends later calls down the queue or default paths until the
            // service reconnects.
            mService = null;
        }

    };

    private IBinder.DeathRecipient mDeathRecipient =
            new IBinder.DeathRecipient() {

        // Runs on a binder thread. It unlinks, clears mService, and starts and binds the service
        // again. If onServiceDisconnected has already cleared mService, the null check skips the
        // restart.
        public void binderDied() {
            Log.w(TAG, "backend service died, restart it !!!");
            if (mService != null) {
                mService.asBinder().unlinkToDeath(mDeathRecipient, 0);
                Log.w(TAG, "backend service died try restart");
                mService = null;
                startService();
            }
        }
    };

    private void getThumb(UploadStatus us) {
        // Replaces us.vodImg, a local image path, with a base64 JPEG data URL of the quarter-size
        // decode at quality 100. decodeFile returns null for an unreadable file, and the exception
        // from compress is caught. vodImg is assigned only after encoding, so any failure leaves
        // the path unchanged.
        if (us != null && !StringUtils.isEmpty(us.vodImg)) {
            Bitmap bmp = null;
            ByteArrayOutputStream bos = null;
            try {
                bos = new ByteArrayOutputStream();
                bmp = BitmapFactory.decodeFile(us.vodImg, OPTS);
                bmp.compress(Bitmap.CompressFormat.JPEG, 100, bos);
                us.vodImg = "data:image/jpg;base64," + Base64.encodeToString(bos.toByteArray(), 0);
            } catch (Throwable e) {
                e.printStackTrace();
            } finally {
                if (bos != null) {
                    try {
                        bos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                // The bitmap is needed only for the encoded bytes, so it is recycled in finally on
                // both success and failure.
                if (bmp != null) {
                    bmp.recycle();
                }
            }
        }
    }

    private boolean prepareUpload(String path) {
        boolean rc = true;
        // Returns true without starting anything when no record exists for the path. If the record
        // allows always-upload, the upload starts directly; otherwise the user is asked.
        RecordFile record = getDetailByPath(path, true);
        if (record != null) {
            if (record.uploadAlways != 0) {
                rc = startTask(path);
            } else {
                // Waiting on the main thread would deadlock, because the dialog is posted to that
                // same looper. So the call is refused and returns false.
                if (Thread.currentThread().getId() == mContext.getMainLooper().getThread().getId()) {
                    Log.e(TAG, "you must not call prepareUpload() in main thread.");
                    rc = false;
                } else {
                    // This one-element array holds the answer and also serves as the monitor
                    // shared by the waiting thread and the dialog callbacks.
                    boolean[] answer = { false };
                    waitUploadTips(record, answer);
                    rc = answer[0];
                }
            }
        }
        return rc;
    }

    private void waitUploadTips(final RecordFile file, final boolean[] answer) {
        // The post happens while holding the lock. A dialog callback needs the same lock to
        // notify, so it cannot run before wait() releases it, and the notification cannot be
        // missed.
        synchronized (answer) {
            try {
                mHandler.post(new Runnable() {
                    public void run() {
                        showUploadTips(file, answer);
                    }
                });
                Log.v(TAG, "begin wait for upload: " + file.path);
                answer.wait(); // blocked here
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        Log.v(TAG, "end wait for upload: " + file.path);
    }

    private void showUploadTips(final RecordFile file, final boolean[] answer) {
        // Runs on the main thread. Each outcome sets the answer and notifies the waiter in
        // prepareUpload.
        Activity activity = FangYanApplication.getTopActivity();
        if (activity != null && activity instanceof FragmentActivity) {
            new TipsUpload(new TastConfirmDialogFragment.ConfirmDialogCallBack() {

                @Override
                public void onLeftClick(View v) {
                    // The left button changes the flag only on the in-memory record. Unlike the
                    // right button, it does not call updateFile.
                    file.setUploadAlways(false);
                    answer[0] = false;
                    synchronized (answer) {
                        answer.notify();
                        Log.v(TAG, "notify end wait: " + file.path);
                    }
                }

                @Override
                public void onRightClick(View v) {
                    // The right button saves the always-upload choice and starts the upload
                    // itself, so a true answer means the upload was already started.
                    file.setUploadAlways(true);
                    updateFile(file);
                    startTask(file.path);
                    answer[0] = true;
                    synchronized (answer) {
                        answer.notify();
                        Log.v(TAG, "notify end wait: " + file.path);
                    }
                }

                @Override
                public void onCheckedChanged(CompoundButton buttonView,
                        boolean isChecked) {
                }
            }, mContext, file)
            .setDialogCancelable(false)
            .show(((FragmentActivity) activity).getSupportFragmentManager(), TAG);
        } else {
            // With no FragmentActivity on top, the waiter is released with answer[0] still false,
            // so no upload starts.
            Log.e(TAG, "invalid activity to show upload tips: " + activity);
            synchronized (answer) {
                answer.notify();
            }
        }
    }

    /**
     * The JSON shape of the taskVodInfo and taskVodUpload params. Jackson maps the snake_case keys
     * to these fields; a missing boolean stays false.
     */
    static class VodParams {
        @JsonProperty("not_finish")
        boolean notFinish;
        @JsonProperty("opt_type")
        String optType; // upload, pause, delete
        @JsonProperty("vod_name")
        String vodName;
        @JsonProperty("task_id")
        String taskId;
    }

    /**
     * Params for taskVodInfo2. hw_id is not used in any query and is returned unchanged in slot 3.
     */
    static class TaskIdParams {
        @JsonProperty("task_id")
        String taskId;
        @JsonProperty("hw_id")
        String hwId;
    }

}
