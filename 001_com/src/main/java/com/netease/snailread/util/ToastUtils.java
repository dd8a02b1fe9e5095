package com.netease.snailread.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.netease.common.AppContext;

/**
 * Short messages for the user. One toast is shown at a time: a new message replaces the one on
 * screen. Messages may be posted from any thread; they are shown on the main thread.
 */
public class ToastUtils {

    private static Toast toast;

    private static Handler handler;

    private static Handler getHandler() {
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper());
        }
        return handler;
    }

    private static void runOnMain(Runnable r) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            r.run();
        } else {
            getHandler().post(r);
        }
    }

    private static Context appContext(Context context) {
        if (context != null) {
            Context app = context.getApplicationContext();
            return app != null ? app : context;
        }
        return AppContext.getContext();
    }

    /**
     * Shows text, replacing the toast on screen. Empty text shows nothing. With an anchor the
     * toast hangs just below it, shifted by yOffset.
     */
    private static void showInternal(final Context context, final CharSequence text, final int duration,
                                     final View anchor, final int yOffset, final Drawable icon) {
        if (TextUtils.isEmpty(text)) {
            return;
        }
        runOnMain(new Runnable() {
            @Override
            public void run() {
                Context ctx = appContext(context);
                if (ctx == null) {
                    return;
                }
                cancel();
                toast = Toast.makeText(ctx, text, duration);
                if (icon != null) {
                    TextView view = new TextView(ctx);
                    view.setText(text);
                    view.setGravity(Gravity.CENTER);
                    icon.setBounds(0, 0, icon.getIntrinsicWidth(), icon.getIntrinsicHeight());
                    view.setCompoundDrawables(null, icon, null, null);
                    toast.setView(view);
                }
                if (anchor != null) {
                    int[] location = new int[2];
                    anchor.getLocationOnScreen(location);
                    toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0,
                            location[1] + anchor.getHeight() + yOffset);
                }
                toast.show();
            }
        });
    }

    private static CharSequence text(Context context, int resId) {
        Context ctx = appContext(context);
        return ctx == null ? null : ctx.getText(resId);
    }

    public static void show(Context context, CharSequence text) {
        showInternal(context, text, Toast.LENGTH_SHORT, null, 0, null);
    }

    public static void show(Context context, int resId) {
        show(context, text(context, resId));
    }

    public static void show(CharSequence text) {
        show((Context) null, text);
    }

    public static void show(int resId) {
        show((Context) null, resId);
    }

    public static void show(CharSequence text, int duration) {
        showInternal(null, text, duration, null, 0, null);
    }

    /** Shows text just below the anchor view (a title bar), moved by yOffset. */
    public static void show(CharSequence text, View anchor, int yOffset) {
        showInternal(anchor != null ? anchor.getContext() : null, text, Toast.LENGTH_SHORT, anchor, yOffset, null);
    }

    public static void showToast(Context context, CharSequence text) {
        show(context, text);
    }

    public static void showToast(Context context, int resId) {
        show(context, resId);
    }

    public static void showToast(CharSequence text) {
        show(text);
    }

    public static void showToast(int resId) {
        show(resId);
    }

    public static void showText(Context context, CharSequence text) {
        show(context, text);
    }

    public static void showMessage(CharSequence text) {
        show(text);
    }

    public static void showRes(int resId) {
        show(resId);
    }

    public static void showResource(int resId) {
        show(resId);
    }

    public static void showAppToast(int resId) {
        show(resId);
    }

    public static void showGlobal(int resId) {
        show(resId);
    }

    public static void showWithAppContext(int resId) {
        show(resId);
    }

    /** A toast with an icon above the text. */
    public static void showWithIcon(Context context, CharSequence text, Drawable icon) {
        showInternal(context, text, Toast.LENGTH_SHORT, null, 0, icon);
    }

    /** A message the user has to confirm; listener (may be null) hears the OK button. */
    public static void showDialog(Context context, String message, DialogInterface.OnClickListener listener) {
        if (context == null || TextUtils.isEmpty(message)) {
            return;
        }
        new AlertDialog.Builder(context)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, listener)
                .show();
    }

    /** Hides the toast on screen. */
    public static void cancel() {
        if (toast != null) {
            toast.cancel();
            toast = null;
        }
    }

    public static void cancelAll() {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                cancel();
            }
        });
    }

    /** Drops the toast and its handler when the app shuts down. */
    public static void release() {
        cancel();
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }
}
