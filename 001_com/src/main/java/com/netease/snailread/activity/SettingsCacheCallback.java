/*
 * Receives repository results for SettingsActivity and writes them into its views. Clear-cache and
 * cache-size results update the size label, and bound-account results become a list of LoginType
 * values for the bind icons. A logout clears those icons. Results are matched to requests by the
 * ids the activity stores, with -1 in clearCacheRequestId meaning no clear is pending.
 */
package com.netease.snailread.activity;

import com.netease.snailread.R;
import com.netease.snailread.callback.ResponseCallback;
import com.netease.snailread.entity.UserBindAccount;
import com.netease.snailread.enumeration.LoginType;
import com.netease.snailread.util.JsonUtils;
import com.netease.snailread.util.ToastUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

class SettingsCacheCallback extends ResponseCallback {
    /**
     * The activity whose views and request-id fields these callbacks read and write.
     */
    final SettingsActivity activity;
    
    @Override
	public void onClearCache(final int requestId, final boolean success) {
        // The size label resets on every successful clear-cache result, whatever the request id.
        if (success) {
            activity.clearSizeText.setText("0k");
        }
        if (activity.clearCacheRequestId == requestId) {
            if (success) {
                ToastUtils.show(activity.getString(R.string.buffer_clear_success));
            }
            // Reset to -1 whether or not the clear succeeded, so a later result carrying this id
            // no longer shows the success toast.
            activity.clearCacheRequestId = -1;
        }
    }
    
    @Override
	public void onGetCacheSize(final int requestId, final long size) {
        // Results for other size requests are ignored; formatFileSize turns the byte count into
        // the label text.
        if (activity.cacheSizeRequestId == requestId) {
            activity.clearSizeText.setText(JsonUtils.formatFileSize(size));
        }
    }
    
    @Override
	public void onAccountGetBindAccountSuccess(final int requestId, final List<UserBindAccount> list) {
        final List<LoginType> loginTypes = new ArrayList<LoginType>();
        final Iterator<UserBindAccount> iterator = list.iterator();
        while (iterator.hasNext()) {
            // A type code that matches no LoginType is skipped so the rest of the list is still
            // built.
            try {
                loginTypes.add(LoginType.valueOf(iterator.next().getType()));
            } catch (RuntimeException e) {
                // unknown login type
            }
        }
        // The list keeps the order of the bound accounts, minus any skipped entries, and may be
        // empty.
        activity.updateBindIcons(loginTypes);
    }
    
    @Override
	public void onAccountLogoutSuccess(final int requestId) {
        // The superclass handler runs before the bind icons are cleared with a null list.
        super.onAccountLogoutSuccess(requestId);
        activity.updateBindIcons(null);
    }
    
    SettingsCacheCallback(final SettingsActivity activity) {
        super();
        this.activity = activity;
    }
}
