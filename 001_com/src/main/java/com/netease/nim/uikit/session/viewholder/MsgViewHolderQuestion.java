/*
 * Renders a chat message whose JSON content describes a question, using the same card layout as
 * book reviews: header, title and optional cover. bindContentView styles the bubble, fills the
 * views and keeps an identifier from the payload as the container's tag. Tapping the card parses
 * that tag as a long and opens the answer list for the question. Parse errors, in the content or
 * in the tag, are caught and printed, leaving the card unfilled or the tap with no effect.
 */
package com.netease.nim.uikit.session.viewholder;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.netease.nim.uikit.common.util.sys.ScreenUtil;
import com.netease.snailread.R;
import com.netease.snailread.activity.AnswerListActivity;
import com.netease.snailread.analytics.EventTracker;
import com.netease.snailread.image.ImageLoader;
import com.netease.snailread.image.options.ImageOptions;
import com.netease.snailread.skin.SkinManager;

import org.json.JSONObject;

public class MsgViewHolderQuestion extends MsgViewHolderBase {

    private TextView mMessageTitle = null;
    private ImageView mCover = null;
    private TextView mTitle = null;
    private View mRoot;
    /**
     * Shared across binds, so it reads the question identifier only from the clicked view's tag.
     * Long.parseLong throws on an empty or non-numeric tag; the catch prints it, nothing opens,
     * and the event after launch is skipped.
     */
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                AnswerListActivity.launch(v.getContext(), Long.parseLong((String)v.getTag()));
                EventTracker.logEvent("", new String[]{});
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    @Override
    protected int getContentResId() {
        return R.layout.nim_message_item_book_review_or_question;
    }

    @Override
    protected void inflateContentView() {

    }

    @Override
    protected void bindContentView() {
        layoutDirection();

        // The container styled by layoutDirection doubles as the whole card's click target.
        mRoot = findViewById(R.id.rl_container);
        mMessageTitle = (TextView) findViewById(R.id.tv_message_title);
        mTitle = (TextView) findViewById(R.id.tv_title);
        mCover = (ImageView) findViewById(R.id.iv_cover);
        try {
            JSONObject json = new JSONObject(getDisplayText());
            String messageTitle = json.optString("desc");
            String title = json.optString("title");
            String imageUrl = json.optString("imageUrl");
            String tag = json.optString("");
            // An absent or empty "desc" falls back to the default question header resource, since
            // optString gives an empty string for missing keys.
            if (TextUtils.isEmpty(messageTitle)) {
                mMessageTitle.setText(R.string.nim_message_item_question_title);
            } else {
                mMessageTitle.setText(messageTitle);
            }

            // No URL hides the cover entirely; a URL resets visibility to VISIBLE first so an
            // earlier GONE does not persist.
            if (TextUtils.isEmpty(imageUrl)) {
                mCover.setVisibility(View.GONE);
            } else {
                mCover.setVisibility(View.VISIBLE);
                ImageLoader.getInstance().load(new ImageOptions()
                        .setContext(mCover.getContext())
                        .setImageView(mCover)
                        .setUrl(imageUrl));
            }

            mTitle.setText(title);
            // The tag must be in place before the listener is attached, because the listener has
            // no other way to learn the question identifier.
            mRoot.setTag(tag);
            mRoot.setOnClickListener(mOnClickListener);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Content string parsed as JSON during binding.
     */
    protected String getDisplayText() {
        return message.getContent();
    }

    /**
     * Received messages take the left selector with 15dp left and 10dp right padding; sent ones
     * take the skinned right drawable with the horizontal paddings swapped.
     */
    private void layoutDirection() {
        // container
        View container = findViewById(R.id.rl_container);
        if (isReceivedMessage()) {
            container.setBackgroundResource(R.drawable.nim_message_item_left_selector);
            container.setPadding(ScreenUtil.dip2px(15), ScreenUtil.dip2px(8), ScreenUtil.dip2px(10), ScreenUtil.dip2px(8));
        } else {
            container.setBackgroundDrawable(SkinManager.getSkinResources().getDrawable("nim_message_item_right_selector"));
            container.setPadding(ScreenUtil.dip2px(10), ScreenUtil.dip2px(8), ScreenUtil.dip2px(15), ScreenUtil.dip2px(8));
        }
    }
}
