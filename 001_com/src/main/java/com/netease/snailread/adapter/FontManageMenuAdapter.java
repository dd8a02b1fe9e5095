/*
 * Lists fonts in the font management menu, one row per FontInfo, with the name, size, an in-use
 * icon and a status button. FontHolder finds its views and applies the skin once in initViews.
 * bindData then shows or hides the size, icon and button according to the font's state and
 * download flag, and rebinds the button's skinned text color to match. Each row stores its
 * FontInfo as its tag, and status-button clicks go to a handler built from the holder.
 */
package com.netease.snailread.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.netease.snailread.R;
import com.netease.snailread.adapter.base.WrapRecyclerViewBaseAdapter;
import com.netease.snailread.font.FontInfo;
import com.netease.snailread.skin.SkinManager;
import com.netease.snailread.util.JsonUtils;

public class FontManageMenuAdapter extends WrapRecyclerViewBaseAdapter<FontInfo> {

    /**
     * Set through setOnActionListener; it is null until then.
     */
    OnActionListener listener;

    public FontManageMenuAdapter(Context context) {
        super(context, R.layout.font_manage_list_item);
    }

    @Override
    protected RvViewHolder createViewHolder(View itemView, int type) {
        return new FontHolder(itemView, type);
    }

    public void setOnActionListener(OnActionListener listener) {
        this.listener = listener;
    }

    public interface OnActionListener {
        void onFontSelected(FontInfo fontInfo);
    }

    class FontHolder extends RvViewHolder<FontInfo> {
        /**
         * Reference to the enclosing adapter, reachable from anything that is handed this holder.
         */
        final FontManageMenuAdapter adapter = FontManageMenuAdapter.this;
        TextView titleView;
        TextView statusView;
        TextView sizeView;
        ImageView usingIcon;

        public FontHolder(View rootView, int type) {
            super(rootView, type);
        }

        @Override
        protected void initViews(View itemView) {
            titleView = (TextView) itemView.findViewById(R.id.tv_font_title);
            sizeView = (TextView) itemView.findViewById(R.id.tv_font_size);
            statusView = (TextView) itemView.findViewById(R.id.tv_font_status);
            usingIcon = (ImageView) itemView.findViewById(R.id.iv_font_using);
            statusView.setOnClickListener(new FontManageClickListener(this));

            // Skins the row once when it is created; bindData later rebinds only the status
            // button's text color.
            SkinManager.getInstance().refreshView(itemView);
        }

        @Override
        protected void bindData(FontInfo entry, int position) {
            itemView.setTag(entry);
            // A null entry leaves every view as the previous binding left it, although the tag
            // becomes null.
            if (entry != null) {
                titleView.setText(entry.getName());
                // System fonts get empty size text; whether sizeView is visible is decided in the
                // switch below.
                if (!entry.isSystem()) {
                    sizeView.setText(JsonUtils.formatSize(entry.getSize()));
                    sizeView.setVisibility(View.VISIBLE);
                } else {
                    sizeView.setText("");
                }

                // State values other than 0, 1 and 2 change no visibility, so such a row keeps
                // whatever the recycled holder last showed.
                switch (entry.getState()) {
                    case 1:     // in use
                        usingIcon.setVisibility(View.VISIBLE);
                        statusView.setVisibility(View.GONE);
                        sizeView.setVisibility(View.GONE);
                        break;
                    case 0:     // downloaded or available for download
                        usingIcon.setVisibility(View.GONE);
                        statusView.setVisibility(View.VISIBLE);

                        // The status text color is rebound on each bind because the same holder
                        // can switch between the use label and the download label.
                        if (entry.isDownloaded()) {
                            statusView.setText(FontManageMenuAdapter.this.context.getResources().getString(R.string.setting_font_manage_to_use));
                            sizeView.setVisibility(View.GONE);
                            SkinManager.getInstance().bindSkinView(statusView,
                                    "textColor",
                                    "book_menu_item_selected_color");
                        } else {
                            statusView.setText(FontManageMenuAdapter.this.context.getResources().getString(R.string.setting_font_manage_download));
                            sizeView.setVisibility(View.VISIBLE);
                            SkinManager.getInstance().bindSkinView(statusView,
                                    "textColor",
                                    "book_menu_item_highlight_color");
                        }
                        break;
                    case 2:     // downloading
                        // While a font downloads, the size view shows the downloading label in
                        // place of the size, and both the icon and the button are hidden.
                        sizeView.setText(FontManageMenuAdapter.this.context.getResources().getString(R.string.setting_font_manage_downloading));
                        sizeView.setVisibility(View.VISIBLE);
                        usingIcon.setVisibility(View.GONE);
                        statusView.setVisibility(View.GONE);
                        break;
                }
            }
        }

    }

}
