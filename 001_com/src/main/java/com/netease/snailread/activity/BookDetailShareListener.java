/*
 * Supplies the share popup with content for one book, chosen by share type: a cover image, a
 * description, a link and a title. Types 1 and 2 return the formatted book title as the
 * description and the book URL as the title, and type 1 also returns a summary string as the link.
 * Type 3 builds one link string holding the book title and URL. The URL comes from the configured
 * base URL and the book id, plus the user's uuid only when the session reports a free account.
 * Other types get the plain title as the description and null otherwise.
 */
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

    BookDetailShareListener(BookDetailActivity bookDetailActivity) {
        super();
        activity = bookDetailActivity;
    }

    @Override
    public Object getImage(int type) {
        return createShareThumbnail(type);
    }

    @Override
    public String getDescription(int type) {
        String description = null;
        // With a null bookState every type gets a null description, and types 1 and 2 skip
        // formatting.
        if (activity.bookState != null)
            description = activity.bookState.title;
        switch (type) {
            default:
                return description;

            case 1:
            case 2:
                if (description != null)
                    description = String.format(activity.getString(R.string.share_book_detail_wx_title), new Object[]{
                            description
                    });
                // Description lookups for types 1, 2 and 3 also log events, once per call, with
                // the book id carried in the tertiary event.
                EventTracker.logEvent(type != 2 ? "" : "", new String[]{});
                EventTracker.logEventTertiary(type != 2 ? "" : "", new String[]{
                        activity.bookId
                });
                return description;

            case 3:
                EventTracker.logEvent("", new String[]{});
                EventTracker.logEventTertiary("", new String[]{
                        activity.bookId
                });
                return description;
        }
    }

    @Override
    public String getLink(int type) {
        switch (type) {
            default:
                return null;

            case 1:
            case 2:
                return type != 1 ? null : activity.getString(R.string.share_book_detail_wx_summary);

            case 3:
                String s = AppPreferences.getShareBookBaseUrl();
                String s1 = null;
                if (UserSession.getInstance().isFreeAccount()) {
                    UserInfo userInfo = UserSession.getInstance().getUserInfo();
                    if (userInfo != null)
                        s1 = userInfo.getUuid();
                }
                // s1 first holds the optional uuid, then the full book URL built with it.
                s1 = ShareHelper.buildContentUrl(s, activity.bookId, s1);
                s = null;
                if (activity.bookState != null)
                    s = activity.bookState.title;
                // The title and URL are the two arguments of the resource format string; a missing
                // bookState passes null as the title.
                return activity.getString(R.string.share_book_detail_wb_sina, new Object[]{
                        s, s1
                });
        }
    }

    @Override
    public String getTitle(int type) {
        switch (type) {
            default:
                return null;

            case 1:
            case 2:
                String baseUrl = AppPreferences.getShareBookBaseUrl();
                String userId = null;
                if (UserSession.getInstance().isFreeAccount()) {
                    UserInfo userInfo = UserSession.getInstance().getUserInfo();
                    if (userInfo != null)
                        userId = userInfo.getUuid();
                }
                return ShareHelper.buildContentUrl(baseUrl, activity.bookId, userId);
        }
    }

    public Bitmap createShareThumbnail(int type) {
        // The type is ignored: the thumbnail is built from whatever drawable the cover view holds
        // when the popup asks.
        return JsonUtils.drawableToBitmap(activity.coverView.getDrawable());
    }
}
