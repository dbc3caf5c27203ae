/*
 * Lets the user pick labels in two rows. The selected row shows the static labels list plus an add
 * button. The history row shows the built-in defaults followed by labels kept in the SPUtils store
 * named "label". Child chips report clicks and edits to this fragment's handler by message code;
 * the handler changes labels and rebuilds the selected row. Because labels is static, the choices
 * outlive this fragment and its activity. Both the back and save buttons finish the activity, but
 * only save commits an open edit first.
 */
package com.valrirel.fangyan.activity.shooting;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageButton;

import com.valrirel.fangyan.R;
import com.valrirel.fangyan.core.util.DensityUtil;
import com.valrirel.fangyan.core.util.SPUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class LabelFragment extends Fragment implements View.OnClickListener {

    /**
     * The selected row's last child is always the add button. Loops over this row therefore stop
     * at getChildCount() - 1 and cast the other children to LabelItemSelectView.
     */
    private LabelView selectedView;
    /**
     * Child i of the history row is built from historyLabels at position i, so code can use the
     * same i for both.
     */
    private LabelView historyView;
    private List<String> historyLabels;
    /**
     * Static, so it survives while the process lives. onCreateView reuses it when it already
     * exists, which shows earlier choices again.
     */
    public static List<String> labels;
    private String[] defaultLabels = {
            "美女", "才艺", "搞笑", "校园", "地标", "景区", "人气", "其他"
    };
    private SPUtils spUtils;
    private View rootView;
    private String pendingText="";
    /**
     * Written by the layout listener in listenKeyboard and read by showKeyboard.
     */
    private boolean keyboardShown;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.shooting_label_fragment, null);
        selectedView = (LabelView) rootView.findViewById(R.id.label_selected);
        historyView = (LabelView) rootView.findViewById(R.id.label_histroy);
        rootView.findViewById(R.id.id_label_back).setOnClickListener(this);
        rootView.findViewById(R.id.id_label_save).setOnClickListener(this);
        selectedView.setHandler(handler);
        if (null == labels) {
            labels = new ArrayList<String>();
        }
        historyLabels = new ArrayList<String>();
        spUtils = new SPUtils("label", getActivity());
        // Defaults go in first, so they take history positions 0 to 7 and stored labels follow. A
        // stored label that equals a default appears twice.
        loadDefaultLabels();

        Map<String, ?> localSpLabels = spUtils.getAll();
        for (String localSpLabel : localSpLabels.keySet()) {
            // Case 4 stores each label with key and value equal, so the value is the label text.
            String label = (String) localSpLabels.get(localSpLabel);
            historyLabels.add(label);
        }
        rebuildSelectedViews();
        buildHistoryViews();

        // 标记已选中的历史标签
        for (int i = 0; i < historyLabels.size(); i++) {
            for (String label : labels) {
                // Matched by text. setSelectState(false) gives the chip its selected look, because
                // that method's parameter is inverted.
                if (historyLabels.get(i).equals(label)) {
                    ((LabelItemHistoryView)historyView.getChildAt(i)).setSelectState(false);
                }
            }
        }
        // Must run after rootView is inflated, because the listener measures rootView.
        listenKeyboard();
        return rootView;
    }

    /**
     *  加载默认标签
     */
    public void loadDefaultLabels() {
        for (String label : defaultLabels) {
            historyLabels.add(label);
        }
    }

    /**
     * Called by the activity on stray touches, by the add button and by save. Deselecting the
     * chips also commits any chip still in edit mode, through message 4.
     */
    public void resetSelection() {

        clearEditState();
        // 刷新标记状态
        refreshSelectViews();
    }

    // 重建已选标签控件
    private void rebuildSelectedViews() {

        selectedView.removeAllViews();
        for (int i = 0; i < labels.size(); i++) {
            String label = labels.get(i);
            ViewGroup.MarginLayoutParams p = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            LabelItemSelectView itemView = new LabelItemSelectView(getActivity(), handler, label, i);
            // Only the trailing label can open as an editor. It is the empty placeholder that the
            // add button appends, and message 4 later replaces it.
            if (i == labels.size() - 1 && editing) {
                itemView.setEditTag(true);
            }
            selectedView.addView(itemView, p);
        }
        ViewGroup.MarginLayoutParams p = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        p.topMargin = DensityUtil.dip2px(getActivity(), 4);
        p.leftMargin = DensityUtil.dip2px(getActivity(), 3);
        ImageButton button = new ImageButton(getActivity());
        button.setBackgroundResource(R.drawable.ic_label_add);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Order matters here. resetSelection commits any open edit and sets editing to
                // false, so editing must be set after it. The placeholder must be appended before
                // the rebuild so that the new last chip opens as an editor.
                resetSelection();
                editing = true;
                labels.add("");
                rebuildSelectedViews();
                showKeyboard();
            }
        });
        selectedView.addView(button, p);
    }

    // init history select views
    private void buildHistoryViews() {
        // j is given to each chip as its index and matches the label's position in historyLabels.
        for (int j = 0; j < historyLabels.size(); j++) {
            String originalText = historyLabels.get(j);
            ViewGroup.MarginLayoutParams p = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            LabelItemHistoryView itemView = new LabelItemHistoryView(getActivity(), handler, originalText, j);
            historyView.addView(itemView, p);
        }
    }

    private boolean editing = false;

    private void clearEditState() {
        editing = false;
        // Stops before the last child, the add button. deselect can send message 4 synchronously,
        // which rebuilds selectedView while this loop is still running.
        for (int i = 0; i < selectedView.getChildCount() - 1; i++) {
            LabelItemSelectView labelItemSelectView = (LabelItemSelectView) selectedView.getChildAt(i);
            labelItemSelectView.deselect();
        }
    }

    private void refreshSelectViews() {
        // invalidate on these chips also makes their close button visible.
        for (int i = 0; i < selectedView.getChildCount() - 1; i++) {
            LabelItemSelectView labelItemSelectView = (LabelItemSelectView) selectedView.getChildAt(i);
            labelItemSelectView.invalidate();
        }
    }

    // button event
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.id_label_back:
                // 注意不需要保存
                getActivity().finish();
                break;
            case R.id.id_label_save:
                // Commits an open edit, through deselect and message 4, before finishing. The back
                // branch skips this step.
                resetSelection();
                getActivity().finish();
                break;
        }
    }

    /**
     * Created without a Looper, so it is bound to the thread that creates the fragment. Chips
     * mostly call dispatchMessage, which runs handleMessage at once on the caller's thread instead
     * of queuing the message.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // A chip sends this before it highlights itself, so clearing every chip here does
                // not undo the new selection.
                case 1:
                    clearEditState();
                    break;
                case 2:
                    // 移除已选中的标签
                    labels.remove(msg.arg1);
                    // arg1 is an int, so the remove above drops a label by position. History chips
                    // with the same text then get the plain look through setSelectState(true).
                    for (int i = 0; i < historyLabels.size(); i++) {
                        if (historyLabels.get(i).equals(msg.obj.toString())) {
                            ((LabelItemHistoryView)historyView.getChildAt(i)).setSelectState(true);
                        }
                    }
                    rebuildSelectedViews();
                    break;

                case 4:
                    // 编辑完删除多余的空标签
                    labels.remove(labels.size() - 1);
                    // The last label is the add button's placeholder. It is replaced only when the
                    // typed text is not blank after trimming, so "  " is dropped. The untrimmed
                    // text is kept and stored with itself as key, so saving the same text twice
                    // leaves one stored entry.
                    if (!"".equals(msg.obj.toString().trim())) {
                        labels.add(msg.obj.toString());
                        spUtils.put(msg.obj.toString(), msg.obj.toString());
                    }
                    rebuildSelectedViews();
                    break;
                case 5:
                    // Chips queue this message on every text change.
                    refreshSelectViews();
                    break;
                // Toggles the label: txt is removed if listed, otherwise appended. For example,
                // labels [a, b] and txt c reach k = 1, the last index, without a match, which
                // gives [a, b, c].
                case 6:
                    String txt = msg.obj.toString();
                    if (!labels.isEmpty()) {
                        for (int k = 0; k < labels.size(); k++) {
                            if (txt.equals(labels.get(k))) {
                                labels.remove(txt);
                                break;
                            } else {
                                if (k == labels.size() - 1) {
                                    labels.add(msg.obj.toString());
                                    break;
                                }
                            }
                        }
                    } else {
                        labels.add(msg.obj.toString());
                    }
                    rebuildSelectedViews();
                    break;

                case 243:
                    // 更新输入框高度
                    int lines = (Integer) msg.obj;
                    ViewGroup.LayoutParams params = selectedView.getLayoutParams();
                    // Each line of chips gets 40dp, so 2 lines give 80dp converted to pixels.
                    params.height = lines * DensityUtil.dip2px(getActivity(), 40);
                    selectedView.setLayoutParams(params);
                    selectedView.invalidate();
                    // 更新标记状态
                    refreshSelectViews();
                    break;
            }
        }
    };


    @Override
    public void onResume() {
        super.onResume();

    }

    private void showKeyboard() {
        // toggleSoftInput would hide a keyboard that is already visible, so it is only called when
        // the layout listener has not seen one.
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // only toggle when the soft keyboard is not already shown
        if(!keyboardShown){
            imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);// 键盘隐藏状态下，弹出键盘；键盘显示状态下，点击按钮，隐藏键盘
        }
    }
    
    
    private void listenKeyboard(){
    	rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {

                // Height of the window's root view minus this fragment's view. For example, 1920
                // against 1100 gives 820, which counts as a keyboard.
                int heightDiff = rootView.getRootView().getHeight() - rootView.getHeight();
                if (heightDiff > 100) { // if more than 100 pixels, its probably a keyboard...
                    keyboardShown = true;
                }
                else{
                	keyboardShown = false;
                }
            }
        });
    }

}
