/*
 * Pairs a view with the attributes parsed from its tag, so the skin can be reapplied to it without
 * parsing again.
 */
package com.netease.snailread.skin.tag;

import android.view.View;

import java.util.List;

/**
 * 皮肤View
 */
public class SkinView {

    public View view;

    public List<SkinAttr> attrs;

    public SkinView(View view, List<SkinAttr> attrs) {
        this.view = view;
        this.attrs = attrs;
    }

    /**
     * Applies each attribute in list order and does nothing when the view is null.
     */
    public void apply() {
        if (view != null) {
            for (SkinAttr attr : attrs) {
                attr.apply(view);
            }
        }
    }
}
