/*
 * Shows one book list as swipeable pages and lets the user share, store, follow, edit or save it,
 * depending on how the screen was opened. The start methods put a book list wrapper and mode flags
 * into the intent; onCreate reads them, builds the views and then either shows the preview items
 * it was handed or asks DataRepository for the entries. Requests go through the DataRepository
 * singleton, and their ids are kept in the int fields for the registered response callback. Helper
 * objects built with this activity (handler, click, share-menu and response listeners) call the
 * package-level final methods, so those methods and fields are shared state. The callback is added
 * in onCreate and removed in onDestroy.
 */
package com.netease.snailread.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.netease.cache.CacheEntry;
import com.netease.http.cache.CacheManager;
import com.netease.imagecache.BitmapCache;
import com.netease.snailread.ActivityTracker;
import com.netease.snailread.R;
import com.netease.snailread.adapter.BookListDetailAdapter;
import com.netease.snailread.bitmap.UserSession;
import com.netease.snailread.callback.DataRepository;
import com.netease.snailread.callback.ResponseCallback;
import com.netease.snailread.prefs.AppPreferences;
import com.netease.snailread.entity.BLEntity;
import com.netease.snailread.entity.BLIEntity;
import com.netease.snailread.entity.BLIWrapper;
import com.netease.snailread.entity.BLWrapper;
import com.netease.snailread.entity.SimpleUser;
import com.netease.snailread.entity.UserIdentity;
import com.netease.snailread.entity.UserInfo;
import com.netease.snailread.entity.UserWrapper;
import com.netease.snailread.fragment.BookListItemFragment;
import com.netease.snailread.listener.BookListNavigationListener;
import com.netease.snailread.share.WeChatShare;
import com.netease.snailread.share.WeiboShare;
import com.netease.snailread.url.ImageUrlHelper;
import com.netease.snailread.util.CryptoUtils2;
import com.netease.snailread.util.ToastUtils;
import com.netease.snailread.view.BookListMenu;
import com.netease.snailread.view.ThreeItemPopup;
import com.netease.snailread.view.book.ShareMenuPopupWindow;
import com.netease.view.LayerLayout;
import com.netease.view.UrlImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * Works in three modes: the user's own list (start), someone else's list (startFromOthers, with a
 * follow type), and an unsaved preview (startPreview), which carries its own items and shows a
 * save action instead of share, store, follow and comment.
 */
public class BookListDetailActivity extends BaseActivity implements ViewPager.OnPageChangeListener,
        BookListItemFragment.OnRootClickListener, BookListNavigationListener {
    
    /**
     * Dismissed by onItemClick after a chosen item moves the pager to its page.
     */
    BookListMenu bookListMenu;

    /**
     * Request code given to the login screen when a logged-out user taps store;
     * REQUEST_LOGIN_FOLLOW below does the same for follow.
     */
    private static final int REQUEST_LOGIN_STORE = 1;
    private static final int REQUEST_LOGIN_FOLLOW = 0;
    BLWrapper bookListWrapper;
    private boolean isPreview;
    BookListDetailAdapter adapter;
    private View topMenu;
    private Animation slideTopOut;
    private Animation slideTopIn;
    private boolean menuVisible = false;
    private View bottomMenu;
    private Animation slideBottomIn;
    private Animation slideBottomOut;
    private ImageView backButton;
    /**
     * Updated by both onPageScrolled and onPageSelected, so it holds the last page the pager
     * reported.
     */
    private int currentPage = 0;
    private ImageView menuButton;
    private ImageView editButton;
    private TextView saveText;
    /**
     * Filled from the intent only in preview mode; it feeds the pager adapter, the save and edit
     * paths, and gives the denominator in formatCount.
     */
    List<BLIWrapper> items = new ArrayList<BLIWrapper>();
    boolean fromOthers = false;
    /**
     * Stays -1 when the intent has no follow type; -2 makes setNormalLayout ask for the creator's
     * info, and the value plus one picks the follow layout's layer.
     */
    int followType = -1;
    /**
     * Chooses what onStoreClick does: true asks to remove the subscription through a popup, false
     * sends a subscribe request.
     */
    boolean isStored = false;
    /**
     * Set by openEdit so that onResume, after the edit screen, reloads the entries or rebuilds the
     * preview adapter once and then clears it.
     */
    private boolean needRefresh = false;
    private UrlImageView userIcon;
    private TextView userNameText;
    
    private View commentLayout;
    private ImageView shareIcon;
    private ImageView commentIcon;
    
    TextView commentCount;
    LayerLayout followLayout;
    ImageView storeButton;
    private String weiboShareId;
    /**
     * 1 and 2 take the WeChat branch of doShare, with 2 also needing timeline support, and 3 takes
     * the Weibo branch; doShare puts it back to -1.
     */
    int shareType = -1;
    /**
     * Ids returned by DataRepository for requests sent from here, kept so responses can be told
     * apart; -1 means none sent yet. onStoreClick opens the remove popup only while
     * removeRequestId is -1.
     */
    int removeRequestId = -1;
    int followRequestId = -1;
    int storeRequestId = -1;
    int loadRequestId = -1;
    int commentCountRequestId = -1;
    ViewPager viewPager;
    /**
     * Messages are handled by BookListDetailHandler, which is given this activity.
     */
    Handler handler = new Handler(new BookListDetailHandler(this));
    private View loadingView;
    View contentView;

    private View retryView;
    private String wechatShareId;
    int createRequestId = -1;
    int saveItemsRequestId = -1;
    int updateRequestId = -1;
    int creatorInfoRequestId = -1;
    private ShareMenuPopupWindow shareMenu;
    View rootView;
    
    /**
     * The share popup, view clicks and repository responses are all handled by helper classes that
     * receive this activity.
     */
    private ShareMenuPopupWindow.OnItemClickedListener itemClickedListener = new BookListDetailTabListener(this);
    
    private View.OnClickListener clickListener = new BookListDetailClickListener(this);
    
    private ResponseCallback responseCallback = new BookListDetailCallback(this);
    
    /**
     * Opens the user's own list: fromOthers is false and no follow type is put in, so readIntent
     * leaves followType at -1.
     */
    public static void start(Context context, BLWrapper wrapper) {
        Intent intent = new Intent(context, BookListDetailActivity.class);
        intent.putExtra("key_book_list_wrapper", wrapper);
        intent.putExtra("key_is_from_others", false);
        context.startActivity(intent);
    }

    /**
     * Opens another user's list; fromOthers true makes setNormalLayout show the store and follow
     * controls and hide edit.
     */
    public static void startFromOthers(Context context, BLWrapper wrapper, int followType) {
        Intent intent = new Intent(context, BookListDetailActivity.class);
        intent.putExtra("key_is_from_others", true);
        intent.putExtra("key_book_list_wrapper", wrapper);
        intent.putExtra("key_follow_type", followType);
        context.startActivity(intent);
    }
    
    /**
     * Opens a preview of a list that the caller holds in memory; the items go through the intent,
     * and no repository load happens.
     */
    public static void startPreview(Context context, BLWrapper wrapper, ArrayList<BLIWrapper> items) {
        Intent intent = new Intent(context, BookListDetailActivity.class);
        intent.putExtra("key_preview", true);
        intent.putExtra("key_book_list_wrapper", wrapper);
        intent.putParcelableArrayListExtra("key_book_list_item_wrapper", items);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Order matters: the callback is registered before any request is sent, and readIntent
        // runs before initViews because initViews reads the wrapper's creator.
        super.onCreate(savedInstanceState);
        setBaseLayoutEnabled(false);
        setContentView(R.layout.activity_book_list_detail);
        DataRepository.getInstance().addListener(responseCallback);
        initAnimations();
        readIntent();
        initViews();
        if (isPreview) {
            setupAdapter();
        } else {
            loadBookList();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (needRefresh) {
            if (isPreview) {
                setupAdapter();
            } else {
                loadBookList();
            }
            needRefresh = false;
        }
    }

    /**
     * The adapter is built from the items list as it stands, and setLoading(true) then hides the
     * loading view and shows the content.
     */
    private void setupAdapter() {
        BookListDetailAdapter adapter = new BookListDetailAdapter(getSupportFragmentManager(), items);
        viewPager.setAdapter(adapter);
        setLoading(true);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with addListener in onCreate so the repository stops calling back into this
        // activity.
        DataRepository.getInstance().removeListener(responseCallback);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled result is ignored. For request RECOMMEND_BOOK, RESULT_OK shows the success toast and
        // any other result shows the failure toast.
        if (resultCode != RESULT_CANCELED) {
            switch (requestCode) {
                case UserMainPageActivity.RECOMMEND_BOOK: {
                    ToastUtils.showToast(this, (resultCode == RESULT_OK) ? R.string.book_detail_recommend_succeed
                            : R.string.book_detail_recommend_failed);
                    break;
                }
                default:
                    break;
            }
        }
    }

    @Override
    public void finish() {
        super.finish();
    }

    public BLWrapper getBookListWrapper() {
        return bookListWrapper;
    }

    /**
     * Loaded once here and reused by animateMenu every time the menus slide in or out.
     */
    private void initAnimations() {
        slideTopIn = AnimationUtils.loadAnimation(this, R.anim.base_slide_top_in);
        slideTopOut = AnimationUtils.loadAnimation(this, R.anim.base_slide_top_out);
        slideBottomIn = AnimationUtils.loadAnimation(this, R.anim.base_slide_bottom_in);
        slideBottomOut = AnimationUtils.loadAnimation(this, R.anim.base_slide_bottom_out);
    }

    /**
     * Any exception, or a null wrapper, finishes the screen. In preview mode the creator shown is
     * built from the logged-in user's image, uuid and nickname, because an unsaved list carries no
     * creator of its own.
     */
    private void readIntent() {
        try {
            Intent intent = getIntent();
            bookListWrapper = (BLWrapper) intent.getParcelableExtra("key_book_list_wrapper");
            fromOthers = intent.getBooleanExtra("key_is_from_others", false);
            followType = intent.getIntExtra("key_follow_type", -1);
            isPreview = intent.getBooleanExtra("key_preview", false);
            if (isPreview) {
                ArrayList<BLIWrapper> items = intent.getParcelableArrayListExtra("key_book_list_item_wrapper");
                this.items.addAll(items);
                SimpleUser creator = new SimpleUser();
                UserInfo userInfo = UserSession.getInstance().getUserInfo();
                creator.setImageUrl(userInfo.getImageUrl());
                creator.setUuid(userInfo.getUuid());
                creator.setNickName(userInfo.getNickName());
                bookListWrapper.setCreator(creator);
            }
            if (bookListWrapper == null) {
                finish();
            }
        } catch (Exception e) {
            finish();
        }
    }

    /**
     * Asks for the entries of this list, passing 0 and 100 as the paging arguments; an exception,
     * for example a wrapper without a book list, shows the retry view.
     */
    final void loadBookList() {
        try {
            loadRequestId = DataRepository.getInstance().requestFetchBookListEntryPage(bookListWrapper.getBookList().getBookListId(), 0, 100);
        } catch (Exception e) {
            setErrorState(true);
        }
    }

    /**
     * Every clickable view shares the one click listener. setLoading(false) shows the loading view
     * and hides the content until the entries arrive.
     */
    private void initViews() {
        rootView = findViewById(R.id.relativelayout_root);
        loadingView = this.findViewById(R.id.loading);
        retryView = this.findViewById(R.id.retry);
        retryView.setOnClickListener(clickListener);
        contentView = this.findViewById(R.id.linearLayout_content_view);
        setLoading(false);
        viewPager = (ViewPager) findViewById(R.id.view_pager_book_list);
        if (null != viewPager) {
            viewPager.addOnPageChangeListener(this);
        }
        topMenu = findViewById(R.id.frameLayout_top_menu);
        bottomMenu = findViewById(R.id.relativeLayout_bottom_menu);
        backButton = (ImageView) findViewById(R.id.iv_back);
        followLayout = (LayerLayout) findViewById(R.id.layout_follow_action);
        userIcon = (UrlImageView) findViewById(R.id.url_image_view_user_icon);
        userNameText = (TextView) findViewById(R.id.tv_user_name);
        saveText = (TextView) findViewById(R.id.tv_save_book_list);
        backButton.setOnClickListener(clickListener);
        followLayout.setOnClickListener(clickListener);
        userIcon.setOnClickListener(clickListener);
        userNameText.setOnClickListener(clickListener);
        saveText.setOnClickListener(clickListener);
        
        commentIcon = (ImageView) findViewById(R.id.iv_book_list_comment);
        menuButton = (ImageView) findViewById(R.id.iv_book_list_menu);
        storeButton = (ImageView) findViewById(R.id.iv_store_book_list);
        editButton = (ImageView) findViewById(R.id.iv_edit_book_list);
        shareIcon = (ImageView) findViewById(R.id.iv_book_list_share);
        commentCount = (TextView) findViewById(R.id.tv_comment_count);
        commentLayout = findViewById(R.id.fl_book_list_comment);
        menuButton.setOnClickListener(clickListener);
        storeButton.setOnClickListener(clickListener);
        editButton.setOnClickListener(clickListener);
        shareIcon.setOnClickListener(clickListener);
        commentIcon.setOnClickListener(clickListener);
        
        // With no creator the icon and name keep their layout defaults.
        if (bookListWrapper.getCreator() != null) {
            userIcon.setImageBitmapSkipLayout((Bitmap) null, true);
            userIcon.setImageNeedBackground(true);
            userIcon.setProperty(2, -1, -1, 1, 0);
            userIcon.setIconUrl(ImageUrlHelper.toUserIconUrl(bookListWrapper.getCreator().getImageUrl()));
            userNameText.setText(bookListWrapper.getCreator().getNickName());
        }
        if (isPreview) {
            setPreviewLayout();
        } else {
            setNormalLayout();
        }
    }

    /**
     * fromOthers decides the controls: true shows store and follow and hides edit, false shows
     * edit only.
     */
    final void setNormalLayout() {
        // The creator's info, which brings the follow type, is asked only when followType is -2.
        if (followType == -2) {
            loadCreatorInfo();
        }
        applyLayerIndex();
        editButton.setVisibility((fromOthers) ? View.GONE : View.VISIBLE);
        storeButton.setVisibility((fromOthers) ? View.VISIBLE : View.GONE);
        followLayout.setVisibility((fromOthers) ? View.VISIBLE : View.GONE);
    }

    /**
     * Preview hides every action that needs a saved list, shows the save text, and clears the menu
     * button's margins.
     */
    private void setPreviewLayout() {
        followLayout.setVisibility(View.GONE);
        saveText.setVisibility(View.VISIBLE);
        storeButton.setVisibility(View.GONE);
        shareIcon.setVisibility(View.GONE);
        editButton.setVisibility(View.GONE);

        commentIcon.setVisibility(View.GONE);
        commentLayout.setVisibility(View.GONE);
        
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) menuButton.getLayoutParams();
        params.setMargins(0, 0, 0, 0);
        menuButton.setLayoutParams(params);
    }

    /**
     * True swaps the content for the retry view; false swaps back.
     */
    final void setErrorState(boolean retry) {
        contentView.setVisibility(retry ? View.GONE : View.VISIBLE);
        retryView.setVisibility(retry ? View.VISIBLE : View.GONE);
    }

    /**
     * Asks which lists the user has subscribed to for this list's id; if the request can't be
     * built, the list counts as not stored.
     */
    final void loadStoredState() {
        try {
            storeRequestId = DataRepository.getInstance().requestFetchSubscribedBookLists(bookListWrapper.getBookList().getBookListId());
        } catch (Exception e) {
            isStored = false;
        }
    }

    /**
     * Exceptions are dropped, so a creator without a uuid just leaves the follow layout at its
     * current layer.
     */
    final void loadCreatorInfo() {
        try {
            creatorInfoRequestId = DataRepository.getInstance().requestSnsInfo(bookListWrapper.getCreator().getUuid());
        } catch (Exception e) {
        }
    }

    /**
     * A book list id of 0 means the list has not been created yet. For example, id 0 with three
     * items sends the list plus the three item entities in one create request, while id 42 sends
     * only the list through the update request. On failure the saving state is undone and an error
     * toast is shown.
     */
    final void saveBookList() {
        try {
            setSaving(true);
            BLEntity bookList = bookListWrapper.getBookList();
            if (bookList.getBookListId() == 0L) {
                List<BLIEntity> items = new ArrayList<BLIEntity>();
                for (BLIWrapper wrapper : this.items) {
                    items.add(wrapper.getItem());
                }
                createRequestId = DataRepository.getInstance().requestSaveBookListEntries(bookList, items);
            } else {
                updateRequestId = DataRepository.getInstance().requestSaveBookList(bookList);
            }
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtils.showToast(R.string.activity_booklist_edit_save_error);
            setSaving(false);
        }
    }

    /**
     * The popup is built on first use and reused; its item clicks go to itemClickedListener.
     */
    final void showShareMenu() {
        if (shareMenu == null) {
            shareMenu = new ShareMenuPopupWindow(this, null);
            shareMenu.setOnItemClickedListener(itemClickedListener);
        }
        shareMenu.show(rootView, -1, -1, 0);
    }

    /**
     * Reads the shareType set by the share menu, shares to WeChat for 1 and 2 or to Weibo for 3,
     * and in every case dismisses the menu and resets the type. Errors inside a branch are
     * swallowed, so a failed share gives no message.
     */
    final void doShare() {
        switch (shareType) {
            case 1:
            case 2: {
                // Both WeChat types stop here with a toast when the app is missing; type 2 also
                // stops when timeline sharing is unsupported.
                if (!WeChatShare.isWxInstalled()) {
                    ToastUtils.showToast(R.string.note_editor_share_wxapp_not_installed);
                    return;
                }
                if (shareType == 2 && !WeChatShare.isTimelineSupported()) {
                    ToastUtils.showToast(R.string.note_editor_share_timeline_not_support);
                    return;
                }
                try {
                    // A null base URL makes the StringBuilder constructor throw, which the catch
                    // below swallows.
                    String baseUrl = AppPreferences.getShareBookListBaseUrl();
                    StringBuilder urlBuilder = new StringBuilder(baseUrl);
                    // The id is added as the first or a further query parameter: a base holding
                    // '?' gets '&bookListId=', any other gets '?bookListId='. A logged-in user's
                    // uuid is added after it as '&user='.
                    if (baseUrl != null && baseUrl.contains("?")) {
                        urlBuilder.append("&bookListId=");
                    } else {
                        urlBuilder.append("?bookListId=");
                    }
                    urlBuilder.append(bookListWrapper.getBookList().getBookListId());
                    if (UserSession.getInstance().isLoggedIn()) {
                        UserInfo userInfo = UserSession.getInstance().getUserInfo();
                        if (userInfo != null) {
                            urlBuilder.append("&user=").append(userInfo.getUuid());
                        }
                    }
                    
                    String title = null;
                    if (bookListWrapper.getBookList() != null) {
                        title = bookListWrapper.getBookList().getName();
                    }

                    // The name is wrapped in the share title format only when it exists; otherwise
                    // the title stays null.
                    title = title != null ? String.format(getString(R.string.share_booklist_wx), title) : title;
                    String description = null;
                    // Only a type 1 share gets the list description; type 2 sends none.
                    if (bookListWrapper.getBookList() != null && shareType == 1) {
                        description = bookListWrapper.getBookList().getDescription();
                    }
                    String coverUrl = null;
                    if (bookListWrapper.getBookList() != null) {
                        coverUrl = bookListWrapper.getBookList().getCoverUrl();
                    } 
                    // The cached cover is tried first; without one, the bundled default cover is
                    // decoded.
                    Bitmap thumbnail = loadCoverBitmap(coverUrl);
                    if (thumbnail == null) {
                        thumbnail = BitmapFactory.decodeResource(getResources(), R.drawable.booklist_cover_default);
                    }
                    // The last flag is true only for type 2.
                    wechatShareId = WeChatShare.shareArticleToWeChat(urlBuilder.toString(), title, description, thumbnail, true,
                            (shareType == 2) ? true : false);
                } catch (Exception e) {
                    // ignore
                }
                break;
            }
            case 3: {
                try {
                    String baseUrl = AppPreferences.getShareBookListBaseUrl();
                    StringBuilder urlBuilder = new StringBuilder(baseUrl);
                    if (baseUrl != null && baseUrl.contains("?")) {
                        urlBuilder.append("&bookListId=");
                    } else {
                        urlBuilder.append("?bookListId=");
                    }
                    urlBuilder.append(bookListWrapper.getBookList().getBookListId());
                    if (UserSession.getInstance().isLoggedIn()) {
                        UserInfo userInfo = UserSession.getInstance().getUserInfo();
                        if (userInfo != null) {
                            urlBuilder.append("&user=").append(userInfo.getUuid());
                        }
                    }

                    String title = null;
                    if (bookListWrapper.getBookList() != null) {
                        title = bookListWrapper.getBookList().getName();
                    }
                    int subscribeCount = 0;
                    if (null != bookListWrapper.getBookList()) {
                        subscribeCount = bookListWrapper.getBookList().getSubscribeCount();
                    }
                    // The Weibo text is formatted from the list name, its subscribe count (0 when
                    // there is no book list) and the share URL.
                    String message = String.format(getString(R.string.share_booklist_wb_sina), title, subscribeCount, urlBuilder.toString());
                    String coverUrl = null;
                    if (bookListWrapper.getBookList() != null) {
                        coverUrl = bookListWrapper.getBookList().getCoverUrl();
                    } 
                    Bitmap thumbnail = loadCoverBitmap(coverUrl);
                    if (thumbnail == null) {
                        thumbnail = BitmapFactory.decodeResource(getResources(), R.drawable.booklist_cover_default);
                    }
                    weiboShareId = WeiboShare.shareTextAndBitmapToWeibo(this, message, thumbnail);
                } catch (Exception e) {
                    // ignore
                }
                break;
            }
            default:
                break;
        }
        if (shareType == 2 || 1 != shareType) {
        }
        // The menu is dismissed and the type cleared even when a branch returned nothing, so the
        // next share starts from -1.
        if (shareMenu != null) {
            shareMenu.dismiss();
        }
        shareType = -1;
    }

    /**
     * Looks only in the HTTP cache and does not download. The URL is first resized to the cover
     * width dimension, so the lookup key must match how covers of that size were cached; doShare
     * uses the default cover whenever this returns null.
     */
    private Bitmap loadCoverBitmap(String url) {
        if (null == url) {
            return null;
        }
        int coverWidth = getResources().getDimensionPixelSize(R.dimen.booklist_manager_booklist_cover_width);
        url = ImageUrlHelper.toSizedUrl(url, coverWidth);

        String path = getCachedCoverPath(url, -1, -1, BitmapCache.withBit9(2, true));
        return BitmapFactory.decodeFile(path);
    }

    /**
     * Builds the cache key from the URL, width, height and a fixed bitmap style, hashes it and
     * asks CacheManager for the entry; an empty URL or a missing entry gives null.
     */
    private String getCachedCoverPath(String url, int width, int height, int style) {
        String path = null;
        if (!TextUtils.isEmpty(url)) {
            String key = BitmapCache.buildKey(url, width, height, BitmapCache.withBit9(2, true));
            String hash = CryptoUtils2.hash(key);
            CacheEntry entry = CacheManager.getHttpEntry(hash, false);
            if (entry != null) {
                path = entry.getFilePath();
            }
        }
        return path;
    }

    /**
     * Adds all current item entities to the existing list by its id; if the request can't be
     * built, a toast is shown and the saving state is undone.
     */
    final void saveBookListItems() {
        try {
            List<BLIEntity> items = new ArrayList<BLIEntity>();
            for (BLIWrapper wrapper : this.items) {
                items.add(wrapper.getItem());
            }
            saveItemsRequestId = DataRepository.getInstance().requestAddBookListEntries(bookListWrapper.getBookList().getBookListId(), items);
        } catch (Exception e) {
            ToastUtils.showToast(R.string.book_list_detail_save_fail);
            setSaving(false);
        }
    }

    /**
     * Opens the creator's main page by uuid; a missing creator is caught and only logged.
     */
    final void openUserMain() {
        try {
            UserMainPageActivity.startWithUuid(this, bookListWrapper.getCreator().getUuid(), true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The repository takes the list id as a string here; failures are dropped, so the comment
     * count is just not updated.
     */
    final void loadCommentCount() {
        try {
            commentCountRequestId = DataRepository.getInstance().requestCountBookListComments(String.valueOf(bookListWrapper.getBookList().getBookListId()));
        } catch (Exception e) {
        }
    }

    /**
     * Each call flips the visibility flag, so two calls bring the menus back to where they were.
     */
    private void toggleMenu() {
        menuVisible = !menuVisible;
        animateMenu(menuVisible);
    }

    /**
     * Visibility is set before each animation starts, so hiding views drop out of layout at once
     * while the slide-out animation is played on them.
     */
    private void animateMenu(boolean animate) {
        topMenu.setVisibility((animate) ? View.VISIBLE : View.GONE);
        topMenu.startAnimation(animate ? slideTopIn : slideTopOut);
        bottomMenu.setVisibility((animate) ? View.VISIBLE : View.GONE);
        bottomMenu.startAnimation(animate ? slideBottomIn : slideBottomOut);
    }

    /**
     * True hides the loading view and shows the content; false shows the loading view and hides
     * the content.
     */
    final void setLoading(boolean loading) {
        loadingView.setVisibility((loading) ? View.GONE : View.VISIBLE);
        contentView.setVisibility((loading) ? View.VISIBLE : View.GONE);
    }

    /**
     * Unlike setLoading, true shows the loading view; it also disables the save text so a second
     * save can't start while one is running.
     */
    final void setSaving(boolean loading) {
        loadingView.setVisibility((loading) ? View.VISIBLE : View.GONE);
        if (saveText != null) {
            saveText.setEnabled(!loading);
        }
    }

    /**
     * Shifts followType by one to a layer index: -1 gives layer 0, 0 gives layer 1, and -2 would
     * give -1.
     */
    final void applyLayerIndex() {
        followLayout.setLayerIndex(followType + 1);
    }

    /**
     * Without a session, the user is sent to login with REQUEST_LOGIN_FOLLOW. With a session,
     * followType -1 sends requestFollow for the creator's uuid, and any other value opens the user
     * action popup.
     */
    final void onFollowClick() {
        if (!UserSession.getInstance().isLoggedIn()) {
            LoginActivity.launchForResult(this, REQUEST_LOGIN_FOLLOW);
        } else {
            if (followType == -1) {
                try {
                    List<String> users = new ArrayList<String>();
                    users.add(bookListWrapper.getCreator().getUuid());
                    followRequestId = DataRepository.getInstance().requestFollow(users);
                    // Clicks on the follow layout are turned off here while the follow request is
                    // in flight.
                    followLayout.setClickable(false);
                } catch (Exception e) {
                    ToastUtils.showToast(R.string.book_list_detail_tip_follow_fail);
                    followLayout.setClickable(false);
                    followLayout.setClickable(true);
                }
            } else {
                try {
                    showFollowPopup(bookListWrapper.getCreator().getUuid());
                    followLayout.setClickable(false);
                } catch (Exception e) {
                    ToastUtils.showToast(R.string.book_list_detail_tip_unfollow_fail);
                    followLayout.setClickable(true);
                }
            }
        }
    }

    /**
     * The popup is created with this activity as both context and listener, along with the
     * creator's uuid, and shown over the root view.
     */
    private void showFollowPopup(String uuid) {
        UserActionPopup popup = new UserActionPopup(this, this, R.layout.ppw_menu_public_three_item, 83,
                uuid);
        popup.show(rootView, -1, -2, 0);
    }

    /**
     * Logged out, it goes to login. Logged in and stored, it shows a confirm popup whose pick
     * handler gets the id list, but only while no remove request is pending. Logged in and not
     * stored, it sends a subscribe request and disables the button. If anything throws, the button
     * is re-enabled and the toast matches the current stored state.
     */
    final void onStoreClick() {
        if (!UserSession.getInstance().isLoggedIn()) {
            LoginActivity.launchForResult(this, REQUEST_LOGIN_STORE);
        } else {
            try {
                List<String> books = new ArrayList<String>();
                // The repository takes ids as a list of strings, so the single list id is wrapped
                // in one.
                books.add(String.valueOf(bookListWrapper.getBookList().getBookListId()));
                if (isStored) {
                    if (removeRequestId == -1) {
                        ThreeItemPopup.create(this)
                                .setTitle(R.string.book_list_detail_tip_delete_title)
                                .setOnItemClickListener(new BookListPickListener(this, books))
                                .show().showAt(rootView);
                    }
                } else {
                    storeRequestId = DataRepository.getInstance().requestSubscribeBookList(books);
                    storeButton.setClickable(false);
                }
            } catch (Exception e) {
                storeButton.setClickable(true);
                if (isStored) {
                    ToastUtils.showToast(R.string.book_list_detail_tip_cancel_store_fail);
                } else {
                    ToastUtils.showToast(R.string.book_list_detail_tip_store_fail);
                }
                e.printStackTrace();
            }
        }
    }

    /**
     * Hands a new list holding the same item wrappers to the edit screen and sets needRefresh, so
     * coming back reloads the entries. Nothing opens when the wrapper or its book list is null.
     */
    final void openEdit() {
        try {
            ArrayList<BLIWrapper> items = new ArrayList<BLIWrapper>();
            for (BLIWrapper wrapper : this.items) {
                items.add(wrapper);
            }
            if (bookListWrapper != null && bookListWrapper.getBookList() != null) {
                BookListEditActivity.startEdit(this, bookListWrapper.getBookList(), items);
                needRefresh = true;
            }
        } catch (Exception e) {
            ToastUtils.showToast(getString(R.string.book_list_open_to_edit_fail));
        }
    }

    /**
     * Builds a page counter against the total items. For count 3 with 10 items the text is "3/10":
     * "3" gets the darker color and "/10" the lighter one.
     */
    public SpannableString formatCount(int count) {
        String first = String.valueOf(count);
        String second = String.valueOf(this.items.size());
        String overall = first + "/" + second;
        SpannableString result = new SpannableString(overall);
        result.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.color_444444)), 0, first.length(),
                Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        result.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.color_b2b2b2)), first.length(),
                result.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        return result;
    }

    /**
     * Closes screens by class name through ActivityTracker; any error is dropped.
     */
    final void finishEditActivity() {
        try {
            ActivityTracker.getInstance().finishActivity("BookListEditActivity", true);
        } catch (Exception e) {
        }
    }

    final void finishDetailActivity() {
        try {
            ActivityTracker.getInstance().finishActivity("BookListDetailActivity", true);
        } catch (Exception e) {
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // When the offset test passes the menus are toggled; the position is recorded after that
        // in every case.
        if (menuVisible && positionOffset >= 0.1 || positionOffset <= -0.1) {
            toggleMenu();
        }
        currentPage = position;
    }

    @Override
    public void onPageSelected(int position) {
        this.currentPage = position;
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onClick() {
        toggleMenu();
    }

    /**
     * Moves the pager to the picked position plus one, for example position 0 opens page 1, and
     * closes the book list menu.
     */
    @Override
    public void onItemClick(View view, int position, Integer data) {
        viewPager.setCurrentItem(position + 1);
        bookListMenu.dismiss();
    }

    /**
     * Posts message 401 with a user wrapper holding only the creator's uuid, a follower count of
     * -1 and the current followType.
     */
    final void sendRecommendMessage() {
        UserWrapper wrapper = new UserWrapper();
        UserInfo user = new UserInfo();
        user.setUuid(bookListWrapper.getCreator().getUuid());
        wrapper.setUser(user);
        UserIdentity userIdentity = new UserIdentity();
        userIdentity.setFollowerCount(-1);
        wrapper.setUserIdentity(userIdentity);
        wrapper.setFollowType(followType);
        DataRepository.getInstance().postMessage(401, wrapper);
    }
}
