/*
 * Selects a font on click. The FontInfo tagged on the holder's item view is read at click time, so
 * a reused holder reports its current font. It is passed to onFontSelected when both it and the
 * adapter listener are non-null.
 */
package com.netease.snailread.adapter;

import android.view.View;

import com.netease.snailread.font.FontInfo;

class FontManageClickListener implements View.OnClickListener {

    final FontManageMenuAdapter.FontHolder holder;

    FontManageClickListener(FontManageMenuAdapter.FontHolder instance){
        holder = instance;
    }

    @Override
    public void onClick(View v) {
        FontInfo fontInfo = (FontInfo) holder.itemView.getTag();
        if (fontInfo != null && holder.adapter.listener != null) {
            holder.adapter.listener.onFontSelected(fontInfo);
        }
    }


}
