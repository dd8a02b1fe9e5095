/*
 * Entry points for sharing a link with a title, description and thumbnail to WeChat (types 1 and
 * 2, where 2 is the timeline) or Weibo (type 3). shareFromJson reads the parameters and builds a
 * menu with the unlisted channels disabled, and a tap on the menu calls shareWithImageUrl with the
 * chosen type. shareWithImageUrl checks that WeChat is available. It then either loads the image
 * asynchronously through ShareImageTarget or decodes a bundled icon, and both paths end in
 * shareWithBitmap, which hands the share to WeChatShare or WeiboShare. Two helpers build share
 * URLs from a prefix, an id and an optional sharer.
 */
package com.netease.snailread.share;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.netease.common.Logger;
import com.netease.snailread.R;
import com.netease.snailread.image.ImageLoader;
import com.netease.snailread.image.options.ImageOptions;
import com.netease.snailread.util.ToastUtils;
import com.netease.snailread.view.book.ShareMenuPopupWindow;
import com.netease.wm.sharekit.ShareListener;

import java.util.ArrayList;
import java.util.List;

public class ShareHelper {

    /**
     * Returned by getDefaultCallback for the WeChatShare and WeiboShare overloads that take no
     * listener; it holds no state, so one instance serves them all.
     */
    private static ShareListener defaultCallback = new ShareCallback();

    /**
     * A null string returns silently. Malformed JSON, or a missing title or description, throws
     * JSONException, which is printed, and then no menu is shown.
     */
    public static void shareFromJson(final Context context, String parameters, final ShareListener callback) {
        if (parameters == null) {
            return;
        }
        try {
            org.json.JSONObject jsonObject = new org.json.JSONObject(parameters);
            final String title = jsonObject.getString("title");
            final String description = jsonObject.getString("description");
            // optString gives an empty string rather than null when icon or url is absent, so an
            // absent icon later takes the bundled-icon path in shareWithImageUrl.
            final String iconUrl = jsonObject.optString("icon");
            final String targetUrl = jsonObject.optString("url");
            String channel = jsonObject.optString("channel");

            List<Integer> disableList = new ArrayList<Integer>();
            {
                // An empty or absent channel leaves the disable list empty, so every channel stays
                // enabled. Example: "weibo,wechatFriend" sets two flags, and only 2 ends up
                // disabled. Names must match exactly, so " weibo" with a leading space counts as
                // unknown.
                if (!TextUtils.isEmpty(channel)) {
                    boolean bWechatFriendEnable = false;
                    boolean bWechatTimelineEnable = false;
                    boolean bWeiboEnable = false;
                    for (String s : channel.split(",")) {
                        if (s.equals("weibo")) {
                            bWeiboEnable = true;
                        } else if (s.equals("wechatFriend")) {
                            bWechatFriendEnable = true;
                        } else if (s.equals("wechatTimeline")) {
                            bWechatTimelineEnable = true;
                        }
                    }

                    // A channel list that names none of the three known channels ends the share
                    // here, instead of showing a menu with everything disabled.
                    if (!bWeiboEnable && !bWechatFriendEnable && !bWechatTimelineEnable) {
                        Logger.log("ShareHelper", "share parameter invalid");
                        return;
                    }

                    // 未开启的渠道加入禁用列表：3 微博，1 微信好友，2 朋友圈
                    if (!bWeiboEnable) {
                        disableList.add(3);
                    }

                    if (!bWechatFriendEnable) {
                        disableList.add(1);
                    }

                    if (!bWechatTimelineEnable) {
                        disableList.add(2);
                    }
                }
            }

            final ShareMenuPopupWindow menuPopupWindow = new ShareMenuPopupWindow(context, disableList);
            menuPopupWindow.setOnItemClickedListener(new ShareItemClickListener(context, targetUrl, title, description, iconUrl, callback, menuPopupWindow));
            // The menu is anchored to the activity's decor view, so with a context that is not an
            // Activity the menu is built but never shown.
            if (context instanceof Activity) {
                menuPopupWindow.show(((Activity) context).getWindow().getDecorView(), -1, -1, 0);
            }

        } catch (org.json.JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Types 1 and 2 fall through to default once they pass the WeChat checks, and any other type
     * skips the checks. The same checks are repeated in shareWithBitmap because ShareImageTarget
     * reaches it later, after an asynchronous load.
     */
    public static void shareWithImageUrl(Context context, int type, String url, String title, String description, String imageUrl, ShareListener callback) {

        switch (type) {
            case 1:
            case 2:
                if (!WeChatShare.isWxInstalled()) {
                    ToastUtils.show(R.string.note_editor_share_wxapp_not_installed);
                    return;
                }
                if (type == 2 && !WeChatShare.isTimelineSupported()) {
                    ToastUtils.show(R.string.note_editor_share_timeline_not_support);
                    return;
                }
            default:
                break;
        }

        // With an image URL, the share continues in ShareImageTarget once the loader delivers the
        // image, and that class passes needRecycle false for the loader's bitmap.
        if (!TextUtils.isEmpty(imageUrl)) {
            ImageLoader.getInstance().load(new ImageOptions().setContext(context).setUrl(imageUrl)
                    .setTarget(new ShareImageTarget(context, type, url, title, description, callback)));
        } else {
            int drawableRes;
            // Weibo (type 3) gets the app icon and the other types get the share logo. This bitmap
            // is decoded fresh here, so needRecycle is true and the callee may recycle it.
            if (type == 3) {
                drawableRes = R.mipmap.app_icon;
            } else {
                drawableRes = R.drawable.share_logo;
            }
            Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), drawableRes);
            shareWithBitmap(context, type, url, title, description, bitmap, true, callback);
        }
    }

    /**
     * needRecycle tells the callee whether it may recycle the bitmap after use, so pass false for
     * bitmaps owned by an image cache. Any exception while building or sending the share is
     * printed and swallowed, and the listener hears nothing of it.
     */
    public static void shareWithBitmap(Context context, int type, String url, String title, String description, Bitmap bitmap, boolean needRecycle, ShareListener callback) {

        switch (type) {
            case 1:
            case 2: {
                if (!WeChatShare.isWxInstalled()) {
                    ToastUtils.show(R.string.note_editor_share_wxapp_not_installed);
                    return;
                }
                if (type == 2 && !WeChatShare.isTimelineSupported()) {
                    ToastUtils.show(R.string.note_editor_share_timeline_not_support);
                    return;
                }
                try {
                    // The title is wrapped in the share_book_detail_wx_title format string before
                    // it is sent to WeChat.
                    String shareTitle = context.getString(R.string.share_book_detail_wx_title, title);
                    WeChatShare.shareArticleToWeChatWithCallback(url.toString(),
                            shareTitle,
                            description,
                            bitmap,
                            needRecycle,
                            type == 2, callback);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            }
            case 3: {
                try {
                    // Weibo sharing needs an Activity; with any other context nothing is sent and
                    // no listener is called.
                    if (context instanceof Activity) {
                        String replaceTitle = context.getString(R.string.share_to_wb_replace_title);
                        // Each occurrence of the replace-title string in the title and description
                        // is wrapped in # marks, so X becomes #X#, and the URL is added through
                        // the share_to_wb_in_wap format.
                        String content = context.getString(R.string.share_to_wb_in_wap,
                                title.replace(replaceTitle, String.format("#%s#", replaceTitle)),
                                description.replace(replaceTitle, String.format("#%s#", replaceTitle)),
                                url);
                        WeiboShare.shareTextAndBitmapToWeiboWithCallback((Activity) context, content, bitmap, needRecycle, callback);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * Object types 0 and 1 each select a fixed prefix, while any other type leaves the prefix null
     * and returns an empty string. Example: type 1, id 42 and shareBy u7 give the answer prefix
     * followed by 42?user=u7. Both prefixes end with a slash, so no extra slash is added for them.
     */
    public static String buildShareUrl(int shareObjectType, String objectId, String shareBy) {
        String shareUrlPrefix = null;
        switch (shareObjectType) {
            case 0:
                shareUrlPrefix = "https://reader.example/share/question/";
                break;
            case 1:
                shareUrlPrefix = "https://reader.example/share/answer/";
                break;
        }
        String targetUrl = "";
        if (!TextUtils.isEmpty(shareUrlPrefix)) {
            StringBuilder targetUrlBuilder = new StringBuilder(shareUrlPrefix);
            if (shareUrlPrefix.endsWith("/")) {
                targetUrlBuilder.append(objectId);
            } else {
                targetUrlBuilder.append("/").append(objectId);
            }
            if (!TextUtils.isEmpty(shareBy)) {
                targetUrlBuilder.append("?user=").append(shareBy);
            }
            targetUrl = targetUrlBuilder.toString();
        }
        return targetUrl;
    }

    /**
     * Joins the pieces by the same rule as buildShareUrl but with a prefix from the caller, adding
     * a slash only when the prefix lacks one. Example: prefix .../book and id 9 give .../book/9.
     * objectId is appended as given, so a null id becomes the text null.
     */
    public static String buildContentUrl(String urlPrefix, String objectId, String shareBy) {
        String targetUrl = "";
        if (!TextUtils.isEmpty(urlPrefix)) {
            StringBuilder targetUrlBuilder = new StringBuilder(urlPrefix);
            if (urlPrefix.endsWith("/")) {
                targetUrlBuilder.append(objectId);
            } else {
                targetUrlBuilder.append("/").append(objectId);
            }
            if (!TextUtils.isEmpty(shareBy)) {
                targetUrlBuilder.append("?user=").append(shareBy);
            }
            targetUrl = targetUrlBuilder.toString();
        }
        return targetUrl;
    }

    public static ShareListener getDefaultCallback() {
        return defaultCallback;
    }
}
