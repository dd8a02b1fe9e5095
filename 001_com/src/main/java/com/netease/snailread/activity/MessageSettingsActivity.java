/*
 * Screen with four notification switches: a master switch and three per-kind switches, kept in
 * step with the server through DataRepository. onCreate sets the switches from PushDataManager's
 * stored flags without firing listeners, registers settingsCallback and requests the current
 * notify config. Each user toggle checks connectivity, cancels that switch's previous request and
 * starts a new one, keeping the task id so onDestroy can cancel anything still pending.
 * updatePushState binds or unbinds the push account, toggleNotification turns NIM notifications on
 * or off, and onStop sends all switch states together when settingsChanged is set.
 */
package com.netease.snailread.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.snailread.R;
import com.netease.snailread.callback.DataRepository;
import com.netease.snailread.callback.ResponseCallback;
import com.netease.snailread.push.PushDataManager;
import com.netease.snailread.push.PushHelper;
import com.netease.snailread.skin.SkinManager;
import com.netease.snailread.util.DeviceNetworkUtil;
import com.netease.snailread.util.ToastUtils;
import com.netease.view.SwitchButton;

public class MessageSettingsActivity extends BaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    SwitchButton switchAll;
    SwitchButton switchComment;
    SwitchButton switchLike;
    SwitchButton switchPrivateMsg;

    /**
     * Each id field holds the DataRepository task id of the latest request for its purpose; -1
     * means none is outstanding.
     */
    int pendingPushId = -1;
    int commentCallbackId = -1;
    int likeCallbackId = -1;
    int privateMsgCallbackId = -1;
    int allCallbackId = -1;
    int settingsCallbackId = -1;

    /**
     * When true, onStop sends all four switch states in one config request and then clears the
     * flag.
     */
    boolean settingsChanged = false;

    private ResponseCallback settingsCallback = new SettingsResponseCallback(this);

    public static void start(Activity activity) {
        Intent intent = new Intent(activity, MessageSettingsActivity.class);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setBaseLayoutEnabled(true);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_settings);

        initViews();
        // Listeners are already attached, but refreshSwitches uses the no-event setter, so showing
        // the stored state sends no requests.
        refreshSwitches();

        DataRepository.getInstance().addListener(settingsCallback);
        SkinManager.getInstance().refreshActivity(this);

        // The fetch task id is kept so onDestroy can cancel it if the screen closes before the
        // reply arrives.
        settingsCallbackId = DataRepository.getInstance().requestFetchNotify();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (settingsCallbackId != -1) {
            DataRepository.getInstance().cancelTask(settingsCallbackId);
        }
        if (commentCallbackId != -1) {
            DataRepository.getInstance().cancelTask(commentCallbackId);
        }
        if (likeCallbackId != -1) {
            DataRepository.getInstance().cancelTask(likeCallbackId);
        }
        if (privateMsgCallbackId != -1) {
            DataRepository.getInstance().cancelTask(privateMsgCallbackId);
        }
        if (allCallbackId != -1) {
            DataRepository.getInstance().cancelTask(allCallbackId);
        }

        // The listener is removed only after every outstanding task has been cancelled.
        DataRepository.getInstance().removeListener(settingsCallback);
    }

    private void initViews() {
        setBackIcon();
        tvTitle.setText(getString(R.string.activity_message_settings_header_title));
        switchAll = (SwitchButton) findViewById(R.id.switch_all);
        switchComment = (SwitchButton) findViewById(R.id.switch_comment);
        switchLike = (SwitchButton) findViewById(R.id.switch_like);
        switchPrivateMsg = (SwitchButton) findViewById(R.id.switch_prvmsg);
        switchAll.setOnCheckedChangeListener(this);
        switchComment.setOnCheckedChangeListener(this);
        switchLike.setOnCheckedChangeListener(this);
        switchPrivateMsg.setOnCheckedChangeListener(this);
    }

    private void refreshSwitches() {
        // When the master flag is off, all three sub-switches are unchecked and disabled no matter
        // what their own flags say. When it is on, each sub-switch is checked only if its flag is
        // set (sound drives the comment switch, vibrate the like switch, badge the private-message
        // switch); otherwise it is left unchanged.
        if (PushDataManager.isNotifyEnabled()) {
            switchAll.setCheckedImmediatelyNoEvent(true);
            if (PushDataManager.isSoundEnabled()) {
                switchComment.setCheckedImmediatelyNoEvent(true);
            }
            if (PushDataManager.isVibrateEnabled()) {
                switchLike.setCheckedImmediatelyNoEvent(true);
            }
            if (PushDataManager.isBadgeEnabled()) {
                switchPrivateMsg.setCheckedImmediatelyNoEvent(true);
            }
            switchComment.setEnabled(true);
            switchLike.setEnabled(true);
            switchPrivateMsg.setEnabled(true);
        } else {
            switchAll.setCheckedImmediatelyNoEvent(false);
            switchComment.setCheckedImmediatelyNoEvent(false);
            switchLike.setCheckedImmediatelyNoEvent(false);
            switchPrivateMsg.setCheckedImmediatelyNoEvent(false);
            switchComment.setEnabled(false);
            switchLike.setEnabled(false);
            switchPrivateMsg.setEnabled(false);
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Dispatches by view id; switches with other ids are ignored.
        switch (buttonView.getId()) {
            case R.id.switch_all:
                applyAllSetting(isChecked);
                break;
            case R.id.switch_comment:
                applyCommentSetting(isChecked);
                break;
            case R.id.switch_like:
                applyLikeSetting(isChecked);
                break;
            case R.id.switch_prvmsg:
                applyPrivateMsgSetting(isChecked);
                break;
        }
    }

    private void applyAllSetting(boolean enabled) {
        // With no connection, a toast is shown and no request is sent, while the switch keeps the
        // value the user just set.
        if (!DeviceNetworkUtil.isConnected(getApplicationContext())) {
            ToastUtils.show(this, R.string.no_network_connected_prompt);
            return;
        }

        // Cancels the previous master request so that only the response to the latest toggle is
        // still awaited.
        if (allCallbackId != -1) {
            DataRepository.getInstance().cancelTask(allCallbackId);
        }
        allCallbackId = DataRepository.getInstance().requestAllNotify(enabled);
        // Sub-switches are enabled or disabled immediately to match the master value, without
        // waiting for the server reply.
        switchComment.setEnabled(enabled);
        switchLike.setEnabled(enabled);
        switchPrivateMsg.setEnabled(enabled);
    }

    private void applyCommentSetting(boolean enabled) {
        if (!DeviceNetworkUtil.isConnected(getApplicationContext())) {
            ToastUtils.show(this, R.string.no_network_connected_prompt);
            return;
        }

        // Same cancel-then-request pattern as the master switch, tracked by its own id.
        if (commentCallbackId != -1) {
            DataRepository.getInstance().cancelTask(commentCallbackId);
        }
        commentCallbackId = DataRepository.getInstance().requestCommentReplyNotify(enabled);
    }

    private void applyLikeSetting(boolean enabled) {
        if (!DeviceNetworkUtil.isConnected(getApplicationContext())) {
            ToastUtils.show(this, R.string.no_network_connected_prompt);
            return;
        }

        if (likeCallbackId != -1) {
            DataRepository.getInstance().cancelTask(likeCallbackId);
        }
        likeCallbackId = DataRepository.getInstance().requestLikeNotify(enabled);
    }

    private void applyPrivateMsgSetting(boolean enabled) {
        if (!DeviceNetworkUtil.isConnected(getApplicationContext())) {
            ToastUtils.show(this, R.string.no_network_connected_prompt);
            return;
        }

        if (privateMsgCallbackId != -1) {
            DataRepository.getInstance().cancelTask(privateMsgCallbackId);
        }
        privateMsgCallbackId = DataRepository.getInstance().requestImNotify(enabled);
    }

    final void updatePushState(boolean enabled) {
        // Cancels and clears any pending push task before the account is bound or unbound.
        if (pendingPushId != -1) {
            DataRepository.getInstance().cancelTask(pendingPushId);
            pendingPushId = -1;
        }
        if (enabled) {
            // Enabling syncs the push account through a callback bound to this activity; disabling
            // unbinds it.
            PushHelper.getInstance().syncAccount(new PushSyncCallback(this));
        } else {
            PushHelper.getInstance().unbindAccount();
        }
    }

    final void toggleNotification(boolean enabled) {
        NIMClient.toggleNotification(enabled);
    }

    @Override
    protected void onStop() {
        super.onStop();

        if (settingsChanged) {
            // Argument order is master, like, comment, private message, which differs from the
            // order the fields are declared in.
            DataRepository.getInstance().requestNotifyConfig(switchAll.isChecked(), switchLike.isChecked(), switchComment.isChecked(),
                    switchPrivateMsg.isChecked());
            settingsChanged = false;
        }
    }

}
