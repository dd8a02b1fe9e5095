package com.netease.snailread.activity;

import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;

import com.netease.jsbridge.BridgeWebView;
import com.netease.jsbridge.BridgeClient;
import com.netease.jsbridge.ResponseCallback;
import com.netease.snailread.R;
import com.netease.snailread.callback.DataRepository;
import com.netease.snailread.pay.PayManager;
import com.netease.snailread.pay.PaymentHandler;
import com.netease.snailread.util.ToastUtils;
import com.netease.snailread.view.book.ShareMenuPopupWindow;
import com.netease.wm.sharekit.ShareListener;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * In-app web page: shows a url (or one of the fixed pages: user agreement, privacy, help) in a
 * bridged WebView. Pages talk back through the js bridge to share, pay and get an exchange token.
 */
public class BrowserActivity extends BaseActivity {

    public static final String TAG = "BrowserActivity";

    private static final String EXTRA_URL = "url";
    private static final String EXTRA_TITLE = "title";
    private static final String EXTRA_TYPE = "type";

    /** fixed pages opened by number: 0 user agreement, 1 privacy policy, 2 help */
    private static final String[] PAGE_URLS = {
            "https://reader.example/agreement.html",
            "https://reader.example/privacy.html",
            "https://reader.example/help.html"
    };
    private static final int[] PAGE_TITLES = {
            R.string.browser_page_agreement,
            R.string.browser_page_privacy,
            R.string.browser_page_help
    };

    BridgeWebView webView;
    View loadingView;
    int requestId = -1;
    int payType;
    PaymentHandler paymentHandler;
    String shareUrl;
    final List<String> shareParams = new ArrayList<>();
    final ShareListener shareCallback = new BrowserShareListener(this);

    private final com.netease.snailread.callback.ResponseCallback networkReceiver = new BrowserNetworkReceiver(this);
    private ResponseCallback shareResponse;
    private ResponseCallback payResponse;
    private ResponseCallback tokenResponse;
    private String url;

    public static void start(Context context, String url, String title) {
        Intent intent = new Intent(context, BrowserActivity.class);
        intent.putExtra(EXTRA_URL, url);
        intent.putExtra(EXTRA_TITLE, title);
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public static void start(Context context, int page) {
        if (page < 0 || page >= PAGE_URLS.length) {
            return;
        }
        start(context, PAGE_URLS[page], context.getString(PAGE_TITLES[page]));
    }

    public static void launch(Context context, String url) {
        start(context, url, "");
    }

    public static void launch(Context context, String url, String title) {
        start(context, url, title);
    }

    /** opens a scanned url; the type says where it came from (2: qr code) */
    public static void launch(Context context, String url, int type) {
        Intent intent = new Intent(context, BrowserActivity.class);
        intent.putExtra(EXTRA_URL, url);
        intent.putExtra(EXTRA_TYPE, type);
        context.startActivity(intent);
    }

    public static void launchPage(Context context, int page) {
        start(context, page);
    }

    public static void openPage(Context context, int page) {
        start(context, page);
    }

    public static void openUrl(Context context, String url, String title) {
        start(context, url, title);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_browser);
        url = getIntent().getStringExtra(EXTRA_URL);
        String title = getIntent().getStringExtra(EXTRA_TITLE);
        if (tvTitle != null && !TextUtils.isEmpty(title)) {
            tvTitle.setText(title);
        }
        if (tvRight != null) {
            tvRight.setText(R.string.browser_more);
        }
        loadingView = findViewById(R.id.browser_loading);
        webView = (BridgeWebView) findViewById(R.id.browser_webview);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setBridgeClient(new SslHolder());
        webView.registerHandler("share", new BrowserJsHandler(this, "share"));
        webView.registerHandler("pay", new BrowserJsHandler(this, "pay"));
        webView.registerHandler("exchangeToken", new BrowserJsHandler(this, "exchangeToken"));
        webView.registerHandler("close", new BrowserJsHandler(this, "close"));
        DataRepository.getInstance().addListener(networkReceiver);
        if (!TextUtils.isEmpty(url)) {
            loadingView.setVisibility(View.VISIBLE);
            webView.loadUrl(url);
        }
    }

    @Override
    protected void onRightClick() {
        if (shareUrl == null) {
            // a page that sent no share data is shared by its title and address
            shareParams.clear();
            shareParams.add(tvTitle.getText().toString());
            shareParams.add("");
            shareParams.add("");
            shareParams.add(webView.getUrl());
        }
        // the three share targets, then refresh (1), open in browser (0x10) and copy link (0x100)
        ShareMenuPopupWindow popup = new ShareMenuPopupWindow(this, null, 0x111);
        popup.setOnItemClickedListener(new BrowserDialogListener(this, popup));
        popup.show(webView, -1, -1, 0);
    }

    @Override
    public void onBackPressed() {
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        DataRepository.getInstance().removeListener(networkReceiver);
        if (paymentHandler != null) {
            paymentHandler.release();
        }
        super.onDestroy();
    }

    /**
     * The page's js calls: "share" keeps the share data ([title, description, imageUrl, url]) and
     * opens the share menu, "pay" opens the pay dialog for {goodsId, price, name}, "exchangeToken"
     * asks the server for a token that is handed back to the page, "close" closes the page.
     */
    void handleCallback(BrowserActivity activity, String name, String data, ResponseCallback callback) {
        try {
            JSONObject json = TextUtils.isEmpty(data) ? new JSONObject() : new JSONObject(data);
            if ("share".equals(name)) {
                shareParams.clear();
                shareParams.add(json.optString("title"));
                shareParams.add(json.optString("description"));
                shareParams.add(json.optString("imageUrl"));
                shareUrl = json.optString("url", webView.getUrl());
                shareParams.add(shareUrl);
                shareResponse = callback;
                onRightClick();
            } else if ("pay".equals(name)) {
                payResponse = callback;
                long goodsId = json.optLong("goodsId");
                android.app.Dialog dialog = PayManager.createPayDialog(activity, goodsId, json.optInt("price"), json.optString("name"),
                        new BrowserPayClickListener(activity, new BrowserPayCallback(activity, goodsId, payType)));
                if (dialog != null) {
                    dialog.setOnCancelListener(new BrowserCancelListener(activity));
                }
            } else if ("exchangeToken".equals(name)) {
                tokenResponse = callback;
                loadingView.setVisibility(View.VISIBLE);
                requestId = DataRepository.getInstance().requestExchangeLogin();
            } else if ("close".equals(name)) {
                new BrowserCloseListener(activity).onClick(webView);
            }
        } catch (Exception e) {
            com.netease.log.Logger.error(TAG, "bad js data " + data);
        }
    }

    void applyExchangeToken(String token) {
        if (tokenResponse != null) {
            tokenResponse.onResponse(token);
            tokenResponse = null;
        }
    }

    void handlePayResult(int result) {
        if (payResponse != null) {
            payResponse.onResponse(String.valueOf(result));
            payResponse = null;
        }
    }

    void updateShareState(WebView view, boolean success) {
        if (shareResponse != null) {
            shareResponse.onResponse(success ? "1" : "0");
            shareResponse = null;
        }
    }

    void copyLink() {
        String link = !TextUtils.isEmpty(shareUrl) ? shareUrl : webView.getUrl();
        ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        if (clipboard != null && link != null) {
            clipboard.setPrimaryClip(ClipData.newPlainText("url", link));
            ToastUtils.show(this, R.string.browser_link_copied);
        }
    }

    void refreshPage() {
        webView.reload();
    }

    void openInBrowser() {
        String link = webView.getUrl();
        if (link != null) {
            try {
                super.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
            } catch (Exception e) {
                ToastUtils.show(this, R.string.browser_no_browser);
            }
        }
    }

    /**
     * The page hooks: hides the loading view and takes the page title when a page is loaded, and
     * asks the user whether to go on with a page whose certificate is not trusted.
     */
    class SslHolder extends BridgeClient {
        @Override
        public void onPageFinished(WebView view, String pageUrl) {
            loadingView.setVisibility(View.GONE);
            if (tvTitle != null && TextUtils.isEmpty(tvTitle.getText()) && view.getTitle() != null) {
                tvTitle.setText(view.getTitle());
            }
        }

        @Override
        public boolean onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            new AlertDialog.Builder(BrowserActivity.this)
                    .setMessage(R.string.browser_ssl_error)
                    .setPositiveButton(R.string.browser_ssl_proceed, new BrowserSslProceedListener(this, handler))
                    .setNegativeButton(R.string.browser_ssl_cancel, new BrowserSslCancelListener(this, handler))
                    .show();
            return true;
        }
    }
}
