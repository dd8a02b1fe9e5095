/*
 * Handles like-toggle check changes for a card: it shows the new state, moves the like count one
 * up or down from the wrapper's stored count, then tells the action listener with the bound
 * wrapper.
 */
package com.netease.snailread.view.dynamics;

import com.netease.snailread.view.NeteaseRadioButton;

class LikeToggleListener implements NeteaseRadioButton.CheckChangeListener {

    final DynamicBaseView baseView;

    LikeToggleListener(DynamicBaseView baseView) {
        this.baseView = baseView;
    }

    @Override
    public void onCheckChanged(boolean isChecked) {
        baseView.setHasLiked(isChecked);
        baseView.adjustLikeCount(isChecked ? 1 : -1);
        if (baseView.actionListener != null) {
            baseView.actionListener.onLikeChanged(baseView.wrapper, isChecked);
        }
    }
}
