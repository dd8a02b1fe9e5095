package com.netease.snailread.view;

import android.view.View;

/**
 * What the screens that hold a PopupMenu under this name call on it; PopupMenu implements it.
 */
public interface BasePopupMenu {

    void show(View anchor, int popupWidth, int anchorHeight, int maxHeight);

    void dismiss();
}
