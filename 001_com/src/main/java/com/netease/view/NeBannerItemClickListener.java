/*
 * Click listener for one banner page: it passes its stored position and the clicked view's tag,
 * cast to LabelProvider, to the banner's page click listener when one is set.
 */
package com.netease.view;

import android.view.View;

class NeBannerItemClickListener implements View.OnClickListener {
    final NeBannerView.BannerAdapter holder;
    final int position;

    NeBannerItemClickListener(NeBannerView.BannerAdapter holder, int position) {
        this.holder = holder;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        LabelProvider provider = (LabelProvider) v.getTag();
        if (holder.owner.pageClickListener != null) {
            holder.owner.pageClickListener.onPageClick(position, provider);
        }
    }
}
