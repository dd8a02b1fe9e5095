package com.netease.snailread.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.netease.snailread.R;
import com.netease.snailread.prefs.AppPreferences;
import com.netease.snailread.skin.SkinManager;
import com.netease.snailread.update.DownLoadService;
import com.netease.snailread.util.JsonUtils;
import com.netease.snailread.util.ScreenUtils;
import com.netease.snailread.util.ToastUtils;
import com.netease.snailread.view.span.NoUnderLineSpan;
import com.netease.snailread.view.span.UrlClickSpan;

public class AboutActivity extends com.netease.snailread.activity.BaseActivity {

    private TextView descriptionText;

    private TextView protocolText;

    private TextView sinaText;

    private TextView wechatText;

    private TextView contentText;

    private View newVersionLayout;

    private View newVersionIcon;

    /**
     * Sliding window of the six most recent tap times in uptime milliseconds; slot 0 holds the
     * oldest and the last slot the newest.
     */
    private long[] clickTimes = new long[6];

    public static void start(Activity context) {
        Intent intent = new Intent(context, AboutActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setBaseLayoutEnabled(true);
        super.onCreate(savedInstanceState);
        // initViews must run before bindTextAndLinks and showNewVersionMarker, which use the views
        // it looks up.
        initViews();
        bindTextAndLinks();
        showNewVersionMarker();
        SkinManager.getInstance().refreshActivity(this);
    }

    private void showNewVersionMarker() {
        // Shows the new-version marker when the installed version is older than the announced one
        int result = JsonUtils.compareVersion(ScreenUtils.getVersionName(this), AppPreferences.getUpAppVersion());
        if (result < 0) {
            newVersionIcon.setVisibility(View.VISIBLE);
            // Without an update URL the marker still shows, but the row gets no click listener, so
            // tapping it does nothing.
            if (!TextUtils.isEmpty(AppPreferences.getUpAppUrl())) {
                newVersionLayout.setOnClickListener(new AboutActivityClickListener(this));
            }
        }
    }

    private void initViews() {
        setContentView(R.layout.activity_about);
        setBackIcon();
        tvTitle.setText(R.string.user_item_text_about);
        contentText = (TextView) findViewById(R.id.tv_content);
        newVersionIcon = findViewById(R.id.new_version_iv);
        newVersionLayout = findViewById(R.id.new_version_layout);
        protocolText = (TextView) findViewById(R.id.tv_protocol);
        View copyrightView = findViewById(R.id.tv_copyright);
        if (copyrightView != null) {
            copyrightView.setOnClickListener(new AboutActivityClickListener2(this));
        }
        descriptionText = (TextView) findViewById(R.id.tv_description);
        wechatText = (TextView) findViewById(R.id.about_run_wechat);
        sinaText = (TextView) findViewById(R.id.about_run_sina);
    }

    private void bindTextAndLinks() {
        contentText.setText(String.format(getString(R.string.user_item_about_version_text), ScreenUtils.getVersionName(this)));
        try {
            int color = 0xffb3b3b3;
            String wechat = getString(R.string.about_run_wechat);
            String sina = getString(R.string.about_run_sina);
            SpannableString wechatSpannable = new SpannableString(wechat);
            SpannableString sinaSpannable = new SpannableString(sina);
            android.text.style.ForegroundColorSpan foregroundColorSpan = new android.text.style.ForegroundColorSpan(color);
            // Both strings share one ForegroundColorSpan instance, and each span covers characters
            // 0 to 5. A string shorter than six characters makes setSpan throw, and the catch
            // below then skips every later step, leaving the description and protocol unstyled.
            wechatSpannable.setSpan(foregroundColorSpan, 0, 6, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            sinaSpannable.setSpan(foregroundColorSpan, 0, 6, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            wechatText.setText(wechatSpannable);
            sinaText.setText(sinaSpannable);

            final String description = getString(R.string.about_description);
            SpannableString descriptionSpannable = new SpannableString(description);
            ForegroundColorSpan descriptionColorSpan = new android.text.style.ForegroundColorSpan(color);
            descriptionSpannable.setSpan(descriptionColorSpan, 0, description.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            descriptionText.setText(descriptionSpannable);
            // NoUnderLineSpan is added only when the TextView hands back a SpannableString;
            // otherwise the description keeps just its color.
            if (descriptionText.getText() instanceof SpannableString) {
                SpannableString text = (SpannableString) descriptionText.getText();
                text.setSpan(new NoUnderLineSpan(), 0, description.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }

            final String protocol = getString(R.string.about_protocol);
            SpannableString protocolString = new SpannableString(protocol);
            // The ranges 0–4, 5–15 and 16–21 index into the localized protocol string, so it must
            // be at least 21 characters long and its wording must line up with these offsets.
            protocolString.setSpan(new UrlClickSpan("https://reader.example/special/002164I9/privacy.html"), 0, 4, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            protocolString.setSpan(new UrlClickSpan("https://reader.example/special/002164I9/service.html"), 5, 15, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            protocolString.setSpan(new UrlClickSpan("https://reader.example/special/002164I9/copyright.html"), 16, 21, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            protocolText.setText(protocolString);
            // LinkMovementMethod passes touches to the click spans; without it the ranges would
            // not react to taps.
            protocolText.setMovementMethod(LinkMovementMethod.getInstance());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    final void showDebugInfo() {
        // Six taps within 1.5 seconds show the build information
        System.arraycopy(clickTimes, 1, clickTimes, 0, clickTimes.length - 1);
        clickTimes[clickTimes.length - 1] = SystemClock.uptimeMillis();
        if (clickTimes[0] >= SystemClock.uptimeMillis() - 1500) {
            String log = String.format("[Version]: %s \n[Channel]: %s \n[Server]: %s",
                    ScreenUtils.getVersionInfo(getApplicationContext()), JsonUtils.getChannel(getApplicationContext()), "online");
            ToastUtils.show(log, Toast.LENGTH_LONG);
        }
    }

    void goToAppStore(String url) {
        // Passes the URL to DownLoadService under the "download_url" extra rather than opening a
        // store page.
        Intent intent = new Intent(this, DownLoadService.class);
        intent.putExtra("download_url", url);
        startService(intent);
    }
}
