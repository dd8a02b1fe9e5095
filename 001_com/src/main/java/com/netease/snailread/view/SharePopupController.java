/*
 * Shows a share menu over the activity's window and turns the chosen item into a WeChat or Weibo
 * share. show creates the popup once and records where title, description, link and image come
 * from. The click listener calls share(type), and the dismiss listener resets the popup reference.
 * The image may be a Bitmap, used at once, or a URL string. A URL is loaded through ImageLoader
 * into a target that finishes the share later and stores the result on this controller.
 */
package com.netease.snailread.view;

import android.app.Activity;
import android.graphics.Bitmap;

import com.netease.loginapi.NELog;
import com.netease.snailread.R;
import com.netease.snailread.image.ImageLoader;
import com.netease.snailread.image.options.ImageOptions;
import com.netease.snailread.share.WeChatShare;
import com.netease.snailread.share.WeiboShare;
import com.netease.snailread.util.ToastUtils;
import com.netease.snailread.view.book.ShareMenuPopupWindow;

public class SharePopupController {

    private static final String TAG = SharePopupController.class.getSimpleName();
    /**
     * Non-null only while a popup is showing. SharePopupDismissListener sets it back to null.
     */
    ShareMenuPopupWindow sharePopup;
    Activity activity;
    private ShareContentProvider shareSource;
    private ShareMenuPopupWindow.OnItemClickedListener itemClickListener;
    /**
     * Hold the values returned by the last Weibo and WeChat share. Image-loading targets fill
     * these in asynchronously.
     */
    String weiboShareContent;
    String weixinShareContent;

    public SharePopupController(Activity activity) {
        this.activity = activity;
    }

    /**
     * After clear, show must not be called: it dereferences activity, which is now null.
     */
    public void clear() {
        sharePopup = null;
        shareSource = null;
        activity = null;
        itemClickListener = null;
    }

    public void show(ShareContentProvider provider, String clickEventKey) {
        // While a popup is open, a second call does not rebuild it or change the click event key.
        // It only replaces the content source.
        if (sharePopup == null) {
            sharePopup = new ShareMenuPopupWindow(activity, null);
            itemClickListener = new ShareItemClickListener(this, clickEventKey);
            sharePopup.setOnItemClickedListener(itemClickListener);
            sharePopup.setOnDissmissListener(new SharePopupDismissListener(this));
            sharePopup.show(activity.getWindow().getDecorView(), -1, -1, 0);
        }

        shareSource = provider;
    }

    /**
     * With no content source this does nothing, and the popup is not dismissed.
     */
    void share(int type) {
        if (shareSource != null) {
            switch (type) {
                // Types 1 and 2 both go to WeChat. Type 2 additionally needs timeline support and
                // is sent with the timeline flag set.
                case 1:
                case 2:
                    if (!WeChatShare.isWxInstalled()) {
                        ToastUtils.show(R.string.note_editor_share_wxapp_not_installed);
                        // The early returns here skip the dismiss at the end, so the popup stays
                        // open after these toasts.
                        return;
                    }

                    if (type == 2 && !WeChatShare.isTimelineSupported()) {
                        ToastUtils.show(R.string.note_editor_share_timeline_not_support);
                        return;
                    }
                    try {
                        // Null values become empty strings before reaching WeChat.
                        String title = nullToEmpty(shareSource.getTitle(type));
                        String content = nullToEmpty(shareSource.getDescription(type));
                        String url = nullToEmpty(shareSource.getLink(type));
                        // getImage is generic, so T is inferred as Object here. Values other than
                        // Bitmap or String share nothing.
                        Object bitmap = shareSource.getImage(type);
                        if (bitmap instanceof Bitmap) {
                            weixinShareContent = WeChatShare.shareArticleToWeChat(title.toString(), content, url, (Bitmap) bitmap, true, type == 2);
                        } else if (bitmap instanceof String) {
                            // The share completes in WeixinShareTarget once the image loads, after
                            // this method has returned and the popup is gone.
                            ImageLoader.getInstance().load(new ImageOptions().setContext(activity).setUrl((String) bitmap).setTarget(new WeixinShareTarget(this, title, content, url, type)));
                        }
                    } catch (Exception e) {
                        NELog.e(TAG, "Share Weixin error: " + e.getMessage());
                    }
                    break;
                case 3:
                    try {
                        String content = shareSource.getDescription(type);
                        String title = shareSource.getTitle(type);
                        String url = shareSource.getLink(type);
                        Object bitmap = shareSource.getImage(type);
                        if (bitmap instanceof Bitmap) {
                            weiboShareContent = WeiboShare.shareTextAndBitmapToWeiboRecycle(activity, url, (Bitmap)bitmap, true);
                        } else if (bitmap instanceof String) {
                            // As with WeChat, a URL image defers the Weibo share to
                            // WeiboShareTarget.
                            ImageLoader.getInstance().load(new ImageOptions().setContext(activity).setUrl((String)bitmap).setTarget(new WeiboShareTarget(this, url)));
                        }
                    } catch (Exception e) {
                        NELog.e(TAG, "Share Weibo error: " + e.getMessage());
                    }
                    break;
            }
            // Reached for every type, including unknown ones, unless an early return above fired.
            if (sharePopup != null) {
                sharePopup.dismiss();
            }
        }
    }

    private String nullToEmpty(String src) {
        return src == null ? "" : src;
    }

    /**
     * Supplies share content per target type, so each platform can get different text. getImage
     * should return a Bitmap or an image URL String.
     */
    public static interface ShareContentProvider {
        public <T> T getImage(int type);

        public String getTitle(int type);

        public String getDescription(int type);

        public String getLink(int type);
    }
}
