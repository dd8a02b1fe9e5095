/*
 * Forwards the value chosen in the share template adapter directly to
 * SharePreviewActivity.onTemplateSelected, adding no logic of its own.
 */
package com.netease.snailread.activity;

import com.netease.snailread.adapter.ShareTemplateAdapter;

class ShareTemplateSelectListener implements ShareTemplateAdapter.OnStyleSelectedListener {
    final SharePreviewActivity activity;
    
    @Override
    public void onStyleSelected(final int onTemplateSelected) {
        activity.onTemplateSelected(onTemplateSelected);
    }
    
    ShareTemplateSelectListener(final SharePreviewActivity activity) {
        super();
        this.activity = activity;
    }
}
