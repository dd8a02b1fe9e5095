/*
 * Shows store content entries in three row kinds, chosen by comparing each position with
 * headPosition. Positions before it use the rank layout, the position itself is a header with no
 * bound data, and later positions use the grid layout. Rank and grid cover widths are computed
 * once from the screen width in the constructor. Each cover's tag holds its adapter position, and
 * one BookStoreClickListener, built with this adapter, handles all cover clicks. Until
 * setHeadPosition is called, headPosition is -1 and every row is a grid row.
 */
package com.netease.snailread.adapter;

import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.netease.snailread.R;
import com.netease.snailread.entity.ContentEntry;
import com.netease.snailread.listener2.OnItemClickListener;
import com.netease.snailread.image.ImageLoader;
import com.netease.snailread.image.options.ImageOptions;
import com.netease.snailread.url.ImageUrlHelper;
import com.netease.snailread.util.DeviceNetworkUtil;
import com.netease.snailread.util.JsonUtils;

import java.util.List;

public class BookStoreAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View type codes returned by getItemViewType and tested in onCreateViewHolder.
     */
    private final int headType = 0;
    private final int itemType = 1;
    private final int rankType = 2;
    private View.OnClickListener itemClickHandler;
    private int gridWidth = -1;
    private int rankWidth = -1;
    /**
     * -1 means no header. getItemViewType then returns itemType for every position, and bind skips
     * resizing covers.
     */
    private int headPosition = -1;

    private Fragment fragment;

    List<ContentEntry> entries;

    public BookStoreAdapter(List<ContentEntry> entries, Fragment fragment) {
        this.itemClickHandler = new BookStoreClickListener(this);
        this.fragment = fragment;
        this.entries = entries;

        int[] sizes = DeviceNetworkUtil.getScreenSize(this.fragment.getActivity());
        // Screen width minus 56dp, split into three grid columns, and minus 42dp, split into two
        // rank columns. For example, on a 1080px screen where dpToPx gives 168 and 126, the
        // results are (1080-168)/3 = 304 and (1080-126)/2 = 477.
        gridWidth = (sizes[0] - JsonUtils.dpToPx(fragment.getActivity(), 56f)) / 3;
        rankWidth = (sizes[0] - JsonUtils.dpToPx(fragment.getActivity(), 42f)) / 2;
    }

    OnItemClickListener<ContentEntry> itemClickListener;

    public void setOnItemClickListener(OnItemClickListener<ContentEntry> listener) {
        itemClickListener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder itemHolder;
        // Rank and grid rows share ItemViewHolder and differ only in their layout. The header gets
        // a holder with no binding.
        if(viewType == headType) {
            View itemView = fragment.getActivity().getLayoutInflater().inflate(R.layout.list_item_book_store_head, parent, false);
            itemHolder = new HeadViewHolder(itemView);
        } else if (viewType == itemType){
            View itemView = fragment.getActivity().getLayoutInflater().inflate(R.layout.list_item_book_store, parent, false);
            itemHolder = new ItemViewHolder(itemView);
        } else {
            View itemView = fragment.getActivity().getLayoutInflater().inflate(R.layout.list_item_book_store_rank, parent, false);
            itemHolder = new ItemViewHolder(itemView);
        }
        return itemHolder;
    }

    @Override
    public int getItemViewType(int position) {
        // Example with headPosition 2: positions 0 and 1 are rank rows, 2 is the header, and 3 and
        // later are grid rows.
        return position == headPosition ? headType : position < headPosition ? rankType : itemType;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The header position still counts in getItemCount, so entries must hold an element at
        // headPosition; it is simply never bound.
        if (holder instanceof ItemViewHolder) {
            ((ItemViewHolder)holder).bind(entries.get(position), position);
        }
    }

    @Override
    public int getItemCount() {
        return entries != null ? entries.size() : 0;
    }

    public void setHeadPosition(int position) {
        this.headPosition = position;
        notifyDataSetChanged();
    }

    private class ItemViewHolder extends RecyclerView.ViewHolder {

        private ImageView coverView;
        private TextView titleView;

        ItemViewHolder(View view) {
            super(view);
            coverView = (ImageView) view.findViewById(R.id.iv_book_class_cover);
            // One click handler is shared by all covers; it finds the row from the position stored
            // in the cover's tag by bind.
            coverView.setOnClickListener(itemClickHandler);
            titleView = (TextView) view.findViewById(R.id.tv_title);
        }

        public void bind(ContentEntry entry, int position) {
            // Sizes are applied only when both the widths and the header position are known. Rank
            // covers keep a 165:100 width-to-height ratio, so a width of 477 gives
            // (int)(477*100/165) = 289. Grid covers are square.
            if (gridWidth != -1 && headPosition != -1) {
                ViewGroup.LayoutParams lp = coverView.getLayoutParams();
                if (position < headPosition) {
                    lp.width = rankWidth;
                    lp.height = (int) (rankWidth * 100.0f / 165.0f);
                } else {
                    lp.width = gridWidth;
                    lp.height = gridWidth;
                }
                coverView.setLayoutParams(lp);
            }
            // The image URL is sized to the same width used for the layout. The load is tied to
            // the fragment and blurred with radius 10 over a placeholder.
            ImageLoader.getInstance().load(
                    new ImageOptions()
                            .setFragment(fragment)
                            .setImageView(coverView)
                            .setUrl(ImageUrlHelper.toSizedUrl(entry.getImageUrl(), position < headPosition ? rankWidth : gridWidth))
                            .setBlur(10)
                            .setPlaceholderRes(R.drawable.book_store_item_bg).validate()
            );
            // Refreshed on every bind so a recycled cover reports its current position to the
            // click handler.
            coverView.setTag(position);

            // An empty title clears the text view.
            if(!TextUtils.isEmpty(entry.getTitle())) {
                titleView.setText(entry.getTitle());
            } else {
                titleView.setText("");
            }
        }
    }

    private class HeadViewHolder extends RecyclerView.ViewHolder {
        HeadViewHolder(View itemView) {
            super(itemView);
        }
    }
}
