/*
 * Click handler for a welfare row. At click time it reads the WelfareItem tagged on the holder's
 * item view; when both the item and the adapter's actionListener exist, it passes the item's
 * welfare to onWelfareAction.
 */
package com.netease.snailread.adapter;

import android.view.View;

class DeskWelfareClickListener implements View.OnClickListener {

    final DeskWelfareListAdapter.WelfareViewHolder holder ;

    DeskWelfareClickListener(DeskWelfareListAdapter.WelfareViewHolder instance){
        holder = instance;
    }

    @Override
    public void onClick(View v) {
        DeskWelfareListAdapter.WelfareItem item = (DeskWelfareListAdapter.WelfareItem) holder.itemView.getTag();
        if (item != null && holder.adapter.actionListener != null) {
            holder.adapter.actionListener.onWelfareAction(item.getWelfare());
        }
    }
}
