/*
 * Reader settings panel built from a two-page ViewPager with a dot indicator. The first page holds
 * font, font size, flip direction, page-turn animation and indent; the second holds line spacing
 * and five on/off switches. Every setting lives in a field, and its setter stores the value and,
 * once the page holding the widget exists, checks the widget with its listener removed so the
 * change does not come back as a user event. The pager builds pages lazily, and each new page
 * replays the stored fields, so setters may be called before either page exists. User edits reach
 * OnBookSettingListener through three shared listener objects, and showMenu and hideMenu slide the
 * whole panel.
 */
package com.netease.snailread.view.book.menu;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.netease.snailread.R;
import com.netease.snailread.pageindicator.CustomViewPager;
import com.netease.snailread.skin.SkinManager;
import com.netease.snailread.util.JsonUtils;
import com.netease.snailread.view.book.ImageRadioGroup;
import com.netease.view.RangeSliderView;
import com.netease.view.SwitchButton;

/**
 * 阅读器设置控制菜单
 *
 */
public class BookSettingMenu extends FrameLayout implements View.OnClickListener, BookSettingView {

    /**
     * 操作监听器
     */
    public interface OnBookSettingListener {

        /**
         * 音量键翻页
         *
         * @param turnByVolume 是否设置为音量键翻页
         */
        void onTurnPageByVolumeChanged(boolean turnByVolume);

        /**
         * 题目显示
         *
         * @param showEntry 是否显示题目入口
         */
        void onShowQuestionEntryChanged(boolean showEntry);

        /**
         * 阅读时长显示
         *
         * @param showTime 是否显示阅读时长
         */
        void onShowTimerChanged(boolean showTime);

        /**
         * 翻页动画
         *
         * @param animation 0 none, 1 cover, 2 slide, 3 simulation
         */
        void onPageAnimationChanged(int animation);

        /**
         * 翻转方式对调示例点击
         */
        void onOppositeDemoClick();

        /**
         * 翻转方式是否对调
         *
         * @param opposite 是否对调
         */
        void onTurnPageOppositeChanged(boolean opposite);

        /**
         * 护眼模式
         *
         * @param isEye 是否是护眼模式
         */
        void onEyeProtectChanged(boolean isEye);

        /**
         * 字体段落首行缩进
         */
        void onTextIndentChanged(boolean indent);

        /**
         * 翻转方向
         *
         * @param direction 0 horizontal, 1 vertical
         */
        void onFlipDirectionChanged(int direction);

        /**
         * 行间距变更
         *
         * @param index 行间距变更后的index
         */
        void onLineSpaceChanged(int index);

        void onFontSizeChanged(int minIndex, int maxIndex);
    }

    /**
     * 二级菜单打开监听器
     */
    public interface OnSubMenuOpenListener {

        /**
         * 二级菜单打开,即字体管理页面打开
         */
        void onSubMenuOpen();
    }

    /**
     * 动画效果
     */
    private TranslateAnimation slideInAnim;
    private TranslateAnimation slideOutAnim;
    /**
     * Cached once in initViews and reused each time the pager builds a page.
     */
    private LayoutInflater inflater;
    /**
     * 子页面数量指示器: 被选中
     */
    ImageView selectedDot;
    /**
     * 子页面数量指示器: 未被选中
     */
    ImageView unselectedDot;
    /**
     * 子页面容器
     */
    private CustomViewPager viewPager;
    /**
     * 子页面适配器
     */
    private SettingPagerAdapter pagerAdapter;
    /**
     * 设置监听器
     */
    OnBookSettingListener settingListener;
    /**
     * Separate from settingListener, because only the change-font tap goes here;
     * SettingsMenuOpenListener in this package is one implementation, and it opens the font menu.
     */
    private OnSubMenuOpenListener subMenuListener;
    /**
     * These three listener objects are created once in initListeners and shared by every widget of
     * their kind; the setters detach and then reattach these same instances.
     */
    private RangeSliderView.OnRangeChangeListener slideListener;
    private CompoundButton.OnCheckedChangeListener checkListener;
    private ImageRadioGroup.OnCheckedChangeListener radioListener;
    /**
     * 阅读设置
     */
    private int flipDirection;
    /**
     * Stored settings outlive the page views and are the source each page reads when it is
     * created.
     */
    private int pageTurnAnim;
    private int fontSize;
    private int lineSpaceIndex;
    private String fontFamilyName;
    private boolean textIndent;
    /**
     * These flags and the widget fields below are package-private, so same-package classes such as
     * the shared listeners, which receive this menu, can reach them.
     */
    boolean turnPageByVolume;
    boolean showQuestionEntry;
    boolean showTimer;
    boolean turnPageOpposite;
    boolean eyeProtectMode;
    /**
     * 设置子页面标签
     */
    private static final int PAGE_ID_FONT = 0;
    /**
     * createPage switches on these pager positions; the adapter's count of 2 covers exactly these
     * two.
     */
    private static final int PAGE_ID_SPACING = 1;

    /**
     * Page views and their widgets stay null until the pager instantiates that page, which is why
     * every setter checks its widget before touching it.
     */
    private View page1View;
    private TextView fontNameText;
    ImageRadioGroup turnPageGroup;
    ImageRadioGroup pageTurnAnimGroup;
    ImageRadioGroup textIndentGroup;

    private View page2View;
    ImageRadioGroup lineSpaceGroup;
    SwitchButton volumeSwitch;
    SwitchButton questionEntrySwitch;
    SwitchButton eyeProtectSwitch;
    SwitchButton oppositeSwitch;
    SwitchButton timerSwitch;
    private RangeSliderView fontSizeSlider;

    public BookSettingMenu(Context context) {
        this(context, null);
    }

    /**
     * The one-argument constructor delegates here. initListeners runs first so the listener fields
     * are set before any page can attach them to its widgets.
     */
    public BookSettingMenu(Context context, AttributeSet attrs) {
        super(context, attrs);

        initListeners();
        initViews();
    }

    @Override
    public void setOnBookSettingListener(OnBookSettingListener onBookSettingListener) {
        this.settingListener = onBookSettingListener;
    }


    public void setOnOpenSubMenuListener(OnSubMenuOpenListener onSubMenuOpenListener){
        this.subMenuListener = onSubMenuOpenListener;
    }


    private void initListeners(){
        slideListener = new SettingRangeChangeListener(this);
        checkListener = new SettingCheckedListener(this);
        radioListener = new SettingRadioGroupListener(this);
    }

    private void initViews() {
        this.inflater = LayoutInflater.from(getContext());
        // The pager is created in code and added to fill the whole frame.
        this.viewPager = new CustomViewPager(getContext());
        this.pagerAdapter = new SettingPagerAdapter();
        this.viewPager.setAdapter(this.pagerAdapter);
        addView(this.viewPager, new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        // The dot row is added after the pager, so the frame draws it on top of the pages, centred
        // at the bottom with an 8 dp margin.
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
        lp.bottomMargin = JsonUtils.dpToPx(getContext(), 8f);
        addView(createDots(), lp);

        // Page changes go to SettingPageChangeListener, which is given this menu.
        this.viewPager.addOnPageChangeListener(new SettingPageChangeListener(this));

        initAnimations();
    }

    /**
     * Fixed two-page adapter; each instantiate call builds a fresh page view through createPage
     * and adds it to the pager.
     */
    private class SettingPagerAdapter extends PagerAdapter {
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View v = createPage(position);
            container.addView(v);
            // Applies skin styling to the container after the new page is attached.
            SkinManager.getInstance().refreshView(container);
            return v;
        }

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Each page view is its own key object, matching what instantiateItem returns.
            return view == object;
        }
    }
    /**
     * 构造设置子页面
     *
     * @param pos 子页面位置
     */
    private View createPage(int pos) {
        // Position 0 builds the font page and 1 the spacing page; any other position yields null.
        View page;
        switch (pos) {
            case PAGE_ID_FONT:
                //font and style
                page = createFontPage();
                break;
            case PAGE_ID_SPACING:
                //spacing
                page = createSpacingPage();
                break;
            default:
                page = null;
                break;
        }

        return page;
    }

    /**
     * 创建子页面指示器
     */
    private View createDots() {
        // Builds a row of two 6 dp dots, the second placed 7 dp to the right of the first. Their
        // images come from skin resources bound to the src attribute through SkinManager.
        LinearLayout dotsRoot = new LinearLayout(getContext());
        dotsRoot.setOrientation(LinearLayout.HORIZONTAL);
        //added to the dot root view
        int dotSize = JsonUtils.dpToPx(getContext(), 6f);
        selectedDot = new ImageView(getContext());
        dotsRoot.addView(selectedDot, new ViewGroup.LayoutParams(dotSize, dotSize));
        SkinManager.getInstance().bindAppSkinView(selectedDot, "src", "dots_selected");

        unselectedDot = new ImageView(getContext());
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(dotSize, dotSize);
        lp.leftMargin = JsonUtils.dpToPx(getContext(), 7f);
        dotsRoot.addView(unselectedDot, lp);
        SkinManager.getInstance().bindAppSkinView(unselectedDot, "src", "dots_unselected");

        return dotsRoot;
    }

    /**
     * 构造字体页面
     */
    private View createFontPage() {
        // Reassigns page1View and its widget fields on every call, so the fields always point at
        // the most recently built font page.
        this.page1View = this.inflater.inflate(R.layout.book_menu_setting_1, null);

        findChild(this.page1View, R.id.tv_change_font).setOnClickListener(this);
        this.fontNameText = findChild(this.page1View, R.id.tv_using_font);
        this.turnPageGroup = findChild(this.page1View, R.id.radiogroup_turn_page);
        this.pageTurnAnimGroup = findChild(this.page1View, R.id.radiogroup_page_turn_anim);
        this.textIndentGroup = findChild(this.page1View, R.id.radiogroup_text_indent);
        this.fontSizeSlider = findChild(this.page1View, R.id.rsv_font_size);
        // The slider listener is attached here and again by setFontSize, which detaches it only
        // while it moves the thumb.
        this.fontSizeSlider.setOnSlideListener(this.slideListener);

        // Replays the stored values into the new widgets; without this, a page built after setter
        // calls would show the layout's defaults.
        setTextIndent(textIndent);
        setPageTurnAnim(pageTurnAnim);
        setFontSize(fontSize);
        setUsingFontFamilyName(fontFamilyName);
        setFlipDirection(flipDirection);

        this.turnPageGroup.setOnCheckedChangeListener(radioListener);
        this.pageTurnAnimGroup.setOnCheckedChangeListener(radioListener);
        this.textIndentGroup.setOnCheckedChangeListener(radioListener);

        return this.page1View;
    }

    /**
     * 构造间距页面
     */
    private View createSpacingPage() {
        // Builds the spacing page the same way as the font page: find the widgets, attach the
        // shared listeners, then replay the stored values.
        this.page2View = this.inflater.inflate(R.layout.book_menu_setting_2, null);

        this.lineSpaceGroup = findChild(this.page2View, R.id.group_linespace);
        this.lineSpaceGroup.setOnCheckedChangeListener(radioListener);

        this.volumeSwitch = findChild(this.page2View, R.id.sb_turnpage_volume);
        this.questionEntrySwitch = findChild(this.page2View, R.id.sb_show_question_entry);
        this.timerSwitch = findChild(this.page2View, R.id.sb_show_timer);
        this.oppositeSwitch = findChild(this.page2View, R.id.sb_turnpage_opposite);
        this.eyeProtectSwitch = findChild(this.page2View, R.id.sb_eye_protect_mode);
        this.volumeSwitch.setOnCheckedChangeListener(checkListener);
        this.questionEntrySwitch.setOnCheckedChangeListener(checkListener);
        this.timerSwitch.setOnCheckedChangeListener(checkListener);
        this.oppositeSwitch.setOnCheckedChangeListener(checkListener);
        this.eyeProtectSwitch.setOnCheckedChangeListener(checkListener);

        // The demo link is handled by onClick, which reports onOppositeDemoClick.
        findChild(this.page2View, R.id.tv_turnpage_opposite_demo).setOnClickListener(this);

        setLineSpaceIndex(this.lineSpaceIndex);
        setTurnPageByVolumeEnabled(this.turnPageByVolume);
        setShowQuestionEntry(this.showQuestionEntry);
        setShowTimer(this.showTimer);
        setTurnPageOppositeEnabled(this.turnPageOpposite);
        setEyeProtectModeEnabled(this.eyeProtectMode);

        return this.page2View;
    }

    @Override
    public void onClick(View v) {
        // Only the two text links use this handler; switches, radio groups and the slider each
        // have their own shared listener.
        switch (v.getId()) {
            case R.id.tv_change_font:
                //change font
                if (this.subMenuListener != null) {
                    this.subMenuListener.onSubMenuOpen();
                }
                break;
            case R.id.tv_turnpage_opposite_demo:
                if (this.settingListener != null) {
                    this.settingListener.onOppositeDemoClick();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Generic lookup typed by the caller's assignment target, so call sites need no cast; an id
     * not found in the page gives null.
     */
    private <T extends View> T findChild(View root, int id) {
        T v;
        try{
            v = (T) root.findViewById(id);
        }catch (ClassCastException e){
            throw new RuntimeException("can not cast this class");
        }

        return v;
    }

    /**
     * 设置段落首行缩进状态
     */
    @Override
    public void setTextIndent(boolean indent) {
        // Stores the value first, then updates the group if the font page exists. The radio
        // listener is removed during checkById so this programmatic change does not run the shared
        // listener.
        this.textIndent = indent;

        if (this.textIndentGroup != null) {
            this.textIndentGroup.setOnCheckedChangeListener(null);
            this.textIndentGroup.checkById(indent? R.id.book_text_indent_on: R.id.book_text_indent_off);
            this.textIndentGroup.setOnCheckedChangeListener(this.radioListener);
        }
    }

    @Override
    public void setPageTurnAnim(int anim) {
        this.pageTurnAnim = anim;

        if (this.pageTurnAnimGroup != null) {
            int checkId;
            // Maps setting values to radio ids: 0 selects none, 2 slide and 3 simulation. Any
            // other value, including 1 (cover in the listener's docs) or 7, selects the
            // translation button.
            switch (anim) {
                case 0:
                    //no animation
                    checkId = R.id.book_page_turn_none;
                    break;
                case 3:
                    //simulation
                    checkId = R.id.book_page_turn_simulation;
                    break;
                case 2:
                    //slide
                    checkId = R.id.book_page_turn_slide;
                    break;
                default:
                    checkId = R.id.book_page_turn_translation;
                    break;
            }

            this.pageTurnAnimGroup.setOnCheckedChangeListener(null);
            this.pageTurnAnimGroup.checkById(checkId);
            this.pageTurnAnimGroup.setOnCheckedChangeListener(this.radioListener);
        }
    }

    @Override
    public void setFontSize(int fontIndex) {
        this.fontSize = fontIndex;

        if (this.fontSizeSlider != null) {
            //防止listener触发
            this.fontSizeSlider.setOnSlideListener(null);
            this.fontSizeSlider.setInitialIndex(fontIndex);
            this.fontSizeSlider.setOnSlideListener(this.slideListener);
        }
    }

    @Override
    public void setUsingFontFamilyName(String fontName) {
        // A null name is stored, but the label keeps showing its previous text.
        this.fontFamilyName = fontName;

        if (this.fontNameText != null && fontName != null) {
            this.fontNameText.setText(fontName);
        }
    }

    @Override
    public void setFlipDirection(int flipType) {
        this.flipDirection = flipType;

        if (this.turnPageGroup != null) {
            int checkId;
            // Only 1 selects vertical; 0 and any other value select horizontal.
            switch (flipType) {
                case 1:
                    //vertical
                    checkId = R.id.book_turnpage_vertical;
                    break;
                default:
                    //horizontal
                    checkId = R.id.book_turnpage_horizontal;
                    break;
            }

            this.turnPageGroup.setOnCheckedChangeListener(null);
            this.turnPageGroup.checkById(checkId);
            this.turnPageGroup.setOnCheckedChangeListener(this.radioListener);
        }
    }

    @Override
    public void setLineSpaceIndex(int spaceIndex) {
        this.lineSpaceIndex = spaceIndex;

        if (this.lineSpaceGroup != null) {
            int checkId;
            // 0 selects the compact button and 2 the wide one; 1 and any other index, such as 5,
            // fall to the middle button.
            switch (spaceIndex) {
                case 0:
                    //compact
                    checkId = R.id.cb_linespace_0;
                    break;
                case 2:
                    //wide
                    checkId = R.id.cb_linespace_2;
                    break;
                default:
                    //middle
                    checkId = R.id.cb_linespace_1;
                    break;
            }

            this.lineSpaceGroup.setOnCheckedChangeListener(null);
            this.lineSpaceGroup.checkById(checkId);
            this.lineSpaceGroup.setOnCheckedChangeListener(this.radioListener);
        }
    }

    @Override
    public void setTurnPageByVolumeEnabled(boolean volume) {
        // The five switch setters share one pattern: store the value, then set the switch with
        // checkListener detached so the change is not reported as a user toggle.
        this.turnPageByVolume = volume;
        if (this.volumeSwitch != null) {
            this.volumeSwitch.setOnCheckedChangeListener(null);
            this.volumeSwitch.setChecked(volume);
            this.volumeSwitch.setOnCheckedChangeListener(this.checkListener);
        }
    }

    @Override
    public void setShowQuestionEntry(boolean show) {
        this.showQuestionEntry = show;
        if (this.questionEntrySwitch != null) {
            this.questionEntrySwitch.setOnCheckedChangeListener(null);
            this.questionEntrySwitch.setChecked(show);
            this.questionEntrySwitch.setOnCheckedChangeListener(this.checkListener);
        }
    }

    @Override
    public void setShowTimer(boolean show) {
        this.showTimer = show;
        if (this.timerSwitch != null) {
            this.timerSwitch.setOnCheckedChangeListener(null);
            this.timerSwitch.setChecked(show);
            this.timerSwitch.setOnCheckedChangeListener(this.checkListener);
        }
    }

    @Override
    public void setTurnPageOppositeEnabled(boolean opposite) {
        this.turnPageOpposite = opposite;
        if (this.oppositeSwitch != null) {
            this.oppositeSwitch.setOnCheckedChangeListener(null);
            this.oppositeSwitch.setChecked(opposite);
            this.oppositeSwitch.setOnCheckedChangeListener(this.checkListener);
        }
    }

    @Override
    public void setEyeProtectModeEnabled(boolean eyeProtect) {
        this.eyeProtectMode = eyeProtect;
        if (this.eyeProtectSwitch != null) {
            this.eyeProtectSwitch.setOnCheckedChangeListener(null);
            this.eyeProtectSwitch.setChecked(eyeProtect);
            this.eyeProtectSwitch.setOnCheckedChangeListener(this.checkListener);
        }
    }

    @Override
    public boolean isSettingVisible() {
        return this.turnPageOpposite;
    }

    /**
     * 生成菜单显隐动画
     */
    private void initAnimations() {
        // Slide-in moves up from one parent height below to the resting place in 300 ms, and
        // slide-out moves down the same distance in 200 ms. There is no dim fade here; the whole
        // frame animates.
        this.slideInAnim = new TranslateAnimation(Animation.ABSOLUTE, 0f, Animation.ABSOLUTE, 0f,
                Animation.RELATIVE_TO_PARENT, 1f, Animation.RELATIVE_TO_SELF, 0f);
        this.slideInAnim.setDuration(300);
        this.slideOutAnim = new TranslateAnimation(Animation.ABSOLUTE, 0f, Animation.ABSOLUTE, 0f,
                Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_PARENT, 1f);
        this.slideOutAnim.setDuration(200);
    }

    /**
     * 显示菜单面板
     *
     * @param l 动画监听回调
     */
    public void showMenu(Animation.AnimationListener l) {
        // If the panel is already visible, the callback fires at once with a null Animation
        // instead of running the slide.
        if (getVisibility() == VISIBLE) {

            if (l != null) {
                //立即触发结束回调
                l.onAnimationEnd(null);
            }
        } else {
            this.slideInAnim.setAnimationListener(l);
            // Made visible before the animation starts, so the slide is drawn.
            setVisibility(VISIBLE);
            startAnimation(this.slideInAnim);
        }
    }

    /**
     * 隐藏菜单面板
     *
     * @param l 动画监听回调
     */
    public void hideMenu(Animation.AnimationListener l) {
        if (getVisibility() == GONE) {
            if (l != null) {
                //立即触发结束回调
                l.onAnimationEnd(null);
            }
        } else {
            // The caller's listener is wrapped in BookSettingMenuAnimationListener; this method
            // does not change visibility.
            this.slideOutAnim.setAnimationListener(new BookSettingMenuAnimationListener(this, l));
            startAnimation(this.slideOutAnim);
        }
    }

}
