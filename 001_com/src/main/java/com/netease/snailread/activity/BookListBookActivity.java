/*
 * Shows the books of one book list in a refresh/load-more list, and lets the user open, manage or
 * share them. The screen can be opened with a parcelled BLWrapper or with a bare list id; initData
 * finishes the activity when neither yields a list. onCreate registers shelfChangeListener with
 * DataRepository and then issues requests. Each request id goes into an int field, presumably so
 * the callback can match the reply. A tap opens book detail, note management or a quick view
 * depending on whether the list is the user's own. A long press opens an edit menu. The share
 * popup sets shareType, after which doShare builds the share link and cover bitmap and sends them
 * to WeChat or Weibo.
 */
package com.netease.snailread.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.netease.cache.CacheEntry;
import com.netease.imagecache.BitmapCache;
import com.netease.logging.Logger;
import com.netease.http.cache.CacheManager;
import com.netease.loginapi.NELog;
import com.netease.snailread.R;
import com.netease.snailread.bitmap.UserSession;
import com.netease.snailread.book.model.BookState;
import com.netease.snailread.prefs.AppPreferences;
import com.netease.snailread.callback.DataRepository;
import com.netease.snailread.callback.ResponseCallback;
import com.netease.snailread.entity.BLEntity;
import com.netease.snailread.entity.BLWrapper;
import com.netease.snailread.entity.BookListPage2;
import com.netease.snailread.entity.UserInfo;
import com.netease.snailread.share.WeChatShare;
import com.netease.snailread.share.WeiboShare;
import com.netease.snailread.url.ImageUrlHelper;
import com.netease.snailread.util.CryptoUtils2;
import com.netease.snailread.util.ToastUtils;
import com.netease.snailread.view.BookExchangeDialog;
import com.netease.snailread.view.BookShelfEditDialog;
import com.netease.snailread.view.LoadingDialog;
import com.netease.snailread.view.RefreshLoadMoreListView;
import com.netease.snailread.view.book.ShareMenuPopupWindow;
import com.netease.view.UrlImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@Deprecated
public class BookListBookActivity extends BaseActivity implements
        AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

    /**
     * Used as the tag for share error logs.
     */
    private static final String TAG = BookListBookActivity.class.getSimpleName();

    private View mainView;
    RefreshLoadMoreListView bookListView;
    BookListAdapter bookAdapter;
    /**
     * This exact list instance is passed to BookListAdapter, so items added here appear in the
     * list once the adapter is notified. When initData finishes early it stays null, and the
     * adapter then reports zero rows.
     */
    List<BookState> books;
    private List<BookState> cachedBooks;
    List<BookState> checkedBooks;
    BookState selectedBook;
    private BookShelfEditDialog itemMenuDialog;
    RelativeLayout loadingLayout;
    RelativeLayout reloadLayout;
    BookExchangeDialog shareDialog;
    ShareMenuPopupWindow sharePopup;
    private long booklistId;

    BLEntity booklistEntity;
    BLWrapper booklistWrapper;
    BookListPage2 bookListExtra;
    /**
     * This field and the other request-id fields hold the ids that DataRepository returns, one per
     * kind of request.
     */
    int addShelfRequestId;
    int updateRequestId;
    int itemsRequestId;
    int detailRequestId;
    /**
     * Stores the long-press position minus one. For example, row position 3 maps to books index 2.
     */
    int selectedPosition;
    int replaceReadingRequestId;
    int shelfRequestId;
    int quickViewRequestId;

    private LoadingDialog progressDialog;
    private String shareWeixinResult;
    private String shareWeiboResult;
    /**
     * -1 means no share is pending. doShare treats 1 and 2 as WeChat, with 2 as timeline, and 3 as
     * Weibo.
     */
    int shareType = -1;

    Map<Integer, BookState> bookStateMap = new HashMap<Integer, BookState>();

    /**
     * initData reads the wrapper under "book_list"; the list entity comes from it.
     */
    public static void launch(Context context, BLWrapper wrapper) {
        Intent intent = new Intent();
        intent.putExtra("book_list", wrapper);
        intent.setClass(context, BookListBookActivity.class);
        context.startActivity(intent);
    }

    /**
     * initData reads the id under "book_list_id"; an id of 0 counts as absent.
     */
    public static void launch(Context context, long bookListId) {
        Intent intent = new Intent();
        intent.putExtra("book_list_id", bookListId);
        intent.setClass(context, BookListBookActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_booklist_book);
        initData();
        initViews();
        DataRepository.getInstance().addListener(shelfChangeListener);
        loadBookCount();
        // The shelf request id is saved so its reply can be told apart from the other requests.
        shelfRequestId = DataRepository.getInstance().requestShelf(2);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // Dialogs are dismissed and then nulled, so none is left holding this activity.
        super.onDestroy();
        DataRepository.getInstance().removeListener(shelfChangeListener);
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }

        if (itemMenuDialog != null) {
            itemMenuDialog.dismiss();
            itemMenuDialog = null;
        }

        if (shareDialog != null) {
            shareDialog.dismiss();
            shareDialog = null;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled result never shows a toast. For request RECOMMEND_BOOK, OK gives the success message
        // and any other result code gives the failure message.
        if (resultCode != RESULT_CANCELED) {
            switch (requestCode) {
                case UserMainPageActivity.RECOMMEND_BOOK:
                    int messageId = (resultCode == RESULT_OK) ? R.string.book_detail_recommend_succeed
                            : R.string.book_detail_recommend_failed;
                    ToastUtils.show(BookListBookActivity.this, messageId);
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onBackPressed() {
        this.finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_left:
                // The left title button is handled by the base class, and the right one opens the
                // share popup.
                super.onClick(v);
                break;
            case R.id.tv_right:
                showSharePopup();
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view,
            int position, long id) {
        selectedPosition = position - 1;
        // The menu dialog is created on the first long press and reused after that.
        if (itemMenuDialog == null) {
            itemMenuDialog = new BookShelfEditDialog(this);
            itemMenuDialog.setListener(new BookListItemActionListener(this));
        }
        // The menu state is 5 for the user's own list and 6 otherwise, which includes a null
        // booklistEntity.
        itemMenuDialog.showForState(booklistEntity != null && booklistEntity.isMine() ? 5 : 6);

        return true;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        // A logged-out user is sent to login with request code 0, and nothing else opens.
        if (!UserSession.getInstance().isLoggedIn()) {
            LoginActivity.launchForResult(BookListBookActivity.this, 0);
        } else {

            try {
                // The index is position minus one. A tap at position 0 gives -1, and the
                // IndexOutOfBoundsException that follows is caught and logged below.
                selectedBook = books.get(position - 1);
                if (booklistEntity != null && booklistEntity.isMine()) {
                    // In the user's own list, bookType 1 opens note management. Any other type
                    // only starts the quick-view request held in quickViewRequestId.
                    if (selectedBook.bookType == 1) {
                        BookNoteManageActivity.launch(this,
                                selectedBook.bookId);
                    } else {
                        quickViewRequestId = DataRepository.getInstance().requestQuickView(selectedBook.bookId, false);
                    }
                } else {
                    // In a list owned by someone else, every book opens its detail page.
                    BookDetailActivity.launch(BookListBookActivity.this,
                            selectedBook, false);
                }
            } catch (Exception e) {
                e.printStackTrace();
                Logger.error("BookListBookActivity", "" + e.getMessage());
            }
        }

    }

    private void initData() {
        booklistWrapper = getIntent().getParcelableExtra("book_list");
        // When the id extra is missing it reads back as 0.
        booklistId = getIntent().getLongExtra("book_list_id", 0);
        if (booklistWrapper == null && booklistId == 0) {
            // finish does not stop onCreate, so initViews and loadBookCount still run after this
            // call.
            finish();
        } else {
            if (booklistWrapper != null) {
                booklistEntity = booklistWrapper.getBookList();
                if (booklistEntity == null) {
                    // A wrapper that holds no list entity also closes the screen. The return skips
                    // creating books and cachedBooks.
                    finish();
                    return;
                }
            }
            books = new ArrayList<BookState>();
            cachedBooks = new ArrayList<BookState>();
        }
    }

    private void initViews() {
        setBackIcon();
        tvRight.setText(R.string.booklist_book_share);
        if (booklistEntity != null) {
            // The share button is hidden only for a private list whose entity is known. When the
            // screen was opened by id, the button keeps its layout visibility.
            tvRight.setVisibility(booklistEntity.isPrivacy() ? View.GONE : View.VISIBLE);
            setTitleText(booklistEntity.getName(), booklistEntity.getItemCount());
        }
        mainView = findViewById(R.id.view_main);
        bookListView = (RefreshLoadMoreListView) findViewById(R.id.lv_booklist_book);
        bookAdapter = new BookListAdapter(this, books);
        bookListView.setAdapter(bookAdapter);
        bookListView.setOnItemClickListener(this);
        bookListView.setOnItemLongClickListener(this);
        bookListView.setLoadMoreListener(new BookListRefreshListener(this));

        loadingLayout = (RelativeLayout) findViewById(R.id.rl_loading);
        loadingLayout.setVisibility(View.GONE);
        reloadLayout = (RelativeLayout) findViewById(R.id.rl_reload);
        // The reload view gets a top padding from a dimension resource.
        int top = getResources().getDimensionPixelSize(R.dimen.load_failed_book_list_book_padding_top);
        reloadLayout.setPadding(0, top, 0, 0);
        reloadLayout.setVisibility(View.GONE);
        reloadLayout.setOnClickListener(new BookListRetryClickListener(this));
    }

    final void loadBookCount() {
        // Without an entity, the entries are requested by the numeric booklistId into
        // detailRequestId. Otherwise they are requested by the entity's id, turned into a string,
        // into itemsRequestId. Either way the loading view is shown and the reload view hidden.
        if (booklistEntity == null) {
            detailRequestId = DataRepository.getInstance().requestFetchBookListEntries(booklistId);
        } else {
            itemsRequestId = DataRepository.getInstance().requestFetchBookList("" + booklistEntity.getBookListId());
        }
        loadingLayout.setVisibility(View.VISIBLE);
        reloadLayout.setVisibility(View.GONE);
    }

    void setTitleText(String title, int count) {
        tvTitle.setText(title);
        tvTitleBelow.setVisibility(View.VISIBLE);
        // The subtitle passes the count to the book_shelf_edit_title format string.
        tvTitleBelow.setText(String.format(
                getString(R.string.book_shelf_edit_title), count));
    }

    class BookListAdapter extends BaseAdapter {
        class ViewHolder {
            View divider;
            UrlImageView coverView;
            ImageView coverBgView;
            View tagView;
            TextView nameView;
            TextView authorView;
        }

        private Context context;
        private List<BookState> items = null;

        public BookListAdapter(Context context, List<BookState> items) {
            this.context = context;
            this.items = items;
        }

        @Override
        public int getCount() {
            return items != null ? items.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            // Unlike getCount, this does not guard against a null list.
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater
                        .from(context)
                        .inflate(
                                R.layout.list_item_booklist_book,
                                null);
                holder.divider = convertView.findViewById(R.id.view_fill);
                holder.coverView = (UrlImageView) convertView
                        .findViewById(R.id.iv_book_cover);
                holder.coverBgView = (ImageView) convertView
                        .findViewById(R.id.view_cover_bg);
                holder.tagView = convertView
                        .findViewById(R.id.view_tag);
                holder.nameView = (TextView) convertView
                        .findViewById(R.id.tv_book_name);
                holder.authorView = (TextView) convertView
                        .findViewById(R.id.tv_author);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Only the first row shows the divider.
            if (position == 0) {
                holder.divider.setVisibility(View.VISIBLE);
            } else {
                holder.divider.setVisibility(View.GONE);
            }
            BookState book = items.get(position);
            if (book != null) {
                // Type-1 books show the tag view. They also use a default cover with CENTER_CROP
                // and hide the cover background, while other types use FIT_XY with the background
                // shown.
                if (book.bookType == 1) {
                    holder.tagView.setVisibility(View.VISIBLE);
                } else {
                    holder.tagView.setVisibility(View.GONE);
                }
                // The cover is reset only when the row's URL differs or nothing is drawn yet, so a
                // recycled row that already shows the same cover keeps it.
                if (!holder.coverView.isCurrentUrl(book.coverPath) || holder.coverView.getDrawable() == null) {
                    // Clears any previous bitmap first, so a recycled row does not briefly show
                    // another book's cover.
                    holder.coverView.setImageBitmapSkipLayout((Bitmap) null, true);
                    holder.coverView.setImageNeedBackground(false);
                    if (book.bookType == 1) {
                        holder.coverView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                        holder.coverView.setImageResource(R.drawable.book_cover_default);
                        holder.coverBgView.setVisibility(View.GONE);
                    } else {
                        holder.coverView.setScaleType(ImageView.ScaleType.FIT_XY);
                        holder.coverBgView.setVisibility(View.VISIBLE);
                    }
                    holder.coverView.setProperty(2,-1, -1,
                            2, 0);
                    holder.coverView.setIconUrl(book.coverPath);
                }
                holder.nameView.setText(book.title);
            }
            // Authors are joined with commas, so ["A", "B"] becomes "A,B". A null list shows the
            // placeholder string, and an empty list shows an empty string.
            List<String> authors = items.get(position).authors;
            StringBuilder sb = new StringBuilder();
            if (authors != null) {
                for (int i = 0, len = authors.size(); i < len; i++) {
                    sb.append(authors.get(i));
                    if (i != len - 1) {
                        sb.append(",");
                    }
                }
            } else {
                sb.append(getResources()
                        .getString(R.string.search_author_null).toString());
            }

            holder.authorView.setText(sb.toString());

            return convertView;
        }

    }

    /**
     * Registered in onCreate and removed in onDestroy.
     */
    private ResponseCallback shelfChangeListener = new BookListCallback(this);

    /**
     * Matches on bookId equality against checkedBooks. A null or empty list gives false, and each
     * checked item's bookId must be non-null.
     */
    boolean containsBook(BookState state) {
        if (checkedBooks == null || checkedBooks.size() == 0) {
            return false;
        }
        for (BookState item : checkedBooks) {
            if (item.bookId.equals(state.bookId)) {
                return true;
            }
        }
        return false;
    }

    private ShareMenuPopupWindow.OnItemClickedListener shareItemListener = new BookListSortListener(this);

    private void showSharePopup() {
        // The popup is built and shown only while sharePopup is null. Once the field is set, later
        // calls do nothing until it is set back to null.
        if (sharePopup == null) {
            sharePopup = new ShareMenuPopupWindow(this, null);
            sharePopup.setOnItemClickedListener(shareItemListener);
            sharePopup.setOnDissmissListener(new BookListClearListener(this));
            sharePopup.show(mainView,  -1,  -1,  0);
        }
    }

    final void doShare() {
        Bitmap shareBit = null;
        StringBuilder urlSb;
        String shareTitle = null;
        String shareDesc = null;

        switch (shareType) {
            case 1:
            case 2:
                // Both WeChat types need the app installed, and type 2 also needs timeline
                // support. These early returns skip the dismiss and the shareType reset at the
                // end.
                if (!WeChatShare.isWxInstalled()) {
                    ToastUtils.show(R.string.note_editor_share_wxapp_not_installed);
                    return;
                }
                if (shareType == 2
                        && !WeChatShare.isTimelineSupported()) {
                    ToastUtils.show(R.string.note_editor_share_timeline_not_support);
                    return;
                }

                try {
                    String shareUrl = AppPreferences.getShareBookListBaseUrl();
                    urlSb = new StringBuilder(shareUrl);
                    // A base URL without "?" gets "?bookListId=" and one that has "?" gets
                    // "&bookListId=". The list id follows, and then "&user=" plus the uuid when a
                    // logged-in user's info exists.
                    if (shareUrl != null && shareUrl.contains("?")) {
                        urlSb.append("&bookListId=");
                    } else {
                        urlSb.append("?bookListId=");
                    }
                    urlSb.append(booklistEntity.getBookListId());
                    if (UserSession.getInstance().isLoggedIn()) {
                        UserInfo userInfo = UserSession.getInstance().getUserInfo();
                        if (userInfo != null) {
                            urlSb.append("&user=").append(userInfo.getUuid());
                        }
                    }

                    String bookCount = booklistEntity != null ? booklistEntity.getName() : null;
                    // A null list name gives a null title instead of a formatted string.
                    shareTitle = bookCount != null ? String.format(
                            getString(R.string.share_booklist_wx), bookCount)
                            : null;
                    // Only a type-1 share carries the list description; a timeline share carries
                    // none.
                    shareDesc = (booklistEntity != null && shareType == 1) ? booklistEntity
                            .getDescription() : null;

                    // The cached cover image is tried first, with the bundled default cover as the
                    // fallback.
                    shareBit = loadCoverBitmap(booklistEntity != null ? booklistEntity.getCoverUrl() : null);
                    if (shareBit == null) {
                        shareBit = BitmapFactory.decodeResource(
                                BookListBookActivity.this.getResources(),
                                R.drawable.booklist_cover_default);
                    }

                    // The last argument is true only for type 2, which targets the timeline.
                    shareWeixinResult = WeChatShare.shareArticleToWeChat(urlSb.toString(),
                            shareTitle,
                            shareDesc,
                            shareBit,
                            true,
                            shareType == 2);
                } catch (Exception e) {
                    NELog.e(TAG, "Share Weixin error: " + e.getMessage());
                }
                break;
            case 3:
                try {
                    String shareUrl = AppPreferences.getShareBookListBaseUrl();
                    urlSb = new StringBuilder(shareUrl);
                    if (shareUrl != null && shareUrl.contains("?")) {
                        urlSb.append("&bookListId=");
                    } else {
                        urlSb.append("?bookListId=");
                    }
                    urlSb.append(booklistEntity.getBookListId());

                    if (UserSession.getInstance().isLoggedIn()) {
                        UserInfo userInfo = UserSession.getInstance().getUserInfo();
                        if (userInfo != null) {
                            urlSb.append("&user=").append(userInfo.getUuid());
                        }
                    }

                    String bookCount = booklistEntity != null ? booklistEntity.getName() : null;
                    // The Weibo text puts the list name, its subscribe count (0 without an entity)
                    // and the share URL into one format string.
                    shareTitle = String.format(
                            getString(R.string.share_booklist_wb_sina),
                            bookCount,
                            booklistEntity != null ? booklistEntity
                                    .getSubscribeCount() : 0, urlSb.toString());

                    shareBit = loadCoverBitmap(booklistEntity != null ? booklistEntity.getCoverUrl() : null);
                    if (shareBit == null) {
                        shareBit = BitmapFactory.decodeResource(
                                BookListBookActivity.this.getResources(),
                                R.drawable.booklist_cover_default);
                    }
                    // The whole share text goes out as one piece, together with the bitmap, and
                    // the call's result is stored.
                    shareWeiboResult = WeiboShare.shareTextAndBitmapToWeibo(this, shareTitle, shareBit);
                } catch (Exception e) {
                    NELog.e(TAG, "Share Weibo error: " + e.getMessage());
                }
                break;
            default:
                break;
        }

        // This is reached after a share attempt or an unknown type, and then shareType goes back
        // to -1.
        if (sharePopup != null) {
            sharePopup.dismiss();
        }

        shareType = -1;
    }

    /**
     * Looks in the HTTP cache for the cover at the manager width, then at the user-page width. It
     * returns the first bitmap that decodes, or null when the URL is null, nothing is cached or
     * decoding throws.
     */
    private Bitmap loadCoverBitmap(String coverUrl) {
        Bitmap shareBit = null;
        if (coverUrl != null) {
            String sizedUrl = ImageUrlHelper.toSizedUrl(coverUrl,
                    getResources()
                            .getDimensionPixelSize(R.dimen.booklist_manager_booklist_cover_width));
            String coverPath = getCoverPath(sizedUrl, -1, -1, 0);
            try {
                shareBit = BitmapFactory.decodeFile(coverPath);
                if (shareBit == null) {
                    sizedUrl = ImageUrlHelper.toSizedUrl(coverUrl,
                            getResources()
                                    .getDimensionPixelSize(R.dimen.user_main_book_list_cover_width));
                    coverPath = getCoverPath(sizedUrl, -1, -1, 0);
                    shareBit = BitmapFactory.decodeFile(coverPath);
                }

            } catch (Exception e) {
                shareBit = null;
            }
        }
        return shareBit;
    }

    /**
     * Builds the BitmapCache key from the URL, width and height, encodes it with CryptoUtils2 and
     * looks up the cache entry without creating one. It returns the entry's file path, or null
     * when the URL is empty or no entry exists.
     */
    private String getCoverPath(String coverURL, int width, int height, int lot) {
        String coverPath = null;
        if (!TextUtils.isEmpty(coverURL)) {
            CacheEntry cacheEntry = CacheManager.getHttpEntry(CryptoUtils2
                    .encode(BitmapCache.buildKey(coverURL, width, height,
                            BitmapCache.withBit9(2, true))),
                    false
            );
            coverPath = cacheEntry != null ? cacheEntry
                    .getFilePath() : null;
        }
        return coverPath;
    }
}
