package com.netease.snailread.guide;

import android.app.Activity;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/** A guide of text boxes pointing at parts of the screen (see TextBoxGuide). */
public class GuidePopup extends GuideOverlay {
    public interface DismissListener extends GuideOverlay.DismissListener {
    }

    private GuidePopup(Activity activity) {
        super(activity);
    }

    public static class Builder {
        private final Activity activity;
        private boolean cancelable = true;
        private final List<TextBoxGuide> items = new ArrayList<TextBoxGuide>();

        public Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public Builder addItem(TextBoxGuide item) {
            items.add(item);
            return this;
        }

        public GuidePopup build() {
            GuidePopup popup = new GuidePopup(activity);
            popup.cancelable = cancelable;
            for (TextBoxGuide item : items) {
                popup.layout.addView(item, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            return popup;
        }
    }
}
