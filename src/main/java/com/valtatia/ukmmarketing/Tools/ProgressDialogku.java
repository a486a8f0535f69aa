package com.valtatia.ukmmarketing.Tools;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * Shows a ProgressDialog with the given message and returns it; the caller dismisses it.
 */
public class ProgressDialogku {

    public static ProgressDialog showProgressDialog(Context context, String message) {
        ProgressDialog dialog = new ProgressDialog(context);
        dialog.setMessage(message);
        dialog.show();
        return dialog;
    }
}
