/*
 * Base listener that TaskDispatcher calls on the main thread. It routes results by task type to
 * overridable hooks whose defaults do nothing, so a subclass overrides only the hooks it needs.
 */
package com.netease.snailread.bitmap.loader;

import android.graphics.Bitmap;

import com.netease.snailread.bitmap.ParamBundle;

public class TaskCallback {
    public void handleResult(int type, int serial, int code, Object result) {

        // A result is passed on as errorDesc only when it is a String; any other payload,
        // including null, becomes null.
        String errorDesc = (result != null && result instanceof String) ? (String) result
                : null;
        switch (type) {
            case 135:
                onStringResult(serial, code, errorDesc);

                break;
        }

    }

    public void onStringResult(int serial, int code, String errorDesc) {
    }

    public void handleLoadedResult(int type, int serial, int code, Object result) {
        switch (type) {
            case 135:
                // Expects the ParamBundle built by BitmapTask, with the Long id at key 1 and the
                // bitmap at key 2.
                ParamBundle bundle = (ParamBundle) result;
                onBitmapLoaded(serial, (Long) bundle.get(1),
                        (Bitmap) bundle.get(2));
        }
    }

    public void onBitmapLoaded(int serial, long cookie, Bitmap bitmap) {

    }
}
