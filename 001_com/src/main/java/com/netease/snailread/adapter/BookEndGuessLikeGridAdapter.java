/*
 * Shows a grid of suggested books at the end of a book, each row with a title and a cover.
 * setBooks swaps the list and refreshes. Each holder wires a click listener, sets the skin mask
 * and, when its root is an ExposureRelativeLayout, attaches the shared exposure detector and
 * callback. bindItemHolder fills the title and cover, and clears both for a missing book.
 */
package com.netease.snailread.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.netease.exposurestatis.ExposureListener;
import com.netease.exposurestatis.detector.LinearOffsetDetector;
import com.netease.exposurestatis.view.ExposureRelativeLayout;
import com.netease.snailread.R;
import com.netease.snailread.entity.BookInfoEntity;
import com.netease.snailread.entity.BookWrapper;
import com.netease.snailread.image.ImageLoader;
import com.netease.snailread.image.options.ImageOptions;
import com.netease.snailread.skin.SkinManager;
import com.netease.snailread.url.ImageUrlHelper;
import com.netease.snailread.view.exposure.ExposureDetectorImpl;

import java.util.List;

/**
 * 书评书末猜你喜欢列表
 */
public class BookEndGuessLikeGridAdapter extends RecyclerView.Adapter {

    List<BookWrapper> books;
    OnItemClickListener itemClickListener;
    private int coverWidth = 0;
    private Context context;

    /**
     * One detector instance is shared by every item view.
     */
    private LinearOffsetDetector exposureDetector = new ExposureDetectorImpl();
    /**
     * Built once with this adapter and attached to every exposure-capable item view.
     */
    private final ExposureListener exposureCallback = new BookEndGuessLikeExposureListener(this);

    public void setBooks(List<BookWrapper> books) {
        // The list is kept by reference, and the whole grid is refreshed.
        this.books = books;
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public interface OnItemClickListener {
        void onItemClick(BookWrapper wrapper);
    }

    OnItemExposureListener exposureListener;

    public interface OnItemExposureListener {
        void onItemExposed(int position,int reason,Object param);
    }

    public void setItemExposureListener(OnItemExposureListener listener) {
        this.exposureListener = listener;
    }

    public BookEndGuessLikeGridAdapter(Context context) {
        this.context = context;
        // Covers are requested at this pixel width, read once from the dimension resource.
        coverWidth = context.getResources().getDimensionPixelSize(R.dimen.book_item_cover_width_normal);
    }

    public GuessLikeViewHolder createItemHolder(ViewGroup parent, int viewType) {
        // Inflated without a parent, so the view gets no layout params from the RecyclerView at
        // this point.
        View view = LayoutInflater.from(context).inflate(R.layout.list_item_book_end_item, null);
        return new GuessLikeViewHolder(view);
    }

    public void bindItemHolder(GuessLikeViewHolder viewHolder, int position) {
        BookWrapper wrapper = books.get(position);
        // The tag is set before the null check, so a row for a null entry carries a null tag.
        viewHolder.itemView.setTag(wrapper);
        // For a missing book, the title and cover are cleared.
        if (wrapper == null || wrapper.getBookInfo() == null) {
            viewHolder.titleView.setText("");
            viewHolder.coverView.setImageDrawable(null);
            return;
        }
        BookInfoEntity book = wrapper.getBookInfo();
        viewHolder.titleView.setText(book.title != null ? book.title : "");
        // An empty or null URL clears the cover, so a recycled row does not keep the previous
        // book's image.
        if (!TextUtils.isEmpty(book.imageUrl)) {
            ImageLoader.getInstance().load(new ImageOptions()
                    .setUrl(ImageUrlHelper.toSizedUrl(book.imageUrl, coverWidth))
                    .setContext(context)
                    .setImageView(viewHolder.coverView)
                    .setBlur(10, true)
                    .validate());
        } else {
            viewHolder.coverView.setImageDrawable(null);
        }
    }

    @Override
    public int getItemCount() {
        // A null list shows an empty grid.
        return books != null? books.size() : 0;
    }

    class GuessLikeViewHolder extends RecyclerView.ViewHolder {
        final BookEndGuessLikeGridAdapter adapter = BookEndGuessLikeGridAdapter.this;
        private TextView titleView;
        private ImageView coverView;
        private View maskView;

        public GuessLikeViewHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.tv_book_title);
            coverView = (ImageView) itemView.findViewById(R.id.iv_book_cover);
            maskView = itemView.findViewById(R.id.view_mask);
            itemView.setOnClickListener(new BookEndGuessLikeClickListener(this,BookEndGuessLikeGridAdapter.this));
            SkinManager.getInstance().refreshView(itemView);
            String skin = SkinManager.getInstance().getSuffix();
            // The mask is shown only when the skin suffix is exactly "dark"; this is decided once,
            // when the holder is created.
            maskView.setVisibility(skin != null && skin.equals("dark") ? View.VISIBLE : View.GONE);
            if (itemView instanceof ExposureRelativeLayout) {
                ((ExposureRelativeLayout) itemView).setExposureDetector(exposureDetector);
                ((ExposureRelativeLayout) itemView).setExposureListener(exposureCallback);
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        return createItemHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItemHolder((GuessLikeViewHolder) holder, position);

    }


}
