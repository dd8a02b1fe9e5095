package com.netease.snailread.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * A plain view the reading screen puts under the system status bar, so that the bar has a
 * background of its own while the book is shown full screen.
 */
public class StatusBarView extends View {

    public StatusBarView(Context context) {
        super(context);
    }

    public StatusBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
