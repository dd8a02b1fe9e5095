/*
 * Adapts a list of BLWrapper book lists into cover tiles, each showing the list's name and an icon
 * that appears for private lists. In a list of four or more items, the final tile becomes a "view
 * all" button. Every cover click lands in this adapter's onClick, which reads the position stored
 * in the cover's tag. It then forwards that position and the matching item to the
 * OnItemClickListener. The view-all tile uses tag -1 and passes null as the item.
 */
package com.netease.snailread.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.netease.snailread.R;
import com.netease.snailread.entity.BLEntity;
import com.netease.snailread.entity.BLWrapper;
import com.netease.snailread.listener2.OnItemClickListener;
import com.netease.snailread.url.ImageUrlHelper;
import com.netease.view.UrlImageView;

import java.util.List;

public class PersonBookAdapter extends RecyclerView.Adapter implements View.OnClickListener {

    private Context context;
    private List<BLWrapper> books;
    private OnItemClickListener<BLWrapper> itemClickListener;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        PersonBookViewHolder viewHolder = (PersonBookViewHolder) holder;
        bindViewHolder(viewHolder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onClick(View v) {
        // The tag is an Integer set in bindViewHolder: either a list position or -1 for the
        // view-all tile.
        int position = (Integer) v.getTag();
        // Any exception here, including one from an unset listener, is caught and ignored.
        try {
            // -1 marks the trailing "view all" item
            if (-1 == position) {
                itemClickListener.onItemClick(v, position, null);
            } else {
                BLWrapper bookWrapper = books.get(position);
                itemClickListener.onItemClick(v, position, bookWrapper);
            }
        } catch (Exception e) {
        }
    }

    public PersonBookViewHolder createHolder(ViewGroup parent, int viewType) {
        // Inflated without a parent, so the root's layout_ attributes from the XML are not
        // applied, and the item gets the RecyclerView's default layout params.
        View itemView = LayoutInflater.from(context).inflate(R.layout.list_item_person_book_list, null);
        return new PersonBookViewHolder(itemView);
    }

    public void bindViewHolder(PersonBookViewHolder holder, int position) {
        BLWrapper book = books.get(position);
        BLEntity bookList = book.getBookList();
        // The view-all tile replaces the last item only when there are at least four items. With
        // five items, position 4 becomes view-all; with three items, position 2 is still a normal
        // list.
        if (position >= 3 && position + 1 == getItemCount()) {
            holder.coverView.setImageResource(R.drawable.book_shelf_view_all);
            holder.coverView.setOnClickListener(this);
            holder.coverView.setTag(-1);
            holder.nameView.setText("");
            holder.ownerIconView.setVisibility(View.GONE);
        } else {
            holder.nameView.setText(bookList.getName());
            holder.ownerIconView.setVisibility(book.getBookList().isPrivacy() ? View.VISIBLE : View.GONE);
            holder.coverView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            holder.coverView.setImageBitmapSkipLayout(null, true);
            holder.coverView.setImageNeedBackground(true);
            holder.coverView.setProperty(2, -1, -1, 2, 0);
            // The cover URL is rewritten for the pixel width of the
            // user_main_book_list_cover_width dimension.
            holder.coverView.setIconUrl(ImageUrlHelper.toSizedUrl(bookList.getCoverUrl(), context.getResources().getDimensionPixelSize(R.dimen.user_main_book_list_cover_width)));
            holder.coverView.setOnClickListener(this);
            holder.coverView.setTag(position);
            // Only the first tile gets the extra left margin on its cover frame and the extra left
            // padding on its title.
            if (position == 0) {
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) holder.coverFrame.getLayoutParams();
                layoutParams.setMargins(context.getResources().getDimensionPixelSize(R.dimen.user_main_book_list_item_first_add_more_margin), 0, 0, 0);
                holder.coverFrame.setLayoutParams(layoutParams);
                holder.nameView.setPadding(context.getResources().getDimensionPixelOffset(R.dimen.user_main_book_list_item_first_title_margin), 0, 0, 0);
            }
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the adapter reports zero items until data is set.
        return books == null ? 0 : books.size();
    }

    class PersonBookViewHolder extends RecyclerView.ViewHolder {

        TextView nameView;
        UrlImageView coverView;
        ImageView ownerIconView;
        RelativeLayout coverFrame;

        public PersonBookViewHolder(View itemView) {
            super(itemView);
            nameView = (TextView) itemView.findViewById(R.id.tv_book_list_name);
            coverView = (UrlImageView) itemView.findViewById(R.id.iv_book_list_cover);
            ownerIconView = (ImageView) itemView.findViewById(R.id.iv_is_owner);
            coverFrame = (RelativeLayout) itemView.findViewById(R.id.frameLayout_cover);
        }
    }
}
