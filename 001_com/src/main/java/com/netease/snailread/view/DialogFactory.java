package com.netease.snailread.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * Plain alert dialogs of the reading screen. A resource id of -1 leaves that part out; the
 * listener hears the buttons as DialogInterface.BUTTON_POSITIVE / NEGATIVE / NEUTRAL.
 */
public class DialogFactory extends AlertDialog {

    protected DialogFactory(Context context) {
        super(context);
    }

    public static DialogFactory createDialog(Context context, int iconRes, int titleRes, int messageRes, int neutralRes,
                                             int negativeRes, int positiveRes, DialogInterface.OnClickListener listener) {
        return createMessageDialog(context, iconRes, titleRes, messageRes == -1 ? null : context.getString(messageRes),
                neutralRes, positiveRes, negativeRes, listener);
    }

    public static DialogFactory createMessageDialog(Context context, int iconRes, int titleRes, CharSequence message, int neutralRes,
                                                    int positiveRes, int negativeRes, DialogInterface.OnClickListener listener) {
        DialogFactory dialog = new DialogFactory(context);
        if (iconRes != -1) {
            dialog.setIcon(iconRes);
        }
        if (titleRes != -1) {
            dialog.setTitle(titleRes);
        }
        if (message != null) {
            dialog.setMessage(message);
        }
        if (positiveRes != -1) {
            dialog.setButton(BUTTON_POSITIVE, context.getString(positiveRes), listener);
        }
        if (negativeRes != -1) {
            dialog.setButton(BUTTON_NEGATIVE, context.getString(negativeRes), listener);
        }
        if (neutralRes != -1) {
            dialog.setButton(BUTTON_NEUTRAL, context.getString(neutralRes), listener);
        }
        return dialog;
    }
}
