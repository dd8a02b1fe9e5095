/*
 * Passes a clicked row's position to SpinnerPopup.selectPosition, which moves the check mark and
 * notifies only on a real change.
 */
package com.netease.snailread.view;

import android.view.View;
import android.widget.AdapterView;

class SpinnerItemClickListener implements AdapterView.OnItemClickListener{
        SpinnerItemClickListener(SpinnerPopup owner) {
            this.owner = owner;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            owner.selectPosition(position);
        }

        final SpinnerPopup owner;
    }
