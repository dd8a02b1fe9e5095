/*
 * Lists the books from RecordWrapper entries as rows with a cover and a title, one row per entry
 * with no header. The cover size is computed once in the constructor and applied both to every
 * bound cover view and to the requested image URL. Each row's root view carries its position as a
 * tag for the shared HadExchangeClickListener, which reads the activity and the list through
 * package-private fields.
 */
package com.netease.snailread.adapter.coins;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.netease.log.Logger;
import com.netease.net.entity.records.RecordWrapper;
import com.netease.snailread.R;
import com.netease.snailread.entity.BookInfoEntity;
import com.netease.snailread.image.ImageLoader;
import com.netease.snailread.image.options.ImageOptions;
import com.netease.snailread.url.ImageUrlHelper;
import com.netease.snailread.util.JsonUtils;

import java.util.List;

public class HadExchangeBookAdapter extends RecyclerView.Adapter {

    /**
     * Package-private so HadExchangeClickListener can start the reader with this activity and look
     * up records by position.
     */
    Activity activity;
    List<RecordWrapper> books;

    /**
     * Cover width is 102dp converted to pixels for the current display.
     */
    private final int coverWidth;
    /**
     * Height keeps a 1 : 1.4 ratio to the width and is truncated by the int cast; for example,
     * 300px wide gives 420px high.
     */
    private final int coverHeight;

    private View.OnClickListener clickListener = new HadExchangeClickListener(this);

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Every holder comes from createItemViewHolder, so the cast always matches.
        bindViewHolder((HadExchangeViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    public HadExchangeBookAdapter(Activity activity, List<RecordWrapper> books) {
        this.activity = activity;
        this.books = books;
        this.coverWidth = JsonUtils.dpToPx(activity, 102);
        this.coverHeight = (int) (coverWidth * 1.4f);
    }

    public HadExchangeViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        View itemView = activity.getLayoutInflater().inflate(R.layout.list_item_subject_book2, parent, false);
        return new HadExchangeViewHolder(itemView);
    }

    public void bindViewHolder(HadExchangeViewHolder holder, int position) {
        try {
            // Exceptions from the lookup or from binding are printed and logged rather than
            // thrown; a record whose book is null is handled inside bind.
            holder.bind(books.get(position).book, position);
        } catch (Exception e) {
            e.printStackTrace();
            Logger.w("SubjectBookAdapter", "when onBindViewHolder throws," + e.getMessage());
        }
    }

    @Override
    public int getItemCount() {
        return null == books ? 0 : books.size();
    }


    class HadExchangeViewHolder extends RecyclerView.ViewHolder {

        private View rootView;
        private ImageView coverView;
        private TextView titleView;

        HadExchangeViewHolder(View itemView) {
            super(itemView);
            this.rootView = itemView;
            this.coverView = itemView.findViewById(R.id.iv_book_cover);
            this.titleView = itemView.findViewById(R.id.tv_book_title);
        }

        public void bind(BookInfoEntity book, int position) {
            // A null book skips every update, including the click listener, so a recycled row
            // keeps what an earlier binding put in it.
            if (null != book) {
                titleView.setText(book.title);

                // The size is set again on each bind so that every cover, recycled or new, has the
                // same fixed pixel size.
                ViewGroup.LayoutParams params = coverView.getLayoutParams();
                params.width = coverWidth;
                params.height = coverHeight;
                coverView.setLayoutParams(params);

                ImageOptions options = new ImageOptions()
                        .setUrl(ImageUrlHelper.toSizedUrl(book.imageUrl, coverWidth))
                        .setImageView(coverView)
                        .setContext(activity)
                        .validate();

                ImageLoader.getInstance().load(options);

                rootView.setOnClickListener(clickListener);
                rootView.setTag(position);
            }
        }

    }

}
