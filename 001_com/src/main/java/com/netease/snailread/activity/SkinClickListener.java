/*
 * On a click, reads the skin index from the view's tag and passes it to
 * SkinConfigActivity.selectSkin, which requires the view's context to be that activity. A failed
 * cast, a null tag or an error inside selectSkin is caught and dropped, so the click simply has no
 * effect.
 */
package com.netease.snailread.activity;

import android.view.View;

class SkinClickListener implements View.OnClickListener {
    final SkinConfigActivity.SkinAdapter adapter;
    final SkinConfigActivity.SkinAdapter.SkinViewHolder viewHolder;

    @Override
    public void onClick(final View view) {
        try {
            ((SkinConfigActivity) view.getContext()).selectSkin((int) view.getTag());
        }
        catch (Exception ex) {
        }
    }

    SkinClickListener(final SkinConfigActivity.SkinAdapter.SkinViewHolder viewHolder, final SkinConfigActivity.SkinAdapter adapter) {
        super();
        this.adapter = adapter;
        this.viewHolder = viewHolder;
    }
}
