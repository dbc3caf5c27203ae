/*
 * Shows the task publish web page, whose URL comes from the host intent, and handles what the page
 * submits. When the page calls taskPublish, the task goes to TaskApi, and requestListener routes
 * the reply. A live task opens the waiting-for-grab dialog. A vod task broadcasts a list reload
 * and closes the activity. Failures are sent back to the page through FangYanWebAPI calls. A
 * republish broadcast and a balance refresh also reach the page that way. The back button and the
 * back key both show one shared exit confirmation.
 */
package com.valrirel.fangyan.activity.task;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.Toast;

import com.weldevel.base.utils.Log;
import com.weldevel.base.utils.http.OnRequestListener;
import com.weldevel.base.utils.http.Request;
import com.valrirel.fangyan.R;
import com.valrirel.fangyan.activity.frame.BaseWebFragment;
import com.valrirel.fangyan.activity.shooting.TastConfirmDialogFragment;
import com.valrirel.fangyan.core.mapping.task.TaskDataResult;
import com.valrirel.fangyan.core.mapping.task.TaskInfor;
import com.valrirel.fangyan.core.task.TaskJavaScript;
import com.valrirel.fangyan.http.TaskApi;

import java.util.Map;

public class TaskPublishFragment extends BaseWebFragment implements TaskJavaScript.TaskJavaScriptCallback
{

    private final String TAG = TaskPublishFragment.class.getSimpleName();
    private String jsObjectName = "TaskPlugin";
    private TaskJavaScript jsPlugin;
    private Handler handler;
    private TaskInfor taskInfor;
    /**
     * It is built in onViewCreated and shared by the back button and showConfirmDialog. Its right
     * button finishes the activity, and its left callback does nothing here.
     */
    private TastConfirmDialogFragment confirmDialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return onCreatePage(inflater, container);
    }

    @Override
    public View onCreatePage(LayoutInflater inflater, ViewGroup container)
    {
        // handler is created with the view, on the creating thread. Every toast and the waiting
        // dialog are posted through it.
        handler = new Handler();
        View contentView = inflater.inflate(R.layout.task_publish_fragment, null);

        super.onCreatePage(inflater, container);

        jsPlugin = new TaskJavaScript(getActivity());

        // Without a taskPublishUrl extra, no URL is set here.
        String publishUrl = getPublishUrl();
        if (publishUrl != null)
        {
            setLoadUrl(publishUrl);
        }

        // The republish receiver is registered on view creation and removed in onDestroy.
        registerReceiver2();

        return (ViewGroup) contentView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        setJavaCallback(jsObjectName, jsPlugin);

        jsPlugin.setCallBack(this);

        confirmDialog = new TastConfirmDialogFragment(new TastConfirmDialogFragment.ConfirmDialogCallBack() {
            @Override
            public void onLeftClick(View view) {
            }

            @Override
            public void onRightClick(View view) {
                getActivity().finish();
            }

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

            }
        }
                ,getString(R.string.task_exit_confirm_msg)
                ,getString(R.string.task_thinging_again)
                ,getString(R.string.task_go_on_exit));

        View backButton = getActivity().findViewById(R.id.id_task_publish_back_bt);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmDialog.show(getFragmentManager(), "");
            }
        });
    }

    public void showConfirmDialog(){
        // This relies on onViewCreated having run, because confirmDialog is only assigned there.
        // TaskPublishActivity calls it on the back key.
        confirmDialog.show(getFragmentManager(), "");
    }

    @Override
    public String getPageTitle()
    {
        return "任务";
    }


    @Override
    public int getPageIcon()
    {
        return R.drawable.menu_item_task;
    }

    @Override
    public void onLeavePage()
    {
        Log.v(TAG, "onLeavePage");
    }

    @Override
    public void onIntoPage()
    {
        Log.v(TAG, "onIntoPage");
    }

    @Override
    public void onDestroy()
    {
        Log.v(TAG, "onDestroy");
        // The receiver is removed before the base teardown. Any exception from removal is
        // swallowed inside unregisterReceiver2.
        unregisterReceiver2();
        super.onDestroy();
    }

    private String getPublishUrl()
    {
        // Returns null when the activity has no intent or the extra is absent.
        String url = null;
        Intent intent = getActivity().getIntent();
        if (intent != null)
        {
            url = intent.getStringExtra("taskPublishUrl");
        }
        return url;
    }

    private void registerReceiver2()
    {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.valrirel.fangyan.task.republish");
        getActivity().registerReceiver(receiver, filter);
    }

    private void unregisterReceiver2()
    {
        try
        {
            getActivity().unregisterReceiver(receiver);
        }
        catch (Exception e)
        {
        }
    }

    private BroadcastReceiver receiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {

            String action = intent.getAction();
            // Only the republish action is acted on. Its task_id extra goes to republishTask.
            if ("com.valrirel.fangyan.task.republish".equals(action))
            {
                String taskId = intent.getStringExtra("task_id");
                republishTask(taskId);
            }

        }
    };

    /**
     * Escapes a value for a JSON string that sits inside a single-quoted JS string.
     */
    private static String escapeForJs(String value)
    {
        // Two escaping passes are applied. For a"b, the first (JSON) pass gives a\"b, and the
        // second doubles every backslash, giving a\\"b. Inside the single-quoted JS string this
        // reads back as a\"b, which is valid JSON. For it's, only the second pass changes
        // anything, giving it\'s. A null value throws, so callers check for null first.
        String json = value.replace("\\", "\\\\").replace("\"", "\\\"")
                .replace("\n", "\\n").replace("\r", "\\r");
        return json.replace("\\", "\\\\").replace("'", "\\'");
    }

    /**
     * 重新发布任务
     *
     * @param taskId
     */
    private void republishTask(String taskId)
    {
        // Null or blank ids are ignored. For taskId 42, the call built is
        // javascript:window.FangYanWebAPI('reSendTask', '{"task_id": "42"}').
        if (taskId != null && taskId.trim().length() != 0)
        {
            String jsonStr = "'" + "{\"task_id\": \"" + escapeForJs(taskId) + "\"}" + "'";
            String js = "javascript:window.FangYanWebAPI('reSendTask', " + jsonStr + ")";
            callJsMethod(js);
        }
    }

    private void sendFailReason(String reason)
    {
        if (reason != null && reason.trim().length() != 0)
        {
            // The reason goes to the same reSendTask entry point as republishTask, but under a
            // reason key. A null or blank reason sends nothing.
            String js = "javascript:window.FangYanWebAPI('reSendTask',  '{\"reason\":\"" + escapeForJs(reason) + "\"}')";
            callJsMethod(js);
        }
    }

    /**
     * 刷新钱包余额
     */
    public void refreshAmount(){
        // The argument is an empty single-quoted string, so the call becomes
        // javascript:window.FangYanWebAPI('reGetAmount','').
        String taskData = "'" + "" + "'";
        String js = "javascript:window.FangYanWebAPI(" + "'reGetAmount'" + "," + taskData + ")";
        callJsMethod(js);
    }



    /**
     * TaskJsCallBack
     *
     * @param info
     */
    @Override
    public void taskPublish(TaskInfor info)
    {
        // The info is kept in taskInfor and submitted. The outcome arrives later in
        // requestListener.
        this.taskInfor = info;

        TaskApi.getInstance(getActivity()).submitTask(requestListener, taskInfor);
    }


    /**
     * TaskJsCallBack
     *
     * @param accountId
     */
    @Override
    public void taksAccept(String accountId, String taskId)
    {

    }

    private OnRequestListener requestListener = new OnRequestListener()
    {
        @Override
        public void onResponse(String url, int responseCode, Object obj, int requestID, Request request, Map<String, String> headers)
        {
            // Replies for any URL other than taskAddUrl are ignored.
            if (url.equals(TaskApi.taskAddUrl))
            {
                if (obj == null)
                {
                    sendFailReason("请求失败！");
                    return;
                }
                else if (obj instanceof TaskDataResult)
                {
                    final TaskDataResult taskDataResult = (TaskDataResult) obj;
                    // An ok result with a null or empty task_id, or with a type other than live or
                    // vod, matches none of the branches and produces no toast, dialog or page
                    // call.
                    if (taskDataResult.ok && taskDataResult.data.task_id != null
                            && taskDataResult.data.task_id.length() != 0 && "live".equals(taskDataResult.data.task_type)
                            )
                    {

                        // The dialog and the success toast are both posted to handler, so the
                        // dialog is created first and the toast after it.
                        handler.post(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                DialogFragment fragment = TaskDialogWaittingForGrabbingFragment.newInstance(getActivity());
                                TaskDialogWaittingForGrabbingFragment taskDialogWaittingForGrabbingFragment = (TaskDialogWaittingForGrabbingFragment) fragment;
                                taskDialogWaittingForGrabbingFragment.setTaskInfor(taskDataResult.data);
                                fragment.setStyle(DialogFragment.STYLE_NO_TITLE, 0);
                                fragment.setCancelable(false);
                                fragment.show(getActivity().getSupportFragmentManager(), "");
                            }
                        });
                        showToast(R.string.task_pubish_success);
                    }
                    else if (taskDataResult.ok && taskDataResult.data.task_id != null
                            && taskDataResult.data.task_id.length() != 0 && "vod".equals(taskDataResult.data.task_type)
                            )
                    {
                        showToast(R.string.task_pubish_success);
                        // This is the action TaskFragment registers its receiver for. It is sent
                        // before this activity finishes.
                        Intent intent = new Intent("com.valrirel.fangyan.task.reload");
                        getActivity().sendBroadcast(intent);
                        getActivity().finish();
                    }
                    else if (!taskDataResult.ok)
                    {
                        sendFailReason(taskDataResult.reason);
                    }
                }
                else if (obj instanceof String)
                {
                    showToast((String) obj);
                }
            }
        }
    };

    private void showToast(final String msg)
    {
        // Toasts are posted to handler, so callers on any thread can use them. getActivity() is
        // read only when the toast runs.
        handler.post(new Runnable()
        {
            @Override
            public void run()
            {
                Toast toast = Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT);
                toast.show();
            }
        });
    }

    private void showToast(final int msgId)
    {
        handler.post(new Runnable()
        {
            @Override
            public void run()
            {

                Toast toast = Toast.makeText(getActivity(), msgId, Toast.LENGTH_SHORT);
                toast.show();
            }
        });
    }
}
