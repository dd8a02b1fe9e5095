/*
 * Builds a progress dialog through create, which applies the custom progress style and layout and
 * sets centre gravity on the window attributes; the public constructor accepts other themes but
 * sets no content.
 */
package com.netease.snailread.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.WindowManager;

import com.netease.snailread.R;

public class LoadingDialog extends Dialog {

    public LoadingDialog(Context context, int theme) {
        super(context, theme);
    }

    public static LoadingDialog create(Context context) {
        LoadingDialog dialog = new LoadingDialog(context, R.style.CustomProgressDialog);
        dialog.setContentView(R.layout.custom_progress_dialog);
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        params.gravity = Gravity.CENTER;
        return dialog;
    }

}
