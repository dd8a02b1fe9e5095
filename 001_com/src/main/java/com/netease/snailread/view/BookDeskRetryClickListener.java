/*
 * On a retry tap, swaps the reload prompt for the loading indicator and asks the owner to load its
 * users again.
 */
package com.netease.snailread.view;

import android.view.View;

class BookDeskRetryClickListener implements View.OnClickListener {
    final BookDeskDynamicView owner;

    BookDeskRetryClickListener(BookDeskDynamicView view) {
        owner = view;
    }

    @Override
    public void onClick(View v) {
        owner.loadingLayout.setVisibility(View.VISIBLE);
        owner.reloadLayout.setVisibility(View.GONE);
        owner.reloadUsers();
    }
}
