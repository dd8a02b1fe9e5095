/*
 * Shows one book review on a screen built from a RecyclerView whose adapter carries a header
 * (title, author, follow control) and a footer (time, report or delete, like button and liker
 * avatars). The review arrives either as a parcelled wrapper in the intent or as an id alone. With
 * only an id, detail and liker requests go through the DataRepository singleton, and
 * getResponseCallback hands their replies to requestListener. loadData copies the wrapper into the
 * views and picks owner or visitor controls. Favourite, like, delete and report actions send
 * requests keyed by bookReviewId and change the views or toast without waiting for a reply. Scroll
 * state is saved per review id in ScrollStore on destroy and restored from it, and finish returns
 * the wrapper to a caller that launched with a list position.
 */
package com.netease.snailread.activity;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.bumptech.glide.Glide;
import com.netease.log.Logger;
import com.netease.loginapi.NELog;
import com.netease.snailread.R;
import com.netease.snailread.bitmap.UserSession;
import com.netease.snailread.activity.base.BaseActivity2;
import com.netease.snailread.adapter.BookDeskGivenIconAdapter;
import com.netease.snailread.adapter.BookReviewDetailAdapter;
import com.netease.snailread.prefs.AppPreferences;
import com.netease.snailread.callback.DataRepository;
import com.netease.snailread.callback.ResponseCallback;
import com.netease.snailread.entity.BookReview;
import com.netease.snailread.entity.BookReviewBookItem;
import com.netease.snailread.entity.BookReviewItem;
import com.netease.snailread.entity.BookReviewWrapper;
import com.netease.snailread.entity.UserInfo;
import com.netease.snailread.entity.UserWrapper;
import com.netease.snailread.url.ImageUrlHelper;
import com.netease.snailread.share.ShareHelper;
import com.netease.snailread.share.WeChatShare;
import com.netease.snailread.share.WeiboShare;
import com.netease.snailread.skin.SkinManager;
import com.netease.snailread.analytics.EventTracker;
import com.netease.snailread.analytics.SkinDataPath;
import com.netease.snailread.update.DownLoadService;
import com.netease.snailread.util.DateFormatUtil;
import com.netease.snailread.util.NetworkUtil2;
import com.netease.snailread.util.ScrollStore;
import com.netease.snailread.util.ToastUtils;
import com.netease.snailread.misc.FeedbackReporter;
import com.netease.snailread.view.ConfirmMenu;
import android.support.v7.widget.LinearLayoutManager;
import com.netease.snailread.view.BottomOptionPopup;
import com.netease.snailread.view.WaterRippleButton;
import com.netease.view.CircleBorderImage;
import com.netease.view.LayerLayout;

import java.util.ArrayList;
import java.util.List;

public class BookReviewDetailActivity extends BaseActivity2 {
    private static final String TAG = "BookReviewDetailActivity";

    /**
     * Zero means no review id is known; initData then finishes the screen, and tracking,
     * favouriting, deleting and scroll restore all skip their work.
     */
    long bookReviewId;
    private View actionBar;
    private View shareView;
    private View avatarLayout;
    RecyclerView recyclerView;
    TextView commentCountView;
    private TextView titleView;
    private ImageView authMarkIcon;
    private TextView nameView;
    private TextView descriptionView;
    private TextView reportView;
    private CircleBorderImage avatarImage;
    private TextView createTimeView;
    LayerLayout followLayout;
    private Button likeButton;
    private BookReviewDetailAdapter reviewAdapter;
    BookReviewWrapper bookReviewWrapper;
    BookDeskGivenIconAdapter givenIconAdapter;
    private LinearLayoutManager layoutManager;
    TextView likeCountView;
    // 点赞的用户
    List<UserWrapper> givenUsers;
    RecyclerView givenIconRecycler;
    private ImageView goodIcon;

    ImageView addFavIcon;
    private ImageView editIcon;
    private ImageView shareIcon;
    private ImageView privateIcon;

    /**
     * Each request id holds the value DataRepository returned for an outstanding call, and -1
     * means none. addFavorite, removeFavorite, likeReview and submitDelete only start a request
     * while their own id is -1.
     */
    int detailRequestId = -1;
    int commentCountRequestId = -1;
    int followRequestId = -1;
    com.netease.snailread.view.book.ShareMenuPopupWindow bookPopup;
    int pendingId = -1;
    String pendingText;
    int addFavRequestId = -1;
    int removeFavRequestId = -1;
    int deleteRequestId = -1;
    int likeUsersRequestId = -1;
    int likeRequestId = -1 ;
    /**
     * Flipped by toggleBooksOnly. It selects which saved scroll pair scrollToSavedPosition uses
     * and which event onRightClick logs.
     */
    boolean showAllComments = false;
    /**
     * Set in loadData when the logged-in session token equals the author's uuid. submitDelete
     * refuses to act unless it is true.
     */
    boolean isOwner = false;
    UserWrapper authorWrapper;
    boolean needsRefresh = false;
    /**
     * List position passed by launchForResult. It stays -1 after a plain launch, and then finish
     * sets no result.
     */
    private int intentPosition = -1;

    boolean scrollRestored = false;

    /**
     * savedPosition and savedOffset hold the scroll state for the default mode, allSavedPosition
     * and allSavedOffset the state for the toggled mode. restoreScrollState fills the first pair
     * from ScrollStore and may zero the second.
     */
    int savedPosition;

    int allSavedPosition = 0;
    int allSavedOffset = 0;

    int savedOffset;
    int unusedIndex = -1;

    private ObjectAnimator enterAnimator = null;
    private ObjectAnimator exitAnimator = null;
    private boolean isPaused = false;
    int lastPosition = -1;

    /**
     * Starts at Integer.MAX_VALUE as an "unset" mark until restoreScrollState or toggleBooksOnly
     * assigns it. It is saved to ScrollStore together with the position and offset.
     */
    int topOffset = Integer.MAX_VALUE;

    int titleHeight = 0;

    /**
     * Time at onStart in milliseconds, or 0 once onStop has logged the viewing time.
     */
    private long startTime = 0;



    /**
     * Starts the screen with only a review id, so initData requests the detail from the server and
     * no result is returned on finish.
     */
    public static void launch(Context context, long reviewId) {
        Intent intent = new Intent(context, BookReviewDetailActivity.class);
        intent.putExtra("bookreview_id", reviewId);
        context.startActivity(intent);
    }

    /**
     * Also passes the item's list position, so finish can send the updated wrapper back under
     * requestCode.
     */
    public static void launchForResult(Activity activity, long reviewId, int position, int requestCode) {
        Intent intent = new Intent(activity, BookReviewDetailActivity.class);
        intent.putExtra("bookreview_id", reviewId);
        intent.putExtra("bookreview_position", position);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitle("");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads only when needsRefresh is set. loadData clears it again.
        if (needsRefresh) {
            loadData();
        }
        // Despite its name, this requests the comment count each time the screen resumes, so the
        // count stays current after returning from other screens.
        loadFavState();
        // Image loads paused in onPause start again here. Any exception from Glide is swallowed so
        // resume cannot fail because of it.
        try {
            Glide.with(this).resumeRequests();
        } catch (Exception e) {

        }
    }

    @Override
    protected void onPause() {
        try {
            // Pauses Glide image requests before the activity pauses. Errors are ignored as in
            // onResume.
            Glide.with(this).pauseRequests();
        } catch (Exception e) {

        }

        super.onPause();
    }

    @Override
    protected void onStart() {
        super.onStart();
        startTime = System.currentTimeMillis();
    }

    @Override
    protected void onStop() {
        // Logs how long the screen was visible, counted from onStart. Resetting startTime makes a
        // second onStop without a new onStart log nothing. Example: onStart at 1000 and onStop at
        // 6500 log 5500 for this review id.
        if (startTime > 0 && bookReviewId != 0) {
            long time = System.currentTimeMillis() - startTime;
            EventTracker.logEventTertiary("", String.valueOf(bookReviewId), String.valueOf(time));
            startTime = 0;
        }
        super.onStop();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_book_review_detail;
    }

    @Override
    protected void initData() {
        Intent intent = getIntent();
        // A wrapper passed in the intent is used directly and no detail request is made here.
        if (intent.hasExtra("bookreview_data")) {
            bookReviewWrapper = intent.getParcelableExtra("bookreview_data");
        }
        if (intent.hasExtra("bookreview_id")) {
            bookReviewId = intent.getLongExtra("bookreview_id", 0);
            intentPosition = intent.getIntExtra("bookreview_position", -1);
        }
        // With neither a wrapper nor a non-zero id there is nothing to show, so the screen closes.
        if (bookReviewWrapper == null) {
            if (bookReviewId == 0) {
                finish();
            } else { // 只有书评 id，从服务端加载
                loadReviewDetail();
                loadLikeUsers();
            }
        }
    }

    @Override
    public boolean isSwipeEnabled() {
        return true;
    }

    @Override
    protected void initViews() {

        // Header and footer views belong to the adapter, so their children are looked up through
        // getHeaderView and getFooterView rather than the activity.
        ViewGroup root = (ViewGroup) findViewById(R.id.ll_root);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerview_bookreview);
        actionBar = findViewById(R.id.ll_action_bar);
        shareView = findViewById(R.id.rl_share);
        shareView.setOnClickListener(clickListener);
        findViewById(R.id.rl_add_fav).setOnClickListener(clickListener);
        findViewById(R.id.rl_comment).setOnClickListener(clickListener);
        commentCountView = (TextView) findViewById(R.id.tv_comment_count);
        addFavIcon = (ImageView) findViewById(R.id.iv_add_fav);
        editIcon = (ImageView) findViewById(R.id.iv_edit);
        shareIcon = (ImageView) findViewById(R.id.iv_share);
        privateIcon = (ImageView) findViewById(R.id.iv_private);

        setTitleRes(R.string.activity_bookreview_detail_title);
        setRightTextRes(R.string.activity_bookreview_detail_view_book_only);
        setRightTextColor(SkinManager.getSkinResources().getColor("new_neutralcolor"));
        setRightVisible(false);

        setLeftDrawable(getResources().getDrawable(R.drawable.base_top_bar_back_ic));

        reviewAdapter = new BookReviewDetailAdapter(this);
        reviewAdapter.setHeaderLayout(R.layout.list_header_book_review);
        reviewAdapter.setFooterLayout(R.layout.list_footer_book_review);
        reviewAdapter.setOnActionListener(adapterActionListener);

        View headerView = reviewAdapter.getHeaderView();
        // Listens for header layout changes through LayoutChangeListener, which is given the
        // activity and the header view.
        headerView.addOnLayoutChangeListener(new LayoutChangeListener(this, headerView));

        titleView = (TextView) headerView.findViewById(R.id.tv_review_title);
        avatarImage = (CircleBorderImage) headerView.findViewById(R.id.iv_avatar);
        authMarkIcon = (ImageView) headerView.findViewById(R.id.iv_auth_mark);
        avatarImage.setOnClickListener(clickListener);
        avatarLayout = headerView.findViewById(R.id.rl_avatar);
        nameView = (TextView) headerView.findViewById(R.id.tv_name);
        nameView.setOnClickListener(clickListener);
        descriptionView = (TextView) headerView.findViewById(R.id.tv_description);
        descriptionView.setOnClickListener(clickListener);
        followLayout = (LayerLayout) headerView.findViewById(R.id.layout_follow_action);
        followLayout.setOnClickListener(clickListener);
        followLayout.setVisibility(View.GONE);

        View footerView = reviewAdapter.getFooterView();
        createTimeView = (TextView) footerView.findViewById(R.id.tv_create_time);
        reportView = (TextView) footerView.findViewById(R.id.tv_report);
        reportView.setOnClickListener(clickListener);
        likeButton = (Button) footerView.findViewById(R.id.bt_like);
        goodIcon = (ImageView) footerView.findViewById(R.id.iv_good);
        likeButton.setOnClickListener(clickListener);
        likeCountView = (TextView) footerView.findViewById(R.id.tv_like_count);
        givenIconRecycler = (RecyclerView) footerView.findViewById(R.id.recycle_view_given_icon);
        // givenUsers is the same list object the avatar adapter holds. likeReview inserts into it
        // and then calls notifyDataSetChanged.
        givenUsers = new ArrayList<>();
        givenIconAdapter = new BookDeskGivenIconAdapter(this, givenUsers);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        givenIconRecycler.setLayoutManager(linearLayoutManager);
        givenIconRecycler.setAdapter(givenIconAdapter);

        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(reviewAdapter);

        recyclerView.addOnScrollListener(new ScrollListener(this));

        // Content stays hidden until loadData has data to show.
        setContentVisible(false);
    }

    @Override
    protected void loadData() {
        // Cleared first so a refresh happens once per request even if the wrapper is still missing
        // and the method returns early.
        needsRefresh = false;
        if (bookReviewWrapper == null) {
            return;
        }
        // The id is taken again from the loaded wrapper, which covers the case where the screen
        // started from a parcelled wrapper.
        bookReviewId = bookReviewWrapper.getReview().getBookReviewId();
        authorWrapper = bookReviewWrapper.getUserWrapper();
        if (authorWrapper != null) {
            UserInfo user = authorWrapper.getUser();
            if (user != null) {
                avatarImage.setUrl(ImageUrlHelper.toUserIconUrl(user.getImageUrl()));
                nameView.setText(user.getNickName());
                String description = user.getIntroduction();
                if (!TextUtils.isEmpty(description)) {
                    descriptionView.setText(description);
                    descriptionView.setVisibility(View.VISIBLE);
                } else {
                    descriptionView.setText("");
                    descriptionView.setVisibility(View.GONE);
                }
                authMarkIcon.setVisibility(user.isAuthUser() ? View.VISIBLE : View.GONE);

                // Owner means logged in with a session token equal to the author's uuid. If either
                // check fails, the screen shows visitor controls.
                isOwner = UserSession.getInstance().isLoggedIn() && UserSession.getInstance().getToken().equals(user.getUuid());
                if (isOwner) {
                    followLayout.setVisibility(View.GONE);
                    editIcon.setVisibility(View.VISIBLE);
                    addFavIcon.setVisibility(View.GONE);
                    // A private review cannot be shared: the share icon is swapped for the private
                    // icon and the share area stops taking clicks.
                    if (bookReviewWrapper.getReview().isPrivacy()) {
                        shareIcon.setVisibility(View.GONE);
                        privateIcon.setVisibility(View.VISIBLE);
                        shareView.setEnabled(false);
                    } else {
                        shareIcon.setVisibility(View.VISIBLE);
                        privateIcon.setVisibility(View.GONE);
                        shareView.setEnabled(true);
                    }
                    reportView.setText(getString(R.string.activity_bookreview_detail_delete));
                } else {
                    // followType is shifted by one to pick a layer, so -1 selects layer 0. The
                    // follow control is shown only in that case, for example when followType is
                    // -1; any other value hides it.
                    followLayout.setLayerIndex(authorWrapper.getFollowType() + 1);
                    followLayout.setVisibility(authorWrapper.getFollowType() == -1 ? View.VISIBLE : View.GONE);
                    editIcon.setVisibility(View.GONE);
                    addFavIcon.setVisibility(View.VISIBLE);
                    reportView.setText(getString(R.string.activity_bookreview_detail_report));
                }
            }
        }

        boolean isFav = bookReviewWrapper.isCurrentUserSubscribed();
        addFavIcon.setSelected(isFav);

        BookReview bookReview = bookReviewWrapper.getReview();
        if (bookReview != null) {
            String title = bookReview.getTitle();
            titleView.setText(title != null ? title : "");
            // An update time later than the create time selects the "updated" wording and that
            // timestamp. Equal times count as not updated.
            boolean isUpdate = bookReview.getUpdateTime() > bookReview.getCreateTime();
            String createTimeText = String.format(getString(
                    isUpdate ? R.string.activity_bookreview_detail_update_since : R.string.activity_bookreview_detail_create_since),
                    DateFormatUtil.formatTimestamp(this, isUpdate ? bookReview.getUpdateTime()
                            : bookReview.getCreateTime()));
            createTimeView.setText(createTimeText);

            // Decides whether the books-only toggle in the title bar is offered before the adapter
            // gets the items.
            updateActionVisibility(bookReviewWrapper.getItems());

            reviewAdapter.setData(bookReviewWrapper.getItems());


        }
        // Reads the title's current height, which is 0 if the header has not been laid out yet.
        titleHeight = titleView.getHeight();
        // Posted so the scroll task runs after the RecyclerView has processed the new data.
        recyclerView.post(new ScrollToOffsetTask(this));
        setContentVisible(true);
        hideErrorPage();

    }

    @Override
    protected void onRightClick() {
        // Logs one of two events depending on the current mode, then switches modes.
        if (showAllComments) {
            EventTracker.logEvent("", new String[0]);
        } else {
            EventTracker.logEvent("", new String[0]);
        }
        toggleBooksOnly();
    }

    @Override
    protected void onLeftClick() {
        EventTracker.logEvent("", new String[0]);
        super.onLeftClick();
    }

    private void toggleBooksOnly() {
        if (reviewAdapter != null) {
            // The flipped flag is passed straight to setBooksOnly and also picks the title-bar
            // text. topOffset is reset to 0 before BookReviewScrollTask is posted to run after the
            // adapter change.
            showAllComments = !showAllComments;
            reviewAdapter.setBooksOnly(showAllComments);
            setRightTextRes(showAllComments ? R.string.activity_bookreview_detail_view_all : R.string.activity_bookreview_detail_view_book_only);
            topOffset = 0;
            recyclerView.post(new BookReviewScrollTask(this));
        }
    }

    @Override
    protected ResponseCallback getResponseCallback() {
        return requestListener;
    }

    @Override
    protected void onErrorClick() {
        // Retrying after an error page repeats both initial requests.
        loadReviewDetail();
        loadLikeUsers();
    }

    @Override
    protected void onDestroy() {
        // Saved before super so the current position and offset still belong to this review id.
        storeScrollState();
        super.onDestroy();
    }

    @Override
    public void finish() {
        // A result is set only when the screen was opened by launchForResult and a wrapper exists,
        // so the caller can replace its item at that position with the like and favourite changes
        // made here.
        if (intentPosition > -1 && bookReviewWrapper != null) {
            Intent intent = new Intent();
            intent.putExtra("bookreview_position", intentPosition);
            intent.putExtra("bookreview_wrapper", bookReviewWrapper);
            setResult(RESULT_OK, intent);
        }
        super.finish();

    }

    private void storeScrollState() {
        // savedPosition defaults to 0, so state is stored unless a negative position was recorded.
        if (savedPosition >= 0) {
            ScrollStore.saveScrollState(bookReviewId, savedPosition, savedOffset, topOffset);
        }
    }

    final void restoreScrollState() {
        // Runs at most once and needs a review id and an attached layout manager.
        if (scrollRestored || bookReviewId == 0 || layoutManager == null || recyclerView == null) {
            return;
        }
        int[] scrollState = ScrollStore.loadScrollState(bookReviewId);
        if (scrollState != null && scrollState[0] >= 0) {
            savedPosition = scrollState[0];
            savedOffset = scrollState[1];
            topOffset = scrollState[2];
            // && binds tighter than ||, so the toggled-mode pair is cleared whenever the stored
            // topOffset is 0 and that pair holds any non-zero value. Example: stored [5, -120, 0]
            // with allSavedPosition 3 clears the pair, then scrolls to position 5 at offset -120.
            if (allSavedPosition != 0 && topOffset == 0 || allSavedPosition == 0 && allSavedOffset != 0 && topOffset == 0) {
                allSavedOffset = 0;
                allSavedPosition = 0;
                topOffset = 0;
            }
            layoutManager.scrollToPositionWithOffset(savedPosition, savedOffset);
        } else {
            // With nothing stored, the list starts at the top and topOffset is marked as 0.
            layoutManager.scrollToPositionWithOffset(0, 0);
            topOffset = 0;
        }

        scrollRestored = true;
    }

    final void scrollToSavedPosition() {
        try {
            // Uses the pair that belongs to the current mode. Any exception from the layout
            // manager is logged at debug level instead of being thrown.
            if (showAllComments) {
                layoutManager.scrollToPositionWithOffset(allSavedPosition, allSavedOffset);

            } else{
                layoutManager.scrollToPositionWithOffset(savedPosition, savedOffset);
            }
        } catch (Exception e) {
            Logger.d(TAG, "" + e.getMessage());
        }
    }

    private void updateActionVisibility(List<BookReviewItem> items) {
        // The books-only toggle is shown only if at least one item is a BookReviewBookItem. An
        // empty or null list hides it.
        if (items == null || items.size() == 0) {
            setRightVisible(false);
            return;
        }
        for (BookReviewItem item : items) {
            if (item instanceof BookReviewBookItem) {
                setRightVisible(true);
                return;
            }
        }
        setRightVisible(false);
    }


    final void setContentVisible(boolean visible) {
        // INVISIBLE keeps the list's space in the layout while hidden, whereas the action bar is
        // removed with GONE. The right title button is enabled only while content shows.
        recyclerView.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);

        actionBar.setVisibility(visible ? View.VISIBLE : View.GONE);
        setRightEnabled(visible);
    }

    private void loadReviewDetail() {
        // Shows the loading page; the reply is matched through detailRequestId.
        showLoadingPage();

        detailRequestId = DataRepository.getInstance().requestReviewDetail(bookReviewId);
    }

    private void loadLikeUsers() {
        // Asks for the users who liked this review, keyed by the type string and the id as text.
        // The reply is matched through likeUsersRequestId.
        likeUsersRequestId = DataRepository.getInstance().requestListLikes("BookReview", String.valueOf(bookReviewId),
                1, 6);
    }

    final void followAuthor() {
        if (authorWrapper != null) {
            List<String> userIds = new ArrayList<>();
            // Sends a one-element list holding the author's uuid.
            userIds.add(authorWrapper.getUser().getUuid());
            followRequestId = DataRepository.getInstance().requestFollow(userIds);
        }
    }

    final boolean isFavorited() {
        return bookReviewWrapper != null ? bookReviewWrapper.isCurrentUserSubscribed() : false;
    }

    final void addFavorite() {
        // A pending unfavourite is cancelled first, so the later request decides the final state.
        // The icon is selected right away instead of waiting for the reply.
        if (removeFavRequestId != -1) {
            DataRepository.getInstance().cancelTask(removeFavRequestId);
            removeFavRequestId = -1;
        }
        if (addFavRequestId == -1 && bookReviewId != 0) {
            List<Long> bookReviewIds = new ArrayList<>();
            bookReviewIds.add(bookReviewId);
            addFavRequestId = DataRepository.getInstance().requestSubscribeReviews(bookReviewIds);

            if (addFavIcon != null) {
                addFavIcon.setSelected(true);
            }
        }
    }

    final void removeFavorite() {
        // Mirror of addFavorite: a pending add is cancelled and the icon is cleared at once. The
        // request uses requestDeleteReviews with this review's id.
        if (addFavRequestId != -1) {
            DataRepository.getInstance().cancelTask(addFavRequestId);
            addFavRequestId = -1;
        }

        if (removeFavRequestId == -1 && bookReviewId != 0) {
            List<Long> bookReviewIds = new ArrayList<>();
            bookReviewIds.add(bookReviewId);
            removeFavRequestId = DataRepository.getInstance().requestDeleteReviews(bookReviewIds);

            if (addFavIcon != null) {
                addFavIcon.setSelected(false);
            }
        }
    }

    final void editReview() {
        // The edit screen is started with request code 11, which onActivityResult watches to
        // reload.
        if (canEdit()) {
            BookReviewEditActivity.startWithReview(this, bookReviewWrapper, 11);
        } else {
            ToastUtils.showToast(R.string.activity_bookreview_detail_edit_forbidden);
        }
    }

    private boolean canEdit() {
        // Editing is refused when there are no items, or when any non-null item has a resource
        // type the adapter reports as unsupported. An empty item list passes.
        if (bookReviewWrapper == null || bookReviewWrapper.getItems() == null) {
            return false;
        }
        for (BookReviewItem item : bookReviewWrapper.getItems()) {
            if (item != null && !reviewAdapter.isSupportedType(item.getResourceType())) {
                return false;
            }
        }
        return true;
    }



    private void loadFavState() {
        if (bookReviewId != 0) {
            String value = bookReviewId + "";
            commentCountRequestId = DataRepository.getInstance().requestCountComments(value, "BookReview");
        }

    }

    final void openAuthorPage() {
        if (authorWrapper != null) {
            // Nothing happens until loadData has set authorWrapper.
            UserMainPageActivity.start(this, authorWrapper.getUser(), true);
        }
    }

    final void likeReview() {
        // A like is sent only while no like request is outstanding, and the UI then changes
        // without waiting for the reply.
        if(likeRequestId == -1) {
            likeRequestId = DataRepository.getInstance().requestLike("BookReview", String.valueOf(bookReviewId));
            try {
                // 点赞数文本以数字开头，取出后加一
                char[] cs = likeCountView.getText().toString().toCharArray();
                int digitCount = 0;
                for (; ; digitCount++) {
                    char ch = cs[digitCount];
                    if (ch < '0' || ch > '9') {
                        break;
                    }
                }
                int currentCount = Integer.parseInt(likeCountView.getText().toString().substring(0, digitCount)) + 1;
                likeCountView.setText(String.format(getString(R.string.activity_bookreview_detail_like_count), currentCount));
                givenIconRecycler.setVisibility(View.VISIBLE);
                UserWrapper user = new UserWrapper();
                user.setUser(UserSession.getInstance().getUserInfo());
                // The current user's avatar is put first in the liker list.
                givenUsers.add(0, user);
                givenIconAdapter.notifyDataSetChanged();
                updateLikeState(true);
                //animation
                LottieAnimationView animationView = (LottieAnimationView) findViewById(R.id.iv_like);
                animationView.setAnimation(SkinDataPath.getSkinDataFile());
                animationView.loop(false);
                animationView.playAnimation();
                ((WaterRippleButton) likeButton).startRipple();

                // Keeps the wrapper in step with the screen so finish returns the new like state
                // and count.
                bookReviewWrapper.setCurrentUserLiked(true);
                bookReviewWrapper.getReview().setLikeCount(currentCount);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    final void showPopupMenu() {
        if (bookReviewWrapper != null) {
            BookReview review = bookReviewWrapper.getReview();
            // Private reviews never open the share menu.
            if (review != null && !review.isPrivacy()) {
                // The popup is built and shown only while bookPopup is null, so taps while it
                // exists do nothing.
                if (bookPopup == null) {
                    bookPopup = new com.netease.snailread.view.book.ShareMenuPopupWindow(this, null);
                    bookPopup.setOnItemClickedListener(popupItemListener);
                    bookPopup.setOnDissmissListener(new PopupDismissListener(this));
                    bookPopup.show(recyclerView, -1 ,-1, 0);
                }
            }
        }
    }

    final void showReportMenu() {
        // The chosen option's string resource id is handed to ReportMenuListener.
        BottomOptionPopup.create(this)
            .hideTitle()
            .addOption(R.string.report_type_porn)
            .addOption(R.string.report_type_reaction)
            .addOption(R.string.report_type_infringe)
            .addOption(R.string.report_type_advertise)
            .addOption(R.string.report_type_other)
            .setCancelOption(R.string.user_main_ppw_cancel)
            .setOnOptionClickListener(new ReportMenuListener(this)).show().showAt(recyclerView);

    }

    final boolean onReportTypeSelected(int resId) {
        int reportType = 0;
        // Maps the chosen option's string resource to a numeric report type. An unknown resource
        // leaves it at 0.
        switch (resId) {
            case R.string.report_type_advertise:
                reportType = 14;
                break;
            case R.string.report_type_infringe:
                reportType = 13;
                break;
            case R.string.report_type_other:
                reportType = 1;
                break;
            case R.string.report_type_porn:
                reportType = 11;
                break;
            case R.string.report_type_reaction:
                reportType = 12;
                break;
            default:
                break;
        }
        // Feedback is submitted and the success toast shown only when the review is loaded. The
        // method returns true in every case.
        if (bookReviewWrapper != null) {
            BookReview review = bookReviewWrapper.getReview();
            if (review != null) {
                FeedbackReporter.submitFeedback(reportType, Long.toString(review.getBookReviewId()), "BookReview", review.getTitle());
                ToastUtils.showToast(R.string.activity_bookreview_detail_do_report_success);
            }
        }
        return true;
    }

    final void showDeleteDialog() {
        // Confirmation clicks go to DeleteDialogListener.
        ConfirmMenu.create(this).setTitle(R.string.activity_bookreview_detail_delete_confirm_title)
            .setConfirmStyle(R.string.activity_bookreview_detail_delete_confirm_yes, R.color.new_emphasis_color, R.dimen.user_main_ppw_menu_text_size)
            .setCancelText(R.string.activity_bookreview_detail_delete_confirm_cancel)
            .setOnItemClickListener(new DeleteDialogListener(this)).show().showAt(recyclerView);
    }

    final void submitDelete() {
        // Runs only for the owner, with a known id, no delete outstanding and a network
        // connection.
        if (isOwner && bookReviewId != 0) {
            if (deleteRequestId == -1) {
                if (NetworkUtil2.isNetworkConnected()) {
                    List<Long> bookReviewIds = new ArrayList<>();
                    bookReviewIds.add(bookReviewId);
                    // Posts a message carrying the review id before sending the delete request.
                    // Success is shown and the screen closes without waiting for the reply.
                    DataRepository.getInstance().postMessage(603, bookReviewId);
                    deleteRequestId = DataRepository.getInstance().requestDeleteReviews(bookReviewIds);
                    ToastUtils.showToast(R.string.activity_bookreview_detail_delete_success);
                    finish();

                } else {
                    ToastUtils.showToast(R.string.no_network_connected_prompt);
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            // 11 is the request code editReview uses. After a successful edit, the detail and
            // liker list are fetched again.
            if (requestCode == 11) {
                loadReviewDetail();
                loadLikeUsers();
            }
        }
    }

    final void downloadUpdate(String updateUrl) {
        // Passes the given URL to DownLoadService and tells the user the download has started.
        Intent intent = new Intent(this, DownLoadService.class);
        intent.putExtra("download_url", updateUrl);
        startService(intent);
        ToastUtils.showToast(R.string.setting_download_new_version_tip);
    }
    /**
     * Builds and sends a share: type 1 is a WeChat message, type 2 the WeChat timeline, type 3
     * Weibo. It returns whatever the share helper returns, or "" when the app check fails, an
     * exception occurs or the type is unknown.
     */
    final String buildShareContent(int type, Bitmap bmp) {
        String title = null, description = null;
        switch (type) {
        case 1:
        case 2:
            EventTracker.logEvent(type == 1 ? "" : "",
                    new String[0]);
            EventTracker.logEventTertiary(type == 1 ? "" : "", new String[] {String.valueOf(bookReviewId)});
            // Both WeChat types need the app installed, and type 2 also needs timeline support.
            if (!WeChatShare.isWxInstalled()) {
                ToastUtils.showToast(R.string.note_editor_share_wxapp_not_installed);
                return "";
            }
            if (type == 2 && !WeChatShare.isTimelineSupported()) {
                ToastUtils.showToast(R.string.note_editor_share_timeline_not_support);
                return "";
            }

            try {
                String baseUrl = AppPreferences.getShareBookReviewBaseUrl();
                // A user id is added to the link only when the session reports a free account.
                UserInfo userInfo = UserSession.getInstance().isFreeAccount() ? UserSession.getInstance().getUserInfo() : null;
                String userId = null;
                if (userInfo != null) {
                    userId = userInfo.getUuid();
                }
                String url = ShareHelper.buildContentUrl(baseUrl, Long.toString(bookReviewId), userId);
                BookReview review = bookReviewWrapper != null ? bookReviewWrapper.getReview() : null;
                String shareTitle = review != null ? review.getTitle() : null;
                // The title is formatted only when the review has a title. Otherwise it stays
                // null, and a description is sent only for type 1.
                title =shareTitle != null ? String.format(getString(R.string.share_book_detail_wx_title), shareTitle) : shareTitle;
                description = type == 1 && review != null
                        ? review.getSummary() : null;
                // Every path in the WeChat case returns, so control never falls into case 3.
                return WeChatShare.shareArticleToWeChat(url.toString(), title, description, bmp, false, type == 2);
            } catch (Exception ex) {
                NELog.e(BookReviewDetailActivity.class.getSimpleName(), "Share Weixin error: " + ex.getMessage());
                return "";
            }

        case 3:

            EventTracker.logEvent("", new String[0]);
            EventTracker.logEventTertiary("", new String[] {String.valueOf(bookReviewId)});

            try {
                String baseUrl = AppPreferences.getShareBookReviewBaseUrl();
                UserInfo userInfo = UserSession.getInstance().isFreeAccount() ? UserSession.getInstance().getUserInfo() : null;
                String userId = null;
                if (userInfo != null) {
                    userId = userInfo.getUuid();
                }
                String url = ShareHelper.buildContentUrl(baseUrl, Long.toString(bookReviewId), userId);
                BookReview review = bookReviewWrapper != null ? bookReviewWrapper.getReview() : null;
                // Missing title or author become empty strings, and the link goes inside the Weibo
                // text itself.
                String shareTitle = review != null ? review.getTitle() : "";
                String shareAuthor = bookReviewWrapper != null && bookReviewWrapper.getUserWrapper() != null
                        && bookReviewWrapper.getUserWrapper().getUser() != null ? bookReviewWrapper.getUserWrapper().getUser().getNickName() : "";
                title =getString(R.string.share_book_review_detail_wb, shareTitle, shareAuthor, url);
                return WeiboShare.shareTextAndBitmapToWeibo(this, title, bmp);
            } catch (Exception ex) {
                NELog.e(BookReviewDetailActivity.class.getSimpleName(), "Share Weibo error: " + ex.getMessage());
            }
            break;

        default:
            break;
        }
        return "";
    }

    /**
     * true shows the liked style (fixed background, dark text, full icon from the skin). false
     * restores the skinnable selector background, white text and outline icon.
     */
    final void updateLikeState(boolean like){
        if(like){
            likeButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.like_btn_bg));
            likeButton.setTextColor(getResources().getColor(R.color.color_444444));
            goodIcon.setImageDrawable(SkinManager.getSkinResources().getDrawable("like_ic_big_full"));
        }else{
            likeButton.setBackgroundDrawable(SkinManager.getSkinResources().getDrawable("selector_like_btn_bg"));
            likeButton.setTextColor(getResources().getColor(R.color.color_ffffff));
            goodIcon.setImageDrawable(getResources().getDrawable(R.drawable.like_ic_big_outline));
        }
    }


    // Listeners
    private com.netease.snailread.view.book.ShareMenuPopupWindow.OnItemClickedListener popupItemListener = new BookReviewPopupListener(this);

    /**
     * Field initialisers run at construction, before any lifecycle method, so these listener
     * objects already exist when initViews wires them to views and the adapter.
     */
    private BookReviewDetailAdapter.OnBookReviewActionListener adapterActionListener = new ScrollToTopTask(this) ;

    private View.OnClickListener clickListener = new BookReviewDetailClickListener(this);

    /**
     * Returned by getResponseCallback, so replies to the requests started here reach
     * RequestListenerImpl, which is built with this activity.
     */
    private ResponseCallback requestListener = new RequestListenerImpl(this);


}
