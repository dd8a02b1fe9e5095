/*
 * Hosts the reading-leader list fragment in a full-screen layout with its own back button, and
 * logs an event whenever the screen finishes.
 */
package com.netease.snailread.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.netease.snailread.R;
import com.netease.snailread.analytics.EventTracker;
import com.netease.snailread.fragment.ReadLeaderFragment;

public class ReadLeaderActivity extends BaseActivity {

    public static void start(Activity activity, int requestCode) {
        activity.startActivityForResult(new Intent(activity, ReadLeaderActivity.class), requestCode);
        activity.overridePendingTransition(R.anim.base_slide_right_in, R.anim.base_stay_orig);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The base layout is turned off before super.onCreate, unlike ReadTimeBuyActivity, which
        // enables it afterwards, so this screen uses only its own layout.
        setBaseLayoutEnabled(false);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_read_leader_list);
        findViewById(R.id.iv_back).setOnClickListener(new ReadLeaderCloseListener(this));
        ReadLeaderFragment fragment =new ReadLeaderFragment();
        // replace puts the fragment into the list container, leaving at most one leader fragment
        // there.
        getSupportFragmentManager().beginTransaction().replace(R.id.read_leader_list_view, fragment).commit();
    }

    @Override
    public void finish() {
        EventTracker.logEvent("", new String[]{});
        super.finish();
    }
}
