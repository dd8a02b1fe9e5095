/*
 * Lists welfare entries in a recycler view, one list_item_desk_welfare row per WelfareItem. Each
 * row shows the banner title and an optional extra text, and stores its item as the row's tag when
 * bound. Row clicks go to a DeskWelfareClickListener built around the holder.
 */
package com.netease.snailread.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.netease.snailread.R;
import com.netease.snailread.adapter.base.WrapRecyclerViewBaseAdapter;
import com.netease.snailread.entity.BannerEntity;
import com.netease.snailread.skin.SkinManager;

public class DeskWelfareListAdapter extends WrapRecyclerViewBaseAdapter<DeskWelfareListAdapter.WelfareItem> {

    /**
     * Callback taking a BannerEntity, set through setOnActionListener; it stays null until set.
     */
    OnWelfareActionListener actionListener;

    public void setOnActionListener(OnWelfareActionListener listener) {
        this.actionListener = listener;
    }

    public DeskWelfareListAdapter(Context context) {
        super(context, R.layout.list_item_desk_welfare);
    }

    @Override
    protected RvViewHolder createViewHolder(View mContentView, int viewType) {
        return new WelfareViewHolder(mContentView, viewType);
    }

    class WelfareViewHolder extends RvViewHolder<WelfareItem> {
        final DeskWelfareListAdapter adapter = DeskWelfareListAdapter.this;

        TextView titleView;
        TextView extraView;

        public WelfareViewHolder(View itemView, int viewType) {
            super(itemView, viewType);
        }

        @Override
        protected void initViews(View view) {
            titleView = (TextView) view.findViewById(R.id.tv_welfare_title);
            extraView = (TextView) view.findViewById(R.id.tv_extra_input);
            // One click listener per holder, created once here rather than on every bind.
            itemView.setOnClickListener(new DeskWelfareClickListener(this));
            SkinManager.getInstance().refreshView(itemView);
        }

        @Override
        protected void bindData(WelfareItem mData, int position) {
            // The tag is set before the null check, so a null item clears the tag but leaves the
            // old texts on screen.
            itemView.setTag(mData);
            if (mData != null) {
                if (mData.getWelfare() != null) {
                    BannerEntity entity = mData.getWelfare();
                    // A missing banner or title shows as an empty title, so the previous row's
                    // text is not left behind.
                    titleView.setText(entity.getTitle() == null ? "" : entity.getTitle());
                } else {
                    titleView.setText("");
                }
                extraView.setText(mData.getExtraText() == null ? "" : mData.getExtraText());
                // GONE also removes the extra text from the layout, not just from view.
                extraView.setVisibility(mData.isExtraVisible() ? View.VISIBLE : View.GONE);
            }
        }
    }

    public interface OnWelfareActionListener {
        void onWelfareAction(BannerEntity welfare);
    }

    /**
     * Immutable row model pairing a banner with whether its extra text is shown and what that text
     * says.
     */
    public static class WelfareItem {
        private BannerEntity welfare;
        private boolean extraVisible;
        private String extraText;

        public WelfareItem(BannerEntity welfare, boolean extraVisible, String extraText) {
            this.welfare = welfare;
            this.extraVisible = extraVisible;
            this.extraText = extraText;
        }

        public BannerEntity getWelfare() {
            return welfare;
        }

        public String getExtraText() {
            return extraText;
        }

        public boolean isExtraVisible() {
            return extraVisible;
        }
    }
}
