/*
 * Turns a link string into an in-app navigation action. SchemeLink.parse reduces the string to a
 * route name plus its query parameters, and the route name maps to a numeric type. dispatch
 * switches on that type to launch a screen, start an external view, or send the user to login when
 * the session requires it. schemeTypeOf only classifies a link without acting on it, while open
 * parses and dispatches and turns any exception thrown by a handler into a false result. Several
 * handlers cast the context to Activity, so those link types need an Activity context.
 */
package com.netease.snailread.push;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.URLUtil;

import com.netease.log.Logger;
import com.netease.snailread.ActivityTracker;
import com.netease.snailread.R;
import com.netease.snailread.activity.AnswerListActivity;
import com.netease.snailread.activity.BookDetailActivity;
import com.netease.snailread.activity.BookListBookActivity;
import com.netease.snailread.activity.BookReviewDetailActivity;
import com.netease.snailread.activity.BookReviewEditActivity;
import com.netease.snailread.activity.BrowserActivity;
import com.netease.snailread.activity.ExchangeBookActivity;
import com.netease.snailread.activity.FeatureListActivity;
import com.netease.snailread.activity.FeedBackActivity;
import com.netease.snailread.activity.FollowPagerActivity;
import com.netease.snailread.activity.HadExchangedBookActivity;
import com.netease.snailread.activity.HomeMainActivity;
import com.netease.snailread.activity.LoginActivity;
import com.netease.snailread.activity.MessageCenterActivity;
import com.netease.snailread.activity.QuestionListActivity;
import com.netease.snailread.activity.ReadBookNewActivity;
import com.netease.snailread.activity.SettingsActivity;
import com.netease.snailread.activity.SubjectBookActivity2;
import com.netease.snailread.activity.UserMainPageActivity;
import com.netease.snailread.activity.base.FragmentContainerActivity;
import com.netease.snailread.bitmap.UserSession;
import com.netease.snailread.callback.DataRepository;
import com.netease.snailread.im.ChatHelper;
import com.netease.snailread.share.ShareHelper;
import com.netease.snailread.util.ToastUtils;
import com.netease.snailread.util.ScreenUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

public class SchemeHelper {
    /**
     * Returns the 1–24 type code for a link the parser accepts and whose path names a known route.
     * It returns 0 for an empty or unparsable string, an unsupported scheme or an unknown path, so
     * a zero result means the link is not routable.
     */
    public static int schemeTypeOf(String uriStr) {
        SchemeLink link = SchemeLink.parse(uriStr);
        return link != null ? link.getType(): 0;
    }

    /**
     * Parses and routes in one call. True means a known type was handled, even when a missing
     * parameter meant no screen opened. False covers a null parse, an unknown type, a handler that
     * reports failure, or any exception thrown while handling, such as a non-numeric id or a
     * non-Activity context cast; the exception message is logged rather than rethrown.
     */
    public static boolean open(Context context, String uriStr) {
        SchemeLink link = SchemeLink.parse(uriStr);
        if (link != null) {
            try {
                return dispatch(context, link);
            } catch (Exception e) {
                Logger.log("SchemeHelper", e.getMessage());
            }
        }
        return false;
    }

    // Every URL is currently allowed in the in-app browser.
    private static boolean canOpenInside(String url) {
        return true;
    }

    /**
     * Maps the type code to an action. ok becomes true once the context, link and path are all
     * present. It is turned false only by the default branch, a missing sender in the private
     * message case, or a failed nested open in the login case. Every other case counts as handled
     * even when a required parameter is absent and nothing is launched.
     */
    private static boolean dispatch(Context context, SchemeLink link) {
        boolean ok = false;
        if (context != null && link != null && link.getPath() != null) {
            ok = true;
            switch (link.getType()) {
                case 1: // bookdetail
                    String bookId = link.getQueryParam("bookId");
                    if (!TextUtils.isEmpty(bookId)) {
                        BookDetailActivity.launch(context, bookId);
                    }
                    break;
                case 2: // bookcontent
                    bookId = link.getQueryParam("bookId");
                    String articleId = link.getQueryParam("articleId");
                    // Reading needs a session; without one, the login screen opens for result with
                    // request code 0. articleId may be null and is passed through as is.
                    if (!TextUtils.isEmpty(bookId)) {
                        if (UserSession.getInstance().isLoggedIn()) {
                            ReadBookNewActivity.startReadingById(context, bookId, articleId);
                        } else {
                            LoginActivity.launchForResult((Activity) context, 0);
                        }
                    }
                    break;
                case 3: // webview
                    String url = link.getQueryParam("url");
                    if (!TextUtils.isEmpty(url)) {
                        if (!URLUtil.isHttpUrl(url) && !URLUtil.isHttpsUrl(url)) {
                            url = "http://" + url;
                        }
                        // inside defaults to false, so only a link that explicitly sets it opens
                        // in BrowserActivity; otherwise the URL goes to an external handler.
                        boolean inside = link.getBooleanQueryParam("inside", false);
                        String title = link.getQueryParam("title");
                        if (inside && canOpenInside(url)) {
                            BrowserActivity.start(context, url, title);
                        } else {
                            try {
                                Intent intent = new Intent();
                                intent.setAction("android.intent.action.VIEW");
                                Uri uri = Uri.parse(url);
                                intent.setData(uri);
                                ComponentName com = intent.resolveActivity(context.getPackageManager());
                                // From API 23 (M) on, a VIEW intent that would resolve to this
                                // app's own package is pinned to the stock browser class, so the
                                // external open does not land back in this app. The availability
                                // check below then decides whether that component exists and shows
                                // a toast if it does not.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
                                        com!= null && com.getPackageName().equals(context.getPackageName())) {
                                    intent.setClassName("com.android.browser", "com.android.browser.BrowserActivity");
                                }
                                boolean available = ScreenUtils.isIntentAvailable(context, intent);
                                if (available) {
                                    context.startActivity(intent);
                                } else {
                                    ToastUtils.show(R.string.no_external_webview_for_open_url);
                                }
                            } catch (Exception e) {
                                // Any failure while building or starting the intent is logged and
                                // shown as a toast; the case still reports true.
                                Log.e("SchemeHelper", e.getMessage());
                                Logger.log("SchemeHelper", "外部浏览器打开异常: " + e.getMessage());
                                ToastUtils.show(R.string.external_webview_open_url_exception);
                            }
                        }
                    }
                    break;
                case 4: // messagenotify
                    if (UserSession.getInstance().isLoggedIn()) {
                        FragmentContainerActivity.launchNotice(context);
                    } else {
                        LoginActivity.launchForResult((Activity) context, 0);
                    }
                    break;
                case 5: // messagecomment
                    if (UserSession.getInstance().isLoggedIn()) {
                        MessageCenterActivity.start(context);
                    } else {
                        LoginActivity.launchForResult((Activity) context, 0);
                    }
                    break;
                case 6: // userinfo
                    String uuid = link.getQueryParam("uuid");
                    if (!TextUtils.isEmpty(uuid)) {
                        // The cast requires the context to be an Activity; any other context
                        // throws, and open catches it.
                        UserMainPageActivity.startWithUuid((Activity) context, uuid, true);
                    }
                    break;
                case 7: // booklist
                    String bookListId = link.getQueryParam("bookListId");
                    if (!TextUtils.isEmpty(bookListId)) {
                        try {
                            // bookListId must parse as a long. A non-numeric value is logged here
                            // and swallowed, so dispatch still returns true.
                            BookListBookActivity.launch(context, Long.parseLong(bookListId));
                        } catch (Exception e) {
                            Log.e("SchemeHelper", "parse bookListId err");
                        }
                    }
                    break;
                case 8: // newbookreview
                    // The session check here is isFreeAccount. When it is false, LoginActivity
                    // receives BookReviewEditActivity as its target class.
                    boolean login = UserSession.getInstance().isFreeAccount();
                    if (login) {
                        BookReviewEditActivity.start((Activity)context);
                    } else {
                        LoginActivity.launchForTarget((Activity)context, BookReviewEditActivity.class);
                    }
                    break;
                case 9: // bookrank
                    // The parameter names differ from the arguments they feed: moduleId becomes
                    // the rank id, entryId is passed as the book title argument, and type as the
                    // more-text argument. Any of them may be null.
                    String rankId = link.getQueryParam("moduleId");
                    String bookTitle = link.getQueryParam("entryId");
                    String rankTitle = link.getQueryParam("title");
                    String moreText = link.getQueryParam("type");
                    SubjectBookActivity2.startAsRank(context, bookTitle, rankId, rankTitle, moreText);
                    break;
                case 10: // privatemsg
                    String senderUuid = link.getQueryParam("useruuid");
                    // Unlike most cases, a missing useruuid makes dispatch return false.
                    if (TextUtils.isEmpty(senderUuid)) {
                        ok =  false;
                        break;
                    }
                    ChatHelper.startSession(context, senderUuid);
                    // After the chat session opens, a user-info request is issued through the
                    // shared repository for that single uuid.
                    List<String> uuids = new ArrayList<>();
                    uuids.add(senderUuid);
                    DataRepository.getInstance().requestUserInfos(uuids);
                    break;
                case 11: // bookreview
                    String bookReviewId = link.getQueryParam("bookReviewId");
                    if(!TextUtils.isEmpty(bookReviewId)) {
                        // Long.valueOf throws on a non-numeric id; the exception escapes to open,
                        // which logs it and returns false.
                        BookReviewDetailActivity.launch(context, Long.valueOf(bookReviewId));
                    }
                    break;
                case 12: // share
                    String data = link.getQueryParam("data");
                    try {
                        // data arrives URL-encoded and is decoded as UTF-8 before being passed to
                        // ShareHelper as a JSON string.
                        ShareHelper.shareFromJson(context, URLDecoder.decode(data, "utf-8"), ShareHelper.getDefaultCallback());
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    break;
                case 13: // updateClient
                    try {
                        // Builds a market link from this app's package name. If no app can handle
                        // it, the fallback page opens in the in-app browser with an empty title.
                        String marketUrl = "market://details?id=" + context.getPackageName();
                        Uri uri = Uri.parse(marketUrl);
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        if (ScreenUtils.isIntentAvailable(context, intent)) {
                            context.startActivity(intent);
                        } else {
                            BrowserActivity.start(context, "https://reader.example", "");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    break;
                case 14: // question
                    String questionId = link.getQueryParam("questionId");
                    if (!TextUtils.isEmpty(questionId)) {
                        // parseLong throws on a non-numeric questionId; the exception escapes to
                        // open, which logs it and returns false.
                        AnswerListActivity.launch(context, Long.parseLong(questionId));
                    } else {
                        Logger.log("SchemeHelper", "跳转问题回答列表错误, 缺少参数questionId");
                    }
                    break;
                case 15: // login
                    // Without a free-account session, the target link goes to LoginActivity
                    // through launchWithPushUrl. With one, target is opened through open and its
                    // result becomes this case's result. When that call fails, for example for a
                    // null or unknown target, a hint toast appears and dispatch returns false.
                    String target = link.getQueryParam("target");
                    boolean isLogined = UserSession.getInstance().isFreeAccount();
                    if(!isLogined){
                        LoginActivity.launchWithPushUrl((Activity) context, target);
                    }else {
                        ok = open(context,target);
                        if(!ok){
                            ToastUtils.show(R.string.user_already_login_hint);
                        }
                    }
                    break;
                case 16: // bookstore
                    try {
                        // Asks the tracker to finish activities by the HomeMainActivity name. If
                        // the top activity is then the home screen, it switches to page index 1.
                        // Any exception is logged, and the case still returns true.
                        ActivityTracker.getInstance().finishActivity("HomeMainActivity", false);
                        Activity activity = ActivityTracker.getInstance().getTopActivity();
                        if (activity != null && activity instanceof HomeMainActivity) {
                            HomeMainActivity homeMainActivity = (HomeMainActivity)activity;
                            homeMainActivity.setCurrentPage(1);
                        }
                    } catch (Exception e) {
                        Logger.log("SchemeHelper", "跳转分类页异常: " + e.getMessage());
                    }
                    break;
                case 17: // questionlist
                    String qBookId = link.getQueryParam("bookId");
                    if (!TextUtils.isEmpty(qBookId)) {
                        // Only the book id comes from the link; the other arguments are fixed at
                        // null, 0 and null.
                        QuestionListActivity.start(context, qBookId,
                                null,  0, null);
                    } else {
                        Logger.log("SchemeHelper", "跳转书籍问题列表错误, 缺少参数bookId");
                    }
                    break;
                case 18: // messageanswer
                    if(UserSession.getInstance().isLoggedIn()) {
                        FragmentContainerActivity.launchAnswer(context);
                    } else {
                        LoginActivity.launchForResult((Activity) context, 0);
                    }
                    break;
                case 19: // messagelist
                    // messagecomment opens the same screen, but here a logged-out user is sent to
                    // login with MessageCenterActivity as the target instead of a request code.
                    if(!UserSession.getInstance().isLoggedIn()) {
                        LoginActivity.launchForTarget((Activity) context, MessageCenterActivity.class);
                    }else {
                        MessageCenterActivity.start(context);
                    }
                    break;
                case 20: // feedback
                    // Opens with the fixed arguments 4 and null; no query parameters are read.
                    FeedBackActivity.startWithoutScreenshot(context, 4, null);
                    break;
                case 21: // followlist
                    String listType = link.getQueryParam("type");
                    String followListUser = link.getQueryParam("uuid");
                    // Only an absent uuid (null) falls back to the current user; an empty uuid
                    // skips the fallback and is logged below. With no free-account session, the
                    // full link is passed to login and the case ends there.
                    if (followListUser == null) {
                        boolean isUserLogin = UserSession.getInstance().isFreeAccount();
                        if (!isUserLogin) {
                            LoginActivity.launchWithPushUrl((Activity) context, link.getUri().toString());
                            break;
                        }else{
                            followListUser = UserSession.getInstance().getUserInfo().getUuid();
                        }
                    }
                    if (!TextUtils.isEmpty(followListUser)) {
                        // A type of "fans" passes true; any other or missing value passes false.
                        FollowPagerActivity.start(context, followListUser, "fans".equals(listType));
                    } else {
                        Logger.log("SchemeHelper", "跳转关注列表失败, uuid为空");
                    }
                    break;
                case 22: // setting
                    // The cast requires an Activity context; the 0 argument is fixed.
                    SettingsActivity.start((Activity) context, 0);
                    break;
                case 23: // subject
                    String sModuleId = link.getQueryParam("moduleId");
                    String sEntryId = link.getQueryParam("entryId");
                    String sTitle = link.getQueryParam("title");
                    // Reads the same moduleId, entryId and title parameters as bookrank, passed in
                    // the order title, module id, entry id.
                    FeatureListActivity.start(context, sTitle, sModuleId, sEntryId);
                    break;
                case 24: // bookexchange
                    String ecType = link.getQueryParam("type");
                    // Only the exact values "exchanged" and "book" open a screen. Other or missing
                    // values do nothing, and dispatch still returns true.
                    if (ecType != null) {
                        if (ecType.equals("exchanged")) {
                            HadExchangedBookActivity.start(context);
                        } else if (ecType.equals("book")) {
                            ExchangeBookActivity.start(context);
                        }
                    }
                    break;
                default:
                    // Covers type 0, meaning any route name with no mapping.
                    ok = false;
                    break;
            }
        }
        return ok;
    }
}
