/*
 * Clickable author-name span on the book detail screen that opens an info dialog for one author of
 * the book. A tap is refused with a toast when the device is offline or when the book state's
 * syncState is 3. Otherwise it builds an AuthorEntity from the stored name and, if available, the
 * author id at the same index in the activity's author-id list. It then shows the dialog and logs
 * an event.
 */
package com.netease.snailread.activity;

import android.view.View;

import com.netease.snailread.R;
import com.netease.snailread.entity.AuthorEntity;
import com.netease.snailread.util.DeviceNetworkUtil;
import com.netease.snailread.util.ToastUtils;
import com.netease.snailread.view.AuthorInfoDialog;
import com.netease.snailread.analytics.EventTracker;

import java.util.List;

class AuthorClickListener extends BookDetailActivity.PressableSpan {
    final BookDetailActivity activity;
    final String authorName;
    final int authorIndex;

    AuthorClickListener(BookDetailActivity bookDetailActivity, int textColor, int disableTextColor, int backgroundColor, String name, int index) {
        bookDetailActivity.super(textColor, disableTextColor, backgroundColor);
        activity = bookDetailActivity;
        authorName = name;
        authorIndex = index;
    }

    @Override
    public void onClick(View view) {
        if (!DeviceNetworkUtil.isConnected(activity.getApplicationContext())) {
            ToastUtils.show(R.string.tip_network_err);
            return;
        }
        if (activity.bookState != null && activity.bookState.syncState == 3) { // book_status 3: reading right ended
            ToastUtils.show(R.string.tip_book_is_expired);
            return;
        }
        AuthorInfoDialog dialog = new AuthorInfoDialog(activity);
        AuthorEntity author = new AuthorEntity();
        author.name = authorName;
        List list = activity.bookState.authorIds;
        // An authorIndex past the end of the list leaves authorId unset, so the dialog gets only
        // the name. For example, index 2 with two ids stored gives no id.
        if (list != null && list.size() > authorIndex)
            author.authorId = (String) list.get(authorIndex);
        dialog.showAuthor(author);
        EventTracker.logEvent("", new String[0]);
    }
}
