/*
 * Full-screen page offering ways to get more reading time (claim free time, buy time, or open the
 * review editor) beside the book's read progress, a clock, a battery bar and a brightness mask.
 * The book id and read progress come as intent extras, and initViews fills every view once from
 * ReaderSettings and ReadTimeManager. ReadTimeManager.refreshAll runs on create only for a
 * logged-in user, and refresh runs on every resume. The battery receiver is registered in onResume
 * and removed in onPause, while the repository listener lives from onCreate to onDestroy. Back
 * returns RESULT_CANCELED; finishOk returns RESULT_OK.
 */
package com.netease.snailread.activity;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.netease.snailread.R;
import com.netease.snailread.book.var.ReaderSettings;
import com.netease.snailread.data.ActivityEventListener;
import com.netease.snailread.callback.DataRepository;
import com.netease.snailread.bitmap.UserSession;
import com.netease.snailread.bitmap.ReadTimeManager;
import com.netease.snailread.util.DisplayUtils;
import com.netease.snailread.util.NetworkUtils;
import com.netease.snailread.util.ToastUtils;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 已经废弃
 */
@Deprecated
public class BookTimeoutActivity extends BaseActivity {

    private String bookId = null;

    private float readProgress = 0.0f;

    float brightness;

    private TextView timeView = null;

    private TextView progressView = null;

    private View batteryView = null;

    private ImageView batteryFgView = null;

    private View loadErrorView = null;

    private View brightnessMaskView = null;

    private View freeTimeView = null;

    private View buyTimePromptView = null;

    private View welfareView = null;

    private TextView buyTimeButton = null;

    /**
     * Created in initViews; registered in each onResume and unregistered in each onPause, so
     * battery updates arrive only while the page is in the foreground.
     */
    private BroadcastReceiver batteryReceiver;

    private IntentFilter batteryFilter;

    /**
     * Added to DataRepository in onCreate and removed in onDestroy.
     */
    private ActivityEventListener eventListener = new TimeoutEventListener(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The title bar is turned off before super.onCreate, and the full-screen flag is applied
        // after the layout is set.
        setTitleBarEnabled(false);
        super.onCreate(savedInstanceState);
        bookId = getIntent().getStringExtra("book_id");
        readProgress = getIntent().getFloatExtra("read_progress", 0.0f);
        setContentView(R.layout.activity_book_timeout);

        initViews();
        getWindow().setFlags(android.view.WindowManager.LayoutParams.FLAG_FULLSCREEN, android.view.WindowManager.LayoutParams.FLAG_FULLSCREEN);
        DataRepository.getInstance().addListener(eventListener);
        // Guests skip refreshAll, but onResume still calls refresh for every user.
        if(UserSession.getInstance().isLoggedIn()){
            ReadTimeManager.getInstance().refreshAll();
        }
    }

    @Override
    protected void applyStatusBarStyle() {

    }

    private void initViews() {
        loadErrorView = findViewById(R.id.load_error_view);
        brightnessMaskView = findViewById(R.id.view_brightness_mask);
        findViewById(R.id.ll_bar_back).setOnClickListener(this);
        timeView = (TextView) findViewById(R.id.tv_current_time);
        progressView = (TextView) findViewById(R.id.tv_read_progress);
        batteryView = findViewById(R.id.fl_battery_view);
        batteryFgView = (ImageView) findViewById(R.id.iv_battery_fg);
        batteryReceiver = new BatteryReceiver(this);
        batteryFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);

        freeTimeView = findViewById(R.id.ll_get_free);
        buyTimePromptView = findViewById(R.id.ll_buy_time_prompt);

        findViewById(R.id.tv_get_freetime).setOnClickListener(this);

        buyTimeButton = (TextView) findViewById(R.id.tv_buy_readtime);
        buyTimeButton.setOnClickListener(this);

        welfareView = findViewById(R.id.ll_welfare);
        welfareView.setOnClickListener(this);

        // Every view must be looked up above before these calls, since each of them writes to a
        // view field.
        updateBrightness();
        updateProgressText();
        updateTime();
        updateFreeTimeState(ReadTimeManager.getInstance().canClaimFreeTime());
        updateBatteryWidth(brightness);

    }


    private void updateBrightness() {
        // The ReaderSettings value is treated as a percentage from 0 to 100 by calcMaskAlpha, not
        // as an alpha.
        int brightness = ReaderSettings.getMaskAlpha();
        if (brightnessMaskView != null) {
            float alpha = calcMaskAlpha(brightness);
            brightnessMaskView.setAlpha(alpha);
        }
    }

    /**
     * Maps 0..100 linearly to a mask alpha of 0.8..0.0: 0 gives (0+20)/100 = 0.2 and returns 0.8,
     * 50 gives (40+20)/100 = 0.6 and returns 0.4, and 100 gives 1.0 and returns 0.0, so the screen
     * is never fully blacked out.
     */
    private float calcMaskAlpha(int brightness) {
        float currentAlpha = 0.0f;
        float maskAlpha = 0.8f;
        float alphaRange = 100.0f;
        float minAlpha = 20.0f;
        currentAlpha = (brightness / 100.0f * maskAlpha * alphaRange + minAlpha) / alphaRange;
        return 1.0f - currentAlpha;
    }

    /**
     * The two states mirror each other: claimable free time shows the free-time block and hides
     * the buy prompt and welfare entry, and otherwise the buy prompt and welfare entry show with
     * the buy button's alternate background and text color.
     */
    final void updateFreeTimeState(boolean enabled) {
        if (enabled == false) {
            freeTimeView.setVisibility(View.GONE);
            buyTimePromptView.setVisibility(View.VISIBLE);
            welfareView.setVisibility(View.VISIBLE);

            buyTimeButton.setBackgroundResource(R.drawable.buy_btn_ic_bg);
            buyTimeButton.setTextColor(getResources().getColor(R.color.book_timeout_gettime_btn_text_color));
        } else {
            freeTimeView.setVisibility(View.VISIBLE);
            buyTimePromptView.setVisibility(View.GONE);
            welfareView.setVisibility(View.GONE);

            buyTimeButton.setBackgroundResource(R.drawable.common_btn_bg);
            buyTimeButton.setTextColor(getResources().getColor(R.color.book_timeout_buytime_btn_text_color));
        }
    }

    /**
     * percent is a 0..1 fraction of a 25dp bar less 4dp of inset; if dip2px gives 50 and 8 pixels,
     * 0.5 yields a width of 21 pixels, and the layout params are changed in place.
     */
    final void updateBatteryWidth(float percent) {
        int fullWidth = DisplayUtils.dip2px(this, 25.0f);

        if (fullWidth > 0) {
            int width = (int) ((fullWidth - DisplayUtils.dip2px(this, 4.0f)) * percent);
            ViewGroup.LayoutParams lp = batteryFgView.getLayoutParams();
            lp.width = width;
        }
    }

    private void updateTime() {
        // 24-hour hours and minutes in the device's default time zone, set once when the views are
        // built.
        SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm");
        String timeStr = dateFormat.format(new Date());
        timeView.setText(timeStr);
    }

    private void updateProgressText() {
        // readProgress is a fraction: 0.1234 becomes 12.34 and shows "12.34%", with %% printing
        // the literal percent sign.
        String progressText = String.format("%.2f%%", readProgress * 100);
        progressView.setText(progressText);
    }

    /**
     * Back from the bar leaves with RESULT_CANCELED so the caller can tell it apart from finishOk.
     */
    private void cancelAndFinish() {
        setResult(RESULT_CANCELED);
        finish();
    }

    /**
     * Reports RESULT_OK to the launching screen before closing.
     */
    final void finishOk() {
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.ll_bar_back:
                cancelAndFinish();
                break;
            case R.id.tv_get_freetime:
                // Without a network only a toast is shown, and no claim is sent to
                // ReadTimeManager.
                if(!NetworkUtils.isNetworkAvailable(this.getApplicationContext())){
                    ToastUtils.showToast(this, R.string.no_network_connected_prompt);
                }else{
                    ReadTimeManager.getInstance().tryClaimFreeTime();
                }
                break;
            case R.id.tv_buy_readtime:
                ReadTimeBuyActivity.start(this);
                break;
            case R.id.ll_welfare:
                BookReviewEditActivity.start(this);
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registered on resume and unregistered on pause, so the two calls stay paired across each
        // foreground period.
        registerReceiver(batteryReceiver, batteryFilter);
        ReadTimeManager.getInstance().refresh();
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(batteryReceiver);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        DataRepository.getInstance().removeListener(eventListener);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results show nothing. For request RECOMMEND_BOOK, only RESULT_OK counts as success, and
        // any other code shows the failure toast.
        if (resultCode != RESULT_CANCELED) {
            if (requestCode == UserMainPageActivity.RECOMMEND_BOOK) {
                ToastUtils.showToast(this, resultCode == RESULT_OK ? R.string.book_detail_recommend_succeed : R.string.book_detail_recommend_failed);
            }
        }
    }
}
