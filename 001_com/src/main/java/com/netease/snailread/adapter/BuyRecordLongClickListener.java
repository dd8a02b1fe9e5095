/*
 * Copies a buy record's id through the adapter when its id view is long-pressed, using the Integer
 * position stored in the view's tag.
 */
package com.netease.snailread.adapter;

import android.view.View;

import com.netease.snailread.R;

class BuyRecordLongClickListener implements View.OnLongClickListener {

    final BuyRecordAdapter adapter;

    BuyRecordLongClickListener(BuyRecordAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public boolean onLongClick(View v) {
        switch (v.getId()) {
            case R.id.tv_buy_id:
                try {
                    int pos = (Integer) v.getTag();
                    adapter.copyId(pos);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
        // Returning true consumes the long press for every view, including views other than the id
        // view.
        return true;
    }
}
