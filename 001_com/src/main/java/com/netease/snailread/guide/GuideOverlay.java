package com.netease.snailread.guide;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

/**
 * A guide layer laid over an activity's window: its items show after a delay and go away on a
 * tap, after the given time, or through dismiss(). With cancelable set the back key closes it too.
 */
public abstract class GuideOverlay {
    /** Called once when the guide goes away. */
    public interface DismissListener {
        void onDismiss();
    }

    final Activity activity;
    final GuideLayout layout;
    boolean cancelable = true;
    private DismissListener dismissListener;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean shown;
    private boolean dismissed;

    GuideOverlay(Activity activity) {
        this.activity = activity;
        layout = new GuideLayout(activity);
        layout.setBackgroundColor(0x99000000);
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    public void setOnDissmissListener(DismissListener listener) {
        dismissListener = listener;
    }

    /** Shows after delayMillis and closes itself after durationMillis (0: stays). */
    public void showDelayed(long delayMillis, final long durationMillis) {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                showNow();
                if (durationMillis > 0) {
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            dismiss();
                        }
                    }, durationMillis);
                }
            }
        }, delayMillis);
    }

    void showNow() {
        if (shown || dismissed || activity.isFinishing()) {
            return;
        }
        shown = true;
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        decor.addView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        if (cancelable) {
            layout.setFocusableInTouchMode(true);
            layout.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    if (keyCode != KeyEvent.KEYCODE_BACK) {
                        return false;
                    }
                    if (event.getAction() == KeyEvent.ACTION_UP) {
                        dismiss();
                    }
                    return true;
                }
            });
            layout.requestFocus();
        }
    }

    public boolean isShowing() {
        return shown && !dismissed;
    }

    public void dismiss() {
        handler.removeCallbacksAndMessages(null);
        if (dismissed) {
            return;
        }
        dismissed = true;
        if (layout.getParent() instanceof ViewGroup) {
            ((ViewGroup) layout.getParent()).removeView(layout);
        }
        if (dismissListener != null) {
            dismissListener.onDismiss();
        }
    }

    /** The layer: anchored items (TextBoxGuide) are placed at their anchor once measured. */
    static class GuideLayout extends RelativeLayout {
        GuideLayout(Activity activity) {
            super(activity);
        }

        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            super.onLayout(changed, l, t, r, b);
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                if (child instanceof TextBoxGuide) {
                    ((TextBoxGuide) child).placeAtAnchor();
                }
            }
        }
    }
}
