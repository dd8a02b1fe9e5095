/*
 * Shows the message center: when the launching intent carries notification messages under the NIM
 * notify-content extra, it first opens a chat session for the first message, then adds a
 * RecentContactsFragment into the layout's fragment container. Of the base-class hooks it
 * overrides, only getLayoutId, initViews and initData do any work.
 */
package com.netease.snailread.activity;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.widget.FrameLayout;

import com.netease.nim.uikit.recent.RecentContactsFragment;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.snailread.R;
import com.netease.snailread.activity.base.BaseActivity2;
import com.netease.snailread.callback.ResponseCallback;
import com.netease.snailread.im.ImManager;

import java.util.ArrayList;

public class MessageCenterActivity extends BaseActivity2 {
    FrameLayout fragmentContainer;

    private Fragment recentFragment;

    public static void start(Context context) {
        Intent intent = new Intent(context, MessageCenterActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_message_center;
    }

    @Override
    protected void initData() {
        try {
            // The extra is read with an unchecked cast. A wrong type or any other failure is
            // caught and only printed, so the contact list below is still added.
            ArrayList<IMMessage> messages = (ArrayList<IMMessage>) getIntent().getSerializableExtra("com.netease.nim.EXTRA.NOTIFY_CONTENT");
            if (messages != null && messages.size() != 0) {
                // Only the first message's session id is used. A null or empty list opens no
                // session.
                ImManager.startSession(this, messages.get(0).getSessionId());
            }
        } catch (Exception ignored) {
            ignored.printStackTrace();
        }
        // This runs in its own try so that a failure here is not masked by the session step above.
        try {
            addRecentContacts();
        } catch (Exception e) {
            // If building or committing the fragment transaction throws, the activity closes
            // rather than staying on an empty container.
            finish();
        }
    }

    @Override
    protected void initViews() {
        fragmentContainer = (FrameLayout) findViewById(R.id.fl_fragment_container);

        setTitleBarText(getString(R.string.activity_message_center_title));
        setLeftDrawable(getResources().getDrawable(R.drawable.base_top_bar_back_ic));
        // The window title is set to an empty string after the title-bar text has been set from
        // the string resource.
        setTitle("");
    }

    @Override
    protected void loadData() {

    }

    @Override
    protected ResponseCallback getResponseCallback() {
        return null;
    }

    @Override
    protected void onLeftClick() {
        onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops the fragment reference once the activity is destroyed.
        recentFragment = null;
    }

    private void addRecentContacts() {
        // 最近联系人列表
        recentFragment = new RecentContactsFragment();
        // The fragment is added to fl_fragment_container, which initViews has already looked up
        // from the layout.
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.add(R.id.fl_fragment_container, recentFragment);
        transaction.commit();
    }

}
