/*
 * Text-only feed card: it supplies no attachment view, so the base class hides the attachment
 * area, and its attachment hooks do nothing.
 */
package com.netease.snailread.view.dynamics;

import android.content.Context;
import android.view.View;

import com.netease.snailread.entity.RecommendWrapper;

public class DynamicTextView extends DynamicBaseView {

    public DynamicTextView(Context context) {
        super(context);
    }

    @Override
    protected View createAttachView() {
        // 纯文本，不需要attach
        return null;
    }

    @Override
    protected void bindAttachment(RecommendWrapper wrapper) {

    }

    @Override
    protected void applyAttachConfig(DynamicDisplayConfig config) {

    }
}
