/*
 * Builds a full-screen popup that shows the user's reading-time status on a dial, a list of
 * welfare banners and a row of user icons from the like-gift request. The constructor inflates the
 * views and sends the welfare and like-gift requests, keeping their ids. showAtAnchor then
 * registers dataListener with RequestManager, picks one of four display states from
 * ReadTimeManager and shows the window below the anchor with a dimming mask. BookDeskDataListener
 * writes responses into the package-private fields and methods, and TimePopupDismissListener
 * unregisters it and removes the mask when the window closes.
 */
package com.netease.snailread.view;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.netease.common.AppContext;
import com.netease.snailread.R;
import com.netease.snailread.activity.ReadTimeBuyActivity;
import com.netease.snailread.callback.RequestManager;
import com.netease.snailread.callback.ResponseCallback;
import com.netease.snailread.entity.BannerEntity;
import com.netease.snailread.entity.ExpirableFlag;
import com.netease.snailread.image.options.ImageOptions;
import com.netease.snailread.url.ImageUrlHelper;
import com.netease.snailread.bitmap.ReadTimeManager;
import com.netease.snailread.skin.SkinManager;
import com.netease.snailread.analytics.StatisUtil;
import com.netease.snailread.util.DeviceUtil;
import com.netease.snailread.util.ScreenUtil;
import com.netease.snailread.util.ToastUtil;
import com.netease.snailread.view.interpolator.BezierInterpolator;

import java.text.SimpleDateFormat;
import java.util.List;

public class BookDeskTimePopup implements View.OnClickListener {
    Context context;
    PopupWindow popupWindow;
    private TextView timeText;
    private TextView endTimeText;
    private TextView freeTimeButton;
    private View loadingView;
    private View arrowView;
    private View clockView;
    private View hasReadTimeLayout;
    /**
     * Dimming overlay added to the anchor's root frame in showAtAnchor and removed there by the
     * dismiss listener.
     */
    View maskView;

    private TextView remindText;
    private TimeProgressView timeProgress;

    private LinearLayout welfareContainer;

    /**
     * Package-private so that BookDeskDataListener can fill the like-gift section.
     */
    RecyclerView givenIconList;
    TextView giveReadTimeText;
    TextView giveEmptyText;

    /**
     * Field initializers for the request ids and dataListener run before this body, so the ids
     * assigned in initData are not overwritten afterwards.
     */
    public BookDeskTimePopup(Context context) {
        this.context = context;
        initViews();
        initData();
    }

    private void initViews() {
        // Inflated with no parent because the layout becomes the popup's content view.
        View layout = LayoutInflater.from(context).inflate(R.layout.book_desk_time_view, null);
        clockView = layout.findViewById(R.id.view_clock);
        timeText = (TextView) layout.findViewById(R.id.tv_time);
        endTimeText = (TextView) layout.findViewById(R.id.tv_end_time);
        freeTimeButton = (TextView) layout.findViewById(R.id.tv_get_freetime);
        freeTimeButton.setOnClickListener(this);
        loadingView = layout.findViewById(R.id.progress_bar_loading);
        // The loading indicator starts hidden. setLoading shows it while a free-time request is
        // pending.
        loadingView.setVisibility(View.GONE);
        hasReadTimeLayout = layout.findViewById(R.id.ll_has_readtime);
        layout.findViewById(R.id.bt_time_buy).setOnClickListener(this);

        remindText = (TextView) layout.findViewById(R.id.tv_time_remind);

        arrowView = layout.findViewById(R.id.iv_popup_dialog_arrow);

        timeProgress = (TimeProgressView) layout.findViewById(R.id.time_progress);

        welfareContainer = (LinearLayout) layout.findViewById(R.id.ll_welffare_container);

        giveReadTimeText = (TextView) layout.findViewById(R.id.tv_give_read_time);
        giveEmptyText = (TextView) layout.findViewById(R.id.tv_give_empty);
        givenIconList = (RecyclerView) layout.findViewById(R.id.recycle_view_given_icon);

        // The count reads 0 until a like-gift response arrives.
        giveReadTimeText.setText(String.format(context.getString(R.string.book_desk_give_read_time), 0));

        popupWindow = new PopupWindow(context);
        popupWindow.setContentView(layout);
        popupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        // A background drawable is set so that the focusable popup can be closed by touches
        // outside it and by the back key; on older platform versions a popup without one ignores
        // those.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setAnimationStyle(R.style.BookDeskTimeViewAnimation);
        popupWindow.setFocusable(true);
        popupWindow.setTouchable(true);

        // The skin is applied once to the whole inflated tree, before any state-specific text
        // colors are set.
        SkinManager.getInstance().applySkin(layout);
    }

    /**
     * -1 means no pending request. BookDeskDataListener matches responses against these ids.
     */
    int welfareRequestId = -1;
    int likeGiftRequestId = -1;
    private void initData() {
        welfareRequestId = RequestManager.getInstance().queryWelfare("ReadCalendar");
        likeGiftRequestId = RequestManager.getInstance().getLikeUserGift(0, 6);

        ReadTimeManager.getInstance().refresh();
    }

    /**
     * Created during field initialization, so the same instance is added in showAtAnchor and
     * removed by the dismiss listener.
     */
    final ResponseCallback dataListener = new BookDeskDataListener(this);

    private void refresh() {
        updateState();
    }

    final void updateState() {

        // 0表示显示读时条件，1表示显示免费领取时段的界面，2表示显示已经开通vip读时的界面,3表示显示免费时间为0的界面
        int state = 0;
        if (ReadTimeManager.getInstance().isVip()) {
            // A limited VIP with remaining time 45 passes the <= 60 test and gets the regular time
            // view (state 0). With 61, or as an unlimited VIP, the user gets the VIP view (state
            // 2).
            if (ReadTimeManager.getInstance().isVipLimited() && ReadTimeManager.getInstance().getRemainingTime() <= 60) {
                state = 0;
            } else {
                state = 2;
            }
        } else {
            ExpirableFlag time = ReadTimeManager.getInstance().getFreeTimeInfo();
            // A non-VIP with no valid free-time flag and remaining time 120 matches neither branch
            // and keeps state 0. Only a remaining time of exactly 0 gives state 3.
            if (time != null && time.isValid()) {
                state = 1;
            } else if (ReadTimeManager.getInstance().getRemainingTime() == 0) {
                state = 3;
            }
        }

        switch (state) {
            case 0:
                showTimeState();
                break;
            case 1:
                showGetFreeTime();
                break;
            case 2:
                showVipState();
                break;
            case 3:
                showNoFreeTime();
                break;
            default:
                break;
        }
    }

    /**
     * Package-private so that broadcast type 3 can restore this view after a free-time request
     * ends. The progress view gets the remaining time and starts with a delay of 300.
     */
    final void showTimeState() {
        setDialSizeLarge();
        timeText.setText(ReadTimeManager.getInstance().getRemainingTimeText());
        setRemindText(ReadTimeManager.getInstance().getRemainingTime());
        timeProgress.setTime(ReadTimeManager.getInstance().getRemainingTime(), 0).startDelayed(300);

        // timeText was filled above but stays hidden; in this state the remaining time shows
        // through timeProgress and remindText.
        timeText.setVisibility(View.GONE);
        hasReadTimeLayout.setVisibility(View.GONE);
        freeTimeButton.setVisibility(View.GONE);
        remindText.setVisibility(View.VISIBLE);
        timeProgress.setVisibility(View.VISIBLE);
    }

    private void showNoFreeTime() {
        setDialSizeLarge();
        freeTimeButton.setVisibility(View.VISIBLE);
        // Uses a fixed gray color resource, whereas showGetFreeTime takes its button color from
        // the skin.
        freeTimeButton.setTextColor(context.getResources().getColor(R.color.color_b3b3b3));
        freeTimeButton.setText(R.string.book_desk_time_no_free);
        // Builds the remind text for a remaining time of 0.
        setRemindText(0);

        timeText.setVisibility(View.GONE);
        hasReadTimeLayout.setVisibility(View.GONE);
        remindText.setVisibility(View.VISIBLE);
        endTimeText.setVisibility(View.GONE);
        timeProgress.setVisibility(View.GONE);
    }

    private void showGetFreeTime() {
        setDialSizeLarge();
        freeTimeButton.setVisibility(View.VISIBLE);
        // The color is looked up by name from the current skin each time this state is shown.
        freeTimeButton.setTextColor(SkinManager.getSkinResources().getColor("new_neutralcolor"));
        freeTimeButton.setText(R.string.book_desk_time_get_free);

        timeText.setVisibility(View.GONE);
        hasReadTimeLayout.setVisibility(View.GONE);
        freeTimeButton.setVisibility(View.VISIBLE);
        remindText.setVisibility(View.VISIBLE);
        timeProgress.setVisibility(View.GONE);
    }

    private void showVipState() {
        setDialSizeSmall();
        // The pattern yyyy.MM.dd gives the year, month and day separated by dots. The same string
        // fills both the due text and the remind text.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd");
        String endTime = sdf.format(ReadTimeManager.getInstance().getVipEndTime());
        endTimeText.setText(String.format(context.getString(R.string.book_desk_time_due), endTime));
        remindText.setText(String.format(context.getString(R.string.book_desk_time_vip_end_time), endTime));

        endTimeText.setVisibility(View.VISIBLE);
        timeText.setVisibility(View.GONE);
        hasReadTimeLayout.setVisibility(View.VISIBLE);
        freeTimeButton.setVisibility(View.GONE);
        remindText.setVisibility(View.VISIBLE);
        timeProgress.setVisibility(View.GONE);
    }

    /**
     * The VIP state uses this 175dp dial with its own background; every other state uses the 190dp
     * dial below.
     */
    private void setDialSizeSmall() {
        ViewGroup.LayoutParams params = clockView.getLayoutParams();
        params.width = ScreenUtil.dpToPx(context, 175);
        params.height = ScreenUtil.dpToPx(context, 175);
        clockView.setLayoutParams(params);

        clockView.setBackgroundResource(R.drawable.book_desk_time_dial_bg);
    }

    private void setDialSizeLarge() {
        ViewGroup.LayoutParams params = clockView.getLayoutParams();
        params.width = ScreenUtil.dpToPx(context, 190);
        params.height = ScreenUtil.dpToPx(context, 190);
        clockView.setLayoutParams(params);

        clockView.setBackgroundResource(R.drawable.bookdesk_timer_bg);
    }

    /**
     * Package-private for BookDeskDataListener. While loading, both the time text and the
     * free-time button are hidden. Afterwards canGetFreeTime decides which one of the two is
     * visible.
     */
    void setLoading(boolean isLoading) {
        if (loadingView != null) {
            loadingView.setVisibility(isLoading ? View.VISIBLE : View.GONE);
        }

        if (isLoading) {
            timeText.setVisibility(View.GONE);
            freeTimeButton.setVisibility(View.GONE);
        } else {
            if (ReadTimeManager.getInstance().canGetFreeTime()) {
                freeTimeButton.setVisibility(View.VISIBLE);
                timeText.setVisibility(View.GONE);
            } else {
                freeTimeButton.setVisibility(View.GONE);
                timeText.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Registers dataListener before refreshing, so broadcasts that arrive while the popup is open
     * update its views. TimePopupDismissListener removes the listener again on dismiss.
     */
    public void showAtAnchor(View anchor) {
        RequestManager.getInstance().addCallback(dataListener);
        refresh();


        View decorView = anchor.getRootView();
        // The mask needs a FrameLayout root. Otherwise the popup's own content background is
        // tinted with the same translucent black.
        if(decorView != null && decorView instanceof FrameLayout) {
            FrameLayout decorFrame = (FrameLayout)anchor.getRootView();
            maskView = new View(context);
            // Added last to the root frame, so it covers the activity content behind the popup and
            // fades in over 400 ms with an ease-in-out curve.
            decorFrame.addView(maskView,new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            final Animation alpha = new AlphaAnimation(0f, 1f);
            alpha.setDuration(400);
            alpha.setInterpolator(BezierInterpolator.easeInOut());

            maskView.startAnimation(alpha);
            maskView.setBackgroundColor(0x4c000000);
        } else {
            popupWindow.getContentView().setBackgroundColor(0x4c000000);
        }

        popupWindow.setOnDismissListener(new TimePopupDismissListener(this,anchor));

        // From API 24 the height becomes the space below the anchor instead of MATCH_PARENT. For
        // example, a 1920-pixel display and an anchor whose visible bottom is 300 give a popup
        // 1620 pixels tall.
        if(Build.VERSION.SDK_INT >= 24) {
            Rect visibleFrom = new Rect();
            anchor.getGlobalVisibleRect(visibleFrom);
            DisplayMetrics metrics = anchor.getResources().getDisplayMetrics();
            int popupHeight = metrics.heightPixels - visibleFrom.bottom;
            popupWindow.setHeight(popupHeight);
            popupWindow.showAsDropDown(anchor);
        } else {
            popupWindow.showAsDropDown(anchor);
        }

    }

    /**
     * Returns false after dismissal, because the dismiss listener sets popupWindow to null.
     */
    public boolean isShowing () {
        return popupWindow != null && popupWindow.isShowing();
    }

    /**
     * Colors the span from the first space up to, but not including, the last space of the
     * formatted string. For "ab 12 cd", indexes 2 to 5 cover " 12".
     */
    private void setRemindText(long after) {
        String text = context.getString(R.string.book_desk_time_remind, after);
        int prefixLength;
        int endPrefixIndex;
        try {
            prefixLength = text.indexOf(" ");
            endPrefixIndex = text.lastIndexOf(" ");
        } catch (Exception e) {
            prefixLength = 8;
            endPrefixIndex = 12;
        }
        SpannableString spanText = new SpannableString(text);
        spanText.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.new_maincolor)),
                prefixLength, endPrefixIndex, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        remindText.setText(spanText);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_get_freetime:
                // Without a network the request is not sent, and a toast is shown instead.
                if (!DeviceUtil.isNetworkAvailable(AppContext.getContext())) {
                    ToastUtil.showResource(R.string.no_network_connected_prompt);
                    return;
                }
                // Loading is shown only when requestFreeTime returns true. Broadcast type 3 or 4
                // in BookDeskDataListener turns it off again.
                if (ReadTimeManager.getInstance().requestFreeTime()) {
                    setLoading(true);
                }
                break;
            case R.id.bt_time_buy:
                StatisUtil.track("TimeBuyClick");
                // Opens the purchase screen without closing this popup.
                ReadTimeBuyActivity.start(context);
                break;
        }
    }

    /**
     * Package-private for BookDeskDataListener. A null list leaves the current items in place,
     * while any other list, even an empty one, replaces them.
     */
    void showWelfare(List<BannerEntity> welfareItems) {
        if (welfareItems != null) {
            welfareContainer.removeAllViews();
            for (int i = 0; i < welfareItems.size(); i++) {
                BannerEntity welfareItem = welfareItems.get(i);
                // Inflated with the container as parent but not attached, so the item gets
                // LinearLayout params before addView.
                View itemView = LayoutInflater.from(context).inflate(R.layout.list_item_welffare, welfareContainer, false);
                TextView titleTextView = (TextView) itemView.findViewById(R.id.tv_title);
                titleTextView.setText(welfareItem.getTitle());
                ImageView imageView = (ImageView) itemView.findViewById(R.id.iv_icon);
                // Each icon is requested at 75dp in size with a blur of 8.
                com.netease.snailread.image.ImageLoader.getInstance().load(
                        new ImageOptions().setContext(context).setImageView(imageView).setBlur(8).setUrl(ImageUrlHelper.getResizedUrl(welfareItem.getImageUrl(), ScreenUtil.dpToPx(context, 75F))).validate());
                // The listener keeps the index and item so the click can be tracked and the item's
                // link opened.
                itemView.setOnClickListener(new WelfareItemClickListener(this,i, welfareItem));
                welfareContainer.addView(itemView);
            }
        }
    }
}
