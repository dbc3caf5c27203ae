package com.valrirel.fangyan.activity.task;

import android.content.DialogInterface;
import android.support.v4.app.DialogFragment;
import android.view.KeyEvent;

/**
 * Dialog fragment holding a key listener that returns false for every key, reporting each key
 * event as not consumed.
 */
public class TaskDialogCommonFragment extends DialogFragment {

    private DialogInterface.OnKeyListener keyListener = new DialogInterface.OnKeyListener() {
        @Override
        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {

            return false;
        }
    };

}
