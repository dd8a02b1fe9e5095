/*
 * Lists book lists as rows showing a cover icon, a title and an item count, bound from a list held
 * by reference. Each row's root gets this adapter as its click listener and its position as its
 * tag, which onClick reads back.
 */
package com.netease.snailread.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.netease.snailread.R;
import com.netease.snailread.entity.BLWrapper;
import com.netease.snailread.url.ImageUrlHelper;
import com.netease.view.UrlImageView;

import java.util.List;

public class BookListSetAdapter extends RecyclerView.Adapter implements View.OnClickListener {

    private Context context;
    private List<BLWrapper> items;

    /**
     * The list is held as given, not copied; a null list gives zero rows.
     */
    public BookListSetAdapter(Context context, List<BLWrapper> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createSetHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindSetHolder((SetViewHolder) holder, position);
    }

    public SetViewHolder createSetHolder(ViewGroup parent, int viewType) {
        // Inflating with a null parent means the row root's layout_ attributes from XML are not
        // applied.
        View itemView = LayoutInflater.from(context).inflate(R.layout.list_item_book_list_set, null);
        return new SetViewHolder(itemView);
    }

    public void bindSetHolder(SetViewHolder holder, int position) {
        // Each wrapper and its book list must be non-null, since both are dereferenced with no
        // checks.
        BLWrapper blWrapper = items.get(position);
        // String.valueOf turns the int into text; a bare int passed to setText would be looked up
        // as a string resource id.
        holder.numberView.setText(String.valueOf(blWrapper.getBookList().getItemCount()));
        holder.titleView.setText(blWrapper.getBookList().getName());

        // Clears the recycled row's old bitmap before the new cover URL loads.
        holder.iconView.setImageBitmapSkipLayout(null, true);
        holder.iconView.setImageNeedBackground(true);
        holder.iconView.setProperty(2, -1, -1, 1, 0);
        holder.iconView.setIconUrl(ImageUrlHelper.toUserIconUrl(blWrapper.getBookList().getCoverUrl()));

        holder.rootView.setOnClickListener(this);
        holder.rootView.setTag(position);
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }


    @Override
    public void onClick(View v) {
        int position = (Integer) v.getTag();
    }

    class SetViewHolder extends RecyclerView.ViewHolder {

        View rootView;

        UrlImageView iconView;

        TextView titleView;

        TextView numberView;

        public SetViewHolder(View itemView) {
            super(itemView);
            rootView = itemView.findViewById(R.id.linearLayout_root);
            iconView = (UrlImageView) itemView.findViewById(R.id.url_image_view_book_list_icon);
            titleView = (TextView) itemView.findViewById(R.id.tv_book_list_title);
            numberView = (TextView) itemView.findViewById(R.id.tv_book_list_number);
        }
    }
}
