/*
 * Shows book search results, one row per book, with a cover, a description, authors and a title.
 * Each text field is highlighted with the keywords set through setKeywords. Cover images are
 * requested at a fixed 73dp pixel size computed in the constructor. Each row's root view is tagged
 * with its list position and shares one BookResultClickListener built with this adapter.
 */
package com.netease.snailread.adapter.search;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.netease.snailread.R;
import com.netease.snailread.entity.AuthorEntity;
import com.netease.snailread.entity.BookWrapper;
import com.netease.snailread.image.ImageLoader;
import com.netease.snailread.image.options.ImageOptions;
import com.netease.snailread.url.ImageUrlHelper;
import com.netease.snailread.util.JsonUtils;
import com.netease.view.UrlImageView;

import java.util.List;

public class SearchResultBookAdapter extends RecyclerView.Adapter {

    Context context;
    /**
     * Package-private so that BookResultClickListener, built with this adapter, can reach the
     * list.
     */
    List<BookWrapper> books;
    /**
     * Null until setKeywords is called; rows bound before then pass null to the highlighter.
     */
    private String[] keywords;

    /**
     * 73dp in pixels, used for the requested cover image size.
     */
    private final int coverSize;

    private View.OnClickListener itemClickListener = new BookResultClickListener(this);

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Every holder comes from createItemViewHolder, so the cast always matches.
        bindViewHolder((SearchResultViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    public SearchResultBookAdapter(Context context, List<BookWrapper> books) {
        this.context = context;
        this.books = books;
        this.coverSize = JsonUtils.dpToPx(context, 73);
    }

    /**
     * Takes effect only for rows bound after the call; rows already on screen keep their old
     * highlighting until they are bound again.
     */
    public void setKeywords(String[] keywords) {
        this.keywords = keywords;
    }

    public SearchResultViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.list_item_search_result, parent, false);
        return new SearchResultViewHolder(itemView);
    }

    public void bindViewHolder(SearchResultViewHolder holder, int position) {
        // There is no exception handling here, so a missing book or null book info propagates to
        // RecyclerView.
        holder.bind(position);
    }

    @Override
    public int getItemCount() {
        // A null list gives 0 rows; there is no header, so the position is the list index.
        return null == books ? 0 : books.size();
    }

    class SearchResultViewHolder extends RecyclerView.ViewHolder {

        public View rootView;

        public View tagView;
        public TextView authorView;
        public TextView nameView;
        public TextView descriptionView;
        public UrlImageView coverView;
        public ImageView coverBackgroundView;

        public SearchResultViewHolder(View itemView) {
            super(itemView);
            this.rootView = itemView;
            this.tagView = itemView.findViewById(R.id.view_tag);
            this.authorView = itemView.findViewById(R.id.tv_author);
            this.nameView = itemView.findViewById(R.id.tv_name);
            this.descriptionView = itemView.findViewById(R.id.tv_description);
            this.coverView = itemView.findViewById(R.id.iv_cover);
            this.coverBackgroundView = itemView.findViewById(R.id.view_cover_bg);
        }

        public void bind(int position) {
            BookWrapper book = books.get(position);

            // The URL is resized to the cover size before loading, so the request matches the
            // fixed display size.
            ImageOptions options = new ImageOptions()
                    .setImageView(coverView)
                    .setUrl(ImageUrlHelper.toSizedUrl(book.getBookInfo().imageUrl, coverSize))
                    .setContext(context)
                    .validate();
            ImageLoader.getInstance().load(options);

            descriptionView.setText(JsonUtils.highlightKeywords(book.getBookInfo().description, keywords));

            AuthorEntity[] authorArr = book.getAuthors();
            StringBuilder author = new StringBuilder();
            if (authorArr != null && authorArr.length > 0) {
                // Each name is followed by a space, including the last; for example, A and B give
                // "A B " before highlighting.
                for (AuthorEntity entity : authorArr)
                    author.append(entity.name).append(" ");
            } else {
                // With no authors, a placeholder string from resources is shown and still
                // highlighted.
                author.append(context.getText(R.string.search_author_null));
            }
            authorView.setText(JsonUtils.highlightKeywords(author.toString(), keywords));

            nameView.setText(JsonUtils.highlightKeywords(book.getBookInfo().title, keywords));

            // The tag is the list position for the shared click listener to read.
            rootView.setTag(position);
            rootView.setOnClickListener(itemClickListener);
        }
    }
}
