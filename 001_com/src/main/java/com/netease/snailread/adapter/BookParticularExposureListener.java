/*
 * Reports each exposure of a book-detail row to the adapter's itemExposureListener, with the row
 * position, a type string and extra data read from the view's two exposure tags.
 */
package com.netease.snailread.adapter;

import android.view.View;

import com.netease.exposurestatis.ExposureListener;
import com.netease.snailread.R;

class BookParticularExposureListener implements ExposureListener {

    final BookParticularAdapter adapter;

    BookParticularExposureListener(BookParticularAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onExposure(View view, int position) {
        if (adapter.itemExposureListener != null) {
            Object itemData = view.getTag(R.id.exposure_extra_data);
            // The cast needs the exposure_extra_type tag to be a String or null; any other type
            // throws ClassCastException.
            String exposureData = (String)view.getTag(R.id.exposure_extra_type);
            adapter.itemExposureListener.onItemExposure(
                    position, exposureData, itemData);
        }
    }
}
