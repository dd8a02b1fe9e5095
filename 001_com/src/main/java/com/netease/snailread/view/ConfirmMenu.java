package com.netease.snailread.view;

import android.content.Context;

/**
 * A yes/cancel bottom menu: a title, the confirming item (position 1) and the cancel item
 * (position 0).
 */
public class ConfirmMenu extends ActionMenu {

    protected ConfirmMenu(Context context) {
        super(context);
    }

    public static ConfirmMenu create(Context context) {
        return new ConfirmMenu(context);
    }
}
