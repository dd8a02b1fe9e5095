/*
 * Reapplies the skin to the fragment's root view once a skin change finishes. It also sets the
 * same adapter on the list again, when the list exists, so its rows are rebound with the new skin.
 */
package com.netease.snailread.fragment;

import com.netease.snailread.skin.SkinManager;
import com.netease.snailread.skin.callback.SkinApplyListener;

class ReadTrendAdapterBinder implements SkinApplyListener {

    final ReadTrendFragment readTrendFragment;
    ReadTrendAdapterBinder(ReadTrendFragment readTrendFragment) {
        this.readTrendFragment = readTrendFragment;
    }

    @Override
    public void onApplied(boolean isFinished) {
        if (isFinished) {
            SkinManager.getInstance().refreshView(readTrendFragment.rootView);
            if (readTrendFragment.recyclerView != null) {
                readTrendFragment.recyclerView.setAdapter(readTrendFragment.adapter);
            }
        }
    }
}
