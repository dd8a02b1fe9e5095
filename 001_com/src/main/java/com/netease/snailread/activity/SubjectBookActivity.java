/*
 * Lists the books of one bookstore subject under a header that shows the subject's cover and
 * description. The subject is passed in as the "content_entry" extra; without it the activity
 * closes at once. loadSubject shows the loading layout and asks DataRepository for the entry, and
 * SubjectBookDataCallback receives the results. The adapter holds the same list object as the
 * books field, so changes to that list are what the list view shows after a refresh. Because the
 * header occupies list position 0, a click at position n maps to the book at n - 1.
 */
package com.netease.snailread.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.netease.snailread.R;
import com.netease.snailread.analytics.EventTracker;
import com.netease.snailread.callback.DataRepository;
import com.netease.snailread.callback.ResponseCallback;
import com.netease.snailread.entity.AuthorEntity;
import com.netease.snailread.entity.BookInfoEntity;
import com.netease.snailread.entity.BookMoreResult;
import com.netease.snailread.entity.BookWrapper;
import com.netease.snailread.entity.ContentEntry;
import com.netease.snailread.url.ImageUrlHelper;
import com.netease.snailread.view.RefreshLoadMoreListView;
import com.netease.view.UrlImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * Tapping a book row opens BookDetailActivity for that book.
 */
public class SubjectBookActivity extends BaseActivity implements AdapterView.OnItemClickListener {
    private ContentEntry subject;
    private UrlImageView coverView;
    private TextView descriptionView;
    private View dividerView;
    RefreshLoadMoreListView listView;
    BookMoreResult subjectInfo;
    RelativeLayout loadingLayout;
    RelativeLayout reloadLayout;
    BookListAdapter adapter;
    /**
     * The same list object is held by BookListAdapter, so it must be changed in place rather than
     * replaced.
     */
    List<BookWrapper> books;
    private ResponseCallback eventListener = new SubjectBookDataCallback(this);

    public static void start(Context context, Intent args) {
        args.setClass(context, SubjectBookActivity.class);
        context.startActivity(args);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if (intent != null) {
            // A null extra, or no intent at all, leaves subject null and closes the screen.
            subject = intent.getParcelableExtra("content_entry");
        }
        if (subject == null) {
            finish();
        } else {
            setContentView(R.layout.activity_subject_book);
            // Registered only when a subject exists. onDestroy removes it on every path, including
            // the early finish.
            DataRepository.getInstance().addListener(eventListener);
            initViews();
            loadSubject();
        }
    }

    @Override
    protected void onDestroy() {
        DataRepository.getInstance().removeListener(eventListener);
        super.onDestroy();
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
    }

    /**
     * Logs the exit event on every close, including the finish in onCreate when no subject was
     * passed.
     */
    @Override
    public void finish() {
        EventTracker.logEvent("subject_book_exit", new String[0]);
        super.finish();
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // Position 0 is the header, so book n - 1 sits at position n. Example: position 3 opens
        // books.get(2). Positions past the last book are ignored.
        if (position != 0 && position <= books.size()) {
            EventTracker.logEvent("subject_book_click", new String[]{books.get(position - 1).getBookInfo().bookId});
            BookDetailActivity.launch(this, books.get(position - 1));
            overridePendingTransition(R.anim.base_slide_right_in, R.anim.base_stay_orig);
        }
    }

    private void initViews() {
        loadingLayout = (RelativeLayout) findViewById(R.id.rl_loading);
        reloadLayout = (RelativeLayout) findViewById(R.id.rl_reload);
        loadingLayout.setVisibility(View.GONE);
        // The reload view gets top padding from a dimension resource and stays hidden until
        // needed; tapping it goes to SubjectBookClickListener.
        reloadLayout.setPadding(0, getResources().getDimensionPixelSize(R.dimen.load_failed_recommend_padding_top), 0, 0);
        reloadLayout.setVisibility(View.GONE);
        reloadLayout.setOnClickListener(new SubjectBookClickListener(this));

        setBackIcon();
        tvTitle.setText(subject.getTitle());

        View header = LayoutInflater.from(this).inflate(R.layout.list_head_subject_book, null);
        coverView = (UrlImageView) header.findViewById(R.id.iv_cover);
        descriptionView = (TextView) header.findViewById(R.id.tv_description);
        dividerView = header.findViewById(R.id.view_divider);

        listView = (RefreshLoadMoreListView) findViewById(R.id.lv_subject_book);
        // The header is added before setAdapter, which old ListView versions require.
        listView.addHeaderView(header);
        coverView.setScaleType(ImageView.ScaleType.FIT_XY);
        coverView.setProperty(2, -1, -1, 2, 0);
        // The subject image URL is rewritten by ImageUrlHelper for screen width before loading.
        String coverUrl = ImageUrlHelper.toScreenWidthUrl(subject.getImageUrl());
        coverView.setIconUrl(coverUrl);

        // Only a null description hides the text and divider; an empty string still shows both.
        if (subject.getDescription() != null) {
            descriptionView.setText(subject.getDescription());
            dividerView.setVisibility(View.VISIBLE);
        } else {
            descriptionView.setVisibility(View.GONE);
            dividerView.setVisibility(View.GONE);
        }

        books = new ArrayList<BookWrapper>();
        adapter = new BookListAdapter(this, books);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        // Load-more requests from the list go to SubjectBookRefreshListener.
        listView.setLoadMoreListener(new SubjectBookRefreshListener(this));
    }

    /**
     * The module id and id are turned into strings for the request.
     */
    final void loadSubject() {
        loadingLayout.setVisibility(View.VISIBLE);
        DataRepository.getInstance().requestBookstoreEntry(subject.getModuleId() + "", subject.getId() + "");
    }

    class BookListAdapter extends BaseAdapter {
        private Context context;
        private List<BookWrapper> books;
        private int coverWidth;

        /**
         * The list is kept by reference, not copied. The cover width in pixels comes from a
         * dimension resource and is used to request covers of that size.
         */
        public BookListAdapter(Context context, List<BookWrapper> books) {
            this.context = context;
            this.books = books;
            coverWidth = getResources().getDimensionPixelSize(R.dimen.subject_book_cover_width);

        }

        @Override
        public int getCount() {
            // A null list counts as empty; getItem does not make the same check.
            return books == null ? 0 : books.size();
        }

        @Override
        public Object getItem(int index) {
            return books.get(index);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Recycles row views through a BookViewHolder stored in the view's tag, so the child
         * lookups happen only when a new row is inflated.
         */
        @Override
        public View getView(int position, View contentView, ViewGroup parent) {
            BookViewHolder holder = null;
            if (contentView == null) {
                contentView = LayoutInflater.from(context).inflate(R.layout.list_item_subject_book, null);
                holder = new BookViewHolder();
                holder.tagView = contentView.findViewById(R.id.view_tag);
                holder.coverImage = (UrlImageView) contentView.findViewById(R.id.iv_cover);
                holder.coverBackground = (ImageView) contentView.findViewById(R.id.view_cover_bg);
                holder.nameView = (TextView) contentView.findViewById(R.id.tv_name);
                holder.authorView = (TextView) contentView.findViewById(R.id.tv_author);
                holder.descriptionView = (TextView) contentView.findViewById(R.id.tv_description);
                contentView.setTag(holder);
            } else {
                holder = (BookViewHolder) contentView.getTag();
            }

            BookInfoEntity book = books.get(position).getBookInfo();
            // Books of type 1 show the tag view; every other type hides it.
            if (book.bookType == 1) {
                holder.tagView.setVisibility(View.VISIBLE);
            } else {
                holder.tagView.setVisibility(View.GONE);
            }
            // The cover is reset and reloaded only when the row shows a different URL or has no
            // drawable, so scrolling back to a row does not load its image again.
            if (!holder.coverImage.isCurrentUrl(book.imageUrl) || holder.coverImage.getDrawable() == null) {
                // Clearing first stops a recycled row from briefly showing the previous book's
                // cover.
                holder.coverImage.setImageBitmapSkipLayout((Bitmap) null, true);
                holder.coverImage.setImageNeedBackground(false);
                String coverUrl = book.imageUrl;
                // Type 1 books show the default cover resource with CENTER_CROP and no background
                // behind the image. Other types use FIT_XY with the background view shown.
                if (book.bookType == 1) {
                    holder.coverImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    holder.coverImage.setImageResource(R.drawable.book_cover_default);
                    holder.coverBackground.setVisibility(View.GONE);
                } else {
                    holder.coverImage.setScaleType(ImageView.ScaleType.FIT_XY);
                    holder.coverBackground.setVisibility(View.VISIBLE);
                }
                holder.coverImage.setProperty(2, -1, -1, 2, 0);
                // The cover URL is resized for coverWidth pixels before loading.
                String url = ImageUrlHelper.toSizedUrl(coverUrl, coverWidth);
                holder.coverImage.setIconUrl(url);
            }

            holder.nameView.setText(book.title);

            AuthorEntity[] authorEntities = books.get(position).getAuthors();
            StringBuilder builder = new StringBuilder();
            // Author names are joined with commas and no trailing separator; for example, two
            // authors A and B give "A,B". A null array shows the placeholder string, and an empty
            // array shows empty text.
            if (null != authorEntities) {
                int length = authorEntities.length;
                for (int i = 0; i < length; i++) {
                    builder.append(authorEntities[i].name);
                    if (i != length - 1) {
                        builder.append(",");
                    }
                }
            } else {
                builder.append(context.getResources().getString(R.string.search_author_null));
            }
            holder.authorView.setText(builder.toString());

            holder.descriptionView.setText(book.description);

            return contentView;
        }

        /**
         * Caches the row's child views so getView does not search for them on each bind.
         */
        class BookViewHolder {
            View tagView;
            UrlImageView coverImage;
            ImageView coverBackground;
            TextView nameView;
            TextView authorView;
            TextView descriptionView;
        }
    }

}
