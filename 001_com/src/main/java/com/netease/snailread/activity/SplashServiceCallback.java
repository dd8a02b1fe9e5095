/*
 * Reacts to service results during the splash. Either service-base outcome sets hasScheme, which
 * changes how SplashHandlerCallback treats later messages. On success it requests the file cache
 * and reads the upgrade info from bundle slot 3 into the activity's update fields, which may show
 * the update dialog. It then resyncs reading time for a logged-in user. A broadcast of type 500
 * restarts the app when hasLoaded is set.
 */
package com.netease.snailread.activity;

import android.text.TextUtils;

import com.netease.snailread.SrApp;
import com.netease.snailread.bitmap.ParamBundle;
import com.netease.snailread.bitmap.ReadTimeManager;
import com.netease.snailread.bitmap.UserSession;
import com.netease.snailread.callback.DataRepository;
import com.netease.snailread.callback.ResponseCallback;
import com.netease.snailread.entity.TypedPayload;
import com.netease.update.UpgradeInfo;

class SplashServiceCallback extends ResponseCallback {
    final SplashActivity activity;
    
    private void applyAccountInfo(final UpgradeInfo upgradeInfo) {
        if (upgradeInfo != null) {
            // hasLoaded holds the force-update flag here: it is true only when getForceUpdate()
            // returns 1.
            activity.hasLoaded = (upgradeInfo.getForceUpdate() == 1);
            activity.updateMessage = upgradeInfo.getForceUpdateDesc();
            activity.targetUrl = upgradeInfo.getUrl();
            // A forced update always shows the dialog. An optional update shows it only when a URL
            // is present and isNewVersion is true. Both cases set hasUpdate, which blocks
            // SplashHandlerCallback from opening the home screen.
            if (activity.hasLoaded) {
                activity.hasUpdate = true;
                activity.showUpdateDialog(true, 1);
            }
            else if (!TextUtils.isEmpty(upgradeInfo.getUrl()) && upgradeInfo.isNewVersion()) {
                activity.hasUpdate = true;
                // hasLoaded is always false in this branch, so the dialog is shown as non-forced.
                activity.showUpdateDialog(activity.hasLoaded, 1);
            }
            if (activity.hasUpdate) {}
        }
    }
    
    @Override
	public void onBroadcastData(final int requestId, final TypedPayload typedPayload) {
        switch (typedPayload.getType()) {
            case 500:
                // The app restarts on this broadcast only during a forced update; otherwise the
                // broadcast is ignored.
                if (activity.hasLoaded) {
                    activity.finish();
                    SrApp.getInstance().restartApp();
                }
                break;
            default:
                break;
        }
    }
    
    @Override
	public void onGetPrivateKeyError(final int requestId, final int errorCode, final String message) {
    }
    
    @Override
	public void onGetPrivateKeySuccess(final int requestId) {
    }
    
    @Override
	public void onUpdateServiceBaseError(final int requestId, final int errorCode, final String message) {
        activity.hasScheme = true;
    }
    
    @Override
	public void onUpdateServiceBaseSuccess(final int requestId, final ParamBundle paramBundle) {
        activity.hasScheme = true;
        DataRepository.getInstance().requestFileCache();
        if (paramBundle != null) {
            // A null slot 3 is handled by the null check in applyAccountInfo.
            applyAccountInfo((UpgradeInfo)paramBundle.get(3));
        }
        if (UserSession.getInstance().isLoggedIn()) {
            ReadTimeManager.getInstance().resyncAndRefresh();
        }
    }
    
    SplashServiceCallback(final SplashActivity activity) {
        super();
        this.activity = activity;
    }
}
