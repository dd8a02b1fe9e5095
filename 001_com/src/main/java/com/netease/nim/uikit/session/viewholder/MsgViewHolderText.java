package com.netease.nim.uikit.session.viewholder;

import android.widget.TextView;

import com.netease.snailread.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 文本消息。
 */
public class MsgViewHolderText extends MsgViewHolderBase {
    /**
     * 文本中的应用链接，写作 [文字](链接)：第 1 组为文字，第 2 组为链接
     */
    private static final Pattern SR_URL = Pattern.compile("\\[([^\\]]+)\\]\\((\\S+?)\\)");

    @Override
    protected int getContentResId() {
        return R.layout.nim_message_item_text;
    }

    @Override
    protected void inflateContentView() {
    }

    @Override
    protected void bindContentView() {
        TextView body = (TextView) findViewById(R.id.nim_message_item_text_body);
        body.setText(getDisplayText());
        body.setGravity(isReceivedMessage() ? android.view.Gravity.START : android.view.Gravity.END);
    }

    protected String getDisplayText() {
        return message.getContent();
    }

    protected Matcher parseSrUrl(String content) {
        return SR_URL.matcher(content == null ? "" : content);
    }
}
