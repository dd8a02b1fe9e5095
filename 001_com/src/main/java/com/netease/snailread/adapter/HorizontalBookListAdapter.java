/*
 * Shows a horizontal strip of book covers with titles, capped at 20 items. The RecyclerView asks
 * for holders through onCreateViewHolder, which delegates to createBookViewHolder, and binds them
 * through bindBook. bindBook requests a cover URL sized to coverSize and attaches a per-row click
 * listener built from the adapter, the position and the book. The list passed to the constructor
 * is kept by reference, not copied.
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
import com.netease.view.UrlImageView;

import java.util.List;

public class HorizontalBookListAdapter extends RecyclerView.Adapter {
    private Context context;
    OnItemClickListener itemClickListener;
    private List<BookState> books;
    private int coverSize;

    /**
     * coverSize is the size handed to ImageUrlHelper.toSizedUrl for every cover URL this adapter
     * requests.
     */
    public HorizontalBookListAdapter(Context context, List<BookState> books, int coverSize) {
        this.context = context;
        this.books = books;
        this.coverSize = coverSize;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because every holder this adapter creates comes from
        // createBookViewHolder.
        bindBook((BookViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return createBookViewHolder(viewGroup, viewType);
    }
    public void setOnItemClickListener(OnItemClickListener clickListener){
        this.itemClickListener = clickListener;
    }
    public  BookViewHolder createBookViewHolder(ViewGroup parent, final int viewType) {
        BookViewHolder viewHolder = null;
        // The layout is inflated with a null parent, so the inflater does not apply the item
        // root's layout_ attributes against the RecyclerView.
        View view = LayoutInflater.from(context).inflate(R.layout.list_item_booklist_item_horizontal, null);
        viewHolder = new BookViewHolder(view);
        return viewHolder;
    }

    public void bindBook(BookViewHolder holder, int position) {
        final BookState book = books.get(position);
        // A null entry leaves the holder untouched, so a recycled row keeps what it last showed.
        if (book != null) {
            // The cover is reloaded only when the URL changed or nothing is drawn. Clearing first
            // stops a recycled row from showing the previous book's cover while the new one loads.
            if (!holder.cover.isCurrentUrl(book.coverPath) || holder.cover.getDrawable() == null) {
                holder.cover.setImageBitmapSkipLayout(null, true);
                holder.cover.setIconUrl(ImageUrlHelper.toSizedUrl(book.coverPath, coverSize));
            }
            holder.name.setText(book.title);
            // A new listener is made on each bind, so it carries the position and book of the
            // current binding.
            holder.itemView.setOnClickListener(new HorizontalBookClickListener(this,position,book));
        }
    }

    @Override
    public int getItemCount() {
        // The count is capped, so with 35 books only the first 20 rows exist, and a null list
        // yields 0.
        int count = 0;
        if (books != null) {
            count = books.size();
            // show at most 20 books
            if (count > 20) {
                count = 20;
            }
        }
        return count;
    }


    class BookViewHolder extends RecyclerView.ViewHolder {

        UrlImageView cover;
        TextView name;

        /**
         * The cover view is configured once here, not on every bind.
         */
        public BookViewHolder(View itemView) {
            super(itemView);
            cover = (UrlImageView) itemView.findViewById(R.id.iv_book_cover);
            cover.setScaleType(ImageView.ScaleType.FIT_XY);
            cover.setImageNeedBackground(true);
            cover.setProperty(2, -1, -1, 2, 0);
            name = (TextView) itemView.findViewById(R.id.tv_book_name);
        }
    }


    public interface OnItemClickListener {
        void onItemClick(View view, int position, BookState bookStat);
    }
}
