/*
 * Font picker panel: a one-column RecyclerView of FontInfo items with a system font placed first.
 * Each item's state value marks the font in use with 1, and selectedFontId remembers that font so
 * a freshly set list can be marked again. updateFontStatus and setFontSelected change single items
 * and refresh the adapter; both iterate fontList directly, so setFontList must run before them.
 * Item actions go from the adapter to FontItemClickHandler, which is given this menu, and the
 * panel slides in and out with its own animations.
 */
package com.netease.snailread.view.book.menu;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;

import com.netease.snailread.R;
import com.netease.snailread.adapter.FontManageMenuAdapter;
import com.netease.snailread.font.FontInfo;

import java.util.Iterator;
import java.util.List;

/**
 * 字体管理子页面
 *
 */
public class FontManageMenu extends FrameLayout implements FontManageView{

    /**
     * 字体管理监听回调
     */
    public interface OnFontManageListener {

        /**
         * 字体选中
         *
         * @param font 当前选中的font
         */
        void onFontSelected(FontInfo font);

        /**
         * 字体下载
         *
         * @param font 正在下载的字体
         */
        void onFontDownload(FontInfo font);
    }
    /** 根视图 */
    private View menuView;
    /** 字体列表容器 */
    private RecyclerView fontRecycler;
    /** 字体列表适配器 */
    private FontManageMenuAdapter fontAdapter;
    /** 字体信息列表 */
    private List<FontInfo> fontList;
    /** 字体选中状态 */
    private long selectedFontId;
    /** 字体监听器 */
    OnFontManageListener listener;

    /** 进场动画 */
    private TranslateAnimation slideInAnim;
    /** 退场动画 */
    private TranslateAnimation slideOutAnim;

    public FontManageMenu(Context context) {
        this(context, null);
    }

    public FontManageMenu(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FontManageMenu(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initViews();
    }

    @Override
    public void setOnFontManageListener(OnFontManageListener l) {

        this.listener = l;
    }

    private void initViews() {
        //init the root view
        this.menuView = LayoutInflater.from(getContext()).inflate(R.layout.book_menu_font_manage, null);
        // Inflated without a parent, so explicit MATCH_PARENT params size it to this frame.
        addView(this.menuView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        this.fontRecycler = (RecyclerView) this.menuView.findViewById(R.id.rv_font_list);
        this.fontAdapter = new FontManageMenuAdapter(getContext());
        this.fontRecycler.setAdapter(this.fontAdapter);
        // A grid manager with span count 1 lays the items out as a single-column list.
        this.fontRecycler.setLayoutManager(new GridLayoutManager(getContext(), 1));

        this.fontAdapter.setOnActionListener(new FontItemClickHandler(this));

        initAnimations();
    }

    /**
     * 设置字体列表
     */
    @Override
    public void setFontList(List<FontInfo> fonts) {
        if (this.fontAdapter != null) {

            // The caller's list is kept and changed in place: a system font entry is inserted at
            // index 0 on every call, and the adapter then receives this same list.
            this.fontList = fonts;
            insertDefaultFont(this.fontList);
            if (this.fontList != null) {
                // Marks the selection again: the item whose id equals selectedFontId gets state 1,
                // and any other item still at 1 drops to 0, while other states are left as they
                // are. Until updateFontStatus selects a font, selectedFontId is 0.
                Iterator<FontInfo> iterator = this.fontList.iterator();
                FontInfo fontInfo = null;
                while (iterator.hasNext()) {
                    fontInfo = iterator.next();
                    if (fontInfo.getId() == this.selectedFontId) {
                        fontInfo.setState(1);
                    } else if (fontInfo.getState() == 1) {
                        fontInfo.setState(0);
                    }
                }
            }
            // A null list is still passed to the adapter, because the guards above only skip the
            // insertion and the loop.
            this.fontAdapter.setData(fonts);
        }
    }

    /**
     * 添加系统默认字体
     *
     * @param fonts 字体列表
     */
    private void insertDefaultFont(List<FontInfo> fonts) {
        if (fonts != null) {

            fonts.add(0, FontInfo.createSystemFont());
        }
    }

    /**
     * 更新字体的下载和应用状态
     *
     * @param fontId 字体id
     * @param state 字体状态
     */
    @Override
    public void updateFontStatus(long fontId, int state) {
        // State 1 means selection and is handled in the else branch. Any other state is written
        // only to the first item with a matching id, and the search stops there; an unknown id
        // changes nothing and skips the refresh.
        if (state != 1) {
            Iterator<FontInfo> iterator = this.fontList.iterator();
            FontInfo fontInfo;
            while (iterator.hasNext()) {
                fontInfo = iterator.next();
                if (fontInfo.getId() == fontId) {
                    fontInfo.setState(state);
                    if (this.fontAdapter != null) {
                        this.fontAdapter.notifyDataSetChanged();
                    }

                    return;
                }
            }
        } else {
            // The selection is remembered even when the list is empty, so the next setFontList
            // marks it. Example: with fonts 7 (state 1) and 9 (state 0), selecting 9 sets 9 to 1
            // and 7 to 0.
            this.selectedFontId = fontId;
            if (this.fontList != null && this.fontList.size() > 0) {
                Iterator<FontInfo> iterator = this.fontList.iterator();
                FontInfo fontInfo;
                while (iterator.hasNext()) {
                    fontInfo = iterator.next();
                    if (fontInfo.getId() == this.selectedFontId) {
                        fontInfo.setState(1);
                    } else if (fontInfo.getState() == 1) {
                        fontInfo.setState(0);
                    }
                }
                if (this.fontAdapter != null) {
                    this.fontAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * 设置字体下载完成
     *
     * @param fontId 下载完成的id
     * @param downloaded 是否下载完成
     */
    @Override
    public void setFontSelected(long fontId, boolean downloaded) {
        // Sets the matching item's downloaded flag and resets its state to 0 without touching
        // selectedFontId. Like updateFontStatus, it needs fontList to be set.
        Iterator<FontInfo> iterator = this.fontList.iterator();
        FontInfo fontInfo;
        while (iterator.hasNext()) {
            fontInfo = iterator.next();
            if (fontInfo.getId() == fontId) {
                fontInfo.setDownloaded(downloaded);
                fontInfo.setState(0);
                if (this.fontAdapter != null) {
                    this.fontAdapter.notifyDataSetChanged();
                }

                return;
            }
        }
    }

    /**
     * 初始化退场和进场动画
     */
    private void initAnimations() {
        // Slides up from one parent height below in 300 ms and back down in 200 ms.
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
        // If the panel is already visible, the callback fires at once with a null Animation.
        if (getVisibility() == VISIBLE) {

            if (l != null) {
                //立即触发结束回调
                l.onAnimationEnd(null);
            }
        } else {
            this.slideInAnim.setAnimationListener(l);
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
            // The caller's listener is wrapped in FontManageMenuAnimationListener; this method
            // does not change visibility.
            this.slideOutAnim.setAnimationListener(new FontManageMenuAnimationListener(this, l));
            startAnimation(this.slideOutAnim);
        }
    }
}
