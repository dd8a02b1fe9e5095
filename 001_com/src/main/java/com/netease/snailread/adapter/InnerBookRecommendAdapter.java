/*
 * Shows a horizontal row of recommended books inside a feed card, each with a cover, title,
 * author, intro and read button. Rows whose root is an ExposureLinearLayout share a single
 * LinearPaddingDetector and a single exposure callback built from this adapter. exposureListener,
 * set through setInnerExposureListener, is kept on the adapter. A click maps the clicked view's id
 * to action 17 for the row or 2 for the read button, and reports listSource, the action and the
 * holder's layout position to the ReadTrendAdapter.OnItemClickListener. setBooks always updates
 * listSource but replaces the books only when given a non-empty list.
 */
package com.netease.snailread.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.netease.exposurestatis.ExposureListener;
import com.netease.exposurestatis.detector.ExposureDetector;
import com.netease.exposurestatis.detector.LinearPaddingDetector;
import com.netease.exposurestatis.view.ExposureLinearLayout;
import com.netease.snailread.R;
import com.netease.snailread.entity.recommend.BookGroupRecommend;
import com.netease.snailread.image.ImageLoader;
import com.netease.snailread.image.options.ImageOptions;
import com.netease.snailread.skin.SkinManager;
import com.netease.snailread.url.ImageUrlHelper;

import java.util.ArrayList;
import java.util.List;

public class InnerBookRecommendAdapter extends RecyclerView.Adapter {

    /**
     * setBooks copies into this list, so the caller's list is not shared.
     */
    List<BookGroupRecommend.BookItem> books = new ArrayList<>();
    ReadTrendAdapter.ItemExposureListener exposureListener;
    private ReadTrendAdapter.OnItemClickListener clickListener;
    private int listSource;

    /**
     * One detector and one callback serve every row rather than being created per holder.
     */
    private final ExposureDetector exposureDetector = new LinearPaddingDetector();
    private final ExposureListener exposureCallback = new InnerBookRecommendExposureListener(this);

    public InnerBookRecommendAdapter(ReadTrendAdapter.OnItemClickListener clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * listSource is set before the emptiness check, so it changes even when a null or empty list
     * leaves the current books and skips the notify.
     */
    public void setBooks(List<BookGroupRecommend.BookItem> items, int listSource) {
        this.listSource = listSource;
        if (items != null && !items.isEmpty()) {
            this.books.clear();
            this.books.addAll(items);
            notifyDataSetChanged();
        }
    }

    public void setInnerExposureListener(ReadTrendAdapter.ItemExposureListener listener) {
        exposureListener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_trend_single_book, null);
        // Rows go through refreshView only here at creation; a recycled row is not passed through
        // again when rebound.
        SkinManager.getInstance().refreshView(view);
        return new BookViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        BookViewHolder viewHolder = (BookViewHolder) holder;
        viewHolder.bind(position);
    }

    @Override
    public int getItemCount() {
        return books.size();
    }

    private class BookViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private ImageView coverView;
        private TextView titleView;
        private TextView authorView;
        private TextView recommendView;
        private TextView readButton;

        public BookViewHolder(View itemView) {
            super(itemView);
            // Only an ExposureLinearLayout root gets exposure wiring, plus the value 2 stored
            // under the exposure_extra_data tag key.
            if (itemView instanceof ExposureLinearLayout) {
                ((ExposureLinearLayout) itemView).setExposureDetector(exposureDetector);
                ((ExposureLinearLayout) itemView).setExposureListener(exposureCallback);
                itemView.setTag(R.id.exposure_extra_data, 2);
            }
            coverView = (ImageView) itemView.findViewById(R.id.iv_book_cover);
            titleView = (TextView) itemView.findViewById(R.id.tv_book_name);
            authorView = (TextView) itemView.findViewById(R.id.tv_book_author);
            recommendView = (TextView) itemView.findViewById(R.id.tv_book_recommend);
            readButton = (TextView) itemView.findViewById(R.id.btn_read);
            // The row and the read button share one onClick, which tells them apart by view id.
            itemView.setOnClickListener(this);
            readButton.setOnClickListener(this);
        }

        public void bind(int position) {
            BookGroupRecommend.BookItem item = books.get(position);
            int width = 0, height = 0;
            ViewGroup.LayoutParams params = coverView.getLayoutParams();
            if (params != null) {
                width = params.width;
                height = params.height;
            }
            // Width and height come from the cover's layout params and can be 0 or the
            // MATCH_PARENT and WRAP_CONTENT constants rather than pixels.
            ImageLoader.getInstance().load(new ImageOptions()
                    .setUrl(ImageUrlHelper.toBoundedUrl(item.getCover(), width, height))
                    .setImageView(coverView)
                    .setContext(coverView.getContext())
                    .setPlaceholderRes(R.drawable.default_recommend_book_cover)
                    .validate());
            titleView.setText(item.getTitle());
            authorView.setText(item.getAuthor());
            recommendView.setText(item.getIntro());
            // Both clickable views are tagged with this holder so onClick can recover the position
            // from either one.
            itemView.setTag(this);
            readButton.setTag(this);
        }

        @Override
        public void onClick(View view) {
            // action type depends on the clicked view: whole item or read button
            int actionId = -1;
            // A click on a view whose id matches neither case leaves actionId at -1, and nothing
            // is reported.
            switch (view.getId()) {
                case R.id.single_book_layout:
                    actionId = 17;
                    break;
                case R.id.btn_read:
                    actionId = 2;
                    break;
            }
            if (actionId > -1 && clickListener != null) {
                if (view.getTag() instanceof RecyclerView.ViewHolder) {
                    // The reported value is the position as currently laid out, passed on without
                    // checking it against books.
                    int position = ((RecyclerView.ViewHolder) view.getTag()).getLayoutPosition();
                    clickListener.onItemClick(listSource, actionId, position);
                }
            }
        }
    }

}
