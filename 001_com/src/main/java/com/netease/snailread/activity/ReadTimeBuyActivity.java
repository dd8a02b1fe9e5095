/*
 * Screen for buying reading time. It shows the user's current time status and the goods grid, and
 * starts payment for the chosen good. onCreate registers a data listener with the shared
 * DataRepository, reads the launch flags, builds the views and sends the goods and trade queries,
 * and onDestroy unregisters that listener. How much of the screen shows depends on whether it was
 * opened from the personal page: if not, the trade status panels stay hidden. Payments go through
 * PayManager, and activity results are passed to payResultHandler when one is set.
 */
package com.netease.snailread.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.netease.snailread.R;
import com.netease.snailread.analytics.EventTracker;
import com.netease.snailread.bitmap.ReadTimeManager;
import com.netease.snailread.bitmap.UserSession;
import com.netease.snailread.callback.DataRepository;
import com.netease.snailread.callback.ResponseCallback;
import com.netease.snailread.entity.ReadTimeGood;
import com.netease.snailread.entity.UserInfo;
import com.netease.snailread.pay.PaymentCallback;
import com.netease.snailread.pay.PaymentHandler;
import com.netease.snailread.pay.PayManager;
import com.netease.snailread.skin.SkinManager;
import com.netease.snailread.util.JsonUtils;
import com.netease.snailread.view.TradeTimeDetailPopup;

import java.sql.Date;
import java.text.SimpleDateFormat;

public class ReadTimeBuyActivity extends BaseActivity {

    LinearLayout mainLayout;
    LinearLayout failLayout;
    View anonymousNotice;
    RecyclerView goodsRecycler;
    View loadingLayout;

    private View noTradeTimeView;
    private View multiValidTimeView;
    private View hasTradeTimeView;
    private TextView expireTimeView;
    View timeDetailView;
    TradeTimeDetailPopup buyView;
    View welfareLayout;
    TextView welfareText;
    ImageView welfareIcon;
    ReadTimeGood goodsInfo;
    /**
     * Holds the handle returned by the goods query sent in requestGoods, -1 before it is sent.
     */
    int goodsCount = -1;
    PaymentHandler payResultHandler;
    private int requestCode = -1;
    int tradeRequestId = -1;
    /**
     * Set from the intent; when true, the trade status, purchase records and buy section are
     * shown, and when false they stay hidden.
     */
    boolean isFromMyPager = false;
    private View buyTimeLayout;
    /**
     * Request code passed to PayManager.initChannel in buyTime.
     */
    int loginRequest;

    public static void start(Context context) {
        Intent intent = new Intent(context, ReadTimeBuyActivity.class);
        context.startActivity(intent);
        // The slide-up animation is applied only when an Activity launched the screen, because
        // other contexts have no transition to override.
        if (context instanceof Activity) {
            ((Activity) context).overridePendingTransition(R.anim.base_slide_bottom_in, R.anim.base_stay_orig);
        }
    }

    /**
     * Opens the screen in personal-page mode without overriding the enter animation; finish then
     * slides it out to the right.
     */
    public static void startFromMyPager(Context context) {
        Intent intent = new Intent(context, ReadTimeBuyActivity.class);
        intent.putExtra("is_from_my_pager", true);
        context.startActivity(intent);
    }

    /**
     * Keeps the request code in the intent as well, so the screen can read it back in
     * readIntentExtras.
     */
    public static void startForResult(Activity context, int requestCode) {
        Intent intent = new Intent(context, ReadTimeBuyActivity.class);
        intent.putExtra("request_code", requestCode);
        context.startActivityForResult(intent, requestCode);
        context.overridePendingTransition(R.anim.base_slide_bottom_in, R.anim.base_stay_orig);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setBaseLayoutEnabled(true);
        setContentView(R.layout.activity_read_time_buy);
        // Registered here and removed in onDestroy, so repository responses reach this screen only
        // while it exists.
        DataRepository.getInstance().addListener(dataListener);
        // Must run before initViews, which reads isFromMyPager to decide which panels to hide.
        readIntentExtras();
        initViews();
        requestGoods();
        // refresh skin
        SkinManager.getInstance().refreshActivity(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        refreshTradeState();
    }

    /**
     * The trade history query is sent only in personal-page mode, the only mode in which its
     * panels are shown.
     */
    private void requestGoods() {
        goodsCount = DataRepository.getInstance().queryCountRecords2();
        if (isFromMyPager) {
            tradeRequestId = DataRepository.getInstance().requestBookInfoTransaction("ReadTimeTrade");
        }
    }

    private void readIntentExtras() {
        try {
            isFromMyPager = getIntent().getBooleanExtra("is_from_my_pager", false);
            requestCode = getIntent().getIntExtra("request_code", -1);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initViews() {
        tvTitle.setText(getText(R.string.activity_read_time_buy_title));
        setLeftDrawable(getResources().getDrawable(R.drawable.top_bar_cancel));
        mainLayout = (LinearLayout) findViewById(R.id.linearLayout_main);
        failLayout = (LinearLayout) findViewById(R.id.linearLayout_fail);
        anonymousNotice = findViewById(R.id.rl_anonymous_notice);
        loadingLayout = findViewById(R.id.loading_layout);
        findViewById(R.id.tv_anonymous_login).setOnClickListener(new ReadTimeBuyLoginListener(this));
        TextView buyTimeAccount = (TextView) findViewById(R.id.tv_buy_time_account);
        TextView buyTimeDescTextView = (TextView) findViewById(R.id.tv_buy_time_desc);
        // When the session's isFreeAccount check passes, shows the account line with the user's
        // nickname, if one is known, and hides the anonymous login notice. When the check fails,
        // it does the opposite.
        if (UserSession.getInstance().isFreeAccount()) {
            anonymousNotice.setVisibility(View.GONE);
            buyTimeAccount.setVisibility(View.VISIBLE);
            buyTimeDescTextView.setVisibility(View.VISIBLE);
            UserInfo userInfo = UserSession.getInstance().getUserInfo();
            if (null != userInfo && userInfo.getNickName() != null) {
                String tip = String.format(getString(R.string.activity_read_time_buy_account_info), userInfo.getNickName());
                buyTimeAccount.setText(tip);
            }
        } else {
            anonymousNotice.setVisibility(View.VISIBLE);
            buyTimeAccount.setText("");
            buyTimeAccount.setVisibility(View.GONE);
            buyTimeDescTextView.setVisibility(View.GONE);
        }
        welfareLayout = findViewById(R.id.rl_welfare);
        welfareText = (TextView) findViewById(R.id.tv_welffare);
        welfareIcon = (ImageView) findViewById(R.id.iv_welfare_icon);
        goodsRecycler = (RecyclerView) findViewById(R.id.recycler_goods);
        // Two-column grid; SpacingDecoration sets the gaps so both columns share the width evenly.
        GridLayoutManager manager = new GridLayoutManager(this, 2);
        goodsRecycler.setLayoutManager(manager);
        goodsRecycler.addItemDecoration(new SpacingDecoration(JsonUtils.dp2px(this, 15.0f)));
        failLayout.setOnClickListener(new ReadTimeBuyPanelListener(this));
        noTradeTimeView = findViewById(R.id.tv_no_trade_time);
        multiValidTimeView = findViewById(R.id.rl_has_multi_valid_time);
        hasTradeTimeView = findViewById(R.id.ll_has_trade_time);
        expireTimeView = (TextView) findViewById(R.id.tv_expire_time);
        timeDetailView = findViewById(R.id.tv_view_time_detail);
        timeDetailView.setOnClickListener(clickListener);
        tvRight.setText(R.string.read_time_buy_record_activity_title);
        tvRight.setTextColor(getResources().getColor(R.color.color_7f7f7f));
        tvRight.setOnClickListener(clickListener);
        buyTimeLayout = findViewById(R.id.buy_read_time_layout);
        // Outside personal-page mode, the trade panels, the records button and the welfare text
        // are hidden here; refreshTradeState hides the status panels again on each resume.
        if (isFromMyPager) {
            setLeftDrawable(getResources().getDrawable(R.drawable.base_top_bar_back_ic));
        } else {
            multiValidTimeView.setVisibility(View.GONE);
            tvRight.setVisibility(View.GONE);
            welfareText.setVisibility(View.GONE);
            hasTradeTimeView.setVisibility(View.GONE);
            buyTimeLayout.setVisibility(View.GONE);
            noTradeTimeView.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        // Releases all payment state and unregisters the data listener before the activity is torn
        // down.
        PayManager.releaseAll();
        DataRepository.getInstance().removeListener(dataListener);
        super.onDestroy();
    }

    private View.OnClickListener clickListener = new ReadTimeBuyToolbarClickListener(this);

    private ResponseCallback dataListener = new ReadTimeBuyCallback(this);
    PaymentCallback buyCallback = new ReadTimeBuyPayCallback(this);

    /**
     * Runs on every resume, so a purchase made in a payment flow shows up when the user comes
     * back. In personal-page mode with active time, it shows the end date as yyyy-MM-dd, and the
     * multi-time notice appears when the pending check reports true. With no active time, only the
     * no-time message is shown.
     */
    final void refreshTradeState() {
        if (isFromMyPager) {
            if (ReadTimeManager.getInstance().isCurrentActive()) {
                hasTradeTimeView.setVisibility(View.VISIBLE);
                noTradeTimeView.setVisibility(View.GONE);
                try {
                    // A failure to format the end date leaves the old text and keeps the rest of
                    // the panel update going.
                    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
                    Date date = new Date(ReadTimeManager.getInstance().getCurrentEndMillis());
                    expireTimeView.setText(format.format(date));
                } catch (Exception e) {
                    // ignore
                }
                if (ReadTimeManager.getInstance().isPendingFinished()) {
                    multiValidTimeView.setVisibility(View.VISIBLE);
                } else {
                    multiValidTimeView.setVisibility(View.GONE);
                }
            } else {
                noTradeTimeView.setVisibility(View.VISIBLE);
                hasTradeTimeView.setVisibility(View.GONE);
                multiValidTimeView.setVisibility(View.GONE);
            }

        } else {
            noTradeTimeView.setVisibility(View.GONE);
            hasTradeTimeView.setVisibility(View.GONE);
            multiValidTimeView.setVisibility(View.GONE);
            buyTimeLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Chooses the payment path from the app channel. One path records request code 3 and lets
     * PayManager set up the channel with buyCallback. The other opens a pay dialog for the
     * selected good, which needs goodsInfo to be set before this call.
     */
    final void buyTime() {
        String channel = JsonUtils.getChannel(this);
        if (channel.equals("")) {
            loginRequest = 3;
            PayManager.initChannel(this, loginRequest, buyCallback);
        } else {
            PayManager.createPayDialog(this, goodsInfo.getGoodId(), goodsInfo.getMoney(), goodsInfo.getTitle(), new ReadTimeBuyPayListener(this));
        }
    }

    /**
     * Sets equal outer and inner gaps for a two-column grid. With spacing 30 px, the item at
     * position 0 (left column) gets left 30 and right 15, and position 1 gets left 15 and right
     * 30, so the two halves make a 30 px gap between columns. Every item gets a 30 px top gap.
     */
    class SpacingDecoration extends RecyclerView.ItemDecoration {

        private int spacing;

        public SpacingDecoration(int spacing) {
            this.spacing = spacing;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);
            outRect.top = spacing;
            int position = parent.getChildLayoutPosition(view);
            // Even layout positions are the left column and odd ones the right.
            int column = position % 2;
            if (column != 0) {
                outRect.right = spacing;
                outRect.left = spacing / 2;
            } else {
                outRect.left = spacing;
                outRect.right = spacing / 2;
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (payResultHandler != null) {
            // Passes the result on only when a payment handler has been stored; the third argument
            // is always null here.
            payResultHandler.onActivityResult(requestCode, resultCode, null, data);
        }
    }

    /**
     * Shows either the failure panel or the main content, never both at once.
     */
    final void showFailLayout(boolean fail) {
        failLayout.setVisibility(fail ? View.VISIBLE : View.GONE);
        mainLayout.setVisibility(fail ? View.GONE : View.VISIBLE);
    }

    @Override
    public void finish() {
        // Logs the exit and then picks the exit animation: a right slide for personal-page mode,
        // and a slide down for the other starters, which slide the screen in from the bottom.
        super.finish();
        EventTracker.logEvent("", new String[]{});
        if (isFromMyPager) {
            overridePendingTransition(-1, R.anim.base_slide_right_out);
        } else {
            overridePendingTransition(-1, R.anim.base_slide_bottom_out);
        }
    }

}
