/*
 * Renders a chat message whose content is a JSON object describing a book as a card with a header
 * line, title, author and cover image. The bubble style is set first by layoutDirection, then
 * bindContentView parses the message content, fills the views and keeps an identifier from the
 * payload as the title view's tag. onItemClick reads that tag back to open the book's detail
 * screen, so a click only has an identifier to send once bindContentView has run and parsed the
 * content.
 */
package com.netease.nim.uikit.session.viewholder;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.netease.nim.uikit.common.util.sys.ScreenUtil;
import com.netease.snailread.R;
import com.netease.snailread.activity.BookDetailActivity;
import com.netease.snailread.analytics.EventTracker;
import com.netease.snailread.image.ImageLoader;
import com.netease.snailread.image.options.ImageOptions;
import com.netease.snailread.skin.SkinManager;

import org.json.JSONObject;

public class MsgViewHolderBook extends MsgViewHolderBase {

    private TextView mBookTitle = null;
    private TextView mBookAuthor = null;
    private ImageView mBookCover = null;
    private TextView mTitle = null;

    @Override
    protected int getContentResId() {
        return R.layout.nim_message_item_book;
    }

    @Override
    protected void inflateContentView() {

    }

    @Override
    protected void bindContentView() {
        layoutDirection();

        // Views are looked up on every bind because inflateContentView is left empty.
        mTitle = (TextView) findViewById(R.id.tv_title);
        mBookTitle = (TextView) findViewById(R.id.tv_book_title);
        mBookAuthor = (TextView) findViewById(R.id.tv_book_author);
        mBookCover = (ImageView) findViewById(R.id.iv_book_cover);
        try {
            // A content string that is not a JSON object throws here, the catch only prints it,
            // and none of the views below are filled for this message.
            JSONObject json = new JSONObject(getDisplayText());
            String bookTitle = json.optString("title");
            String bookCoverUrl = json.optString("imageUrl");
            String bookAuthor = json.optString("author");
            String title = json.optString("desc");
            // optString returns an empty string for a missing key, so a missing or empty "desc"
            // falls back to the localized recommend-book header.
            if (TextUtils.isEmpty(title)) {
                title = context.getString(R.string.activity_message_recommend_book);
            }
            mTitle.setText(title);
            mBookTitle.setText(bookTitle);
            mBookAuthor.setText(bookAuthor);
            ImageLoader.getInstance().load(new ImageOptions()
                    .setImageView(mBookCover)
                    .setUrl(bookCoverUrl)
                    .setContext(view.getContext()));
            // This tag is the only state passed from binding to onItemClick.
            mBookTitle.setTag(json.optString(""));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onItemClick() {
        try {
            EventTracker.logEvent("", new String[]{});
            // The event is logged before launching, and any failure, including a bad cast of the
            // tag, is printed and swallowed.
            BookDetailActivity.launch(view.getContext(), (String)mBookTitle.getTag());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void layoutDirection() {
        // container
        View container = findViewById(R.id.rl_container);
        // Received messages get the left-hand selector with 15dp left and 10dp right padding; sent
        // ones use the skinned right-hand drawable with the two horizontal paddings swapped.
        if (isReceivedMessage()) {
            container.setBackgroundResource(R.drawable.nim_message_item_left_selector);
            container.setPadding(ScreenUtil.dip2px(15), ScreenUtil.dip2px(8), ScreenUtil.dip2px(10), ScreenUtil.dip2px(8));
        } else {
            container.setBackgroundDrawable(SkinManager.getSkinResources().getDrawable("nim_message_item_right_selector"));
            container.setPadding(ScreenUtil.dip2px(10), ScreenUtil.dip2px(8), ScreenUtil.dip2px(15), ScreenUtil.dip2px(8));
        }
    }

    /**
     * Content string parsed as JSON by bindContentView.
     */
    protected String getDisplayText() {
        return message.getContent();
    }
}
