/*
 * Full-screen launch screen that starts the app's init request, reads a launch link from the
 * intent, and waits 2200 ms before handing off to SplashHandlerCallback. Init results arrive
 * through SplashServiceCallback, which is registered with DataRepository in onCreate and removed
 * in onDestroy. checkUpdate compares the stored force-update version with the installed one and
 * shows a non-cancellable update dialog when the app is older. The back key is swallowed, so the
 * user cannot leave this screen that way.
 */
package com.netease.snailread.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.netease.common.AppContext;
import com.netease.snailread.R;
import com.netease.snailread.callback.DataRepository;
import com.netease.snailread.callback.ResponseCallback;
import com.netease.snailread.prefs.AppPreferences;
import com.netease.snailread.util.DisplayUtils;
import com.netease.snailread.util.JsonUtils;
import com.netease.snailread.util.ScreenUtils;
import com.netease.snailread.util.ToastUtils;

public class SplashActivity extends AppCompatActivity {
    boolean hasUpdate = false;
    boolean hasLoaded = false;
    boolean hasScheme = false;
    String updateMessage;
    String targetUrl;
    String schemeUrl;
    private ImageView splashView;
    private AnimationDrawable splashAnimation;

    private ResponseCallback eventListener = new SplashServiceCallback(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The window feature and fullscreen flag are set before super.onCreate and setContentView,
        // because a window feature cannot be requested once content exists.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        parseIntent();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        DataRepository.getInstance().addListener(eventListener);
        loadConfig();
        try {
            // The container is made fully transparent; a failure here is ignored so the splash
            // still proceeds.
            hideContent();
        } catch (Exception e) {
        }
        try {
            // If scheduling fails, the activity closes rather than staying on the splash.
            scheduleSplash();
        } catch (Exception e) {
            finish();
        }
    }

    private void hideContent() {
        View view = findViewById(R.id.relativeLayout_container);
        view.setAlpha(0);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // The animation starts only once the window has focus, because an AnimationDrawable cannot
        // start before its window is attached; any failure is ignored.
        if (hasFocus) {
            try {
                splashAnimation.start();
            } catch (Exception ignored) {
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering pairs with addListener in onCreate, so the repository stops calling back
        // into a destroyed activity.
        DataRepository.getInstance().removeListener(eventListener);
        try {
            splashView.setBackgroundDrawable(null);
            splashView = null;
            splashAnimation = null;
        } catch (Exception ignored) {
        }
    }

    private void loadConfig() {
        DataRepository.getInstance().requestInit();
    }

    /**
     * Keeps the launch link in schemeUrl in two cases: a data string with the custom scheme
     * prefix, or an http(s) link whose lower-cased host passes the suffix check. Anything else,
     * including a parse failure, leaves schemeUrl null.
     */
    private void parseIntent() {
        Intent intent = getIntent();
        String url = intent.getDataString();
        if (url != null) {
            if (url.startsWith("nesnailreader")) {
                schemeUrl = url.trim();
            } else if (url.startsWith("http://") || url.startsWith("https://")) {
                try {
                    Uri uri = Uri.parse(url.trim());
                    String host = uri.getHost();
                    if (host != null) {
                        host = host.toLowerCase();
                        if (host.endsWith("")) {
                            schemeUrl = url.trim();
                        }
                    }
                } catch (Exception e) {
                }
            }
        }
    }

    final void scheduleSplash() {
        Handler handler = new Handler(new SplashHandlerCallback(this));
        // Message 1 is delivered to SplashHandlerCallback after 2200 ms on the main thread's
        // looper.
        handler.sendEmptyMessageDelayed(1, 2200);
    }

    /**
     * force makes the dialog non-cancellable and hides the close icon. Type 2 switches the button
     * to the force-update label. The dialog is shown before setContentView and the width is set on
     * its window. Example: a 1080 px screen gives a dialog width of (int) 896.4 = 896.
     */
    final void showUpdateDialog(boolean force, int type) {
        AlertDialog builder = new AlertDialog.Builder(this).setCancelable(!force).create();
        builder.show();
        View layout = getLayoutInflater().inflate(R.layout.dialog_update, null);
        TextView ok = (TextView) layout.findViewById(R.id.dialog_update);
        ImageView cancel = (ImageView) layout.findViewById(R.id.dialog_cancel);
        TextView content = (TextView) layout.findViewById(R.id.dialog_update_description);
        // A null or empty message falls back to a built-in prompt to upgrade to the latest
        // version.
        if (updateMessage != null && !updateMessage.equals("")) {
            content.setText(updateMessage);
        } else {
            content.setText("请升级到最新版本");
        }
        if (type == 2) {
            ok.setText(R.string.home_main_force_update_button_text);
        }
        ok.setOnClickListener(new SplashClickListener(this, type, force));
        if (force) {
            cancel.setVisibility(View.GONE);
        }
        cancel.setOnClickListener(new SplashDialogCancelListener(this, builder));

        builder.setOnDismissListener(new SplashDismissListener(this));
        int width = DisplayUtils.getScreenWidth(this);
        builder.getWindow().setLayout((int) (width * 0.83), LinearLayout.LayoutParams.WRAP_CONTENT);
        builder.setContentView(layout);
    }

    /**
     * Opens targetUrl in an external viewer. Any failure, such as no app able to handle the link,
     * is logged and reported with a toast instead of crashing the splash.
     */
    final void openTargetUrl() {
        try {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(targetUrl));
            startActivity(intent);
        } catch (Exception e) {
            Log.e("SplashActivity", e.getMessage());
            ToastUtils.showToast(R.string.no_external_webview_for_open_url);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 判断传入的版本号与本地的是否一致，是否过期
     *
     * @param version 传入的字符串版本号
     * @return false is up to date ,true is old
     */
    public boolean isVersionOutdated(String version) {

        boolean outdated = false;
        String localVersion = ScreenUtils.getAppVersion(AppContext.getContext());
        int comparison = JsonUtils.compareVersions(localVersion, version);
        // Any comparison result other than 1, 0 or -1 leaves the version counted as current.
        switch (comparison) {
            case 1:
            case 0: {
                //版本一致或者本地的较新
                outdated = false;
            }
            break;
            case -1: {
                //远程的较新
                outdated = true;
            }
            break;
        }
        return outdated;
    }

    private void promptUninstall() {
        if (AppPreferences.isForceUninstall()) {
            ToastUtils.showToast(R.string.activity_need_uninstall_prompt);
        }
    }

    /**
     * Returns false only when a force-update version is stored and the installed app is older than
     * it, after showing the forced dialog. The uninstall prompt appears only when no force-update
     * version is stored. A stored version that is not newer returns true with no prompt.
     */
    final boolean checkUpdate() {
        String forceUp = AppPreferences.getForceUpApp();
        if (!TextUtils.isEmpty(forceUp)) {
            boolean outdated = isVersionOutdated(forceUp);
            if (outdated) {
                showUpdateDialog(true, 2);
                return false;
            }
        } else {
            promptUninstall();
        }
        return true;
    }
}
