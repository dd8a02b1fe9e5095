/*
 * Builds the reader's overlay menu. It holds a top bar, an optional add-to-desk tab, a bottom grid
 * of four entries with two note buttons, and panels for progress, brightness and theme, settings,
 * fonts and more. show resets every panel to GONE and slides the main panel and top bar in. Each
 * show*Menu closes the current panel without dismissing the menu, then reveals its own panel.
 * hideMenu closes whichever panel is visible, and its animation end dismisses the whole menu
 * through a shared listener. release must be called to unregister from SkinManager.
 */
package com.netease.snailread.view.book.menu;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.netease.commonreader.TextLine;
import com.netease.snailread.R;
import com.netease.snailread.skin.SkinManager;
import com.netease.snailread.skin.callback.SkinApplyListener;
import com.netease.snailread.view.book.ImageRadioGroup;
import com.netease.snailread.view.book.SrSeekBar;
import com.netease.snailread.view.interpolator.BezierInterpolator;

import java.util.ArrayList;
import java.util.List;

public class BookMainMenu extends FrameLayout implements View.OnClickListener {

    private View mainMenuLayout;

    private GridView bottomGrid;
    BottomBarAdapter bottomAdapter;
    private LayoutInflater inflater;

    private View addNoteButton;
    private View allNoteButton;

    View topBar;
    View addToDeskView;
    private TextView questionCountView;

    private View progressMenu;
    TextView navigationSettingTip;
    SrSeekBar progressSeekBar;

    private View brightnessMenu;
    private SrSeekBar brightnessSeekBar;
    private ImageRadioGroup themeGroup;

    private BookSettingMenu subMenuSetting;
    private FontManageMenu fontManageMenu;
    private BookMoreMenu moreMenu;

    private TranslateAnimation gridShowAnimation;
    TranslateAnimation topBarShowAnimation;
    private TranslateAnimation addToDeskShowAnimation;

    private TranslateAnimation gridHideAnimation;
    private TranslateAnimation progressHideAnimation;
    private TranslateAnimation brightnessHideAnimation;
    TranslateAnimation topBarHideAnimation;
    private TranslateAnimation addToDeskHideAnimation;

    private AlphaAnimation fadeInAnimation;
    private AlphaAnimation fadeOutAnimation;
    private VisibilityAnimationListener mainMenuHideListener;
    private VisibilityAnimationListener mainMenuViewHideListener;
    private VisibilityAnimationListener progressHideListener;
    private VisibilityAnimationListener brightnessHideListener;

    OnMainMenuListener mainMenuListener;
    OnProgressListener progressListener;
    OnBrightnessListener brightnessListener;
    private OnTopMenuListener topMenuListener;
    OnMenuHiddenListener menuHiddenListener;

    String statisticsParams;
    /**
     * Kept as given by setUndoProgress; nothing in this class reads it.
     */
    TextLine undoProgress;
    /**
     * -1 marks that no progress snapshot is held. showProgressMenu stores the seek bar position
     * here, and hideProgressMenu resets it to -1.
     */
    int savedProgress = -1;
    /**
     * Read only by show, so a change applies at the next show call.
     */
    private boolean addToDeskVisible;

    private View contentView;

    /**
     * Registered with SkinManager at the end of initViews and removed in release.
     */
    private SkinApplyListener skinListener = new BookMainMenuDataNotifier(this);

    private SrSeekBar.OnSeekBarChangedListener progressSeekListener = new ProgressSeekListener(this);

    private SrSeekBar.OnSeekBarChangedListener brightnessSeekListener = new BrightnessSeekBarListener(this);

    private ImageRadioGroup.OnCheckedChangeListener themeCheckListener = new ThemeCheckedListener(this);

    public BookMainMenu(Context context) {
        this(context, null);
    }

    public BookMainMenu(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BookMainMenu(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews() {
        inflater = LayoutInflater.from(getContext());
        // Inflated with no parent and then added with MATCH_PARENT params, so the content always
        // fills this layout.
        contentView = inflater.inflate(R.layout.book_menu_all, null);
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        addView(contentView, params);

        mainMenuLayout = BookMainMenu.this.<View>findView(R.id.rl_menu_main);

        bottomGrid = BookMainMenu.this.<GridView>findView(R.id.book_menu_grid);
        bottomAdapter = new BottomBarAdapter();
        bottomGrid.setAdapter(bottomAdapter);
        bottomGrid.setOnTouchListener(new MenuMoveTouchListener(this));
        bottomGrid.setOnItemClickListener(new MainMenuItemClickListener(this));

        addNoteButton = BookMainMenu.this.<View>findView(R.id.iv_add_note);
        addNoteButton.setOnClickListener(new MainMenuFirstClickListener(this));
        allNoteButton = BookMainMenu.this.<View>findView(R.id.iv_all_note);
        allNoteButton.setOnClickListener(new MainMenuSecondClickListener(this));

        // initAnimations must run last. Its listeners capture topBar, addToDeskView, progressMenu,
        // brightnessMenu, subMenuSetting and mainMenuLayout, and any of these still null at that
        // point would stay null inside the listener.
        initTopBar();
        initProgressMenu();
        initBrightnessMenu();
        initSubMenus();
        initAnimations();

        SkinManager.getInstance().addListener(skinListener);
    }

    public void setStatisticsParams(String params) {
        statisticsParams = params;
    }

    public void release() {
        SkinManager.getInstance().removeListener(skinListener);
    }

    private void initAnimations() {
        // Starts one parent height below its resting place and slides up, slowing toward the end.
        // The grid, the progress panel and the brightness panel all share this one instance.
        gridShowAnimation = new TranslateAnimation(Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0,
                Animation.RELATIVE_TO_PARENT, 1, Animation.RELATIVE_TO_SELF, 0);
        gridShowAnimation.setDuration(400);
        gridShowAnimation.setInterpolator(BezierInterpolator.easeOutExpo());
        // Starts 30% of the parent height above its resting place.
        topBarShowAnimation = new TranslateAnimation(Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0,
                Animation.RELATIVE_TO_PARENT, -0.3f, Animation.RELATIVE_TO_SELF, 0);
        topBarShowAnimation.setDuration(400);
        topBarShowAnimation.setInterpolator(BezierInterpolator.easeOutExpo());

        // Ends 30% of the parent height above its resting place, and its listener then sets topBar
        // GONE.
        topBarHideAnimation = new TranslateAnimation(Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0,
                Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_PARENT, -0.3f);
        topBarHideAnimation.setDuration(200);
        topBarHideAnimation.setInterpolator(BezierInterpolator.easeOutExpo());
        topBarHideAnimation.setAnimationListener(new VisibilityAnimationListener(topBar));

        // Slides in horizontally from one own width to the right. The Y values are both 0, so
        // there is no vertical move.
        addToDeskShowAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 1, Animation.ABSOLUTE, 0,
                Animation.RELATIVE_TO_PARENT, 0, Animation.RELATIVE_TO_SELF, 0);
        addToDeskShowAnimation.setInterpolator(BezierInterpolator.easeOutExpo());
        addToDeskShowAnimation.setDuration(400);

        // Slides out to one own width to the right, and its listener sets the tab GONE at the end.
        addToDeskHideAnimation = new TranslateAnimation(Animation.ABSOLUTE, 0, Animation.RELATIVE_TO_SELF, 1,
                Animation.RELATIVE_TO_PARENT, 0, Animation.RELATIVE_TO_SELF, 0);
        addToDeskHideAnimation.setInterpolator(BezierInterpolator.easeOutExpo());
        addToDeskHideAnimation.setDuration(200);
        addToDeskHideAnimation.setAnimationListener(new VisibilityAnimationListener(addToDeskView));

        // Slides down by one parent height using the default interpolator. Its listener is
        // replaced on every hideMainMenu call.
        gridHideAnimation = new TranslateAnimation(Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0,
                Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_PARENT, 1);
        gridHideAnimation.setDuration(200);
        // These views make up a full dismissal: when an animation using this listener ends, the
        // panels and the menu itself go GONE, and then BookMainMenuDismissHandler runs. The font
        // and more panels are not in the list; setting the menu itself GONE covers them.
        List<View> list = new ArrayList<>();
        list.add(progressMenu);
        list.add(brightnessMenu);
        list.add(subMenuSetting);
        list.add(addToDeskView);
        list.add(BookMainMenu.this);
        mainMenuHideListener = new VisibilityAnimationListener(list);
        mainMenuHideListener.setOnAnimDoneListener(new BookMainMenuDismissHandler(this));
        // Hides only mainMenuLayout and is used when switching to a sub-panel, so the menu as a
        // whole stays visible.
        mainMenuViewHideListener = new VisibilityAnimationListener(mainMenuLayout);
        gridHideAnimation.setAnimationListener(mainMenuHideListener);

        progressHideAnimation = new TranslateAnimation(Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0,
                Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_PARENT, 1);
        progressHideAnimation.setDuration(200);
        progressHideListener = new VisibilityAnimationListener(progressMenu);
        progressHideAnimation.setAnimationListener(progressHideListener);

        brightnessHideAnimation = new TranslateAnimation(Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0,
                Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_PARENT, 1);
        brightnessHideAnimation.setDuration(200);
        brightnessHideListener = new VisibilityAnimationListener(brightnessMenu);
        brightnessHideAnimation.setAnimationListener(brightnessHideListener);

        // The two note buttons share these fades. The fade-in matches the 400 ms show slides and
        // the fade-out matches the 200 ms hide slides.
        fadeInAnimation = new AlphaAnimation(0, 1);
        fadeInAnimation.setDuration(400);
        fadeOutAnimation = new AlphaAnimation(1, 0);
        fadeOutAnimation.setDuration(200);
    }

    private void initTopBar() {
        topBar = BookMainMenu.this.<View>findView(R.id.rl_top_bar);
        topBar.setOnClickListener(this);
        topBar.setBackgroundColor(getResources().getColor(R.color.book_top_bar_color));

        addToDeskView = this.<View>findView(R.id.view_add_to_desk);
        addToDeskView.setOnClickListener(this);

        this.<View>findView(R.id.book_back_btn).setOnClickListener(this);

        this.<View>findView(R.id.iv_top_bar_more).setOnClickListener(this);

        this.<View>findView(R.id.rl_top_bar_qa).setOnClickListener(this);
        this.<View>findView(R.id.iv_top_bar_buy).setOnClickListener(this);
        questionCountView = this.<TextView>findView(R.id.tv_qa_count);

        // Posted to run later on the UI thread, after this setup has returned.
        topBar.post(new TitleBarLayoutTask(this));
    }

    private void initProgressMenu() {
        progressMenu = this.<View>findView(R.id.rl_menu_progress);

        navigationSettingTip = (TextView) findViewById(R.id.book_navigation_setting_tip);
        navigationSettingTip.setTextColor(getResources().getColor(R.color.book_navigation_setting_tip_textcolor));
        navigationSettingTip.setVisibility(GONE);

        progressSeekBar = (SrSeekBar) progressMenu.findViewById(R.id.book_navigation_setting_seekbar);
        progressSeekBar.setTextSize(getResources().getDimensionPixelSize(R.dimen.book_menu_seek_bar_text_size));
        progressSeekBar.setTextColor(getResources().getColor(R.color.book_sub_menu_seek_bar_text_color));
        progressSeekBar.setOnSeekBarChangedListener(progressSeekListener);
        // Progress is scaled to 0..10000, so a fraction of 0.4567 maps to 4567. Both setProgress
        // overloads use the same factor.
        progressSeekBar.setMax(10000);
        progressSeekBar.setProgress(0);
        this.<View>findView(R.id.tv_prev_chapter).setOnClickListener(this);
        this.<View>findView(R.id.tv_next_chapter).setOnClickListener(this);
    }

    /**
     * A negative value, such as savedProgress's -1, leaves the seek point as it was.
     */
    void showSeekPoint(int progress) {
        if (progress >= 0) {
            progressSeekBar.setSeekPointProgress(progress);
            progressSeekBar.setSeekPointVisible(true);
        }
    }

    private void initBrightnessMenu() {
        brightnessMenu = this.<View>findView(R.id.ll_menu_brightness);

        brightnessSeekBar = findView(R.id.seekbar_book_brightness);
        // The 0..100 range here matches the bounds that setBrightness accepts.
        brightnessSeekBar.setMax(100);
        brightnessSeekBar.setOnSeekBarChangedListener(brightnessSeekListener);

        themeGroup = (ImageRadioGroup) findViewById(R.id.group_theme);
        themeGroup.setOnCheckedChangeListener(themeCheckListener);
    }

    private void initSubMenus() {
        subMenuSetting = this.<BookSettingMenu>findView(R.id.submenu_setting);
        fontManageMenu = this.<FontManageMenu>findView(R.id.view_font_manage);
        moreMenu = this.<BookMoreMenu>findView(R.id.view_more);
    }

    public void setOnMainMenuListener(OnMainMenuListener listener) {
        this.mainMenuListener = listener;
    }

    public void setOnProgressListener(OnProgressListener listener) {
        this.progressListener = listener;
    }

    public void setOnBrightnessListener(OnBrightnessListener listener) {
        this.brightnessListener = listener;
    }

    public void setOnTopMenuListener(OnTopMenuListener listener) {
        this.topMenuListener = listener;
    }

    /**
     * Every panel is forced GONE first, so the menu always reopens on its main panel whatever was
     * open last.
     */
    public void show() {
        setVisibility(VISIBLE);

        navigationSettingTip.setVisibility(GONE);
        progressMenu.setVisibility(GONE);
        brightnessMenu.setVisibility(GONE);
        subMenuSetting.setVisibility(GONE);
        fontManageMenu.setVisibility(GONE);
        moreMenu.setVisibility(GONE);

        mainMenuLayout.setVisibility(VISIBLE);

        bottomGrid.startAnimation(gridShowAnimation);
        addNoteButton.startAnimation(fadeInAnimation);
        allNoteButton.startAnimation(fadeInAnimation);

        topBar.setVisibility(VISIBLE);
        topBar.startAnimation(topBarShowAnimation);

        // The tab only slides in when addToDeskVisible was set before this call.
        if (addToDeskVisible) {
            addToDeskView.setVisibility(VISIBLE);
            addToDeskView.startAnimation(addToDeskShowAnimation);
        } else {
            addToDeskView.setVisibility(GONE);
        }
    }

    public boolean isMainMenuAnimating() {
        // True only while the top bar's show animation is running. All show animations last 400
        // ms, so this also covers the whole opening.
        return topBarShowAnimation != null && topBarShowAnimation.hasStarted() && !topBarShowAnimation.hasEnded();
    }

    public boolean isTopBarAnimating() {
        // True while the top bar's hide animation is running, that is, during a dismissal.
        return topBarHideAnimation != null && topBarHideAnimation.hasStarted() && !topBarHideAnimation.hasEnded();
    }

    public void hideMenu(OnMenuHiddenListener listener) {
        hideCurrentMenu(true, listener);
    }

    private void hideCurrentMenu(boolean animation,
                                 OnMenuHiddenListener listener) {
        // Stored even when no panel is visible. showMoreMenu passes null here, which clears any
        // earlier listener.
        this.menuHiddenListener = listener;

        // Only the first visible panel in this order is hidden. The top bar and tab are handled
        // below in every case.
        if (mainMenuLayout.getVisibility() == VISIBLE) {
            hideMainMenu(animation);
        } else if (brightnessMenu.getVisibility() == VISIBLE) {
            hideBrightnessMenu(animation);
        } else if (progressMenu.getVisibility() == VISIBLE) {
            hideProgressMenu(animation);
        } else if (subMenuSetting.getVisibility() == VISIBLE) {
            hideSubMenu(animation);
        } else if (fontManageMenu.getVisibility() == VISIBLE) {
            hideFontMenu(animation);
        } else if (moreMenu.getVisibility() == VISIBLE){
            hideMoreMenu(animation);
        }

        hideTopBar();

        // The tab is animated out, and its hide listener sets it GONE when the slide ends.
        if(addToDeskView.getVisibility() == VISIBLE){
            addToDeskView.startAnimation(addToDeskHideAnimation);
        }
    }

    private void hideTopBar() {
        if (topBar.getVisibility() == VISIBLE) {
            topBar.startAnimation(topBarHideAnimation);
        }
    }

    private void hideMainMenu(boolean animation) {
        // When animation is true, the visibility check is skipped so a full dismissal always runs
        // the grid animation.
        if (mainMenuLayout.getVisibility() == VISIBLE || animation) {
            // The shared animation's listener is swapped on each call, so the last caller decides
            // what happens at its end. For example, true dismisses the whole menu, and false hides
            // only mainMenuLayout.
            gridHideAnimation.setAnimationListener(animation ? mainMenuHideListener : mainMenuViewHideListener);
            bottomGrid.startAnimation(gridHideAnimation);

            addNoteButton.startAnimation(fadeOutAnimation);
            allNoteButton.startAnimation(fadeOutAnimation);
        }
    }

    public void showProgressMenu() {
        hideMainMenu(false);

        navigationSettingTip.setVisibility(GONE);
        // Snapshots the current position, and showSeekPoint then marks it on the bar. For example,
        // 2500 puts the marker a quarter of the way along while the thumb is dragged.
        savedProgress = progressSeekBar.getProgress();
        progressSeekBar.setSeekPointVisible(false);
        showSeekPoint(savedProgress);
        progressMenu.setVisibility(VISIBLE);
        progressMenu.startAnimation(gridShowAnimation);
    }

    private void hideProgressMenu(boolean animation) {
        // Clears the seek point and resets savedProgress before animating. With animation the end
        // dismisses the whole menu; without it only the progress panel goes GONE.
        if (progressMenu.getVisibility() == VISIBLE || animation) {
            navigationSettingTip.setVisibility(GONE);

            progressSeekBar.setSeekPointProgress(0);
            progressSeekBar.setSeekPointVisible(false);
            savedProgress = -1;

            progressHideAnimation.setAnimationListener(animation ? mainMenuHideListener : progressHideListener);
            progressMenu.startAnimation(progressHideAnimation);
        }
    }

    public void showBrightnessMenu() {
        hideMainMenu(false);
        brightnessMenu.setVisibility(VISIBLE);
        brightnessMenu.startAnimation(gridShowAnimation);
    }

    private void hideBrightnessMenu(boolean animation) {
        if (brightnessMenu.getVisibility() == VISIBLE || animation) {
            // With animation the end dismisses the whole menu; without it only the brightness
            // panel goes GONE.
            brightnessHideAnimation.setAnimationListener(animation ? mainMenuHideListener : brightnessHideListener);
            brightnessMenu.startAnimation(brightnessHideAnimation);
        }
    }

    public void showSubMenu() {
        hideMainMenu(false);
        // A fresh open listener is installed on every show.
        subMenuSetting.setOnOpenSubMenuListener(new SettingsMenuOpenListener(this));
        subMenuSetting.showMenu(null);
    }

    private void hideSubMenu(boolean animation) {
        // The settings panel runs its own hide. Passing mainMenuHideListener ends in a full
        // dismissal, and null closes just the panel.
        subMenuSetting.hideMenu(animation ? mainMenuHideListener : null);
    }

    public void showFontMenu() {
        // Closes the settings panel without dismissing the menu, then opens the font panel in its
        // place.
        hideSubMenu(false);
        fontManageMenu.showMenu(null);
    }

    private void hideFontMenu(boolean animation){
        fontManageMenu.hideMenu(animation ? mainMenuHideListener : null);
    }

    public void showMoreMenu(){
        // Runs without animation: the visible panel closes through its own listener, but the top
        // bar and add-to-desk tab still slide out, and menuHiddenListener becomes null.
        hideCurrentMenu(false, null);
        moreMenu.showMenu(null);
    }

    private void hideMoreMenu(boolean animation){
        moreMenu.hideMenu(animation ? mainMenuHideListener : null);
    }

    public boolean isMenuVisible() {
        return getVisibility() == VISIBLE;
    }

    public boolean isAnySubMenuVisible() {
        // False whenever the menu itself is hidden, even if a panel's own visibility is still
        // VISIBLE. The main panel is not counted as a sub-panel.
        return getVisibility() == VISIBLE
                && (brightnessMenu.getVisibility() == VISIBLE || progressMenu.getVisibility() == VISIBLE
                || subMenuSetting.getVisibility() == VISIBLE || fontManageMenu.getVisibility() == VISIBLE
                || moreMenu.getVisibility() == VISIBLE);
    }

    public BookSettingView getSubMenuConfig() {
        return subMenuSetting;
    }

    public FontManageView getFontConfig(){
        return fontManageMenu;
    }

    public BookMenuView getMoreConfig(){
        return moreMenu;
    }

    @Override
    public void onClick(View v) {
        // Each control forwards to the matching listener method. A null listener turns the click
        // into a no-op.
        switch (v.getId()) {
            case R.id.book_back_btn:
                if (topMenuListener != null) {
                    topMenuListener.onBack();
                }
                break;
            case R.id.iv_top_bar_more:
                if (topMenuListener != null) {
                    topMenuListener.onMore();
                }
                break;
            case R.id.rl_top_bar_qa:
                if (topMenuListener != null) {
                    topMenuListener.onQa();
                }
                break;
            case R.id.iv_top_bar_buy:
                if (topMenuListener != null) {
                    topMenuListener.onBuy();
                }
                break;
            case R.id.view_add_to_desk:
                if (topMenuListener != null) {
                    topMenuListener.onAddToDesk();
                }
                break;
            case R.id.tv_prev_chapter:
                if (progressListener != null) {
                    progressListener.onPrevChapter();
                }
                break;
            case R.id.tv_next_chapter:
                if (progressListener != null) {
                    progressListener.onNextChapter();
                }
                break;
        }
    }

    /**
     * Holds four fixed entries. Position i pairs iconNames[i] with titleResIds[i], so the two
     * arrays must keep the same length and order.
     */
    class BottomBarAdapter extends BaseAdapter {

        private String[] iconNames = {
                "book_menu_ic_catalog",
                "book_menu_ic_progress",
                "book_menu_ic_brightness",
                "book_menu_ic_setting"
        };

        private int[] titleResIds = {
                R.string.book_menu_catalog,
                R.string.book_menu_progress,
                R.string.book_menu_brightness,
                R.string.book_menu_setting
        };

        private BottomBarAdapter() {
        }

        @Override
        public int getCount() {
            return iconNames.length;
        }

        @Override
        public Object getItem(int position) {
            return iconNames[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder = null;
            // A recycled row reuses the holder stored in its tag, so the findViewById lookups run
            // only once per row view.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.book_bottombar_item, null);

                viewHolder = new ViewHolder();
                viewHolder.icon = (ImageView) convertView.findViewById(R.id.icon);
                viewHolder.titleView = (TextView) convertView.findViewById(R.id.tv_title);
                viewHolder.supView = (TextView) convertView.findViewById(R.id.tv_sup);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            viewHolder.titleView.setText(getStringById(titleResIds[position]));
            // The superscript badge is hidden on every bind.
            viewHolder.supView.setVisibility(GONE);

            // The icon is never set directly here. Position 0 is tagged
            // skin:book_menu_ic_catalog:src, and refreshView then lets SkinManager apply the
            // current skin to the row.
            String skinSrcKey = String.format("skin:%s:src", getItem(position));
            viewHolder.icon.setTag(skinSrcKey);

            SkinManager.getInstance().refreshView(convertView);

            // The background is cleared after the skin refresh, on every bind.
            convertView.setBackgroundDrawable(null);
            return convertView;
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            return super.getDropDownView(position, convertView, parent);
        }

        class ViewHolder {
            public ImageView icon;
            public TextView titleView;
            public TextView supView;
        }
    }

    public interface OnMainMenuListener {

        void onCatalogClick();

        void onProgressClick();

        void onSettingClick();
    }

    public interface OnProgressListener {
        void onProgressPreview(float fraction);

        void onProgressCommit(TextLine doc);

        String formatProgress(float fraction);

        void onNextChapter();

        void onPrevChapter();
    }

    public interface OnBrightnessListener {
        void onBrightnessChanged(int brightness);

        void onBrightnessSet(int brightness);

        void onThemeChanged(int theme);
    }

    public interface OnTopMenuListener {
        void onBack();

        void onMore();

        void onQa();

        void onBuy();

        void onAddToDesk();
    }

    public interface OnMenuHiddenListener {
        void onMenuHidden();
    }

    public void setProgress(TextLine doc) {
        // A null doc is ignored. doc.getY() is treated as a fraction, so 0.25 becomes 2500, and
        // truncation turns 0.99995 into 9999. The value is written through setProgressWithoutEvent
        // rather than setProgress.
        if (doc != null && progressSeekBar != null) {
            int progress = (int) (doc.getY() * 10000);
            progressSeekBar.setProgressWithoutEvent(progress);
        }
    }

    public void setProgress(float progress) {
        if (progressSeekBar != null) {
            progressSeekBar.setProgressWithoutEvent((int) (progress * 10000));
        }
    }

    public void setUndoProgress(TextLine doc) {
        undoProgress = doc;
    }

    public void setBrightness(int brightness) {
        // Values outside 0..100, such as 101 or -1, are ignored. The listener is detached around
        // setProgress, so a change made in code never reaches brightnessSeekListener.
        if (brightnessSeekBar != null && brightness >= 0 && brightness <= 100) {
            brightnessSeekBar.setOnSeekBarChangedListener(null);
            brightnessSeekBar.setProgress(brightness);
            brightnessSeekBar.setOnSeekBarChangedListener(brightnessSeekListener);
        }
    }

    public void setTheme(int theme) {
        if (themeGroup != null) {
            // Themes 4 and 5 check cb_theme_5 and cb_theme_4 respectively. Any theme outside 0..5
            // passes -1 to checkById.
            int checkId = -1;
            switch (theme) {
                case 0:
                    checkId = R.id.cb_theme_0;
                    break;
                case 1:
                    checkId = R.id.cb_theme_1;
                    break;
                case 2:
                    checkId = R.id.cb_theme_2;
                    break;
                case 3:
                    checkId = R.id.cb_theme_3;
                    break;
                case 4:
                    checkId = R.id.cb_theme_5;
                    break;
                case 5:
                    checkId = R.id.cb_theme_4;
                    break;
            }
            // The listener is detached around the check, so setting the theme in code does not
            // reach themeCheckListener.
            themeGroup.setOnCheckedChangeListener(null);
            themeGroup.checkById(checkId);
            themeGroup.setOnCheckedChangeListener(themeCheckListener);
        }
    }

    public void setCanAddBookmark(boolean canAddBookmark) {

    }

    public void setQuestionCount(int count) {
        if (questionCountView != null) {
            // A count of 0 or less clears and hides the badge. A positive count is shown as text,
            // so 3 shows "3".
            if (count > 0) {
                questionCountView.setText("" + count);
                questionCountView.setVisibility(VISIBLE);
            } else {
                questionCountView.setText("");
                questionCountView.setVisibility(GONE);
            }
        }
    }

    public void setAddToDeskVisible(boolean addToDeskVisible) {
        // Only stored here. The tab is shown or hidden at the next show call.
        this.addToDeskVisible = addToDeskVisible;
    }

    private <T extends View> T findView(int id) {
        try {
            return (T) findViewById(id);
        } catch (ClassCastException ex) {
            throw new RuntimeException("can not cast this class");
        }
    }

    private String getStringById(@StringRes int resId) {
        return getContext().getResources().getString(resId);
    }

    /**
     * Sets one view, or a list of views, GONE when an animation ends, then calls the optional done
     * listener. An Animation holds a single listener, so the menu swaps instances of this class in
     * before starting a hide.
     */
    private static class VisibilityAnimationListener implements TranslateAnimation.AnimationListener {

        private View view;
        private List<View> views;
        private OnMenuHiddenListener doneListener;

        public VisibilityAnimationListener(View v) {
            this.view = v;
        }

        public VisibilityAnimationListener(List<View> vs) {
            views = vs;
        }

        public void setOnAnimDoneListener(OnMenuHiddenListener listener) {
            doneListener = listener;
        }

        @Override
        public void onAnimationStart(Animation animation) {

        }

        @Override
        public void onAnimationEnd(Animation animation) {
            if (view != null) {
                view.setVisibility(GONE);
            }
            if (views != null) {
                for (View v : views) {
                    v.setVisibility(GONE);
                }
            }
            // Runs after the views are already GONE, so the done handler sees the menu hidden.
            if (doneListener != null) {
                doneListener.onMenuHidden();
            }
        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }
    }
}
