/*
 * Shows the user-search history strings as tags in a flow layout, one per string.
 */
package com.netease.snailread.activity;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.netease.snailread.R;
import com.netease.view.flowlayout.FlowLayout;
import com.netease.view.flowlayout.FlowTagAdapter;

import java.util.List;

class SearchUserHistoryAdapter extends FlowTagAdapter<String> {
    SearchUserHistoryAdapter(SearchUserActivity activity, List data) {
        super(data);
        this.activity = activity;
    }

    @Override
    public View getView(FlowLayout parent, int position, String item) {
        // Each call inflates a new TextView with no parent, so tags are never reused, and the
        // layout root must be a TextView or the cast throws.
        TextView tvTag = (TextView) LayoutInflater.from(activity).inflate(R.layout.flow_item_search_history, null);
        tvTag.setText(item);
        return tvTag;
    }

    final SearchUserActivity activity;
}
