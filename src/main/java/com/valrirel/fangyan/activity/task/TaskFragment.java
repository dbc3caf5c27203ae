/*
 * Shows the task list web page and links it to native code in both directions. A TaskJavaScript
 * plugin, attached under the name TaskPlugin, reports page events back through the callback
 * methods. A TaskReciever registered for the schedule and reload actions also calls back into this
 * fragment. These callbacks show the grabbing dialog, open the schedule activity or reload the
 * list. The publish button in the host activity opens TaskPublishActivity with the publish URL.
 * Each resume runs a script on the page.
 */
package com.valrirel.fangyan.activity.task;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.weldevel.base.utils.Log;
import com.valrirel.fangyan.R;
import com.valrirel.fangyan.activity.frame.BaseWebFragment;
import com.valrirel.fangyan.core.mapping.task.TaskInfor;
import com.valrirel.fangyan.core.task.TaskJavaScript;
import com.valrirel.fangyan.core.task.TaskReciever;
import com.valrirel.fangyan.core.util.JsStringUtil;
import com.valrirel.fangyan.setting.AppNetConfig;

public class TaskFragment extends BaseWebFragment implements TaskJavaScript.TaskJavaScriptCallback, TaskReciever.TaskCallback
{

    private final String TAG = TaskFragment.class.getSimpleName();
    private TaskJavaScript mJsPlugin;
    private TaskReciever mTaskReciever;
    private String javaObjectName = "TaskPlugin";
    private Handler mHandler;

    public TaskFragment()
    {
        super();
    }

    public TaskFragment(Object... args)
    {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = onCreatePage(inflater, container);
        // The receiver is registered here and unregistered only in onDestroy, so broadcasts are
        // handled for the whole life of the fragment instance.
        registerReceiver();
        return view;
    }

    @Override
    public View onCreatePage(LayoutInflater inflater, ViewGroup container)
    {
        // mHandler is created with the view, on the creating thread. taksAccept posts through it
        // so the dialog is built on that thread.
        mHandler = new Handler();

        View contentView = inflater.inflate(R.layout.task_fragment, null);

        // The plugin gets this fragment as its callback before the list URL is set. It is attached
        // to the page later, in onViewCreated.
        mJsPlugin = new TaskJavaScript(getActivity());
        mJsPlugin.setCallBack(this);

        setLoadUrl(AppNetConfig.taskListUrl);
        return (ViewGroup) contentView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        // The plugin is attached under the name held in javaObjectName.
        setJavaCallback(javaObjectName, mJsPlugin);

        // The publish button belongs to the host activity's layout, not this fragment's, so it is
        // looked up through getActivity(). TaskPublishFragment reads the taskPublishUrl extra to
        // choose its page.
        View pubBt = getActivity().findViewById(R.id.id_task_create_bt);
        pubBt.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent intent = new Intent(getActivity(), TaskPublishActivity.class);
                intent.putExtra("taskPublishUrl", AppNetConfig.taskPublishUrl);
                intent.putExtra("hidePublishBt", false);
                getActivity().startActivity(intent);
            }
        });
    }

    private void registerReceiver()
    {
        mTaskReciever = new TaskReciever();
        mTaskReciever.setCallback(this);
        IntentFilter f = new IntentFilter();
        // These are the two actions TaskReciever is set up to receive. It reports back through
        // this fragment's TaskCallback methods.
        f.addAction("com.valrirel.fangyan.task.schedule");
        f.addAction("com.valrirel.fangyan.task.reload");
        getActivity().registerReceiver(mTaskReciever, f);
    }

    private void unRegisterReciever()
    {
        try
        {
            // Any exception from unregistering, such as for a receiver that is no longer
            // registered, is swallowed so onDestroy still completes.
            getActivity().unregisterReceiver(mTaskReciever);
        }
        catch (Exception ex)
        {

        }
    }

    @Override
    public void onDestroy()
    {
        Log.v(TAG, "onDestroy");
        super.onDestroy();
        unRegisterReciever();
    }

    @Override
    public String getPageTitle()
    {
        return "帮人拍";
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
    public void onResume()
    {
        super.onResume();
        // Every resume, including the first, runs the script from JsStringUtil.resumeScript() on
        // the page.
        callJsMethod(JsStringUtil.resumeScript());
        Log.v(TAG, "onResume");
    }

    /**
     * TaskJsCallBack
     *
     * @param info
     */
    @Override
    public void taskPublish(TaskInfor info)
    {

    }

    /**
     * TaskJsCallBack
     *
     * @param accountId
     */
    @Override
    public void taksAccept(final String accountId, final String taskId)
    {
        // Posting to mHandler moves dialog creation onto the handler's thread, since this callback
        // may be invoked from another thread.
        mHandler.post(new Runnable()
        {
            @Override
            public void run()
            {
                TaskDialogGrabbingFragment fragment = (TaskDialogGrabbingFragment) TaskDialogGrabbingFragment.newInstance(getActivity());
                fragment.setTaskParams(accountId, taskId);
                fragment.setStyle(DialogFragment.STYLE_NO_TITLE, 0);
                fragment.setCancelable(false);
                fragment.show(getActivity().getSupportFragmentManager(), "");
            }
        });
    }

    /**
     * TaskJsCallBack
     */
    @Override
    public void launchTaskScheduleWeb(String taskId)
    {
        // A null taskId opens nothing. FLAG_ACTIVITY_SINGLE_TOP reuses a TaskScheduleActivity
        // already at the top of the stack instead of stacking another one.
        if (taskId != null)
        {
            Intent i = new Intent(getActivity(), TaskScheduleActivity.class);
            i.putExtra("taskId", taskId);
            i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            getActivity().startActivity(i);
        }
    }

    @Override
    public void reloadTaskList()
    {
        // setLoadUrl runs before reload so the reload uses the task list URL.
        setLoadUrl(AppNetConfig.taskListUrl);
        reload();
    }

}
