/*
 * Extends the plain text message holder so that the first link found in the content becomes a
 * tappable span. The parent fills the body text first; if parseSrUrl finds a match, the text is
 * rebuilt with only the link's label and the target is stored as the text view's tag. ClickSpan
 * reads that tag when tapped and opens it.
 */
package com.netease.nim.uikit.session.viewholder;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import com.netease.snailread.R;
import com.netease.snailread.analytics.EventTracker;
import com.netease.snailread.push.SchemeHelper;

import java.util.regex.Matcher;

public class MsgViewHolderUrl extends MsgViewHolderText {

    @Override
    protected void bindContentView() {
        // The parent's plain text stays in place when no link is found or parsing throws.
        super.bindContentView();

        TextView textView = (TextView)findViewById(R.id.nim_message_item_text_body);
        try {
            String content = message.getContent();
            Matcher m = parseSrUrl(content);
            // Only the first match is replaced; any later links stay as raw text.
            if (m.find()) {
                String linkText = m.group(1);
                String linkUrl = m.group(2);
                String head = content.substring(0, m.start());
                // Rebuilt text is head, a space, the label, then everything after the match, so
                // the raw URL disappears from view; with a 4-character head and a 3-character
                // label the result starts with 4 + 1 + 3 characters before the tail.
                StringBuilder sb = new StringBuilder(head).append(" ").append(linkText).append(content.substring(m.end()));
                SpannableString spannableString = new SpannableString(sb);
                // The span covers just the label: with a 4-character head and a 3-character label
                // it runs from 5 to 8, skipping the inserted space.
                spannableString.setSpan(new ClickSpan(), head.length() + 1, head.length() + linkText.length() + 1, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                textView.setText(spannableString);
                // Without LinkMovementMethod the TextView would not pass taps to the
                // ClickableSpan.
                textView.setMovementMethod(LinkMovementMethod.getInstance());
                textView.setTag(linkUrl);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the URL from the tag on the tapped TextView and logs an event after opening it; any
     * failure is silently ignored.
     */
    private class ClickSpan extends ClickableSpan {

        @Override
        public void onClick(View widget) {
            try {
                SchemeHelper.open(widget.getContext(), (String) widget.getTag());
                EventTracker.logEvent("", new String[]{});
            } catch (Exception e) {
                // ignore
            }
        }
    }
}
