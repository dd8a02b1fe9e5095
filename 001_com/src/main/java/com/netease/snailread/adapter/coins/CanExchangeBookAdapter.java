/*
 * Shows books with their coin price in a RecyclerView: a header row at adapter position 0, then
 * one row per book. The list index of a book is its adapter position minus one. Each row's holder
 * fills in the title, the joined author names, the price and the cover. It also tags the clickable
 * views with the list index, so the one shared CanExchangeClickListener can look the book up and
 * pass it to the registered OnItemClickListener.
 */
package com.netease.snailread.adapter.coins;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.netease.log.Logger;
import com.netease.snailread.R;
import com.netease.snailread.entity.AuthorEntity;
import com.netease.snailread.entity.BookWrapper;
import com.netease.snailread.listener2.OnItemClickListener;
import com.netease.snailread.image.ImageLoader;
import com.netease.snailread.image.options.ImageOptions;
import com.netease.snailread.skin.SkinManager;
import com.netease.snailread.util.JsonUtils;

import java.util.List;

public class CanExchangeBookAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    /**
     * Package-private so that CanExchangeClickListener can read the list and the callback when a
     * click happens.
     */
    List<BookWrapper> books;
    OnItemClickListener<BookWrapper> itemClickListener;

    /**
     * One listener instance serves every row; it tells rows apart only by the Integer tag that
     * bind stores on the clicked view.
     */
    private View.OnClickListener clickListener = new CanExchangeClickListener(this);

    public CanExchangeBookAdapter(Context context, List<BookWrapper> books) {
        this.context = context;
        this.books = books;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int position) {
        View itemView;
        if (position == 0) {
            itemView = LayoutInflater.from(context).inflate(R.layout.list_item_head_can_exchange_book, viewGroup, false);
        } else {
            itemView = LayoutInflater.from(context).inflate(R.layout.list_item_echange_book, viewGroup, false);
        }

        // Runs once per inflated view, not on every bind.
        SkinManager.getInstance().refreshView(itemView);
        return new CanExchangeViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int i) {
        try {
            // Adapter position i maps to list index i - 1 because row 0 is the header; for
            // example, position 1 shows books.get(0).
            if(holder instanceof CanExchangeViewHolder)
                ((CanExchangeViewHolder) holder).bind(i - 1);
        } catch (Exception e) {
        }
    }

    @Override
    public int getItemCount() {
        // A null or empty list gives 0 rows, so no lone header appears. Otherwise one extra row
        // holds the header; for example, 3 books give 4 rows.
        return (null == books || books.size() == 0) ? 0 : books.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        return position == 0 ? 0 : 1;
    }

    /**
     * The callback may stay null; the click listener checks for null before calling it.
     */
    public void setOnRecyclerViewItemClickListener(OnItemClickListener<BookWrapper> itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    class CanExchangeViewHolder extends RecyclerView.ViewHolder {

        TextView titleView;
        TextView authorView;
        TextView priceView;
        ImageView coverView;

        TextView exchangeButton;

        public CanExchangeViewHolder(View itemView) {
            super(itemView);

            titleView = itemView.findViewById(R.id.tv_title);
            authorView = itemView.findViewById(R.id.tv_author);
            priceView = itemView.findViewById(R.id.tv_price);
            coverView = itemView.findViewById(R.id.iv_book_cover);
            exchangeButton = itemView.findViewById(R.id.btn_exchange);
        }

        public void bind(int position) {
            try {
                // Any exception in this block is caught at the end of bind and logged, so one bad
                // entry leaves its row partly filled instead of crashing the list.
                BookWrapper book = books.get(position);
                titleView.setText(book.getBookInfo().title);

                StringBuilder authors = new StringBuilder();
                if (null != book.getAuthors() && book.getAuthors().length > 0) {
                    for (AuthorEntity au : book.getAuthors())
                        authors.append(au.name).append(",");
                    // Each name is followed by a comma, so the last character is removed: names A
                    // and B build "A,B," and end as "A,B".
                    authors.delete(authors.length() - 1, authors.length());
                } else {
                    authors.append(context.getString(R.string.search_author_null));
                }
                authorView.setText(authors.toString());

                // costCoins is divided by 100 as a float before formatting; for example, 250
                // becomes 2.5.
                priceView.setText(String.format(context.getString(R.string.number_two_decimals), book.getBookInfo().costCoins / 100f));

                // The cover URL is scaled to 73dp in pixels, and the default cover drawable shows
                // until the image arrives.
                ImageOptions options = new ImageOptions()
                        .setUrlScaled(book.getBookInfo().imageUrl, JsonUtils.dpToPx(context, 73))
                        .setImageView(coverView)
                        .setContext(context)
                        .setPlaceholderRes(R.drawable.book_cover_default);

                ImageLoader.getInstance().load(options);

                // The tag is the list index, not the adapter position, because the click listener
                // passes it straight to books.get.
                exchangeButton.setTag(position);
                exchangeButton.setOnClickListener(clickListener);

                coverView.setTag(position);
                coverView.setOnClickListener(clickListener);

                titleView.setTag(position);
                titleView.setOnClickListener(clickListener);

                authorView.setTag(position);
                authorView.setOnClickListener(clickListener);
            } catch (Exception e) {
                Logger.e("CanExchangeBookAdapter", "line = 68, message = " + e.getMessage());
            }
        }
    }

}
