/*
 * Activity hosting one message-list fragment chosen by an integer message_type extra. Each static
 * launch method starts it with a fixed type: 0 like, 1 reply, 2 answer, 3 notice. initData reads
 * the type; initViews, which BaseActivity2 calls after the layout is set, shows the matching
 * fragment in the container and copies the title stored by the chosen show method into the title
 * bar. A missing extra yields -1 and closes the activity; back presses log a tracker event for the
 * current type.
 */
package com.netease.snailread.activity.base;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.v4.app.Fragment;

import com.netease.snailread.R;
import com.netease.snailread.analytics.EventTracker;
import com.netease.snailread.callback.ResponseCallback;
import com.netease.snailread.entity.base.ActionType;
import com.netease.snailread.fragment.NoticeFragment;
import com.netease.snailread.fragment.RemindFragment;

public class FragmentContainerActivity extends BaseActivity2 {

    /**
     * Filled by the show methods before setTitleBarText reads it; it stays null for any type
     * outside 0–3.
     */
    private String title;
    private int messageType;

    public static void launchNotice(Context context) {
        Intent intent = new Intent(context, FragmentContainerActivity.class);
        intent.putExtra("message_type", 3);
        context.startActivity(intent);
    }

    public static void launchLike(Context context) {
        Intent intent = new Intent(context, FragmentContainerActivity.class);
        intent.putExtra("message_type", 0);
        context.startActivity(intent);
    }

    public static void launchReply(Context context) {
        Intent intent = new Intent(context, FragmentContainerActivity.class);
        intent.putExtra("message_type", 1);
        context.startActivity(intent);
    }

    public static void launchAnswer(Context context) {
        Intent intent = new Intent(context, FragmentContainerActivity.class);
        intent.putExtra("message_type", 2);
        context.startActivity(intent);
    }

    @Override
    protected @LayoutRes
    int getLayoutId() {
        return R.layout.activity_fragment_container;
    }

    @Override
    protected void initData() {
        readMessageType(getIntent());
    }

    @Override
    protected void initViews() {
        setLeftDrawable(getResources().getDrawable(R.drawable.base_top_bar_back_ic));
        switch (messageType) {
            // -1 is the default used when the extra is absent; returning here skips setting the
            // title bar on a closing activity.
            case -1:
                finish();
                return;
            case 0:
                showLikeFragment();
                break;
            case 1:
                showReplyFragment();
                break;
            case 2:
                showAnswerFragment();
                break;
            case 3:
                showNoticeFragment();
                // A type outside -1..3 matches no case, leaving the container empty and the title
                // null.
                break;
        }
        // Must come after the switch, because the show methods are what set the title field.
        setTitleBarText(title);
        // Clears the Activity's own title; the visible text is the one in the custom title bar.
        setTitle("");
    }

    @Override
    protected void loadData() {
    }

    @Override
    protected ResponseCallback getResponseCallback() {
        // No repository responses are handled here, so a null callback is what BaseActivity2
        // registers and removes.
        return null;
    }

    @Override
    public void onBackPressed() {
        // The event is logged after the default back handling; since fragments are not on the back
        // stack, that handling closes the activity.
        super.onBackPressed();
        switch (messageType) {
            case 0:
                EventTracker.logEvent("", new String[0]);
                break;
            case 1:
                EventTracker.logEvent("", new String[0]);
                break;
            case 2:
                EventTracker.logEvent("", new String[0]);
                break;
            case 3:
                EventTracker.logEvent("", new String[0]);
                break;
        }
    }

    private void readMessageType(Intent intent) {
        try {
            // getIntExtra falls back to -1 when the extra is missing, which initViews treats as a
            // reason to close.
            this.messageType = intent.getIntExtra("message_type", -1);
        } catch (Exception e) {
            // On failure messageType keeps its field default 0, but BaseActivity2 sees isFinishing
            // and never calls initViews, so no fragment is shown.
            finish();
        }
    }

    private void showLikeFragment() {
        title = getString(R.string.activity_message_like);
        RemindFragment fragment = new RemindFragment();
        Bundle bundle = new Bundle();
        // RemindFragment reads this actionType argument; like, reply and answer differ only in
        // this value and the title.
        bundle.putString("actionType", ActionType.LIKE.value());
        fragment.setArguments(bundle);
        replaceFragment(fragment);
    }

    private void showReplyFragment() {
        title = getString(R.string.activity_message_reply);
        RemindFragment fragment = new RemindFragment();
        Bundle bundle = new Bundle();
        bundle.putString("actionType", ActionType.REPLY.value());
        fragment.setArguments(bundle);
        replaceFragment(fragment);
    }

    private void showAnswerFragment() {
        title = getString(R.string.activity_message_answer);
        RemindFragment fragment = new RemindFragment();
        Bundle bundle = new Bundle();
        bundle.putString("actionType", ActionType.ANSWER.value());
        fragment.setArguments(bundle);
        replaceFragment(fragment);
    }

    private void showNoticeFragment() {
        title = getString(R.string.activity_message_notice);
        // NoticeFragment is created without arguments.
        replaceFragment(new NoticeFragment());
    }

    /**
     * replace keeps at most one fragment in the container, and without addToBackStack the back key
     * closes the activity instead of removing the fragment.
     */
    private void replaceFragment(Fragment fragment) {
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.fl_fragment_container, fragment)
                .commit();
    }
}
