/*
 * Routes taps on the base fragment's error and empty views to its retry hooks and ignores any
 * other id, so the two inflated state views must carry exactly these ids.
 */
package com.netease.snailread.fragment.base;

import android.view.View;

import com.netease.snailread.R;

class BaseViewClickListener implements View.OnClickListener {

    final BaseViewFragment fragment;

    BaseViewClickListener(BaseViewFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.load_error_view:
                fragment.onRetry();
                break;
            case R.id.load_empty_view:
                fragment.onEmptyRetry();
                break;
            default:
                break;
        }
    }
}
