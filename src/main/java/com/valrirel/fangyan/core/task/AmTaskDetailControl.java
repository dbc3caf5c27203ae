/*
 * Fetches an appointment task's detail from TaskServerApi for a given id and passes the result to
 * the one registered ITaskInfoCallback. removeCallback clears that callback, so a response
 * arriving later is dropped.
 */
package com.valrirel.fangyan.core.task;

import android.app.Activity;

import com.weldevel.base.utils.Log;
import com.weldevel.base.utils.http.OnRequestListener;
import com.weldevel.base.utils.http.RequestParams;
import com.valrirel.fangyan.act.model.AppointmentTaskDetailResult;
import com.valrirel.fangyan.http.TaskServerApi;

import java.util.Map;

public class AmTaskDetailControl {
    private static final String TAG = "AmTaskDetailControl";
    private Activity mContext;
    private String mTaskId;
    private ITaskInfoCallback mTaskInfoCallback;

    public AmTaskDetailControl(Activity context, String taskId) {
        this.mContext = context;
        this.mTaskId = taskId;
    }

    public void setTaskInfoCallback(ITaskInfoCallback taskInfoCallback) {
        this.mTaskInfoCallback = taskInfoCallback;
    }

    public void removeCallback() {
        mTaskInfoCallback = null;
    }

    public void requestTaskInfo(String taskId) {
        // Uses the taskId argument, not the id given to the constructor.
        TaskServerApi.getAppointmentTaskDetail(new OnRequestListener() {
            @Override
            public void onResponse(String s, int i, Object response, int i1, RequestParams requestParams, Map<String, String> map) {
                Log.e(TAG, "requestTaskInfo result -- " + response);
                // The callback is read when the response arrives. A null response delivers null,
                // and a response of any other type delivers nothing.
                if (null != mTaskInfoCallback) {
                    if (null == response) {
                        mTaskInfoCallback.changeTaskInfo(null);
                    }
                    if (response instanceof AppointmentTaskDetailResult) {
                        AppointmentTaskDetailResult result = (AppointmentTaskDetailResult) response;
                        mTaskInfoCallback.changeTaskInfo(result);
                    }
                }
            }
        }, mContext, taskId);
    }

    /**
     * Receives the parsed detail, or null when the request returned nothing.
     */
    public interface ITaskInfoCallback {
        void changeTaskInfo(AppointmentTaskDetailResult result);
    }

}
