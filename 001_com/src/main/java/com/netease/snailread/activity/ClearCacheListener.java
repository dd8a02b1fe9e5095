/*
 * Starts a cache clear when the settings popup reports item 1, and every other item index returns
 * without action. It shows a starting toast and stores the repository request id on
 * SettingsActivity. It then clears the last login type and empties Glide's memory cache and
 * WebView's cache.
 */
package com.netease.snailread.activity;

import android.webkit.WebView;

import com.bumptech.glide.Glide;
import com.netease.log.Logger;
import com.netease.snailread.R;
import com.netease.snailread.callback.DataRepository;
import com.netease.snailread.prefs.AppPreferences;
import com.netease.snailread.util.ToastUtils;
import com.netease.snailread.view.ThreeItemPopup;

class ClearCacheListener implements ThreeItemPopup.OnItemClickListener {
    final SettingsActivity activity;
    
    @Override
    public void onItemClick(int item) {
        switch (item) {
            default:
                return;
            case 1:
                ToastUtils.show(R.string.buffer_clear_begin);
                // SettingsCacheCallback compares this stored id with the id passed to onClearCache
                // before showing the success toast.
                activity.clearCacheRequestId = DataRepository.getInstance().requestClearCache();
                AppPreferences.clearLastLoginType();
                try {
                    // Glide and WebView are cleared in separate try blocks, so a failure in one
                    // does not stop the other.
                    Glide.get(activity).clearMemory();
                } catch (Exception e) {
                    Logger.error("ClearCache", "清理Glide缓存异常: " + e.getMessage());
                }
                try {
                    // A throwaway WebView is created only to call clearCache(true); the true
                    // argument also removes the cache's disk files.
                    new WebView(activity.getApplicationContext()).clearCache(true);
                } catch (Exception ex) {
                    ex.printStackTrace();
                    Logger.error("ClearCache", "清理webview缓存异常: " + ex.getMessage());
                }
                return;
        }
    }
    
    ClearCacheListener(final SettingsActivity activity) {
        super();
        this.activity = activity;
    }
}
