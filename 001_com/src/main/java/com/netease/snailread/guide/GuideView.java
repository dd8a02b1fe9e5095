package com.netease.snailread.guide;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/** A guide of any views: tips (GuideTipView) and tappable targets (GuideTargetView). */
public class GuideView extends GuideOverlay {
    public interface DismissListener extends GuideOverlay.DismissListener {
    }

    private GuideView(Activity activity) {
        super(activity);
    }

    /** Shows after delayMillis and closes itself after durationMillis. */
    public void show(long delayMillis, long durationMillis) {
        showDelayed(delayMillis, durationMillis);
    }

    public static class Builder {
        private final Activity activity;
        private boolean cancelable = true;
        private final List<View> views = new ArrayList<View>();

        public Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public Builder addView(View view) {
            views.add(view);
            return this;
        }

        public GuideView build() {
            final GuideView guide = new GuideView(activity);
            guide.cancelable = cancelable;
            for (View view : views) {
                if (view instanceof GuideTargetView) {
                    ((GuideTargetView) view).owner = guide;
                    guide.layout.addView(view, ((GuideTargetView) view).buildLayoutParams());
                } else {
                    guide.layout.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                }
            }
            return guide;
        }
    }
}
