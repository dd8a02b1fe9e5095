/*
 * Shows related book lists in a RecyclerView, one row per wrapper, with the list title and a cover
 * image whose URL is sized to the cover width from resources. onCreateViewHolder inflates the row
 * and builds a RelatedBookListViewHolder, which looks up its views and attaches a click listener
 * once. onBindViewHolder fills it from the list entry at that position. The holder reads the outer
 * adapter's context both for inflating and for the cover dimension, so that context must be set.
 */
package com.netease.snailread.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.netease.snailread.R;
import com.netease.snailread.entity.BLWrapper;
import com.netease.snailread.url.ImageUrlHelper;
import com.netease.view.UrlImageView;

import java.util.List;

public class BookRelatedBookListsAdapter extends RecyclerView.Adapter {

    private Context context;
    /**
     * Kept by reference and may be null; getItemCount then reports zero rows.
     */
    private List<BLWrapper> bookLists;

    /**
     * Package-visible and null until setOnActionListener is called.
     */
    OnBookListActionListener listener;

    /**
     * Leaves both the context and the list null, so the adapter reports no rows until fields are
     * supplied.
     */
    public BookRelatedBookListsAdapter() {
    }

    public BookRelatedBookListsAdapter(Context context, List<BLWrapper> bookLists) {
        this.context = context;
        this.bookLists = bookLists;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        bindRelatedBookListViewHolder((RelatedBookListViewHolder)viewHolder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int position) {
        // The second argument is the view type despite its name; all rows share one layout.
        return createRelatedBookListViewHolder(parent, position);
    }

    public void setOnActionListener(OnBookListActionListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return bookLists != null ? bookLists.size() : 0;
    }

    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }

    public RelatedBookListViewHolder createRelatedBookListViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.list_item_bookdetail_related_booklist, parent,
                false);
        return new RelatedBookListViewHolder(view);
    }

    public void  bindRelatedBookListViewHolder(RelatedBookListViewHolder viewHolder, int position) {
        // Positions beyond the list leave the holder unchanged.
        if (bookLists != null && bookLists.size() > position) {
            BLWrapper wrapper = bookLists.get(position);
            viewHolder.bind(wrapper);
        }
    }

    protected class RelatedBookListViewHolder extends RecyclerView.ViewHolder {
        final BookRelatedBookListsAdapter adapter = BookRelatedBookListsAdapter.this;

        private TextView titleView;
        private UrlImageView coverView;

        public RelatedBookListViewHolder(View itemView) {
            super(itemView);
            this.titleView = (TextView) itemView.findViewById(R.id.tv_book_list_title);
            this.coverView = (UrlImageView) itemView.findViewById(R.id.iv_booklist_cover);
            coverView.setScaleType(ImageView.ScaleType.FIT_XY);
            coverView.setImageNeedBackground(true);
            coverView.setProperty(2, -1, -1, 2, 0);
            // Built once per holder with the holder and adapter; the bound wrapper is read back
            // from the item view's tag.
            itemView.setOnClickListener(new BookRelatedListClickListener(this, BookRelatedBookListsAdapter.this));
        }

        public void bind(BLWrapper wrapper) {
            // Set before the null check, so a recycled row never keeps an earlier wrapper as its
            // tag.
            itemView.setTag(wrapper);
            if (wrapper != null) {
                titleView.setText(wrapper.getBookList().getTitle());
                coverView.setImageBitmapSkipLayout((Bitmap)null, true);
                // The cover URL is resized to the pixel width of the cover dimension, so the
                // requested image matches the view width instead of the full-size original.
                coverView.setIconUrl(ImageUrlHelper.toSizedUrl(wrapper.getBookList().getCoverUrl(),
                        context.getResources().getDimensionPixelSize(R.dimen.book_detail_related_booklist_cover_width)));
            }
        }
    }

    public  interface OnBookListActionListener {
        void onBookListSelected(BLWrapper bookList);
    }
}
