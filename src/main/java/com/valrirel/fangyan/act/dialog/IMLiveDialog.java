/*
 * Dialog subclass whose only constructor is protected and passes a null context to Dialog.
 */
package com.valrirel.fangyan.act.dialog;

import android.app.Dialog;

public class IMLiveDialog extends Dialog{

    protected IMLiveDialog() {
        super(null);
    }
}
