package com.netease.snailread.bitmap.loader;

import android.graphics.Bitmap;

import com.netease.snailread.bitmap.ParamBundle;

/**
 * Base listener with no-op hooks meant to be overridden. Only type 135 is routed, and other types
 * are ignored.
 */
public class TaskCallback {
    public void handleResult(int type, int token, int errcode, Object body) {

        // Any non-String body arrives as a null description.
        String errorDesc = (body != null && body instanceof String) ? (String) body
                : null;
        switch (type) {
            case 135:
                onStringResult(token, errcode, errorDesc);

                break;
        }

    }

    public void onStringResult(int token, int errcode, String errorDesc) {
    }

    public void handleLoadedResult(int type, int token, int errcode, Object body) {
        switch (type) {
            case 135:
                // Expects the ParamBundle posted by BitmapTask, where key 1 is the Long cookie and
                // key 2 the Bitmap. Another body type or a null cookie throws, and TaskDispatcher
                // then logs it.
                ParamBundle bundle = (ParamBundle) body;
                onBitmapLoaded(token, (Long) bundle.get(1),
                        (Bitmap) bundle.get(2));
        }
    }

    public void onBitmapLoaded(int token, long cookie, Bitmap bitmap) {

    }
}
