package com.netease.snailread.view.span;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

/**
 * A link in a text (service terms, privacy policy): drawn in the link colour without underline,
 * and a tap opens its address.
 */
public class UrlClickSpan extends ClickableSpan {

    private final String url;

    public UrlClickSpan(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    @Override
    public void onClick(View widget) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            widget.getContext().startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // nothing can open it
        }
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        ds.setColor(ds.linkColor);
        ds.setUnderlineText(false);
    }
}
