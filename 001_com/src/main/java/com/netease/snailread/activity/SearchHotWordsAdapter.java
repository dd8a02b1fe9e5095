/*
 * Renders each SearchSuggestion as a tag in a flow layout that shows its word.
 */
package com.netease.snailread.activity;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.netease.snailread.R;
import com.netease.snailread.entity.SearchSuggestion;
import com.netease.snailread.skin.SkinManager;
import com.netease.view.flowlayout.FlowLayout;
import com.netease.view.flowlayout.FlowTagAdapter;

import java.util.List;

class SearchHotWordsAdapter extends FlowTagAdapter<SearchSuggestion> {
    SearchHotWordsAdapter(SearchActivity activity, List data) {
        super(data);
        this.activity = activity;
    }

    @Override
    public View getView(FlowLayout parent, int position, SearchSuggestion item) {
        // A new TextView is inflated for each tag with no parent, so nothing is reused, and the
        // layout root must be a TextView.
        TextView tvTag = (TextView) LayoutInflater.from(activity).inflate(R.layout.flow_item_hot_words, null);
        // The color comes from SkinManager under the key new_neutralcolor and replaces whatever
        // color the layout sets.
        tvTag.setTextColor(SkinManager.getInstance().getColor("new_neutralcolor"));
        tvTag.setText(item.getWord());
        return tvTag;
    }

    final SearchActivity activity;
}
