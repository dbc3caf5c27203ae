/*
 * Shows a task's progress page in a web view and attaches TaskScheduleJavaScript to it under the
 * name TaskSchedulePlugin. The URL comes from the host activity's intent. A taskId extra builds
 * the schedule URL with a task_id query; otherwise a raw url extra is used. reload rebuilds that
 * URL before reloading, and exitTask tells the page through exitTaskCallback.
 */
package com.valrirel.fangyan.activity.task;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.weldevel.base.utils.Log;
import com.valrirel.fangyan.R;
import com.valrirel.fangyan.activity.frame.BaseWebFragment;
import com.valrirel.fangyan.core.task.TaskScheduleJavaScript;
import com.valrirel.fangyan.setting.AppNetConfig;

public class TaskScheduleFragment extends BaseWebFragment
{

    private final String TAG = TaskScheduleFragment.class.getSimpleName();
    private String jsObjectName = "TaskSchedulePlugin";
    private TaskScheduleJavaScript jsPlugin;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return onCreatePage(inflater, container);
    }

    @Override
    public View onCreatePage(LayoutInflater inflater, ViewGroup container)
    {

        View contentView = inflater.inflate(R.layout.task_schedule_fragment, null);

        super.onCreatePage(inflater, container);

        // The plugin is given this fragment as well as the activity.
        jsPlugin = new TaskScheduleJavaScript(getActivity(), this);

        String publishUrl = getScheduleUrl();
        if (publishUrl != null)
        {
            setLoadUrl(publishUrl);
        }

        return (ViewGroup) contentView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        setJavaCallback(jsObjectName, jsPlugin);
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
        super.onDestroy();
    }

    @Override
    public void reload()
    {
        // The URL is rebuilt from the activity's current intent on every reload, rather than kept
        // from creation.
        setLoadUrl(getScheduleUrl());
        super.reload();
    }

    private String getScheduleUrl()
    {
        String url = null;
        Intent intent = getActivity().getIntent();
        if (intent != null)
        {
            String taskId = intent.getStringExtra("taskId");
            // taskId takes priority over url. For taskId 7, the result is
            // AppNetConfig.taskScheduleUrl followed by ?task_id=7. With neither extra present, url
            // stays null and nothing is set on creation.
            if (taskId != null)
            {
                url = AppNetConfig.taskScheduleUrl;
                url += "?task_id=" + taskId;
            }
            else
            {
                url = intent.getStringExtra("url");
            }
        }
        return url;
    }

    public void exitTask()
    {
        Log.e(TAG,"exitTask  exitTaskCallback");
        // Java concatenates null as the text null, so the page runs
        // FangYanWebAPI('exitTaskCallback', null).
        callJsMethod("javascript:window.FangYanWebAPI("+"'exitTaskCallback'"+", "+ null +")");
    }
}
