package com.netease.snailread.view.dynamics;

import android.app.Activity;

import com.netease.snailread.activity.BookDetailActivity;
import com.netease.snailread.activity.BookListDetailActivity;
import com.netease.snailread.activity.DynamicDetailActivity;
import com.netease.snailread.activity.ImagePreviewActivity;
import com.netease.snailread.activity.UserMainPageActivity;
import com.netease.snailread.callback.DataRepository;
import com.netease.snailread.entity.BookListRecommendWrapper;
import com.netease.snailread.entity.BookNoteRecommendWrapper;
import com.netease.snailread.entity.BookRecommendWrapper;
import com.netease.snailread.entity.ImageRecommendWrapper;
import com.netease.snailread.entity.RecommendWrapper;
import com.netease.snailread.entity.UserRecommendWrapper;
import com.netease.snailread.entity.UserWrapper;

import java.util.ArrayList;
import java.util.List;

/**
 * What the feed screens do for a dynamic: like it, and open what it shows when its attachment is
 * tapped.
 */
public class DynamicActionHelper {

    /** Resource type of a dynamic for the like service. */
    static final String RESOURCE_TYPE = "Recommend";

    protected DynamicActionHelper() {
    }

    /**
     * Likes the dynamic; the id of the request, or -1 when nothing is sent (an unlike, which the
     * like service has no call for, or no dynamic).
     */
    public static int submitLike(RecommendWrapper wrapper, boolean liked) {
        if (!liked || wrapper == null || wrapper.getRecommend() == null) {
            return -1;
        }
        return DataRepository.getInstance().requestLike(RESOURCE_TYPE, String.valueOf(wrapper.getRecommend().getRecommendId()));
    }

    /**
     * Opens the attachment: the pictures at the tapped one, the book (of a note too), the book
     * list, the user; a text dynamic opens its own page.
     */
    public static void handleItemClick(Activity activity, RecommendWrapper wrapper, int position) {
        if (activity == null || wrapper == null) {
            return;
        }
        if (wrapper instanceof ImageRecommendWrapper) {
            List<String> urls = ((ImageRecommendWrapper) wrapper).getImageUrls();
            if (urls != null && !urls.isEmpty()) {
                ImagePreviewActivity.startForUrls(activity, new ArrayList<>(urls), Math.max(0, Math.min(position, urls.size() - 1)));
            }
        } else if (wrapper instanceof BookNoteRecommendWrapper) {
            if (((BookNoteRecommendWrapper) wrapper).getBookWrapper() != null) {
                BookDetailActivity.launch(activity, ((BookNoteRecommendWrapper) wrapper).getBookWrapper());
            }
        } else if (wrapper instanceof BookRecommendWrapper) {
            if (((BookRecommendWrapper) wrapper).getBookWrapper() != null) {
                BookDetailActivity.launch(activity, ((BookRecommendWrapper) wrapper).getBookWrapper());
            }
        } else if (wrapper instanceof BookListRecommendWrapper) {
            if (((BookListRecommendWrapper) wrapper).getBookList() != null) {
                BookListDetailActivity.start(activity, ((BookListRecommendWrapper) wrapper).getBookList());
            }
        } else if (wrapper instanceof UserRecommendWrapper) {
            UserWrapper user = ((UserRecommendWrapper) wrapper).getRecommendUser();
            if (user != null && user.getUser() != null) {
                UserMainPageActivity.start(activity, user.getUser(), true);
            }
        } else {
            DynamicDetailActivity.start(activity, wrapper, false);
        }
    }
}
