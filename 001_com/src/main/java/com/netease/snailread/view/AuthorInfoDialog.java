/*
 * Bottom-sheet dialog that shows an author's name, an expandable description and a paged list of
 * the author's books. showAuthor fills the header, registers the shared callback with the
 * repository and sends two requests: author info and the first book page. The callback, load-more
 * listener and retry listener then update package-private fields such as books, bookList,
 * requestId and initialLoad. The adapter holds the same ArrayList, so changes only need
 * notifyDataSetChanged. The callback is unregistered on hide or dismiss.
 */
package com.netease.snailread.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.netease.snailread.R;
import com.netease.snailread.activity.BookDetailActivity;
import com.netease.snailread.callback.DataRepository;
import com.netease.snailread.callback.ResponseCallback;
import com.netease.snailread.entity.AuthorEntity;
import com.netease.snailread.entity.BookInfoEntity;
import com.netease.snailread.entity.BookPage;
import com.netease.snailread.entity.BookWrapper;
import com.netease.snailread.util.JsonUtils;
import com.netease.snailread.util.ScreenUtils;
import com.netease.view.ExpandableTextView;
import com.netease.view.UrlImageView;

import java.util.ArrayList;
import java.util.List;

public class AuthorInfoDialog extends Dialog implements AdapterView.OnItemClickListener {

    private TextView nameView;
    private ExpandableTextView descriptionView;
    private TextView subTitleView;
    RefreshLoadMoreListView listView;
    BaseAdapter adapter;
    RelativeLayout loadingView;
    RelativeLayout reloadView;

    Context context;
    AuthorEntity author;
    /**
     * Last book page received; its next URL drives load-more, and it is null until the first page
     * arrives.
     */
    BookPage bookList;
    /**
     * Shared with the adapter by reference; the callbacks clear it or append to it in place.
     */
    List<BookWrapper> books;
    /**
     * True until the first book response or error, and set again by retry; it decides whether a
     * failure shows the reload view.
     */
    boolean initialLoad = true;
    /**
     * Id of the latest book request; the callback ignores book pages that carry any other id.
     */
    int requestId;
    /**
     * A single callback instance per dialog, so the same object is added on show and removed on
     * hide or dismiss.
     */
    ResponseCallback authorInfoCallback = new AuthorInfoCallback(this);

    public AuthorInfoDialog(Context context) {
        this(context, R.style.CustomDialogStyle);
    }

    public AuthorInfoDialog(Context context, int themeResId) {
        super(context, themeResId);

        setupWindow(context);
    }

    private void setupWindow(Context context) {
        this.context = context;
        Window window = getWindow();
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        // Height is four fifths of the screen, multiplied before dividing in int arithmetic: 2340
        // px gives 2340 * 4 / 5 = 1872.
        lp.height = ScreenUtils.getScreenHeight(this.context) * 4 / 5;
        window.setAttributes(lp);
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.AnimationPopup);//修改动画

        // Dismissal unregisters the repository callback, as hide does.
        setOnDismissListener(new AuthorDialogDismissListener(this));
        setContentView(R.layout.dialog_author_info);

        // The header is inflated separately and added to the list, so it scrolls with the books
        // and takes list position 0.
        View headerView = LayoutInflater.from(this.context).inflate(R.layout.list_header_author_info, null);
        nameView = findViewById(R.id.tv_author);
        descriptionView = headerView.findViewById(R.id.tv_expandable);
        subTitleView = headerView.findViewById(R.id.tv_book_sub_title);

        listView = findViewById(R.id.lv_author);
        listView.addHeaderView(headerView);
        books = new ArrayList<>();
        adapter = new AuthorBookAdapter(this.context, books);
        listView.setAdapter(adapter);
        listView.setLoadMoreListener(new AuthorLoadMoreListener(this));
        listView.setOnItemClickListener(this);

        loadingView = findViewById(R.id.rl_loading);
        loadingView.setVisibility(View.GONE);
        reloadView = findViewById(R.id.rl_reload);
        reloadView.setPadding(0, this.context.getResources().getDimensionPixelSize(R.dimen.load_failed_book_author_padding_top), 0, 0);
        reloadView.setVisibility(View.GONE);
        reloadView.setOnClickListener(new AuthorRetryClickListener(this));

        onBooksLoaded(0);
    }

    final void updateDescription() {
        // Expects author to be non-null; an empty or null description hides the view rather than
        // showing blank text.
        if (TextUtils.isEmpty(author.description)) {
            descriptionView.setVisibility(View.GONE);
        } else {
            descriptionView.setVisibility(View.VISIBLE);
            descriptionView.setText(author.description);
        }
    }

    /**
     * A null author does nothing, and the dialog stays hidden.
     */
    public void showAuthor(AuthorEntity author) {
        if (author != null) {
            this.author = author;
            reloadView.setVisibility(View.GONE);

            nameView.setText(this.author.name);
            updateDescription();

            // The callback is registered before the requests are sent, so it is already in place
            // when their responses arrive.
            DataRepository.getInstance().addListener(authorInfoCallback);
            DataRepository.getInstance().requestAuthorInfo(this.author.authorId);
            // Only this request id is stored. The id from requestAuthorInfo is not kept.
            requestId = DataRepository.getInstance().requestAuthorBooks(this.author.authorId);
            // The loading view stays visible until a book response or a book error hides it.
            loadingView.setVisibility(View.VISIBLE);

            super.show();
        }
    }

    @Override
    public void hide() {
        DataRepository.getInstance().removeListener(authorInfoCallback);
        super.hide();
    }

    /**
     * Receives the number of books appended from the latest page: 0 at setup, and the page's
     * wrapper count once a non-null page arrives.
     */
    void onBooksLoaded(int size) {
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Position 0 is the header, so row n maps to books[n - 1]; for example, position 3 opens
        // the third book. The dialog's context must be an Activity for the transition call.
        if(position != 0) {
            BookDetailActivity.launch(context, books.get(position - 1));
            ((Activity) context).overridePendingTransition(R.anim.base_slide_right_in, R.anim.base_stay_orig);
        }
    }

    class AuthorBookAdapter extends BaseAdapter {
        private Context context;
        private List<BookWrapper> books;

        public AuthorBookAdapter(Context context, List<BookWrapper> books) {
            this.context = context;
            this.books = books;

        }

        @Override
        public int getCount() {
            return books != null ? books.size() : 0;
        }

        @Override
        public Object getItem(int i) {
            return books.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View convertView, ViewGroup viewGroup) {
            ViewHolder holder;
            // New rows inflate the layout once and cache their child views in a ViewHolder tag;
            // recycled rows reuse that holder.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.list_item_author_book, null);
                holder = new ViewHolder();
                holder.tagView = convertView.findViewById(R.id.view_tag);
                holder.coverView = (UrlImageView) convertView.findViewById(R.id.iv_cover);
                holder.coverBgView = (ImageView) convertView.findViewById(R.id.view_cover_bg);
                holder.nameView = (TextView) convertView.findViewById(R.id.tv_name);
                holder.authorView = (TextView) convertView.findViewById(R.id.tv_author);
                holder.descriptionView = (TextView) convertView.findViewById(R.id.tv_description);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            BookInfoEntity book = books.get(i).getBookInfo();
            // Book type 1 shows the tag view and, below, a center-cropped default cover with the
            // background view hidden; other types stretch the image over a visible background
            // view.
            if (book.bookType == 1) {
                holder.tagView.setVisibility(View.VISIBLE);
            } else {
                holder.tagView.setVisibility(View.GONE);
            }

            // The cover is reset and reloaded only when the URL has changed or no image is set, so
            // a recycled row already showing this book skips the reload.
            if (!holder.coverView.isCurrentUrl(book.imageUrl) || holder.coverView.getDrawable() == null) {
                holder.coverView.setImageBitmapSkipLayout(null, true);
                holder.coverView.setImageNeedBackground(false);
                if (book.bookType == 1) {
                    holder.coverView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    holder.coverView.setImageResource(R.drawable.book_cover_default);
                    holder.coverBgView.setVisibility(View.GONE);
                } else {
                    holder.coverView.setScaleType(ImageView.ScaleType.FIT_XY);
                    holder.coverBgView.setVisibility(View.VISIBLE);
                }
                holder.coverView.setProperty(2, -1, -1, 2, 0);
                holder.coverView.setIconUrl(book.imageUrl);
            }

            holder.nameView.setText(book.title);
            String displayCountText = JsonUtils.formatCount(books.get(i).getReadCount());
            holder.authorView.setText(String.format(context.getResources().getString(R.string.activity_book_detail_author_book_read_count),
                    displayCountText));
            holder.descriptionView.setText(book.description);
            return convertView;
        }

        class ViewHolder {
            View tagView;
            UrlImageView coverView;
            ImageView coverBgView;
            TextView nameView;
            TextView authorView;
            TextView descriptionView;
        }
    }
}
