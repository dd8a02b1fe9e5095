package com.netease.snailread.view;

import android.content.Context;

/**
 * A bottom menu of choices with a title and a cancel item; see ActionMenu for the positions the
 * listener hears.
 */
public class DialogBuilder extends ActionMenu {

    protected DialogBuilder(Context context) {
        super(context);
    }

    public static DialogBuilder create(Context context) {
        return new DialogBuilder(context);
    }
}
