/*
 * Shows one user's home page: a scrolling header with avatar, nickname, id, introduction, follow
 * counts and verification, above either a list of that user's book-review trends or a three-column
 * book grid. Callers open it through start or startWithUuid, which send the logged-in user's own
 * uuid to LoginActivity instead. onCreate reads the intent extras, registers userChangeListener
 * with DataRepository, builds the views and calls loadUser, which binds any UserInfo already
 * passed in and requests fresh data. Results return through that listener and helper classes built
 * with this activity, which reach the package-visible bind and update methods and the stored
 * request ids. Scrolling drives updateTitleAlpha, while image picking or capture, then cropping,
 * chain through onActivityResult into DataRepository.requestBackground.
 */
package com.netease.snailread.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.netease.loginapi.NELog;
import com.netease.snailread.R;
import com.netease.snailread.adapter.ReadTrendAdapter;
import com.netease.snailread.analytics.EventTracker;
import com.netease.snailread.analytics.SkinDataPath;
import com.netease.snailread.bitmap.UserSession;
import com.netease.snailread.callback.DataRepository;
import com.netease.snailread.callback.ResponseCallback;
import com.netease.snailread.prefs.AppPreferences;
import com.netease.snailread.entity.BLWrapper;
import com.netease.snailread.entity.BookWrapper;
import com.netease.snailread.entity.RecommendPage;
import com.netease.snailread.entity.RecommendWrapper;
import com.netease.snailread.entity.UserIdentity;
import com.netease.snailread.entity.UserInfo;
import com.netease.snailread.entity.UserWrapper;
import com.netease.snailread.entity.recommend.BaseRecommend;
import com.netease.snailread.entity.recommend.BookReviewRecommend;
import com.netease.snailread.image.ImageLoader;
import com.netease.snailread.image.options.ImageOptions;
import com.netease.snailread.listener2.OnItemClickListener;
import com.netease.snailread.share.ShareHelper;
import com.netease.snailread.share.WeChatShare;
import com.netease.snailread.share.WeiboShare;
import com.netease.snailread.skin.SkinManager;
import com.netease.snailread.url.ImageUrlHelper;
import com.netease.snailread.util.DateFormatUtil;
import com.netease.snailread.util.DeviceNetworkUtil;
import com.netease.snailread.util.JsonUtils;
import com.netease.snailread.util.NetworkUtil2;
import com.netease.snailread.util.PhotoFileUtil;
import com.netease.snailread.util.ScreenUtils;
import com.netease.snailread.util.StatusBarUtils;
import com.netease.snailread.util.ToastUtils;
import com.netease.snailread.view.ParallaxListView;
import com.netease.snailread.view.book.ShareMenuPopupWindow;
import com.netease.view.CircleBorderImage;
import com.netease.view.UrlImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UserMainPageActivity extends BaseActivity
    implements OnItemClickListener<BLWrapper> {
  /**
   * Log tag for the share error messages written with NELog in doShare.
   */
  private static final String TAG = UserMainPageActivity.class.getSimpleName();

  /**
   * Passes the whole UserInfo as the "user_info" parcelable extra, so onCreate can bind it before
   * the network reply arrives; nothing opens when redirectToLoginIfSelf returns true.
   */
  public static void start(Activity activity, UserInfo info, boolean fromOther) {
    if (!redirectToLoginIfSelf(activity, info.getUuid())) {
      Intent intent = new Intent(activity, UserMainPageActivity.class);
      intent.putExtra("user_info", info);
      intent.putExtra("from_other", fromOther);
      activity.startActivity(intent);
      activity.overridePendingTransition(R.anim.base_slide_right_in, R.anim.base_stay_orig);
    }
  }

  /**
   * Variant for callers that only know the uuid; onCreate then has no UserInfo to show until
   * requestSnsInfo answers.
   */
  public static void startWithUuid(Activity activity, String userUuid, boolean fromOther) {
    if (!redirectToLoginIfSelf(activity, userUuid)) {
      Intent intent = new Intent(activity, UserMainPageActivity.class);
      intent.putExtra("user_uuid", userUuid);
      intent.putExtra("from_other", fromOther);
      activity.startActivity(intent);
      activity.overridePendingTransition(R.anim.base_slide_right_in, R.anim.base_stay_orig);
    }
  }

  /**
   * 判断是否是自己，且登录来源不是免登录
   */
  private static boolean redirectToLoginIfSelf(Activity activity, String uuid) {
    // Stays false for free accounts and for a null uuid, so those cases always let the page open.
    boolean redirected = false;
    if (!UserSession.getInstance().isFreeAccount() && uuid != null) {
      UserInfo user = UserSession.getInstance().getUserInfo();
      // Comparison runs only when the session has a user with a non-null uuid; a match launches
      // LoginActivity with request code 0 and tells the caller not to start this page.
      if (user != null && user.getUuid() != null && user.getUuid().equals(uuid)) {
        LoginActivity.launchForResult(activity, 0);
        redirected = true;
      }
    }
    return redirected;
  }

  // 用户信息
  UserInfo userInfo;
  // 用户内容信息
  UserWrapper userWrapper;
  /**
   * Paging state for the user's recommendations; loadBooks reads its next cursor to request the
   * following page.
   */
  RecommendPage ownerBooks;
  // 图书推荐列表集合
  private List<RecommendWrapper> recommendList;
  /**
   * Backing list shared with trendAdapter; code that fills it must call notifyDataSetChanged on
   * the adapter, and updateEmptyRecommend reads its size.
   */
  List<BaseRecommend> trendList;
  TrendAdapter trendAdapter;
  String titleText;
  //书单列表
  List<BookWrapper> bookList;
  BookGridAdapter bookAdapter;
  private View mainView;
  private RelativeLayout rlTopBar;
  private ImageView ivShare;
  private TextView tvTopBarTitle, tvEdit, tvDescription,
      tvUserId;
  TextView tvNoneRecommend;
  private TextView tvVerified, tvVerifiedDescription;
  // 背景图
  UrlImageView backgroundPicture;
  // 用户icon
  private CircleBorderImage userIconImage;
  private TextView tvNickName;
  TextView tvFollowNumber;
  // 关注的用户数量
  private TextView tvFollowedNumber;
  private TextView tvRecommendNumber;
  //发送私信
  private TextView btnSendMessage;
  //关注
  TextView btnFollow;
  //关注和私信框
  private LinearLayout llFollowMessage;
  // 认证信息
  private RelativeLayout llVerified;
  TextView tvRecommendCount;
  // 去分享推荐
  TextView tvSendRecommend;
  // 没有推荐布局
  View rlNoneRecommend;
  private View headerView;
  ParallaxListView listView;
  //底下推荐
  private RelativeLayout rlRecommend;
  /**
   * Loading and reload overlays; both start hidden in initViews, and loadUser shows rlLoading.
   */
  RelativeLayout rlLoading, rlReload;
  String userUuid;

  private String verifiedText;
  //分享
  private String weixinShareResult;
  private String weiboShareResult;
  ShareMenuPopupWindow shareDialog;
  /**
   * True selects the trend list with load-more paging in setupListAdapter; false selects the book
   * grid and hides the follow and share controls.
   */
  boolean isBookMode = true;
  boolean needLoad = true;
  //关注状态
  int followState = -2;
  /**
   * Scroll thresholds in pixels, filled by initScrollDimensions and compared with the header's
   * scroll offset in updateTitleAlpha.
   */
  private int headerBgHeight;
  private int avatarDivider1;
  private int avatarDivider2;
  private int nickNameDivider1;
  private int nickNameDivider2;
  private int nickNameDivider3;
  private int titleNamePadding;
  /**
   * Request ids returned by DataRepository start at -1 before any request and hold the id of the
   * latest request of each kind.
   */
  int pageRequestId = -1;
  private int avatarSize;
  /**
   * True when the uuid from the intent is the empty string; passed to JsonUtils.formatCount when
   * formatting the follower count.
   */
  boolean uuidEmpty = false;
  private boolean fromOther;
  boolean isSelf;
  int userRequestId = -1;
  int followRequestId = -1;
  int nextPageRequestId = -1;
  int trendRequestId = -1;
  int uploadRequestId = -1;
  int recommendRequestId = -1;
  int bookRequestId = -1;
  /**
   * Lookup table keyed by list position, created empty with the activity.
   */
  private Map<Integer, RecommendWrapper> recommendsByPosition =
      new HashMap<Integer, RecommendWrapper>();
  /**
   * One shared click listener for the header and top-bar views, built with this activity so it can
   * call its package-visible methods.
   */
  private final View.OnClickListener clickListener = new UserPageClickListener(this);
  private ReadTrendAdapter.OnItemClickListener trendItemClickListener =
      new TrendItemClickListener(this);

  @Override
  public void onItemClick(View view, int position, BLWrapper data) {
    // Any exception from the launch path is caught and dropped, so a failed click leaves the page
    // as it is.
    try {
      // Position -1 is handled as the "open the book list" entry rather than a real item, so data
      // is not read in that case.
      if (position == -1) {
        openBookList();
      } else {
        UserInfo meInfo = UserSession.getInstance().getUserInfo();
        boolean isFromSelf =
            meInfo == null ? false : meInfo.getUuid().equals(userUuid);
        BookListBookActivity.launch(this, data);
      }
    } catch (Exception e) {
    }

  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    // Set before super.onCreate so the flag is already in place while the base class's onCreate
    // runs.
    setBaseLayoutEnabled(false);
    super.onCreate(savedInstanceState);
    try {
      Intent intent = getIntent();
      if (intent != null) {
        userInfo = intent.getParcelableExtra("user_info");
        fromOther = intent.getBooleanExtra("from_other", false);
        // An explicit "user_uuid" extra wins; the UserInfo uuid is used only when no such extra
        // was given.
        userUuid = intent.getStringExtra("user_uuid");
        if (userInfo != null && userUuid == null) {
          userUuid = userInfo.getUuid();
        }
      }
    } catch (Exception e) {
      // An unreadable intent, for example a parcelable that fails to unmarshal, ends the activity
      // before any view or listener is set up.
      finish();
      return;
    }
    // Without a user object or a uuid there is nothing to request, so the page closes at once.
    if (userInfo == null && userUuid == null) {
      finish();
      return;
    }
    uuidEmpty = (userUuid != null) ? userUuid.equals("") : false;
    // Registered here and removed in onDestroy, pairing the listener's lifetime with the
    // activity's.
    DataRepository.getInstance().addListener(userChangeListener);

    setContentView(R.layout.activity_user_main_page);
    // Dimensions must be computed before initViews attaches the scroll listener, because
    // updateTitleAlpha compares against them.
    initScrollDimensions();
    initViews();
    loadUser();
  }

  @Override
  protected void onRestart() {
    super.onRestart();
  }

  @Override
  protected void onResume() {
    super.onResume();
    // Both flags are set in onActivityResult and consumed once here, each logging one event and
    // resetting so it fires only once per result.
    if (pendingRefresh) {
      EventTracker.logEvent("", new String[0]);
      pendingRefresh = false;
    }
    if (pendingCrop) {
      EventTracker.logEvent("", new String[0]);
      pendingCrop = false;
    }
  }

  @Override
  protected void applyStatusBarStyle() {
    // The top bar is passed so the status bar style is applied relative to it.
    StatusBarUtils.applyStatusBar(this, 0, findViewById(R.id.rl_top_bar));
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    DataRepository.getInstance().removeListener(userChangeListener);
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // A cancelled crop, which comes back under REQUEST_TAKE_PHOTO, only marks a pending refresh;
    // cancelled pick or capture results are ignored.
    if (resultCode == Activity.RESULT_CANCELED) {
      switch (requestCode) {
        case REQUEST_TAKE_PHOTO:
          pendingRefresh = true;
          break;
      }
    } else {
      switch (requestCode) {
        // Pick and capture results lead to cropImage, whose result comes back under
        // REQUEST_TAKE_PHOTO and is handled below.
        case REQUEST_PICK_IMAGE:
          handlePickedImage(data);
          break;
        case REQUEST_IMAGE_CAMERA:
          handleCapturedImage(data);
          break;
        case REQUEST_TAKE_PHOTO:
          pendingCrop = true;
          // The crop activity returns the cropped file path in "return_path_extra", which is
          // handed to DataRepository to request the new background.
          String filename = data.getStringExtra("return_path_extra");
          DataRepository.getInstance().requestBackground(filename);
          break;
        case RECOMMEND_BOOK:
          // Any result other than RESULT_OK, apart from cancel, is reported as a failed
          // recommendation.
          int messageResId = resultCode == Activity.RESULT_OK ? R.string.book_detail_recommend_succeed : R.string.book_detail_recommend_failed;
          ToastUtils.show(this, messageResId);
          break;
        default:
          break;
      }
    }
  }

  private void initScrollDimensions() {
    int statusBarHeight = 0;
    // On API 19 and above each header threshold is reduced by the status bar height; below that
    // the raw dimension values are used.
    if (Build.VERSION.SDK_INT >= 19) {
      statusBarHeight = getStatusBarHeight();
    }
    headerBgHeight = getResources().getDimensionPixelSize(R.dimen.user_main_header_bg_height) -
        statusBarHeight;
    avatarDivider1 =
        getResources().getDimensionPixelSize(R.dimen.user_main_scroll_avatar_divider1) -
            statusBarHeight;
    avatarDivider2 =
        getResources().getDimensionPixelSize(R.dimen.user_main_scroll_avatar_divider2) -
            statusBarHeight;
    nickNameDivider1 =
        getResources().getDimensionPixelSize(R.dimen.user_main_scroll_nick_name_divider1) -
            statusBarHeight;
    nickNameDivider2 =
        getResources().getDimensionPixelSize(R.dimen.user_main_scroll_nick_name_divider2) -
            statusBarHeight;
    nickNameDivider3 =
        getResources().getDimensionPixelSize(R.dimen.user_main_scroll_nick_name_divider3) -
            statusBarHeight;
    titleNamePadding = getResources()
        .getDimensionPixelSize(R.dimen.user_main_scroll_title_name_padding);
    // Pixel size used when requesting resized avatar URLs for the trend items.
    avatarSize = JsonUtils.dpToPx(this, 32.0F);
  }

  private void initViews() {
    mainView = findViewById(R.id.main);
    rlLoading = (RelativeLayout) findViewById(R.id.rl_loading);
    rlReload = (RelativeLayout) findViewById(R.id.rl_reload);
    rlLoading.setVisibility(View.GONE);
    rlReload.setVisibility(View.GONE);
    // Pushes the reload view down by a dimension so it appears below the header area.
    rlReload.setPadding(0, getResources()
        .getDimensionPixelSize(R.dimen.load_failed_user_main_page_padding_top), 0, 0);
    rlReload.setOnClickListener(new MainPageClickListener(this));

    ImageView ivBack = (ImageView) findViewById(R.id.iv_back);
    ivBack.setOnClickListener(clickListener);
    tvEdit = (TextView) findViewById(R.id.tv_edit);
    tvEdit.setOnClickListener(clickListener);
    tvTopBarTitle = (TextView) findViewById(R.id.tv_title);
    ivShare = (ImageView) findViewById(R.id.iv_share);
    ivShare.setOnClickListener(clickListener);
    rlTopBar = (RelativeLayout) findViewById(R.id.rl_top_bar);

    rlRecommend = (RelativeLayout) findViewById(R.id.rl_recommend);
    rlRecommend.setVisibility(View.GONE);
    rlRecommend.setOnClickListener(clickListener);
    // Inflated without a parent because ListView.addHeaderView below attaches it; all header
    // children are then found inside headerView, not the activity layout.
    headerView = LayoutInflater.from(UserMainPageActivity.this).inflate(
        R.layout.list_header_user_main_page, null);
    userIconImage = (CircleBorderImage) headerView
        .findViewById(R.id.urlImageView_user_icon);
    userIconImage.setOnClickListener(clickListener);
    tvNickName = (TextView) headerView.findViewById(R.id.tv_nick_name);
    tvUserId = (TextView) headerView.findViewById(R.id.tv_user_id);
    tvUserId.setLongClickable(true);
    tvUserId.setOnLongClickListener(new UserIdLongClickListener(this));
    tvDescription = (TextView) headerView
        .findViewById(R.id.tv_description);
    tvNoneRecommend = (TextView) headerView
        .findViewById(R.id.tv_none_recommend);
    btnSendMessage = (TextView) headerView.findViewById(R.id.btn_send_message);
    btnSendMessage.setOnClickListener(clickListener);
    btnFollow = (TextView) headerView.findViewById(R.id.btn_follow);
    btnFollow.setOnClickListener(clickListener);
    llFollowMessage = (LinearLayout) headerView.findViewById(R.id.ll_follow_message);
    tvFollowNumber = (TextView) headerView.findViewById(R.id.tv_follow_number);
    tvFollowNumber.setOnClickListener(clickListener);
    tvFollowedNumber = (TextView) headerView.findViewById(R.id.tv_followed_number);
    tvFollowedNumber.setOnClickListener(clickListener);
    tvRecommendNumber = (TextView) headerView.findViewById(R.id.tv_recommend_number);
    tvRecommendNumber.setOnClickListener(clickListener);

    tvVerified = (TextView) headerView.findViewById(R.id.tv_verified);
    tvVerifiedDescription = (TextView) headerView.findViewById(R.id.tv_verified_description);
    llVerified = (RelativeLayout) headerView.findViewById(R.id.ll_verified);

    tvRecommendCount = (TextView) headerView.findViewById(R.id.tv_recommend_count);
    rlNoneRecommend = headerView.findViewById(R.id.rl_none_recommend);
    tvSendRecommend = (TextView) headerView.findViewById(R.id.tv_send_recommend);
    tvSendRecommend.setOnClickListener(clickListener);
    backgroundPicture = (UrlImageView) headerView.findViewById(R.id.iv_user_background_picture);
    backgroundPicture.setOnClickListener(clickListener);

    listView = (ParallaxListView) findViewById(R.id.lv_user_main_page);
    // The header's background picture is the image the parallax list zooms when pulled, with a
    // zoom ratio of 2.
    listView.setParallaxImageView(backgroundPicture);
    listView.setZoomRatio(2.0F);
    listView.addHeaderView(headerView);
    recommendList = new ArrayList<RecommendWrapper>();
    trendList = new ArrayList<>();
    trendAdapter = new TrendAdapter(this, trendList);
    trendAdapter.setItemClickListener(trendItemClickListener);
    bookList = new ArrayList<BookWrapper>();
    // Both adapters exist before setupListAdapter, so switching mode only swaps which one the list
    // uses.
    bookAdapter = new BookGridAdapter(this, bookList);

    listView.setScrollListener(new HeaderScrollListener(this));
    setupListAdapter();
    tvRecommendNumber.setVisibility(View.GONE);
    // 换肤
    SkinManager.getInstance().refreshView(headerView);
  }

  final void setupListAdapter() {
    if (isBookMode) {
      // Only the trend mode installs the load-more listener; the book grid has no paging.
      listView.setAdapter(trendAdapter);
      listView.setLoadMoreListener(new UserPageLoadMoreListener(this));
    } else {
      listView.setAdapter(bookAdapter);
      // The grid mode removes list dividers and hides the follow and recommend bar, the follow and
      // message box and the share icon.
      listView.setDivider(null);
      findViewById(R.id.ll_follow_recommend).setVisibility(View.GONE);
      findViewById(R.id.ll_follow_message).setVisibility(View.GONE);
      ivShare.setVisibility(View.GONE);
    }
  }

  final void updateTitleAlpha() {
    // Skips work until the top bar has been measured, since the thresholds only make sense after
    // layout.
    if (rlTopBar.getMeasuredHeight() > 0) {
      // The header's top is zero or negative while scrolling up, so its absolute value is the
      // scroll distance in pixels.
      int offset = Math.abs(headerView.getTop());
      if (offset <= headerBgHeight) {
        tvTopBarTitle.setVisibility(View.INVISIBLE);
        tvNickName.setVisibility(View.VISIBLE);
        if (tvNickName.getAlpha() != 1f) {
          tvNickName.setAlpha(1f);
        }
        // Top bar opacity grows linearly with the offset: with headerBgHeight 200 and offset 100,
        // percent is 0.5 and alpha is 127.
        float percent = ((float) offset / (float) headerBgHeight);
        rlTopBar.getBackground().mutate().setAlpha((int) (percent * (255f)));
        // Between the two avatar thresholds the avatar fades and shrinks from full size to 70%:
        // with dividers 100 and 150 and offset 125, percent is 0.5, so scale is 0.85 and alpha
        // 0.5.
        if (offset >= avatarDivider1 && offset <= avatarDivider2) {
          percent = ((float) (offset - avatarDivider1) / (avatarDivider2 - avatarDivider1));
          float scaleRatio = (float) (0.7 + (1.0f - percent) * 0.3);
          userIconImage.setAlpha(1 - percent);
          userIconImage.setScaleX(scaleRatio);
          userIconImage.setScaleY(scaleRatio);
        } else if (offset < avatarDivider1) {
          userIconImage.setAlpha(1f);
          userIconImage.setScaleX(1f);
          userIconImage.setScaleY(1f);
        }
      } else {
        rlTopBar.getBackground().mutate().setAlpha(255);
        // Past the header the top bar is opaque, and the nickname fades out between
        // nickNameDivider1 and nickNameDivider2.
        if (offset >= nickNameDivider1 && offset <= nickNameDivider2) {
          tvNickName.setVisibility(View.VISIBLE);

          // The integer difference is divided by a float, so percent is fractional, e.g. offset 30
          // past divider1 over a 60-pixel range gives 0.5.
          float percent = ((offset - nickNameDivider1) / (float) (nickNameDivider2 -
              nickNameDivider1));
          tvNickName.setAlpha(1 - percent);
        } else if (offset > (nickNameDivider2)) {
          tvNickName.setVisibility(View.INVISIBLE);
        } else {
          tvNickName.setVisibility(View.VISIBLE);
        }

        // From nickNameDivider2 to nickNameDivider3 the top-bar title fades in and its bottom
        // padding grows to titleNamePadding, so it appears just as the nickname disappears.
        if (offset >= nickNameDivider2 && offset <= nickNameDivider3) {
          tvTopBarTitle.setVisibility(View.VISIBLE);
          float percent = ((offset - nickNameDivider2) / (float) (nickNameDivider3 -
              nickNameDivider2));
          tvTopBarTitle.setAlpha(percent);
          tvTopBarTitle.setPadding(0, 0, 0, (int) (percent * titleNamePadding));
        } else if (offset < nickNameDivider2) {
          tvTopBarTitle.setVisibility(View.INVISIBLE);
        } else {
          tvTopBarTitle.setAlpha(1f);
          tvTopBarTitle.setPadding(0, 0, 0, titleNamePadding);
          tvTopBarTitle.setVisibility(View.VISIBLE);
        }
      }
    }
  }

  final void loadUser() {
    // needLoad is set before the request; a UserInfo from the intent is bound at once so the
    // header shows while requestSnsInfo is in flight.
    needLoad = true;
    if (userInfo != null) {
      userUuid = userInfo.getUuid();
      userRequestId = DataRepository.getInstance().requestSnsInfo(userInfo.getUuid());
      bindUserInfo();
    } else if (userUuid != null) {
      userRequestId = DataRepository.getInstance().requestSnsInfo(userUuid);
    }
    // The loading overlay is shown even when neither uuid source exists.
    rlLoading.setVisibility(View.VISIBLE);
  }

  /**
   * Same request as loadUser, without rebinding the header or showing the loading overlay.
   */
  final void refreshUserId() {
    if (userInfo != null) {
      userUuid = userInfo.getUuid();
      userRequestId = DataRepository.getInstance().requestSnsInfo(userInfo.getUuid());
    } else if (userUuid != null) {
      userRequestId = DataRepository.getInstance().requestSnsInfo(userUuid);
    }
  }

  final void loadBooks() {
    // Requests the next page only while a non-empty cursor exists, and shows the list's load-more
    // footer first.
    if (ownerBooks != null && !TextUtils.isEmpty(ownerBooks.getNextCursor())) {
      listView.showLoadMore();
      nextPageRequestId = DataRepository.getInstance().requestUserRecommendsNextPage(ownerBooks.getNextCursor());
    }
  }

  private void loadAvatar(UserInfo userInfo) {
    String avatarUrl = userInfo.getImageUrl();
    if (!TextUtils.isEmpty(avatarUrl)) {
      // Local size shadows the avatarSize field; the header avatar uses the header icon dimension,
      // not the 32dp trend size.
      final int avatarSize = getResources().getDimensionPixelSize(R.dimen
          .user_main_user_icon_width_and_height);
      userIconImage.setUrlWithSize(avatarUrl, avatarSize, avatarSize);
    }
  }

  final void bindUserInfo() {
    if (userInfo != null) {
      loadAvatar(userInfo);
      tvNickName.setText(userInfo.getNickName());
      if (userInfo.getUserName() != null) {
        tvUserId.setText(String.format(getString(R.string.user_main_user_id_text), userInfo
            .getUserName()));
      }
      tvTopBarTitle.setText(userInfo.getNickName());

      // Title width limit: screen width minus 49dp and 54dp, minus another 64dp and 59dp when
      // isSelf. For example at density 1 on a 360-pixel screen, 257 pixels, or 134 for one's own
      // page.
      int paddingSize = ScreenUtils.getScreenWidth(this) - JsonUtils.dpToPx(this, 49.0F)
          - JsonUtils.dpToPx(this, 54.0F)
          - (isSelf ? (JsonUtils.dpToPx(this, 64.0F) + JsonUtils.dpToPx(this, 59.0F)) : 0);
      // The title is sized to its measured text width, capped at that limit; a null nickname
      // measures as the empty string.
      int width = (int) tvTopBarTitle.getPaint().measureText(userInfo.getNickName() == null ? "" : userInfo
          .getNickName());
      if (width > paddingSize) {
        tvTopBarTitle.setWidth(paddingSize);
      } else {
        tvTopBarTitle.setWidth(width);
      }
      bindIntro();

      // 如果为自己
      String loginUuid = UserSession.getInstance().getToken();
      // Only normal-type users get the edit button or the follow and message box; for other types
      // the box is hidden and isSelf is left unchanged.
      if (userInfo.isNormalType()) {
        if (loginUuid != null && loginUuid.equals(userInfo.getUuid())) {
          isSelf = true;
          tvEdit.setVisibility(View.VISIBLE);
          llFollowMessage.setVisibility(View.GONE);
        } else {
          isSelf = false;
          tvEdit.setVisibility(View.GONE);
          llFollowMessage.setVisibility(View.VISIBLE);
        }
      } else {
        llFollowMessage.setVisibility(View.GONE);
      }
    }
  }

  private void bindIntro() {
    if (TextUtils.isEmpty(userInfo.getIntroduction())) {
      tvDescription.setVisibility(View.GONE);
    } else {
      tvDescription.setVisibility(View.VISIBLE);
      tvDescription.setText(userInfo.getIntroduction());
    }
  }

  /**
   * Replaces userInfo and userUuid with the server's user before binding, so later actions use the
   * returned uuid.
   */
  final void bindUserWrapper(UserWrapper dataObj) {
    UserInfo userInfo = dataObj.getUser();
    if (userInfo != null) {
      this.userInfo = userInfo;
      this.userUuid = this.userInfo.getUuid();
      bindUserInfo();
      bindIntro();
      UserIdentity identity = dataObj.getUserIdentity();
      if (identity != null) {
        String coverUrl = identity.getBackgroundUrl();
        // An empty background URL leaves the current background picture as it is.
        if (!TextUtils.isEmpty(coverUrl)) {
          backgroundPicture.setProperty(2, -1, -1, 1, 0);
          backgroundPicture.setScaleType(ImageView.ScaleType.CENTER_CROP);
          backgroundPicture.setIconUrl(ImageUrlHelper.getFullUrl(coverUrl));
        }
        // Follower count is formatted with formatCount and uuidEmpty, while the following count
        // below uses formatShortCount; both use the same size and colour resources.
        tvFollowNumber.setText(buildFollowText(
            getResources().getString(R.string.user_follow_number),
            JsonUtils.formatCount(identity.getFollowerCount(), uuidEmpty),
            getResources().getDimensionPixelSize(R.dimen.user_follow_recommend_text_size), getResources()
                .getDimensionPixelSize(R.dimen.user_follow_recommend_text_size),
            getResources().getColor(R.color.user_follow_recommend_text_color),
            getResources().getColor(R.color.user_follow_recommend_number_text_color)));
        tvFollowedNumber.setText(buildFollowText(
            getResources().getString(R.string.user_followed_number),
            JsonUtils.formatShortCount(identity.getFollowCount()), getResources()
                .getDimensionPixelSize(R.dimen.user_follow_recommend_text_size), getResources()
                .getDimensionPixelSize(R.dimen.user_follow_recommend_text_size),
            getResources().getColor(R.color.user_follow_recommend_text_color),
            getResources().getColor(R.color.user_follow_recommend_number_text_color)));
        tvRecommendCount.setVisibility(View.VISIBLE);
        // Recommendation count uses the "my" string only when isSelf, as set by the bindUserInfo
        // call above.
        bindRecommendCount(identity.getReviewCount());

        String title = identity.getTitle();
        // Verification is shown only for auth users with a non-empty title; verifiedText keeps the
        // description for the WeChat share text in doShare.
        if (this.userInfo.isAuthUser() && !TextUtils.isEmpty(title)) {
          llVerified.setVisibility(View.VISIBLE);
          tvVerified.setVisibility(View.VISIBLE);
          tvVerified.setText(title);
          verifiedText = identity.getDescription();
          if (!TextUtils.isEmpty(verifiedText)) {
            tvVerifiedDescription.setVisibility(View.VISIBLE);
            tvVerifiedDescription.setText(verifiedText);
          } else {
            tvVerifiedDescription.setVisibility(View.GONE);
          }
        } else {
          llVerified.setVisibility(View.GONE);
        }
      }
    }
  }

  private void bindRecommendCount(int count) {
    if (isSelf) {
      tvRecommendCount.setText(
          String.format(getResources().getString(R.string.user_recommend_count_my), count));
    } else {
      tvRecommendCount.setText(
          String.format(getResources().getString(R.string.user_recommend_count), count));
    }
  }

  /**
   * 获取关注数字的字串
   */
  final SpannableStringBuilder buildFollowText(String text, String number,
                                                 int textSize, int numberSize,
                                                 int textColor, int numberColor) {
    // Joins a label and a number with a space, each with its own absolute size and colour; for a
    // label "Follows" and number "12" the result reads "Follows 12" with only "12" in the number
    // style.
    SpannableStringBuilder builder = new SpannableStringBuilder();
    SpannableString nameText = new SpannableString(text + " ");
    SpannableString numberText = new SpannableString(number);
    numberText.setSpan(new AbsoluteSizeSpan(numberSize), 0, numberText.length(),
        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    numberText.setSpan(new ForegroundColorSpan(numberColor), 0, numberText.length(),
        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    nameText.setSpan(new AbsoluteSizeSpan(textSize), 0, nameText.length(),
        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    nameText.setSpan(new ForegroundColorSpan(textColor), 0, nameText.length(),
        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    builder.append(nameText).append(numberText);
    return builder;
  }

  /**
   * 书籍三列网格
   */
  class BookGridAdapter extends BaseAdapter {
    Context ctx;
    private List<BookWrapper> data;
    /**
     * Width in pixels of each of the three cells: (screen width − 45dp) / 3, e.g. 1080 pixels at
     * density 3 gives (1080 − 135) / 3 = 315.
     */
    private int selectedWidth = -1;
    private View.OnClickListener listener = new BookItemClickListener(this);

    public BookGridAdapter(Context context, List<BookWrapper> data) {
      this.ctx = context;
      this.data = data;
      selectedWidth = (DeviceNetworkUtil.getScreenSize(this.ctx)[0] - JsonUtils.dpToPx(this.ctx, 45.0F)) /
          3;
    }

    @Override
    public int getCount() {
      // Row count is the book count divided by three, rounded up through the +0.9 before
      // truncation: 7 books give 2.33 + 0.9 → 3 rows, 6 books give exactly 2.
      return data == null ? 0 : (int) ((data.size() % 3 == 0) ? data.size() / 3 : data.size() /
          3F + 0.9F);
    }

    @Override
    public Object getItem(int position) {
      // Indexes the book list directly by the given position, not by row.
      return data.get(position);
    }

    @Override
    public long getItemId(int position) {
      return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
      BookRowHolder holder;
      if (convertView == null) {
        convertView = LayoutInflater.from(ctx)
            .inflate(R.layout.list_item_user_main_pager_book, parent, false);

        holder = new BookRowHolder(convertView);
        convertView.setTag(holder);
      } else {
        holder = (BookRowHolder) convertView.getTag();
      }
      // Row p shows books 3p, 3p+1 and 3p+2; the second and third are null when past the end of
      // the list.
      holder.bindBooks(data.get(position * 3), position * 3 + 1 < data.size() ? data.get
                      (position * 3 + 1) :
              null,
          position * 3 + 2 <
              data.size() ? data.get(position * 3 + 2) : null);
      return convertView;
    }

    private class BookRowHolder {
      View rowView1, rowView2, rowView3;
      ImageView cover1, cover2, cover3;
      TextView title1, title2, title3;

      public BookRowHolder(View convertView) {
        rowView1 = convertView.findViewById(R.id.include_book_one);
        cover1 = (ImageView) rowView1.findViewById(R.id.iv_book_cover);
        title1 = (TextView) rowView1.findViewById(R.id.tv_book_title);

        rowView2 = convertView.findViewById(R.id.include_book_two);
        cover2 = (ImageView) rowView2.findViewById(R.id.iv_book_cover);
        title2 = (TextView) rowView2.findViewById(R.id.tv_book_title);

        rowView3 = convertView.findViewById(R.id.include_book_three);
        cover3 = (ImageView) rowView3.findViewById(R.id.iv_book_cover);
        title3 = (TextView) rowView3.findViewById(R.id.tv_book_title);

        // All three cells get the same computed width so the columns line up regardless of title
        // length.
        ViewGroup.LayoutParams params = rowView1.getLayoutParams();
        params.width = selectedWidth;
        rowView1.setLayoutParams(params);
        params = rowView2.getLayoutParams();
        params.width = selectedWidth;
        rowView2.setLayoutParams(params);
        params = rowView3.getLayoutParams();
        params.width = selectedWidth;
        rowView3.setLayoutParams(params);
      }

      public void bindBooks(BookWrapper book1, BookWrapper book2, BookWrapper book3) {
        if (book1 != null) {
          ImageLoader.getInstance().load(new ImageOptions()
              .setImageView(cover1)
              .setUrl(ImageUrlHelper.getResizedUrl(book1.getBookInfo().imageUrl, selectedWidth))
              .setContext(ctx)
              .validate());
          title1.setText(book1.getBookInfo().title);
          rowView1.setOnClickListener(listener);
          // The book is stored as the cell's tag so the shared BookItemClickListener can tell
          // which book was tapped.
          rowView1.setTag(book1);
          rowView1.setVisibility(View.VISIBLE);
        } else {
          // A missing book hides its cell with INVISIBLE rather than GONE, keeping the other cells
          // in their columns.
          rowView1.setVisibility(View.INVISIBLE);
        }

        if (book2 != null) {
          ImageLoader.getInstance().load(new ImageOptions()
              .setImageView(cover2)
              .setUrl(ImageUrlHelper.getResizedUrl(book2.getBookInfo().imageUrl, selectedWidth))
              .setContext(ctx)
              .validate());
          title2.setText(book2.getBookInfo().title);
          rowView2.setOnClickListener(listener);
          rowView2.setTag(book2);
          rowView2.setVisibility(View.VISIBLE);
        } else {
          rowView2.setVisibility(View.INVISIBLE);
        }

        if (book3 != null) {
          ImageLoader.getInstance().load(new ImageOptions()
              .setImageView(cover3)
              .setUrl(ImageUrlHelper.getResizedUrl(book3.getBookInfo().imageUrl, selectedWidth))
              .setContext(ctx)
              .validate());
          title3.setText(book3.getBookInfo().title);
          rowView3.setOnClickListener(listener);
          rowView3.setTag(book3);
          rowView3.setVisibility(View.VISIBLE);
        } else {
          rowView3.setVisibility(View.INVISIBLE);
        }
      }
    }
  }

  /**
   * Registered in onCreate and removed in onDestroy; built with this activity so it can reach the
   * fields and bind methods.
   */
  private final ResponseCallback userChangeListener = new UserChangeCallback(this);

  private void openBookList() {
    try {
      UserInfo user = UserSession.getInstance().getUserInfo();
      // The viewer's own page opens the manage screen; others open the set screen with the current
      // followState, falling back to userInfo's uuid when userUuid is empty.
      boolean isFromSelf = user == null ? false : user.getUuid().equals(userUuid);
      if (isFromSelf) {
        BookListManageActivity.start(this);
      } else if (!TextUtils.isEmpty(userUuid)) {
        BookListSetActivity.start(this, userUuid, followState);
      } else if (!TextUtils.isEmpty(userInfo.getUuid())) {
        BookListSetActivity.start(this, userInfo.getUuid(), followState);
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Request codes for onActivityResult; REQUEST_TAKE_PHOTO is the code cropImage uses, so it
   * carries the crop result.
   */
  private static final int REQUEST_PICK_IMAGE = 2000;
  private static final int REQUEST_IMAGE_CAMERA = 2001;
  private static final int REQUEST_TAKE_PHOTO = 2002;
  static final int RECOMMEND_BOOK = 2003;
  private boolean pendingRefresh = false;
  private boolean pendingCrop = false;
  /**
   * Share target chosen in the share menu: 1 and 2 go to WeChat, 3 to Weibo; doShare resets it to
   * -1.
   */
  int shareType = -1;

  // 基本信息
  final void openBasicInfo() {
    UserBasicInformationActivity.launch(this);
    overridePendingTransition(R.anim.base_slide_right_in, R.anim.base_stay_orig);
  }

  /**
   * 分享菜单
   */
  final void showShareMenu() {
    // Builds and shows the menu only while shareDialog is null; once set, further calls do nothing
    // until the field is set back to null.
    if (shareDialog == null) {
      shareDialog = new ShareMenuPopupWindow(this, null);
      shareDialog.setOnItemClickedListener(bookItemClickListener);
      shareDialog.setOnDissmissListener(new ShareMenuDismissListener(this));
      shareDialog.show(mainView, -1, -1, 0);
    }
  }

  // 分享类型
  final void doShare() {
    switch (shareType) {
      case 1:
      case 2:
        // The two WeChat targets need WeChat installed; target 2 also needs timeline support, and
        // the final argument of shareArticleToWeChat is true only for target 2.
        if (!WeChatShare.isWxInstalled()) {
          ToastUtils.showGlobal(R.string.note_editor_share_wxapp_not_installed);
          // The early returns skip the dismissal and reset at the end of this method, so
          // shareDialog and shareType keep their values.
          return;
        }
        if (shareType == 2 && !WeChatShare.isTimelineSupported()) {
          ToastUtils.showGlobal(R.string.note_editor_share_timeline_not_support);
          return;
        }
        try {
          // The shared link is built from the share base URL and userUuid.
          String build = ShareHelper.buildContentUrl(AppPreferences.getShareBaseUrl(), userUuid, null);
          String title = "";
          String text = "";
          // On one's own page the summary is appended to the title only for target 2, since only
          // target 1 sends a separate text below.
          if (isSelf) {
            title = getString(R.string.share_homepage_wx_mine_title);
            if (shareType == 2) {
              title += " | ";
              title += getString(R.string.share_homepage_wx_mine_summary);
            }
          } else {
            title = String.format(getString(R.string.share_homepage_wx_others), userInfo
                .getNickName());
          }
          if (shareType == 1) {
            if (isSelf) {
              text = getString(R.string.share_homepage_wx_mine_summary);
            } else if (userInfo.isAuthUser()) {
              // For auth users the verification description is preferred, falling back to the
              // introduction when it is null.
              text = verifiedText != null ? verifiedText : userInfo.getIntroduction();
            } else {
              text = userInfo.getIntroduction();
            }
          }
          // The current avatar drawable becomes the share thumbnail, so the avatar should have
          // loaded before sharing.
          Bitmap bitmap = JsonUtils.drawableToBitmap(userIconImage.getDrawable());
          weixinShareResult = WeChatShare.shareArticleToWeChat(build.toString(), title, text,
              bitmap, true,
              shareType == 2);
        } catch (Exception e) {
          NELog.e(TAG, "Share Weixin error: " + e.getMessage());
        }
        break;
      case 3:
        try {
          String build = ShareHelper.buildContentUrl(AppPreferences.getShareBaseUrl(), userUuid, null);
          // The Weibo text embeds the link itself; for other users it also includes their
          // nickname.
          String text = isSelf ? String.format(getString(R.string.share_homepage_wb_mine), build) :
              String.format(getString(R.string.share_homepage_wb_others), userInfo
                  .getNickName(), build);
          Bitmap bitmap = JsonUtils.drawableToBitmap(userIconImage.getDrawable());
          weiboShareResult = WeiboShare.shareTextAndBitmapToWeiboRecycle(this, text, bitmap, true);
        } catch (Exception e) {
          NELog.e(TAG, "Share Weibo error: " + e.getMessage());
        }
        break;
      default:
        break;
    }
    // Reached after WeChat, Weibo and any other value, unless an early return happened above.
    if (shareDialog != null) {
      shareDialog.dismiss();
    }
    shareType = -1;
  }

  /**
   * 关注或取消关注
   */
  final void onFollowClick() {
    // Logged-out users are sent to login with request code 1000; no case in onActivityResult
    // handles that code.
    if (!UserSession.getInstance().isLoggedIn()) {
      LoginActivity.launchForResult(UserMainPageActivity.this, 1000);
    } else if (userInfo != null) {
      // Only state -1 sends a follow request, and the button stays unclickable until it is made
      // clickable again.
      if (followState == -1) {
        List<String> uuids = new ArrayList<>();
        uuids.add(userInfo.getUuid());
        followRequestId = DataRepository.getInstance().requestFollow(uuids);
        btnFollow.setClickable(false);
        EventTracker.trackUserHomepage3_18("add");
      } else if (followState == 0 ||
          followState == 1) {
        showFollowMenu();
        EventTracker.trackUserHomepage3_18("delete");
      }
    }
  }

  final void showMoreMenu() {
    // Popup windows share the three-item layout and show full width anchored to the main view.
    MoreMenuPopupWindow popupWindow = new MoreMenuPopupWindow(this, this, R.layout
        .ppw_public_three_item,
        Gravity.BOTTOM | Gravity.LEFT);
    popupWindow.show(mainView, -1, ViewGroup.LayoutParams.WRAP_CONTENT, 0);
  }

  final void showSecondaryMenu() {
    MainPagePopupWindow popupWindow = new MainPagePopupWindow(this, this, R.layout
        .ppw_public_three_item,
        Gravity.BOTTOM | Gravity.LEFT);
    popupWindow.show(mainView, -1, ViewGroup.LayoutParams.WRAP_CONTENT, 0);
  }

  final void pickAvatarImage() {
    // Both image sources end in cropImage through onActivityResult; their results are handled as
    // REQUEST_PICK_IMAGE and REQUEST_IMAGE_CAMERA.
    startActivityForResult(PhotoFileUtil.createCameraIntent(), REQUEST_PICK_IMAGE);
  }

  final void takePhoto() {
    try {
      startActivityForResult(PhotoFileUtil.createPickIntent(), REQUEST_IMAGE_CAMERA);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  private void handlePickedImage(Intent data) {
    // An empty or missing path skips the crop, leaving the background unchanged.
    String path = PhotoFileUtil.getPathFromIntent(this, data);
    if (!TextUtils.isEmpty(path)) {
      cropImage(path);
    }
  }

  private void handleCapturedImage(Intent data) {
    String path = PhotoFileUtil.getPathFromUri(this, data);
    if (!TextUtils.isEmpty(path)) {
      cropImage(path);
    }
  }

  private void cropImage(String path) {
    // The crop result comes back as REQUEST_TAKE_PHOTO and is uploaded from onActivityResult.
    startActivityForResult(ImageCropActivity.createIntent(this, path, true), REQUEST_TAKE_PHOTO);
  }

  private void showFollowMenu() {
    FollowMenuPopupWindow popupWindow = new FollowMenuPopupWindow(this, this, R.layout
        .ppw_public_three_item, Gravity.BOTTOM | Gravity.LEFT);
    popupWindow.show(mainView, -1, ViewGroup.LayoutParams.WRAP_CONTENT, 0);
  }

  private ShareMenuPopupWindow.OnItemClickedListener bookItemClickListener =
      new ShareItemClickedListener(this);

  final void updateFollowButton() {
    // Writes the state into userWrapper first, so userWrapper must be set before this runs.
    userWrapper.setFollowType(followState);
    if (followState == 1) {
      btnFollow.setText(getText(R.string.user_followed_each));
      btnFollow.setBackgroundResource(R.drawable.user_main_pager_unfollow_bg);
      btnFollow.setTextColor(getResources().getColor(R.color.user_unfollow_text_color));
    } else if (followState == 0) {
      btnFollow.setText(getText(R.string.user_followed));
      btnFollow.setBackgroundResource(R.drawable.user_main_pager_unfollow_bg);
      btnFollow.setTextColor(getResources().getColor(R.color.user_unfollow_text_color));
    } else if (followState == -1) {
      btnFollow.setText(getText(R.string.user_follow));
      // The unfollowed style takes its drawable and colour from the skin resources, so it follows
      // the current skin, while the followed styles use fixed app resources.
      btnFollow.setBackgroundDrawable(SkinManager.getSkinResources().getDrawable("guide_btn_neutral_h56"));
      btnFollow.setTextColor(SkinManager.getSkinResources().getColor("guide_neutral_outline_color"));
    }
  }

  final void onFollowResult(UserWrapper dataObj) {
    // Adopts the server's follow type, then adjusts the follower count locally instead of
    // refetching it.
    followState = dataObj.getFollowType();
    updateFollowButton();
    int followerCount = userWrapper.getUserIdentity().getFollowerCount();
    // A non-negative count is raised by one for a follow type of 0 or more and lowered by one
    // otherwise: 10 followers with new type 0 become 11, and with -1 become 9.
    if (userWrapper.getUserIdentity().getFollowerCount() >= 0) {
      if (dataObj.getFollowType() >= 0) {
        followerCount = userWrapper.getUserIdentity().getFollowerCount() + 1;
      } else if (dataObj.getFollowType() < 0) {
        followerCount = userWrapper.getUserIdentity().getFollowerCount() - 1;
      }
    }
    // The adjusted count is stored back so a later result starts from the new value.
    userWrapper.getUserIdentity().setFollowerCount(followerCount);
    tvFollowNumber.setText(buildFollowText(
        getResources().getString(R.string.user_follow_number),
        JsonUtils.formatCount(followerCount, uuidEmpty),
        getResources().getDimensionPixelSize(R.dimen.user_follow_recommend_text_size), getResources()
            .getDimensionPixelSize(R.dimen.user_follow_recommend_text_size),
        getResources().getColor(R.color.user_follow_recommend_text_color),
        getResources().getColor(R.color.user_follow_recommend_number_text_color)));

  }

  final void updateEmptyRecommend() {
    // A null or empty trend list shows the empty layout; the share-recommendation button is
    // visible only on the session user's own page and otherwise INVISIBLE, keeping its space.
    if (trendList == null || trendList.size() == 0) {
      if (rlNoneRecommend != null) {
        rlNoneRecommend.setVisibility(View.VISIBLE);
      }
      if (tvSendRecommend != null) {
        // userInfo must be non-null whenever the trend list is empty.
        tvSendRecommend.setVisibility(UserSession.getInstance().matchesToken(userInfo.getUuid())
            ? View.VISIBLE : View.INVISIBLE);
      }
    } else {
      if (rlNoneRecommend != null) {
        rlNoneRecommend.setVisibility(View.GONE);
      }
    }
  }

  @Override
  public void finish() {
    // Logs which kind of page is closing before finishing; an early finish from onCreate counts as
    // another user's page because isSelf is still false.
    if (isSelf) {
      EventTracker.trackUserHomepage3_1();
    } else {
      EventTracker.trackUserHomepage3_16();
    }
    super.finish();
  }

  /**
   * Adapter for the trend list; each entry is cast to BookReviewRecommend when bound or clicked,
   * so every item must be of that type.
   */
  class TrendAdapter extends BaseAdapter {
    private List<BaseRecommend> items;
    private Context context;
    private String clickCountFormat;
    private String clickCountAndBookFormat;
    private String readerCountFormat;
    private ReadTrendAdapter.OnItemClickListener itemClickListener;
    private Drawable defaultBackground;

    private void setItemClickListener(ReadTrendAdapter.OnItemClickListener itemClickListener) {
      this.itemClickListener = itemClickListener;
    }

    /**
     * Positions whose like animation was started by a tap, kept so the next bind of that position
     * keeps the animation view visible once.
     */
    private SparseArray<Integer> likeAnimationStates = new SparseArray<>();

    public TrendAdapter(Context context, List<BaseRecommend> data) {
      this.context = context;
      this.items = data;
      loadStrings(context);
    }

    @Override
    public int getCount() {
      return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
      return items.get(position);
    }

    @Override
    public long getItemId(int position) {
      return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
      TrendItemHolder viewHolder = null;
      if (convertView == null) {
        // Inflated without a parent, so the holder sets AbsListView layout params itself to match
        // the list width and wrap the content height.
        convertView = LayoutInflater.from(parent.getContext())
            .inflate(R.layout.layout_trend_item_bookreview, null);
        viewHolder = new TrendItemHolder(convertView);
        convertView.setTag(viewHolder);
      } else {
        viewHolder = (TrendItemHolder) convertView.getTag();
      }
      viewHolder.bindItem(position);
      return convertView;
    }

    private void loadStrings(Context context) {
      clickCountAndBookFormat = context.getString(R.string.read_trend_click_count_and_book_count);
      clickCountFormat = context.getString(R.string.read_trend_click_count);
      readerCountFormat = context.getString(R.string.read_trend_reader_count);
      Resources resources = context.getResources();
      defaultBackground = new ColorDrawable(resources.getColor(R.color.white));
    }

    private class TrendItemHolder implements View.OnClickListener {
      private ImageView avatarView;
      private ImageView authMarkView;
      private ImageView followedIcon;
      private TextView nameView;
      private TextView followButton;
      private ViewStub bookDetailStub;
      private TextView detailTitle;
      private TextView detailDescription;
      private TextView reviewDataView;
      private ImageView detailImage;
      private TextView likeCountView;
      private View titleBar;
      private ImageView likeIcon;
      private LottieAnimationView likeAnimation;
      private View divider;

      public TrendItemHolder(View convertView) {
        avatarView = (ImageView) convertView.findViewById(R.id.iv_avatar);
        authMarkView = (ImageView) convertView.findViewById(R.id.iv_auth_mark);
        followedIcon = (ImageView) convertView.findViewById(R.id.iv_followed);
        nameView = (TextView) convertView.findViewById(R.id.tv_name);
        followButton = (TextView) convertView.findViewById(R.id.ll_follow_btn);
        bookDetailStub = (ViewStub) convertView.findViewById(R.id.book_detail_stub);
        detailTitle = (TextView) convertView.findViewById(R.id.tv_detail_title);
        detailDescription = (TextView) convertView.findViewById(R.id.tv_detail_des);
        reviewDataView = (TextView) convertView.findViewById(R.id.tv_review_data);
        detailImage = (ImageView) convertView.findViewById(R.id.iv_detail_img);
        titleBar = convertView.findViewById(R.id.title_bar);
        likeCountView = (TextView) convertView.findViewById(R.id.tv_like_count);
        likeIcon = (ImageView) convertView.findViewById(R.id.iv_like_count);
        likeAnimation = (LottieAnimationView) convertView.findViewById(R.id.lottie_like);

        detailImage.setOnClickListener(this);
        titleBar.setOnClickListener(this);
        followButton.setOnClickListener(this);
        detailTitle.setOnClickListener(this);
        detailDescription.setOnClickListener(this);
        reviewDataView.setOnClickListener(this);
        followedIcon.setOnClickListener(this);
        likeCountView.setOnClickListener(this);
        likeIcon.setOnClickListener(this);

        convertView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams
            .MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        applyMargins(convertView.getContext());
      }

      private void applyMargins(Context context) {
        // Below Lollipop the description's top and bottom margins are set in code to 5dp and 4dp;
        // newer versions keep the layout values.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
          DisplayMetrics metrics = context.getResources().getDisplayMetrics();
          LinearLayout.LayoutParams layoutParams =
              (LinearLayout.LayoutParams) detailDescription.getLayoutParams();
          layoutParams.topMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
              5, metrics);
          layoutParams.bottomMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
              4,
              metrics);
        }
      }

      public final void bindItem(int position) {
        BookReviewRecommend item = (BookReviewRecommend) items.get(position);
        if (item != null) {
          bindUser(item.getUser(), item.getIndex());
          detailTitle.setText(item.getTitle());
          detailDescription.setText(item.getSummary());
          if (TextUtils.isEmpty(item.getContent())) {
            // Items without a content URL hide the image; flagged content is loaded fit-centre
            // with one blur call, the rest centre-cropped with the two-argument blur call.
            detailImage.setVisibility(View.GONE);
          } else {
            detailImage.setVisibility(View.VISIBLE);
            if (item.isContentFlagged()) {
              detailImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
              ImageLoader.getInstance().load(new ImageOptions()
                  .setPlaceholderRes(R.drawable.banner_default)
                  .setUrl(ImageUrlHelper.getFullUrl(item.getContent()))
                  .setImageView(detailImage)
                  .setContext(detailImage.getContext())
                  .setBlur(10)
                  .validate());
            } else {
              detailImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
              ImageLoader.getInstance().load(new ImageOptions()
                  .setPlaceholderRes(R.drawable.banner_default)
                  .setUrl(ImageUrlHelper.getFullUrl(item.getContent()))
                  .setImageView(detailImage)
                  .setContext(detailImage.getContext()).setBlur(10, true)
                  .validate());
            }
          }

          int type = item.getReviewType();
          if (divider != null) {
            divider.setVisibility(View.GONE);
          }
          // Review type 0 shows only the like count; any other type is passed as the second value
          // of the combined format.
          if (type == 0) {
            reviewDataView.setText(
                String.format(clickCountFormat, item.getLikeCount()));
          } else {
            reviewDataView.setText(
                String.format(clickCountAndBookFormat, item.getLikeCount(), item.getReviewType()));
          }
          // The follow button view is reused to show the creation time; bindUser hid it just
          // before, and this VISIBLE call wins because it runs later.
          followButton.setText(DateFormatUtil.formatTime(UserMainPageActivity.this, item
              .getCreateTime()));
          followButton.setVisibility(View.VISIBLE);
          followButton.setBackgroundDrawable(null);
          followButton.setTextColor(
              UserMainPageActivity.this.getResources().getColor(
                  R.color.color_b3b3b3));
          // The count view shows the comment count, while icon and count are marked selected when
          // the item is highlighted.
          likeCountView.setText(JsonUtils.formatNumber(item.getCommentCount()));
          likeIcon.setVisibility(View.VISIBLE);
          likeIcon.setSelected(item.isHighlighted());
          likeCountView.setSelected(item.isHighlighted());
          // Position 0 always shows the animation view; other positions show it only once after a
          // tap, since the stored entry is removed on this bind.
          if (position == 0) {
            likeAnimation.setVisibility(View.VISIBLE);
          } else if (likeAnimationStates.get(position) != null) {
            likeAnimation.setVisibility(View.VISIBLE);
            likeAnimationStates.remove(position);
          } else {
            likeAnimation.setVisibility(View.INVISIBLE);
          }
          // Each clickable view carries its position as tag so onClick can find the item after the
          // view is recycled.
          detailImage.setTag(position);
          titleBar.setTag(position);
          followButton.setTag(position);
          detailTitle.setTag(position);
          detailDescription.setTag(position);
          reviewDataView.setTag(position);
          followedIcon.setTag(position);
          likeIcon.setTag(position);
        }
      }

      private void bindUser(UserInfo user, int index) {
        if (user != null) {
          // Avatars are requested at the 32dp avatarSize with a border.
          ImageLoader.getInstance().load(new ImageOptions()
              .setUrl(ImageUrlHelper.getResizedUrl(user.getImageUrl(), avatarSize))
              .setImageView(avatarView)
              .setContext(avatarView.getContext())
              .setBorderEnabled(true)
              .validate());
          nameView.setText(user.getNickName());
          authMarkView.setVisibility(user.isAuthUser() ? View.VISIBLE : View.GONE);
          bindFollow(user.getUuid(), index);
        }
      }

      private void bindFollow(String uuid, int dataIndex) {
        followButton.setVisibility(View.GONE);
      }

      @Override
      public void onClick(View v) {
        // Views without a position tag are ignored.
        if (v.getTag() != null) {
          int index = (Integer) v.getTag();
          BookReviewRecommend data = (BookReviewRecommend) items.get(index);
          int action = -1;
          Object arg = null;

          // Each view id maps to an action code and argument for itemClickListener: review views
          // give 0 with the review id, the book layout 1 with the book id, the follow button 4 and
          // the followed icon 12 with the author's uuid.
          switch (v.getId()) {
            case R.id.iv_detail_img:
            case R.id.title_bar:
            case R.id.tv_detail_title:
            case R.id.tv_detail_des:
              action = 0;
              arg = data.getReviewId();
              break;
            case R.id.book_detail_layout:
              action = 1;
              arg = data.getBookId();
              break;
            case R.id.tv_review_data:
              action = 0;
              arg = data.getReviewId();
              break;
            case R.id.ll_follow_btn:
              action = 4;
              arg = data.getUser().getUuid();
              break;
            case R.id.tv_like_count:
            case R.id.iv_like_count:
              // An already highlighted item produces no action; otherwise action 19 is sent even
              // when offline, but the animation and its stored position are set only with a
              // network connection.
              if (!data.isHighlighted()) {
                try {
                  if (NetworkUtil2.isNetworkConnected()) {
                    likeAnimationStates.put(index, index);
                    likeAnimation.setAnimation(SkinDataPath.getSkinDataFile());
                    likeAnimation.setVisibility(View.VISIBLE);
                    likeAnimation.playAnimation();
                  }
                } catch (Exception e) {
                  e.printStackTrace();
                }
                action = 19;
              }
              break;
            case R.id.iv_followed:
              action = 12;
              arg = data.getUser().getUuid();
              break;
          }
          // Only actions at or above zero reach the listener, so unmatched ids and repeat likes do
          // nothing.
          if (itemClickListener != null && action > -1) {
            itemClickListener.onItemClick(index, action, arg);
          }
        }
      }
    }
  }


}
