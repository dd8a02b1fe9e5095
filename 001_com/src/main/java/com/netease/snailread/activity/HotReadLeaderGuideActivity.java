/*
 * Shows a guide screen that lists read leaders in a ReadLeaderFragment placed in
 * fl_list_container. eventListener is registered with DataRepository in onCreate and removed in
 * onDestroy. The next-step button stays disabled until selectedCount is positive; both it and the
 * skip view only close the screen.
 */
package com.netease.snailread.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.netease.snailread.R;
import com.netease.snailread.callback.DataRepository;
import com.netease.snailread.callback.ResponseCallback;
import com.netease.snailread.fragment.ReadLeaderFragment;

public class HotReadLeaderGuideActivity extends BaseActivity {

    private TextView nextStepView;
    private ReadLeaderFragment readLeaderFragment;
    /**
     * updateNextStep must be called after this count changes for the button to reflect it.
     */
    int selectedCount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setBaseLayoutEnabled(false);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hot_readleader_guide);
        DataRepository.getInstance().addListener(eventListener);
        initViews();
        onStubHook();
    }

    @Override
    protected void onDestroy() {
        DataRepository.getInstance().removeListener(eventListener);
        super.onDestroy();
    }

    private void initViews() {
        nextStepView = (TextView) findViewById(R.id.tv_next_step);
        // The activity is the click listener for both buttons, and onClick tells them apart by
        // view id.
        nextStepView.setOnClickListener(this);
        nextStepView.setEnabled(false);

        findViewById(R.id.ll_skip_view).setOnClickListener(this);

        readLeaderFragment = ReadLeaderFragment.newInstance();
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.fl_list_container, readLeaderFragment);
        transaction.commit();
    }

    private void onStubHook() {
    }

    final void updateNextStep() {
        if (selectedCount > 0) {
            nextStepView.setEnabled(true);
            // The count fills the enabled label's format placeholder, so a count of 3 shows 3 in
            // the button text.
            String label = String.format(getString(R.string.activity_hot_readleader_guide_next_step_enabled), selectedCount);
            nextStepView.setText(label);
        } else {
            nextStepView.setEnabled(false);
            nextStepView.setText(R.string.activity_hot_readleader_guide_next_step);
        }
    }

    private ResponseCallback eventListener = new HotReadFollowListener(this);

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.tv_next_step:
                finish();
                break;
            case R.id.ll_skip_view:
                finish();
                break;
            default:
                break;
        }
    }
}
