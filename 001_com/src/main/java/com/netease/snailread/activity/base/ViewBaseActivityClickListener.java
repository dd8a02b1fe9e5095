/*
 * Single click listener shared by the title bar views and the overlay views of a ViewBaseActivity;
 * it routes each click by view id to the matching protected hook and ignores any other id.
 */
package com.netease.snailread.activity.base;

import android.view.View;

import com.netease.snailread.R;

/**
 * Activity点击事件监听
 */

class ViewBaseActivityClickListener implements View.OnClickListener {

    final ViewBaseActivity activity;

    ViewBaseActivityClickListener(ViewBaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // Same-package access lets it call the protected hooks; by default left and right finish,
        // empty and error show loading, and both title hooks do nothing.
        switch (v.getId()) {
            case R.id.tv_left:
                activity.onLeftClick();
                break;
            case R.id.tv_title:
                activity.onTitleClick();
                break;
            case R.id.tv_title_below:
                activity.onSubTitleClick();
                break;
            case R.id.tv_right:
                activity.onRightClick();
                break;
            case R.id.load_empty_view:
                activity.onEmptyClick();
                break;
            case R.id.load_error_view:
                activity.onErrorClick();
                break;
            default:break;
        }
    }
}
