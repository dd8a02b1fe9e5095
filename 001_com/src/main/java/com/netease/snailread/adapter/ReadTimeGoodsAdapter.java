/*
 * Shows a list of ReadTimeGood items in a RecyclerView, one image cell per item, and reports taps
 * to an OnItemClickListener. Creating a holder inflates the item layout and makes the adapter its
 * click handler. Binding loads the item's image URL and tags both the root view and its inner
 * container with the item, so onClick can recover the item from whichever view was tapped and find
 * its position in the shared list.
 */
package com.netease.snailread.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.netease.snailread.R;
import com.netease.snailread.entity.ReadTimeGood;
import com.netease.snailread.listener2.OnItemClickListener;
import com.netease.view.UrlImageView;

import java.util.List;

public class ReadTimeGoodsAdapter extends RecyclerView.Adapter implements View.OnClickListener{
    private Context context;
    private List<ReadTimeGood> goods;
    /**
     * Holds the position written most recently, either by binding or by a click.
     */
    private int selectedPosition;
    private OnItemClickListener<ReadTimeGood> onItemClickListener;

    public ReadTimeGoodsAdapter(Context context, List<ReadTimeGood> goods) {
        this.goods = goods;
        this.context = context;
    }

    public void setOnItemClickListener(OnItemClickListener<ReadTimeGood> l) {
        onItemClickListener = l;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createGoodsViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int i) {
        bindGoodsViewHolder((GoodsViewHolder) holder, i);
    }

    public GoodsViewHolder createGoodsViewHolder(ViewGroup parent, int i) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_read_time_buy_goods, null);
        view.setOnClickListener(this);
        return new GoodsViewHolder(view);
    }

    public void bindGoodsViewHolder(GoodsViewHolder holder, int i) {
        holder.cover.setImageNeedBackground(true);
        holder.cover.setProperty(2, -1, -1, 1, 0);
        holder.cover.setIconUrl(goods.get(i).getImageUrl());
        holder.container.setOnClickListener(this);
        holder.container.setTag(goods.get(i));
        // The container and the root both carry the item because either one can be the view that
        // onClick receives.
        holder.itemView.setTag(goods.get(i));
        selectedPosition = i;
    }

    @Override
    public int getItemCount() {
        // A null list gives zero items instead of failing.
        return goods == null ? 0 : goods.size();
    }

    @Override
    public void onClick(View view) {
        if (onItemClickListener != null) {
            // indexOf compares the tag set during binding against the list using equals. If the
            // item is no longer in the list, the position passed on is -1.
            selectedPosition = goods.indexOf(view.getTag());
            onItemClickListener.onItemClick(view, selectedPosition, (ReadTimeGood) view.getTag());
        }
    }

    class GoodsViewHolder extends RecyclerView.ViewHolder {
        public UrlImageView cover;
        public View container;
        public GoodsViewHolder(View v) {
            super(v);
            cover = (UrlImageView) v.findViewById(R.id.urlimageview_goods);
            container = v.findViewById(R.id.linearLayout_good_item);
        }
    }
}
