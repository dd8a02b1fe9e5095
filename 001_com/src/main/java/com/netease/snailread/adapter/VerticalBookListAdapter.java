/*
 * Binds a list of BookState entries to vertical book rows that show a cover, title, authors and
 * description. Each row view gets its BookState as tag at bind time. A VerticalBookClickListener
 * built with the holder and this adapter is attached once, when the holder is created. The click
 * callback passed to setOnItemClickListener is stored in a package-visible field.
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
import com.netease.snailread.book.model.BookState;
import com.netease.snailread.url.ImageUrlHelper;
import com.netease.snailread.util.JsonUtils;
import com.netease.view.UrlImageView;

import java.util.List;

public class VerticalBookListAdapter extends RecyclerView.Adapter {

    private Context context;
    private List<BookState> books;
    /**
     * Width in pixels passed to ImageUrlHelper.toSizedUrl for every cover.
     */
    private int coverSize;

    public VerticalBookListAdapter(Context context, List<BookState> books, int coverSize) {
        this.context = context;
        this.books = books;
        this.coverSize = coverSize;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createBookViewHolder(parent, viewType);
    }

    public VerticalBookViewHolder createBookViewHolder(ViewGroup parent, int viewType) {
        // Inflated without a parent, so the root layout params from the XML are not applied.
        View view = LayoutInflater.from(context).inflate(R.layout.list_item_booklist_item_vertical, null);
        return new VerticalBookViewHolder(view);
    }

    public void bindBookViewHolder(VerticalBookViewHolder holder, int position) {

        final BookState bookState = books.get(position);
        // The tag is set even when the entry is null, so a recycled row never keeps the entry of
        // the book it showed before.
        holder.itemView.setTag(bookState);

        if(bookState != null) {
            // Clearing the bitmap first keeps a recycled row from showing the previous book's
            // cover while the new URL is fetched.
            holder.coverView.setImageBitmapSkipLayout((Bitmap)null, true);
            holder.coverView.setIconUrl(ImageUrlHelper.toSizedUrl(bookState.coverPath, coverSize));

            // A null title, author list or description becomes empty text, which also clears
            // values left by a recycled row.
            String title = bookState.title != null ? bookState.title : "";
            holder.titleView.setText(title);

            // An empty author list is treated like null; otherwise joinNames builds one string
            // from the list.
            if (bookState.authors != null && bookState.authors.size() > 0) {
                holder.authorView.setText(JsonUtils.joinNames(bookState.authors));
            } else {
                holder.authorView.setText("");
            }

            String summary = bookState.description != null ? bookState.description : "";
            holder.summaryView.setText(summary);
        }

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindBookViewHolder((VerticalBookViewHolder) holder, position);
    }

    @Override
    public int getItemCount() {
        // A null list shows no rows.
        return books != null ? books.size() : 0;
    }

    public void setOnItemClickListener(OnBookClickListener clickListener) {
        this.clickListener = clickListener;
    }

    OnBookClickListener clickListener;

    public interface OnBookClickListener {
        void onBookClick(BookState book);
    }

    class VerticalBookViewHolder extends RecyclerView.ViewHolder {
        /**
         * Kept as a field so that listeners built with the holder can reach the adapter.
         */
        final VerticalBookListAdapter adapter = VerticalBookListAdapter.this;

        UrlImageView coverView;
        TextView titleView;
        TextView authorView;
        TextView summaryView;
        public VerticalBookViewHolder(View itemView) {
            super(itemView);
            coverView = (UrlImageView)itemView.findViewById(R.id.iv_book_cover);
            coverView.setScaleType(ImageView.ScaleType.FIT_XY);
            coverView.setImageNeedBackground(true);
            coverView.setProperty(2, -1, -1, 2, 0);
            titleView = (TextView)itemView.findViewById(R.id.tv_book_title);
            authorView = (TextView) itemView.findViewById(R.id.tv_book_author);
            summaryView = (TextView)itemView.findViewById(R.id.tv_book_summary);
            itemView.setOnClickListener(new VerticalBookClickListener(this, VerticalBookListAdapter.this));
        }
    }
}
