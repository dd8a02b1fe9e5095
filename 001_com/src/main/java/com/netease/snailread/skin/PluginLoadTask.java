/*
 * AsyncTask that loads a skin plugin's resources on a background thread and then finishes on the
 * main thread. On success it saves the skin state, refreshes everything and reports success; on
 * failure it reports an error to the callback. manager.suffix is read in both phases, so a change
 * to it between them would reach the two calls differently.
 */
package com.netease.snailread.skin;

import android.os.AsyncTask;

import com.netease.common.Logger;
import com.netease.snailread.skin.callback.SkinCallback;

class PluginLoadTask extends AsyncTask<Void, Void, Integer> {
    final SkinManager manager;

    final String pluginName;

    final String pluginPath;

    final SkinCallback callback;

    final String skinName;

    PluginLoadTask(SkinManager manager, String pluginName, String pluginPath, SkinCallback callback, String skinName) {
        this.manager = manager;
        this.pluginName = pluginName;
        this.pluginPath = pluginPath;
        this.callback = callback;
        this.skinName = skinName;
    }

    /**
     * Any exception is logged and swallowed here, and only the result flag carries the outcome
     * onward: 1 for loaded, 0 for failed.
     */
    protected Integer doInBackground(Void... voids) {
        try {
            manager.loadSkinResources(pluginName, pluginPath, manager.suffix);
            return 1;
        } catch (Exception exception) {
            Logger.error("SkinManager", "加载皮肤插件异常: " + this.pluginName + "  异常信息: " + exception.getMessage());
            exception.printStackTrace();
            return 0;
        }
    }

    /**
     * A 0 flag reports a new generic RuntimeException, and the original exception from loading is
     * not passed on. The callback is dereferenced without a check, so callers must supply one;
     * SkinCallback.EMPTY fits when nothing needs to happen.
     */
    protected void onPostExecute(Integer flag) {
        if (flag == 0) {
            this.callback.onError(new RuntimeException("loadPlugin occur error"));
        } else {
            try {
                // The state is saved before refreshAll, and onSuccess runs only when both
                // complete. An exception from either call is sent to onError instead.
                this.manager.saveSkinState(skinName, pluginPath, manager.suffix);
                this.manager.refreshAll(true);
                this.callback.onSuccess();
            } catch (Exception exception) {
                exception.printStackTrace();
                this.callback.onError(exception);
            }
        }
    }
}
