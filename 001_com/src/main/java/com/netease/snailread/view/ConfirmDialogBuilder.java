package com.netease.snailread.view;

import android.content.Context;

/**
 * A question with a yes item and a no item at the bottom. The listener hears 1 for yes and 0 for
 * no.
 */
public class ConfirmDialogBuilder extends ActionMenu {

    protected ConfirmDialogBuilder(Context context) {
        super(context);
    }

    public static ConfirmDialogBuilder create(Context context) {
        return new ConfirmDialogBuilder(context);
    }

    @Override
    public ConfirmDialogBuilder setTitle(int titleRes) {
        super.setTitle(titleRes);
        return this;
    }

    public ConfirmDialogBuilder setPositiveText(int textRes) {
        addItem(textRes);
        return this;
    }

    public ConfirmDialogBuilder setNegativeText(int textRes) {
        setCancelText(textRes);
        return this;
    }

    public ConfirmDialogBuilder setOnConfirm(OnItemClickListener listener) {
        setOnItemClickListener(listener);
        return this;
    }
}
