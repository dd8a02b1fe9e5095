package com.netease.snailread.activity;

import android.graphics.Bitmap;

import com.netease.snailread.R;
import com.netease.snailread.analytics.EventTracker;
import com.netease.snailread.bitmap.UserSession;
import com.netease.snailread.entity.UserInfo;
import com.netease.snailread.prefs.AppPreferences;
import com.netease.snailread.share.ShareHelper;
import com.netease.snailread.util.JsonUtils;
import com.netease.snailread.view.SharePopupController;

class BookDetailShareListener
        implements SharePopupController.ShareContentProvider {
    final BookDetailActivity activity;

    BookDetailShareListener(BookDetailActivity bookdetailactivity) {
        super();
        activity = bookdetailactivity;
    }

    @Override
    public Object getImage(int i) {
        return createShareThumbnail(i);
    }

    @Override
    public String getDescription(int i) {
        String s = null;
        if (activity.bookState != null)
            s = activity.bookState.title;
        switch (i) {
            default:
                return s;

            case 1:
            case 2:
                if (s != null)
                    s = String.format(activity.getString(R.string.share_book_detail_wx_title), new Object[]{
                            s
                    });
                EventTracker.logEvent(i != 2 ? "" : "", new String[]{});
                EventTracker.logEventTertiary(i != 2 ? "" : "", new String[]{
                        activity.bookId
                });
                return s;

            case 3:
                EventTracker.logEvent("", new String[]{});
                EventTracker.logEventTertiary("", new String[]{
                        activity.bookId
                });
                return s;
        }
    }

    @Override
    public String getLink(int i) {
        switch (i) {
            default:
                return null;

            case 1:
            case 2:
                return i != 1 ? null : activity.getString(R.string.share_book_detail_wx_summary);

            case 3:
                String s = AppPreferences.getShareBookBaseUrl();
                String s1 = null;
                if (UserSession.getInstance().isFreeAccount()) {
                    UserInfo userinfo = UserSession.getInstance().getUserInfo();
                    if (userinfo != null)
                        s1 = userinfo.getUuid();
                }
                s1 = ShareHelper.buildContentUrl(s, activity.bookId, s1);
                s = null;
                if (activity.bookState != null)
                    s = activity.bookState.title;
                return activity.getString(R.string.share_book_detail_wb_sina, new Object[]{
                        s, s1
                });
        }
    }

    @Override
    public String getTitle(int i) {
        switch (i) {
            default:
                return null;

            case 1:
            case 2:
                String s = AppPreferences.getShareBookBaseUrl();
                String s1 = null;
                if (UserSession.getInstance().isFreeAccount()) {
                    UserInfo userinfo = UserSession.getInstance().getUserInfo();
                    if (userinfo != null)
                        s1 = userinfo.getUuid();
                }
                return ShareHelper.buildContentUrl(s, activity.bookId, s1);
        }
    }

    public Bitmap createShareThumbnail(int i) {
        return JsonUtils.drawableToBitmap(activity.coverView.getDrawable());
    }
}
