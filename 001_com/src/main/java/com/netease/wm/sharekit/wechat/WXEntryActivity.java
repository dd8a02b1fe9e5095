/*
 * Receives WeChat's callback Intents, both at launch and when the Activity is reused. It hands
 * each Intent to the global ShareKit callback, then to the channel registered as platform 1, and
 * closes right after.
 */
package com.netease.wm.sharekit.wechat;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.netease.wm.sharekit.ShareKit;
import com.netease.wm.sharekit.channel.ShareChannel;

/**微信回调入口*/
public class WXEntryActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handleResult(getIntent(), true);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent() returning the newest callback rather than the launch Intent.
        setIntent(intent);
        handleResult(intent, false);
    }

    private void handleResult(Intent intent, boolean fromCreate) {
        if (ShareKit.getCallback() != null) {
            ShareKit.getCallback().dispatch(intent, fromCreate);
        }
        // Lookup and handling failures are caught so that finish() is still reached.
        try {
            // 1 为微信平台
            ShareChannel channel = ShareKit.getPlatform(1);
            if (channel != null) {
                channel.handleIntent(intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        finish();
    }

}
