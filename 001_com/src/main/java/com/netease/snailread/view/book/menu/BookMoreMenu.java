/*
 * Bottom sheet of extra actions for a book: a header with cover, title and author that opens book
 * details, an optional top-review row, a grid of share targets and a cancel button. Book data and
 * the review are kept in fields, and the setters push them into the views. Every user action goes
 * to the single MenuMoreListener, and clicks are dropped while none is set. showMenu slides the
 * body up while fading in the dim layer, hideMenu runs the reverse animations, and each reports
 * completion through the caller's AnimationListener.
 */
package com.netease.snailread.view.book.menu;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.netease.snailread.R;
import com.netease.snailread.adapter.ShareTargetAdapter;
import com.netease.snailread.entity.BookReview;
import com.netease.snailread.image.ImageLoader;
import com.netease.snailread.image.options.ImageOptions;
import com.netease.snailread.url.ImageUrlHelper;
import com.netease.snailread.util.JsonUtils;

/**
 * 更多操作弹出菜单
 *
 */
public class BookMoreMenu extends FrameLayout implements View.OnClickListener, BookMenuView {

    /**
     * 操作监听器
     */
    public interface MenuMoreListener {

        /**
         * 书籍详情点击
         *
         * @param bookId 书籍id
         */
        void onBookDetailClick(String bookId);

        /**
         * 书评点击
         *
         * @param review 书评
         */
        void onReviewClick(BookReview review);

        /**
         * 分享目标选择
         *
         * @param targetType 分享平台
         */
        void onShareTargetSelected(int targetType);

        void onBookmarkToggle();

        void onDeleteClick();

        void onReportClick();

        /**
         * 取消按钮点击
         */
        void onCancelClick();

        void onMenuDismiss();
    }

    /**
     * Package-private rather than private, so same-package classes that are handed this menu, such
     * as the grid's helper listeners, can reach it; while it is null, header, review and cancel
     * clicks are ignored.
     */
    MenuMoreListener menuMoreListener;
    /**
     * 菜单根视图
     */
    private View menuView;
    /**
     * 菜单主体视图
     */
    private View menuBody;
    /**
     * 菜单背景蒙层
     */
    private View dimBackground;
    /**
     * 分享平台列表容器
     */
    private GridView shareGrid;
    /**
     * 分享平台列表适配器
     */
    ShareTargetAdapter shareAdapter;
    /**
     * 封面视图
     */
    private ImageView coverImage;
    /**
     * 书名视图
     */
    private TextView bookNameText;
    /**
     * 作者视图
     */
    private TextView authorText;
    /**
     * 书评视图
     */
    private TextView reviewText;
    /**
     * 书籍信息
     */
    private String coverUrl;
    private String bookName;
    private String author;
    /**
     * bookId is what onClick passes on a header click; the other book fields are only used to fill
     * the header views.
     */
    private String bookId;
    /**
     * 书评信息
     */
    private BookReview topReview;
    /**
     * 书架书签状态
     */
    boolean bookMark;
    /**
     * 封面大小
     */
    private int coverSize;
    /**
     * 菜单进场动画
     */
    private TranslateAnimation slideInAnim;
    /**
     * 菜单退场动画
     */
    private TranslateAnimation slideOutAnim;
    /**
     * 菜单蒙层淡入淡出动画
     */
    private AlphaAnimation fadeInAnim, fadeOutAnim;

    public BookMoreMenu(Context context) {
        this(context, null);
    }

    public BookMoreMenu(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Both shorter constructors end here, and views, adapter and animations are built eagerly, so
     * the setters can be called right after construction.
     */
    public BookMoreMenu(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initViews();
    }

    @Override
    public void setOnMenuMoreListener(MenuMoreListener l) {
        this.menuMoreListener = l;
    }

    private void initViews() {
        // Cover edge size in pixels for 52 dp; setBookInfo uses it to build the sized cover URL.
        coverSize = JsonUtils.dpToPx(getContext(), 52f);

        //init the root view
        menuView = LayoutInflater.from(getContext()).inflate(R.layout.book_menu_more, null);
        // The layout is inflated without a parent, so its root's own layout params are dropped;
        // explicit MATCH_PARENT params make it fill this frame. It must be added before the
        // findViewById calls below, which search this frame's children.
        addView(menuView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        menuBody = findViewById(R.id.ll_menu_body);
        dimBackground = findViewById(R.id.view_dim_bg);
        //init top area
        findViewById(R.id.rl_book_detail_view).setOnClickListener(this);
        coverImage = (ImageView) findViewById(R.id.iv_book_cover);
        bookNameText = (TextView) findViewById(R.id.tv_book_name);
        authorText = (TextView) findViewById(R.id.tv_book_author);
        reviewText = (TextView) findViewById(R.id.tv_book_review);
        reviewText.setOnClickListener(this);
        //init bottom area
        findViewById(R.id.tv_menu_cancel).setOnClickListener(this);
        // Looked up on menuView rather than on this frame; both find it here because menuView is
        // the only child added to the frame.
        shareGrid = (GridView) menuView.findViewById(R.id.gridview_share_target);
        shareAdapter = new ShareTargetAdapter(getContext());
        shareGrid.setAdapter(shareAdapter);
        shareGrid.setOnTouchListener(new MoreMenuTouchListener(this));
        shareGrid.setOnItemClickListener(new MoreMenuItemClickListener(this));

        // Replays the stored book fields, which are all null at construction, so the title and
        // author start empty; later updates go through the same setter.
        setBookInfo(bookId, coverUrl, bookName, author);
        // Must come after shareAdapter is created, because setBookMark calls the adapter without a
        // null check; this pushes the default false into it.
        setBookMark(bookMark);
        initAnimations();
    }

    @Override
    public void setBookInfo(String bookId, String coverUrl, String bookName, String author) {
        this.bookId = bookId;
        this.coverUrl = coverUrl;
        this.bookName = bookName;
        this.author = author;

        // Fields are stored before these guards, so the values are kept even if a view was not
        // found and its UI update is skipped.
        if (coverImage != null) {
            // The cover is requested through a URL sized to coverSize pixels.
            ImageLoader.getInstance().load(new ImageOptions()
                    .setContext(getContext())
                    .setImageView(coverImage)
                    .setUrl(ImageUrlHelper.toSizedUrl(this.coverUrl, coverSize))
                    .validate());
        }

        if (bookNameText != null) {
            // A null name or author becomes an empty string, so text left from a previous book is
            // cleared instead of kept.
            this.bookNameText.setText(bookName != null ? bookName : "");
        }

        if (authorText != null) {
            this.authorText.setText(author != null ? author : "");
        }
    }

    @Override
    public void setBookMark(boolean bookMark) {
        this.bookMark = bookMark;
        this.shareAdapter.setDeleteBookmarkMode(bookMark);
    }

    @Override
    public void setTopBookReview(BookReview topReview) {
        this.topReview = topReview;

        // A null review hides the row with GONE so it takes no space; a non-null one shows its
        // title and makes the row visible.
        if (this.reviewText != null) {
            if (this.topReview != null) {
                this.reviewText.setText(this.topReview.getTitle());
                this.reviewText.setVisibility(VISIBLE);
            } else {
                this.reviewText.setText("");
                this.reviewText.setVisibility(GONE);
            }
        }
    }

    @Override
    public void onClick(View v) {

        // Dispatches on the clicked view's id; taps on share targets go through the grid's own
        // item listener, not through this method.
        switch (v.getId()) {
            case R.id.rl_book_detail_view:
                //book detail
                if (menuMoreListener != null) {
                    menuMoreListener.onBookDetailClick(this.bookId);
                }
                break;
            // A review click is forwarded only when a review is set, so the listener never gets
            // null from this path.
            case R.id.tv_book_review:
                //book review
                if (menuMoreListener != null && this.topReview != null) {
                    menuMoreListener.onReviewClick(this.topReview);
                }
                break;
            case R.id.tv_menu_cancel:
                //cancel
                if (menuMoreListener != null) {
                    menuMoreListener.onCancelClick();
                }
                break;
            default:
                break;
        }
    }

    private void initAnimations() {
        // Slide-in starts one full parent height below (Y of 1.0 relative to the parent) and ends
        // at the view's own position. With a 1920 px tall parent, the body begins 1920 px lower.
        // Slide-out runs the reverse path in 200 ms instead of 300.
        this.slideInAnim = new TranslateAnimation(Animation.ABSOLUTE, 0f, Animation.ABSOLUTE, 0f,
                Animation.RELATIVE_TO_PARENT, 1f, Animation.RELATIVE_TO_SELF, 0f);
        this.slideInAnim.setDuration(300);
        this.slideOutAnim = new TranslateAnimation(Animation.ABSOLUTE, 0f, Animation.ABSOLUTE, 0f,
                Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_PARENT, 1f);
        this.slideOutAnim.setDuration(200);
        // The dim layer fades with the same durations as the slide, 300 ms in and 200 ms out, so
        // both finish together.
        this.fadeInAnim = new AlphaAnimation(0F, 1F);
        this.fadeInAnim.setDuration(300);
        this.fadeOutAnim = new AlphaAnimation(1f, 0f);
        this.fadeOutAnim.setDuration(200);
    }

    /**
     * 显示菜单面板
     *
     * @param l 动画监听回调
     */
    public void showMenu(Animation.AnimationListener l) {
        // If the menu is already visible, no animation runs, but the callback still gets
        // onAnimationEnd with a null Animation, so listeners must accept null.
        if (getVisibility() == VISIBLE) {

            if (l != null) {
                //立即触发结束回调
                l.onAnimationEnd(null);
            }
        } else {
            // The caller's listener is attached only to the slide, so the end of the fade is not
            // reported separately.
            this.slideInAnim.setAnimationListener(l);
            // Visibility is set before the animations start, because an animation on a GONE view
            // is not drawn.
            setVisibility(VISIBLE);
            this.menuBody.startAnimation(this.slideInAnim);
            this.dimBackground.startAnimation(this.fadeInAnim);
        }
    }

    /**
     * 隐藏菜单面板
     *
     * @param l 动画监听回调
     */
    public void hideMenu(Animation.AnimationListener l) {
        // If the menu is already hidden, the end callback fires at once with null, the same as in
        // showMenu.
        if (getVisibility() == GONE) {
            if (l != null) {
                //立即触发结束回调
                l.onAnimationEnd(null);
            }
        } else {
            // The caller's listener is wrapped in BookMoreMenuAnimationListener. This method never
            // changes visibility itself, so the view stays VISIBLE while it slides out.
            this.slideOutAnim.setAnimationListener(new BookMoreMenuAnimationListener(this, l));
            this.menuBody.startAnimation(this.slideOutAnim);
            this.dimBackground.startAnimation(this.fadeOutAnim);
        }
    }
}
