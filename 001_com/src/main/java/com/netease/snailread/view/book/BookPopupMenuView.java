/*
 * Builds a popup placed next to an anchor rectangle: a horizontally scrolling bar of action
 * buttons plus a collapsible dictionary area. initView measures the left cursor handle drawable to
 * get an arrow width, inflates the menu layout, looks up its views and makes this view their click
 * listener. isReadOnly must already be set at that point, because it decides how the underline
 * button looks and whether the question button shows. Callers fill the dictionary with
 * setTranslation and then call showAt once, which adds the menu as a child, places it below, above
 * or over the anchor and positions the pointer arrow. Clicks become numeric item codes for the
 * OnPopMenuSelectListener, and touch-downs on this layout go to the OnRemoveListener, whose answer
 * decides whether they are consumed.
 */
package com.netease.snailread.view.book;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.Html;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.netease.snailread.R;
import com.netease.snailread.activity.BrowserActivity;
import com.netease.snailread.analytics.EventTracker;
import com.netease.snailread.entity.WordTranslation;
import com.netease.snailread.skin.SkinManager;
import com.netease.snailread.util.JsonUtils;
import com.netease.snailread.util.ScreenUtils;

public class BookPopupMenuView extends RelativeLayout implements View.OnClickListener {

    public interface OnPopMenuSelectListener {
        public void onItemSelected(int itemId);
    }

    public interface OnRemoveListener {
        boolean onOutsideTouch(View touchView);
    }


    View contentView;
    int sideMargin;
    ScrollView translationScroll;
    View translationLayout;
    View dictionaryLayout;
    TextView contentText, pinyinText, translationText, baikeText;
    TextView soundmarkText;
    View moreLayout;
    TextView moreText;
    ImageView leftArrow;
    ImageView rightArrow;

    HorizontalScrollView mainBar;
    TextView failText;
    ProgressBar progressBar;
    int maxTranslationHeight;
    int minArrowOffset = 20;
    /**
     * Pixel width of the cursor handle drawable plus 5 dp. showAt uses it as the smallest offset
     * into the anchor when the menu has to overlap it.
     */
    int arrowWidth;
    /**
     * 312 dp, capped at the screen width. showAt uses it for both the horizontal margins and the
     * widest the menu may count as.
     */
    private int maxWidth;
    String moreUrl;
    Context context;

    OnRemoveListener removeListener;
    OnPopMenuSelectListener popMenuSelectListener;

    /**
     * Becomes true once setTranslation accepts an entry; nothing in this class sets it back to
     * false.
     */
    boolean hasTranslation;
    private int screenWidth;
    /**
     * How far the button bar can scroll horizontally. 0 means not yet computed; initScrollRange
     * fills it lazily.
     */
    private int scrollRange = 0;

    /**
     * Only the two-argument constructor sets this; the XML constructors leave it false.
     */
    private boolean isReadOnly;

    public BookPopupMenuView(Context context) {
        this(context, false);
    }

    public BookPopupMenuView(Context context, boolean isReadOnly) {
        super(context);
        // Assigned before initView runs, because initView reads it.
        this.isReadOnly = isReadOnly;
        this.context = context;
        initView();
    }

    public BookPopupMenuView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        initView();
    }

    public BookPopupMenuView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView();
    }

    private void initView() {
        sideMargin = getResources().getDimensionPixelSize(R.dimen.book_pop_menu_left_and_right_margin);

        maxTranslationHeight = getResources().getDimensionPixelSize(R.dimen.book_pop_menu_translation_area_max_height);
        screenWidth = ScreenUtils.getScreenWidth(getContext());
        maxWidth = Math.min(JsonUtils.dpToPx(getContext(), 312), screenWidth);

        // With inJustDecodeBounds only the size is read and no bitmap is allocated. The width is
        // then scaled by target over resource density and rounded by adding 0.5: for an outWidth
        // of 40, inDensity 320 and inTargetDensity 480, that gives 40 * 1.5 + 0.5 = 60.5, which
        // truncates to 60, before the 5 dp are added.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(context.getResources(), R.drawable.cursor_handle_left, options);
        float desity = (float) options.inTargetDensity / options.inDensity;
        arrowWidth = (int) (options.outWidth * desity + 0.5f);
        arrowWidth += JsonUtils.dpToPx(context, 5);

        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent; it is attached to this layout only in showAt.
        contentView = inflater.inflate(R.layout.book_popup_menu, null);
        dictionaryLayout = contentView.findViewById(R.id.ll_dictionary_view);
        translationScroll = (ScrollView) contentView.findViewById(R.id.scrollView_translation);
        translationLayout = contentView.findViewById(R.id.linearLayout_translation);
        contentText = (TextView) contentView.findViewById(R.id.textView_content);
        translationText = (TextView) contentView.findViewById(R.id.textView_translation);
        pinyinText = (TextView) contentView.findViewById(R.id.textView_pinyin);
        soundmarkText = (TextView) contentView.findViewById(R.id.textView_soundmark);
        baikeText = (TextView) contentView.findViewById(R.id.textView_baike);
        moreLayout = contentView.findViewById(R.id.linearLayout_more);
        moreText = (TextView) contentView.findViewById(R.id.textView_more);
        moreText.setOnClickListener(this);
        leftArrow = (ImageView) contentView.findViewById(R.id.iv_left_arrow);
        rightArrow = (ImageView) contentView.findViewById(R.id.iv_right_arrow);
        leftArrow.setOnClickListener(this);
        rightArrow.setOnClickListener(this);

        failText = (TextView) contentView.findViewById(R.id.textView_fail);
        progressBar = (ProgressBar) contentView.findViewById(R.id.progressBar_wait);


        contentView.findViewById(R.id.btn_copy).setOnClickListener(this);

        TextView underlineBtn = (TextView) contentView.findViewById(R.id.btn_underline);
        // In read-only mode the underline label is struck through and keeps its own color.
        // Otherwise the skin manager binds its text color.
        if (isReadOnly) {
            underlineBtn.setPaintFlags(underlineBtn.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        } else {
            SkinManager.getInstance().bindAppSkinView(underlineBtn, "textColor", "book_menu_add_to_desk_text_color");
        }
        underlineBtn.setOnClickListener(this);

        contentView.findViewById(R.id.btn_note).setOnClickListener(this);

        contentView.findViewById(R.id.btn_dictionary).setOnClickListener(this);

        contentView.findViewById(R.id.btn_share).setOnClickListener(this);

        View questionView = contentView.findViewById(R.id.btn_question);
        questionView.setOnClickListener(this);
        questionView.setVisibility(isReadOnly ? View.GONE : View.VISIBLE);

        TextView searchTextView = (TextView) contentView.findViewById(R.id.textView_search);
        searchTextView.setOnClickListener(this);

        TextView correctionTextView = (TextView) contentView.findViewById(R.id.textView_correction);
        correctionTextView.setOnClickListener(this);

        mainBar = (HorizontalScrollView) contentView.findViewById(R.id.hsv_main_bar);
        // Touches on the button bar go to a PopupMenuTouchListener built with this view.
        mainBar.setOnTouchListener(new PopupMenuTouchListener(this));
    }

    public void setMarkContent(String content) {
        contentText.setText(content);
        contentText.setVisibility(VISIBLE);
    }

    public String getMarkContent() {
        return contentText.getText().toString();
    }

    public void setProgressBarVisible(boolean isVisible) {
        if (isVisible) {
            progressBar.setVisibility(VISIBLE);
        } else {
            progressBar.setVisibility(GONE);
        }
    }

    /**
     * trans must not be null. If no part is usable, only the failure text is shown and
     * hasTranslation stays unchanged.
     */
    public void setTranslation(WordTranslation trans) {

        // The entry is rejected only when pinyin, both phonetic spellings, the translation and the
        // content are all empty and the "more" row cannot be shown. For example, an entry with
        // phonetic text but no link, and nothing else, is rejected.
        boolean shouldFail = TextUtils.isEmpty(trans.getPinyin()) &&
                (TextUtils.isEmpty(trans.getUkPhone()) && TextUtils.isEmpty(trans.getUsPhone())) &&
                (TextUtils.isEmpty(trans.getTranslate())) &&
                (TextUtils.isEmpty(trans.getContent())) &&
                (TextUtils.isEmpty(trans.getPhonetic()) || TextUtils.isEmpty(trans.getMoreLink()));

        if (shouldFail) {
            setTranslationFailVisible(true);
            return;
        }

        hasTranslation = true;

        // Each section below is only ever made visible, never hidden. A second call therefore
        // keeps the sections shown by the first, even if the new entry lacks them.
        if (!TextUtils.isEmpty(trans.getPinyin())) {
            pinyinText.setVisibility(VISIBLE);
            pinyinText.setText(Html.fromHtml(context.getString(R.string.book_dictionary_pinyin, trans.getPinyin())));
        }

        String ukPhone = trans.getUkPhone();
        String usPhone = trans.getUsPhone();
        // The string resource is chosen by which spellings exist: both, only UK or only US. With
        // neither, the soundmark view is left as it was.
        if (!TextUtils.isEmpty(ukPhone) && !TextUtils.isEmpty(usPhone)) {
            soundmarkText.setVisibility(VISIBLE);
            soundmarkText.setText(Html.fromHtml(context.getString(R.string.book_dictionary_soundmark1, ukPhone, usPhone)));
        } else if (!TextUtils.isEmpty(ukPhone) && TextUtils.isEmpty(usPhone)) {
            soundmarkText.setVisibility(VISIBLE);
            soundmarkText.setText(Html.fromHtml(context.getString(R.string.book_dictionary_soundmark2, ukPhone)));
        } else if (TextUtils.isEmpty(ukPhone) && !TextUtils.isEmpty(usPhone)) {
            soundmarkText.setVisibility(VISIBLE);
            soundmarkText.setText(Html.fromHtml(context.getString(R.string.book_dictionary_soundmark3, usPhone)));
        }

        if (!TextUtils.isEmpty(trans.getTranslate())) {
            translationText.setVisibility(VISIBLE);
            translationText.setText(Html.fromHtml(trans.getTranslate()));
        }

        if (!TextUtils.isEmpty(trans.getContent())) {
            baikeText.setVisibility(VISIBLE);
            baikeText.setText(Html.fromHtml(trans.getContent()));
        }

        // The "more" row needs both its text and a link. The link is kept in moreUrl for the
        // textView_more click.
        if (!TextUtils.isEmpty(trans.getPhonetic()) && !TextUtils.isEmpty(trans.getMoreLink())) {
            moreLayout.setVisibility(View.VISIBLE);
            moreText.setText(Html.fromHtml(trans.getPhonetic()));
            moreUrl = trans.getMoreLink();
        }

        // Measuring unconstrained gives the natural height of the translation block. If it is
        // taller than the maximum, the scroll view's height is capped so the block scrolls. Only
        // the params change here; the new height applies at the next layout pass, such as the one
        // after showAt adds the view.
        contentView.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
        int transHeight = translationLayout.getMeasuredHeight();
        if (transHeight > maxTranslationHeight) {
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) translationScroll.getLayoutParams();
            layoutParams.height = maxTranslationHeight;
        }
    }

    public void setTranslationFailVisible(boolean visible) {
        if (visible) {
            failText.setVisibility(View.VISIBLE);
        } else {
            failText.setVisibility(View.GONE);
        }
    }

    /**
     * The dictionary area and the selected state of its button change together, so the button
     * matches isTranslationAreaOpen.
     */
    public void setTranslationAreaOpen(boolean isOpen) {
        View dicView = contentView.findViewById(R.id.btn_dictionary);
        if (isOpen) {
            dictionaryLayout.setVisibility(View.VISIBLE);
            dicView.setSelected(true);
        } else {
            dictionaryLayout.setVisibility(View.GONE);
            dicView.setSelected(false);
        }
    }

    public boolean isTranslationAreaOpen() {
        return dictionaryLayout.getVisibility() == View.VISIBLE;
    }

    public boolean hasTranslation() {
        return hasTranslation;
    }

    /**
     * contentView is added as a child here, so this can run only once per instance, since Android
     * rejects adding a view that already has a parent. The arrowPos argument is replaced by a
     * value computed from rect.
     */
    public void showAt(int arrowPos, int parentHeight, Rect rect) {
        contentView.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);

        int width = Math.min(maxWidth, contentView.getMeasuredWidth());
        // The full maximum translation height is added to the measured height, so room is kept for
        // an opened dictionary area.
        int height = contentView.getMeasuredHeight() + maxTranslationHeight;

        int anchorCenterX = rect.centerX();

        int distMargin = 0;
        boolean isVisibleOnTop = true;

        // First choice is below the anchor (top margin rect.bottom), then above it (aligned to the
        // parent's bottom with margin parentHeight - rect.top), otherwise overlapping. Example:
        // with parentHeight 1800, height 600 and rect from 1300 to 1400, there are 400 px below,
        // which is too few, and 1300 px above, which is enough. The bottom margin becomes 500 and
        // the arrow points down.
        if (parentHeight - rect.bottom >= height) {
            distMargin = rect.bottom;
        } else if (rect.top >= height) {
            distMargin = parentHeight - rect.top;
            isVisibleOnTop = false;
        } else {
            // Overlapping case: the menu is pushed into the anchor by half the leftover height,
            // but at least arrowWidth. With a rect 1000 px high and height 600, extMargin is 200;
            // for a short rect extMargin is negative and arrowWidth wins.
            int extMargin = (rect.height() - height) / 2;
            int arrowExtMargin = Math.max(arrowWidth, extMargin);
            distMargin = rect.top + arrowExtMargin;
        }

        // The margins centre a maxWidth-wide box on the screen, whatever the measured width. For
        // example, a 1080 px screen with maxWidth 936 gives 72 px on each side.
        int leftMargin = (screenWidth - maxWidth) / 2;

        LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        if (isVisibleOnTop) {
            layoutParams.leftMargin = leftMargin;
            layoutParams.topMargin = distMargin;
            layoutParams.rightMargin = leftMargin;
        } else {
            layoutParams.addRule(ALIGN_PARENT_BOTTOM);
            layoutParams.leftMargin = leftMargin;
            layoutParams.bottomMargin = distMargin;
            layoutParams.rightMargin = leftMargin;
        }

        addView(contentView, layoutParams);

        // The arrow sits under the anchor's centre, measured from the menu's left edge, clamped to
        // at least 20 and at most width - 120. With an anchor centre of 500, leftMargin 72 and
        // width 936, it is 428. An anchor centre at 50 gives -22, which is raised to 20. If width
        // is under 140, the upper cap wins even though it is below 20.
        arrowPos = Math.min(width - 60 - 60, Math.max(20, anchorCenterX - leftMargin));
        updateArrow(arrowPos, isVisibleOnTop);
    }

    /**
     * isNormalPosition true means the menu sits below the anchor, so the up arrow shows. The
     * chosen arrow's layout params are changed in place.
     */
    void updateArrow(int arrowPos, boolean isNormalPosition) {

        ImageView arrowUp = (ImageView) contentView.findViewById(R.id.imgView_arrow_up);
        ImageView arrowDown = (ImageView) contentView.findViewById(R.id.imgView_arrow_down);

        LinearLayout.LayoutParams layoutParams = null;
        if (isNormalPosition) {
            arrowUp.setVisibility(View.VISIBLE);
            arrowDown.setVisibility(View.GONE);

            ImageView targetView = arrowUp;
            layoutParams = (LinearLayout.LayoutParams) targetView.getLayoutParams();
        } else {
            arrowUp.setVisibility(View.GONE);
            arrowDown.setVisibility(View.VISIBLE);

            ImageView targetView = arrowDown;
            layoutParams = (LinearLayout.LayoutParams) targetView.getLayoutParams();
        }
        layoutParams.leftMargin = arrowPos;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // When a listener is set, its answer decides whether the down event is consumed and super
        // is skipped. Otherwise RelativeLayout handles it.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (removeListener != null)
                return removeListener.onOutsideTouch(this);
        }

        return super.onTouchEvent(event);
    }

    public void setOnRemoveListener(OnRemoveListener listener) {
        this.removeListener = listener;
    }

    public void setOnPopMenuSelectListener(OnPopMenuSelectListener listener) {
        this.popMenuSelectListener = listener;
    }

    @Override
    public void onClick(View v) {
        // This check comes before every case. Without a listener, even the "more" link and the
        // bar's scroll arrows do nothing.
        if (popMenuSelectListener == null) {
            return;
        }
        // Codes: copy 0, underline 1 (9 in read-only mode), note 2, dictionary 3, share 4, search
        // 5, correction 6, question 8.
        switch (v.getId()) {
            case R.id.btn_underline:
                popMenuSelectListener.onItemSelected(isReadOnly ? 9 : 1);
                break;
            case R.id.btn_copy:
                popMenuSelectListener.onItemSelected(0);
                break;
            case R.id.btn_note:
                popMenuSelectListener.onItemSelected(2);
                break;
            case R.id.btn_question:
                popMenuSelectListener.onItemSelected(8);
                break;
            case R.id.btn_share:
                popMenuSelectListener.onItemSelected(4);
                break;
            case R.id.btn_dictionary:
                popMenuSelectListener.onItemSelected(3);
                break;
            case R.id.textView_search:
                popMenuSelectListener.onItemSelected(5);
                break;
            case R.id.textView_correction:
                popMenuSelectListener.onItemSelected(6);
                break;
            case R.id.textView_more:
                // Handled here instead of being passed to the listener: the stored link opens in
                // BrowserActivity.
                if (!TextUtils.isEmpty(moreUrl)) {
                    BrowserActivity.launch(context, moreUrl);
                }
                break;
            case R.id.iv_left_arrow:
                EventTracker.logEvent("", new String[0]);
                mainBar.smoothScrollTo(0, 0);
                leftArrow.setVisibility(View.GONE);
                rightArrow.setVisibility(View.VISIBLE);
                break;
            case R.id.iv_right_arrow:
                EventTracker.logEvent("", new String[0]);
                // The range is computed on first use, once the bar has been measured, so
                // smoothScrollTo gets the true end.
                initScrollRange();
                mainBar.smoothScrollTo(scrollRange, 0);
                leftArrow.setVisibility(View.VISIBLE);
                rightArrow.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

    /**
     * The right arrow shows while the bar is within 5 px of its start, and the left arrow while it
     * is within 5 px of its end. With scrollRange 300: at scrollX 0 only the right arrow shows, at
     * 298 only the left one, and at 150 neither.
     */
    final void updateArrowVisibility() {
        initScrollRange();
        int scrollX = mainBar.getScrollX();

        rightArrow.setVisibility(scrollX < 5 ? View.VISIBLE : View.GONE);
        leftArrow.setVisibility(scrollRange - scrollX >= 5 ? View.GONE : View.VISIBLE);
    }

    /**
     * Computed as the first child's measured width minus the bar's. Before measurement both are 0,
     * so the value stays 0 and is tried again on the next call. The result is cached once it is
     * non-zero, including when it is negative because the child is narrower than the bar. The bar
     * must have a child.
     */
    private void initScrollRange() {
        if (scrollRange == 0) {
            int width = mainBar.getMeasuredWidth();
            scrollRange = mainBar.getChildAt(0).getMeasuredWidth() - width;
        }
    }
}
