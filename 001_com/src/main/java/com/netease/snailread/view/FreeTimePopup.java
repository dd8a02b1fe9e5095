/*
 * Shows a popup for getting free reading time in one of two modes, chosen by refreshWelfareView
 * each time setData runs. One mode is a plain get-free button with a spinner and a success layout;
 * the other is an auto-get mode with a result line and a list of welfare items. The host drives
 * the spinner with setAutoGetProgress and reports outcomes with showAutoGetState, while taps flow
 * back through FreeTimeListener. The views found in onContentInflated are used elsewhere without
 * null checks, so content must be inflated before setData or the state methods run.
 */
package com.netease.snailread.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.netease.snailread.R;
import com.netease.snailread.adapter.DeskWelfareListAdapter;
import com.netease.snailread.analytics.EventTracker;
import com.netease.snailread.bitmap.UserSession;
import com.netease.snailread.entity.BannerEntity;
import com.netease.snailread.entity.SearchHint;
import com.netease.snailread.prefs.AppPreferences;
import com.netease.snailread.skin.SkinManager;
import com.netease.snailread.util.JsonUtils;

import java.util.ArrayList;
import java.util.List;

public class FreeTimePopup extends PopupMenu {

    public static interface FreeTimeListener {

        public void onGetFreeClick();

        public void onAutoGetFinished();

        public void onWelfareSelected(BannerEntity banner);

    }

    private View getFreeLayout;
    private View progressBar;
    private View successLayout;
    private View autoGetLayout;
    private TextView autoGetResultView;
    private View autoProgressBar;

    private RecyclerView welfareList;
    private DeskWelfareListAdapter welfareAdapter;

    /**
     * Set by setData; it decides whether the stored invite entry can become the list item, and
     * FreeTimeActionListener reads it when logging.
     */
    boolean autoGet;
    private SearchHint welfareData;
    private List<BannerEntity> welfareItems;

    /**
     * Package-private so FreeTimeActionListener can forward selections; may be null, and each call
     * site checks it.
     */
    FreeTimeListener listener;

    /**
     * Once refreshWelfareView sets this, it stays true for this popup, and showAutoGetState and
     * setAutoGetProgress then work on the auto-get views instead of the get-free views.
     */
    private boolean autoGetMode = false;

    public FreeTimePopup(Context context, int animationRealm) {
        super(context, R.layout.ppw_new_free_time, animationRealm);
    }

    public void setData(List<BannerEntity> adBanners, boolean autoGet) {
        this.welfareItems = adBanners;
        this.autoGet = autoGet;
        refreshWelfareView();
    }

    /**
     * In auto-get mode, success shows a 13 dp icon and makes the result line ignore taps, while
     * failure shows plain text. In get-free mode, success swaps the button for the success layout,
     * and failure restores the button and hides its spinner.
     */
    public void showAutoGetState(boolean success) {
        if (isAutoGetMode()) {
            autoProgressBar.setVisibility(View.GONE);
            autoGetResultView.setVisibility(View.VISIBLE);
            autoGetResultView.setText(context.getResources().getString(success ? R.string.popup_new_free_time_auto_get_success : R.string.popup_new_free_time_auto_get_fail));
            if (success) {
                Drawable drawable = context.getResources().getDrawable(R.drawable.auto_get_time_ic_radio);
                int size = JsonUtils.dpToPx(context, 13.0f);
                drawable.setBounds(0, 0, size, size);
                autoGetResultView.setCompoundDrawables(drawable, null, null, null);
                autoGetResultView.setOnClickListener(null);
            } else {
                // a failed result can be tapped to retry
                autoGetResultView.setCompoundDrawables(null, null, null, null);
                autoGetResultView.setOnClickListener(this);
            }
        } else {
            if (success) {
                successLayout.setVisibility(View.VISIBLE);
                getFreeLayout.setVisibility(View.GONE);
            } else {
                successLayout.setVisibility(View.GONE);
                // The tap in onClick disabled the button; re-enabling it lets the user try again.
                getFreeLayout.setEnabled(true);
                getFreeLayout.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
            }
        }
    }

    public boolean isAutoGetMode() {
        return autoGetMode;
    }

    /**
     * Shows the spinner for the current mode; in get-free mode it also hides the success layout
     * and brings the button back.
     */
    public void setAutoGetProgress(boolean showOnly) {
        if (isAutoGetMode()) {
            autoProgressBar.setVisibility(View.VISIBLE);
            autoGetResultView.setVisibility(View.GONE);
        } else {
            successLayout.setVisibility(View.GONE);
            getFreeLayout.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    public void setOnFreeTimeListener(FreeTimeListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onContentInflated(View popupContentView) {
        popupContentView.setClickable(true);
        getFreeLayout = popupContentView.findViewById(R.id.ll_get_free);
        getFreeLayout.setOnClickListener(this);
        progressBar = popupContentView.findViewById(R.id.progress_bar_loading);

        successLayout = popupContentView.findViewById(R.id.ll_get_success);

        autoGetLayout = popupContentView.findViewById(R.id.ll_auto_get);
        autoGetResultView = (TextView) popupContentView.findViewById(R.id.tv_auto_get_result);
        // The result line is tappable from the start; showAutoGetState later clears or restores
        // this listener depending on the result.
        autoGetResultView.setOnClickListener(this);
        autoProgressBar = popupContentView.findViewById(R.id.progress_bar_auto);

        welfareList = (RecyclerView) popupContentView.findViewById(R.id.rv_welfare_list);
        welfareList.setLayoutManager(new LinearLayoutManager(context));

        SkinManager.getInstance().refreshView(popupContentView);
    }

    /**
     * True when auto-get is on and the invite entry has a target URL, or when the user has a free
     * account and at least one banner. For example, autoGet false with a free account and two
     * banners gives true; autoGet true with no stored entry and a non-free account gives false.
     */
    public static boolean hasWelfare(List<BannerEntity> adBanners, SearchHint welfareData, boolean autoGet) {
        return (autoGet && welfareData != null && welfareData.getTargetUrl() != null) || (UserSession.getInstance().isFreeAccount() && (adBanners != null && adBanners.size() > 0));
    }

    private void refreshWelfareView() {
        // The invite entry is read from preferences again on every refresh, so each setData sees
        // its current value.
        welfareData = AppPreferences.getInviteGainFreeEntry();
        if (hasWelfare(welfareItems, welfareData, autoGet)) {
            autoGetMode = true;
            autoGetLayout.setVisibility(View.VISIBLE);
            getFreeLayout.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
            successLayout.setVisibility(View.GONE);
            welfareAdapter = new DeskWelfareListAdapter(context);
            welfareAdapter.setOnActionListener(new FreeTimeActionListener(this));
            List<DeskWelfareListAdapter.WelfareItem> items = new ArrayList<DeskWelfareListAdapter.WelfareItem>();
            // The invite entry takes priority: when it qualifies, the list holds only that one
            // item, carrying the autoGet flag and placeholder, and any banners are left out.
            // Otherwise each banner becomes an item without the auto flag.
            if (autoGet && welfareData != null && welfareData.getTargetUrl() != null) {
                BannerEntity banner = new BannerEntity(welfareData.getTitle(), null, welfareData.getTargetUrl());
                items.add(new DeskWelfareListAdapter.WelfareItem(banner, autoGet, welfareData.getPlaceholder()));
            } else if (welfareItems != null && welfareItems.size() > 0) {
                for (BannerEntity banner : welfareItems) {
                    items.add(new DeskWelfareListAdapter.WelfareItem(banner, false, null));
                }
            }
            welfareAdapter.setData(items);
            welfareList.setAdapter(welfareAdapter);
            // Entering auto-get mode immediately shows the auto spinner and calls
            // onAutoGetFinished on the listener.
            finishAutoGet();
        } else {
            autoGetLayout.setVisibility(View.GONE);
            getFreeLayout.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
            successLayout.setVisibility(View.GONE);
        }
    }

    private void finishAutoGet() {
        autoProgressBar.setVisibility(View.VISIBLE);
        autoGetResultView.setVisibility(View.GONE);
        if (listener != null) {
            listener.onAutoGetFinished();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_get_free:
                EventTracker.logEvent(autoGet ? "" : "", new String[0]);
                // Disabling the button blocks repeat taps until showAutoGetState reports a
                // failure.
                getFreeLayout.setEnabled(false);
                progressBar.setVisibility(View.VISIBLE);
                if (listener != null) {
                    listener.onGetFreeClick();
                }
                break;
            case R.id.tv_auto_get_result:
                // Runs finishAutoGet again, which shows the spinner and notifies the listener once
                // more.
                finishAutoGet();
                break;
        }
    }

    @Override
    protected int getAnimationStyle() {
        return R.style.BookDeskTimeViewAnimation;
    }

}
