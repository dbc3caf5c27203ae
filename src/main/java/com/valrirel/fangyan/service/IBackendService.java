package com.valrirel.fangyan.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import com.valrirel.fangyan.core.db.RecordFile;
import com.valrirel.fangyan.service.loc.Location;
import com.valrirel.fangyan.service.upload.UploadStatus;

import java.util.List;

/**
 * Binder of BackendService: the managers' callbacks, location, messages, gifts and uploads.
 * The service runs in the app's own process, so a binder is handed on as the object itself.
 */
public interface IBackendService extends IInterface {

    boolean registerSystemCallback(ISystemCallback callback) throws RemoteException;

    boolean unregisterSystemCallback(ISystemCallback callback) throws RemoteException;

    boolean registerLocationCallback(ILocationCallback callback) throws RemoteException;

    boolean unregisterLocationCallback(ILocationCallback callback) throws RemoteException;

    boolean registerMessageCallback(IMessageCallback callback) throws RemoteException;

    boolean unregisterMessageCallback(IMessageCallback callback) throws RemoteException;

    boolean registerUploadCallback(IUploadCallback callback) throws RemoteException;

    boolean unregisterUploadCallback(IUploadCallback callback) throws RemoteException;

    /** asks for a location; true when location is on */
    boolean requestLocation() throws RemoteException;

    Location getLocation() throws RemoteException;

    /** sends a message of that type with that body */
    int sendMessage(int messageType, String body) throws RemoteException;

    /** reloads the gift and praise resources */
    void refresh() throws RemoteException;

    boolean addGift(GiftData data) throws RemoteException;

    boolean removeGift(GiftData data) throws RemoteException;

    List getGifts() throws RemoteException;

    PraiseData getPraiseData() throws RemoteException;

    /** clears the praise resources */
    boolean clearPraise() throws RemoteException;

    boolean addRecord(RecordFile record) throws RemoteException;

    boolean startUpload(String path) throws RemoteException;

    /** pauses the upload of that file */
    boolean cancelUpload(String path) throws RemoteException;

    /** stops the upload of that file and removes the file and its record */
    boolean removeUpload(String path) throws RemoteException;

    /** saves the changed record */
    boolean updateRecord(RecordFile record) throws RemoteException;

    /** statuses of the records, as JSON */
    String getUploadStatusesJson(String userId, boolean notFinish) throws RemoteException;

    List<UploadStatus> getUploadStatuses(String userId, boolean notFinish) throws RemoteException;

    List<UploadStatus> getUploadHistory(String taskId, boolean notFinish) throws RemoteException;

    /** status of the file, as JSON */
    String getUploadStatusJson(String path, boolean notFinish) throws RemoteException;

    RecordFile getRecord(String path, boolean notFinish) throws RemoteException;

    abstract class Stub extends Binder implements IBackendService {

        private static final String DESCRIPTOR = "com.valrirel.fangyan.service.IBackendService";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * The local object behind the binder, null when it is none of this kind.
         */
        public static IBackendService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            return iin instanceof IBackendService ? (IBackendService) iin : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
