package com.netease.snailread.im;

import com.netease.nim.uikit.NimUIKit;
import com.netease.nim.uikit.session.viewholder.MsgViewHolderBook;
import com.netease.nim.uikit.session.viewholder.MsgViewHolderBookReview;
import com.netease.nim.uikit.session.viewholder.MsgViewHolderQuestion;
import com.netease.nim.uikit.session.viewholder.MsgViewHolderUrl;

/**
 * 注册应用自己的消息项：书、书评、问题、带链接的文本（按消息扩展字段 "type"）。
 */
public final class ImUiInitializer {
    public static final String TYPE_BOOK = "book";
    public static final String TYPE_BOOK_REVIEW = "bookreview";
    public static final String TYPE_QUESTION = "question";
    public static final String TYPE_URL = "url";

    public static void init() {
        NimUIKit.registerMsgItemViewHolder(TYPE_BOOK, MsgViewHolderBook.class);
        NimUIKit.registerMsgItemViewHolder(TYPE_BOOK_REVIEW, MsgViewHolderBookReview.class);
        NimUIKit.registerMsgItemViewHolder(TYPE_QUESTION, MsgViewHolderQuestion.class);
        NimUIKit.registerMsgItemViewHolder(TYPE_URL, MsgViewHolderUrl.class);
    }
}
