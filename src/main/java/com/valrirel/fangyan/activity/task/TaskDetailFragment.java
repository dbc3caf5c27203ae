/*
 * Shows a task page in the embedded web view and connects the page's JavaScript to native code
 * through a TaskJavaScript bridge registered as "TaskDetailPlugin". onCreatePage builds the
 * handler and the bridge and picks the page URL from the host activity's intent. onViewCreated
 * then registers the bridge and points its callback at this fragment, so it depends on
 * onCreatePage having run first. When the page reports an accept, taksAccept opens the grabbing
 * dialog with the task and account ids.
 */
package com.valrirel.fangyan.activity.task;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.weldevel.base.utils.JacksonUtils;
import com.weldevel.base.utils.Log;
import com.valrirel.fangyan.R;
import com.valrirel.fangyan.activity.frame.BaseWebFragment;
import com.valrirel.fangyan.core.mapping.task.NewTaskNotifcationInfor;
import com.valrirel.fangyan.core.mapping.task.TaskInfor;
import com.valrirel.fangyan.core.task.TaskJavaScript;

public class TaskDetailFragment extends BaseWebFragment implements TaskJavaScript.TaskJavaScriptCallback {

    private final String tag = TaskDetailFragment.class.getSimpleName();
    private Handler handler;
    private String pluginName = "TaskDetailPlugin";
    private TaskJavaScript javaScript;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        return onCreatePage(inflater, container);
    }

    @Override
    public View onCreatePage(LayoutInflater inflater, ViewGroup container) {
        // The handler is bound to the thread that runs onCreatePage. taksAccept posts through it
        // so the dialog is built there, whatever thread the bridge calls from.
        handler = new Handler();
        ViewGroup view = (ViewGroup)inflater.inflate(R.layout.task_detail_fragment, null);
        // The bridge is only created here. It is registered with the page and wired back to this
        // fragment later, in onViewCreated.
        javaScript = new TaskJavaScript(getActivity());

        String url = resolveTaskUrl();
        // When neither intent source yields a URL, no load URL is set.
        if (url != null) {
            setLoadUrl(url);
        }

        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // setJavaCallback runs before setCallBack, so the bridge is registered with the page
        // before it can report back to this fragment.
        setJavaCallback(pluginName, javaScript);
        javaScript.setCallBack(this);
    }

    @Override
    public String getPageTitle() {
        return "任务";
    }

    @Override
    public int getPageIcon() {
        return R.drawable.menu_item_task;
    }

    @Override
    public void onIntoPage() {
        Log.v(tag, "onIntoPage");
    }

    @Override
    public void onLeavePage() {
        Log.v(tag, "onLeavePage");
    }

    @Override
    public void onDestroy() {
        Log.v(tag, "onDestroy");
        super.onDestroy();
    }

    @Override
    public void taskPublish(TaskInfor taskInfor) {

    }

    @Override
    public void taksAccept(final String task_id, final String account_id) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                DialogFragment f = TaskDialogGrabbingFragment.newInstance(getActivity());
                ((TaskDialogGrabbingFragment)f).setTaskParams(task_id, account_id);
                f.setStyle(DialogFragment.STYLE_NO_TITLE, 0);
                // The dialog cannot be dismissed with back or an outside tap. It stays until the
                // grab outcome or its close button closes it.
                f.setCancelable(false);
                f.show(getActivity().getSupportFragmentManager(), "");
            }
        });

    }

    public void reload2() {
        loadUrl(resolveTaskUrl());
    }

    /**
     * An explicit "taskViewUrl" extra wins. Otherwise the "msg_json_text" JSON is parsed as a
     * notification, and its url is joined with its task_id: url "page/" and id "42" give
     * "page/42". A null intent or a message that fails to parse returns null.
     */
    private String resolveTaskUrl() {
        Intent intent = getActivity().getIntent();
        String url = null;
        if (intent != null) {
            url = intent.getStringExtra("taskViewUrl");
            if (url == null) {
                intent.getBooleanExtra("is_grab_task", false);
                String data = intent.getStringExtra("msg_json_text");
                NewTaskNotifcationInfor msg = JacksonUtils.shareJacksonUtils().parseJson2Obj(data, NewTaskNotifcationInfor.class);
                if (msg != null) {
                    url = msg.url + msg.task_id;
                }
            }
        }
        return url;
    }
}
