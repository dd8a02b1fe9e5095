/*
 * Supplies six share targets, each an icon resource and a label, to an AdapterView. The full lists
 * are filled once in the constructor and copied into the display lists, which getCount, getItem
 * and getView read. Delete-bookmark mode replaces the label of the fourth target with a delete
 * string and redraws the rows.
 */
package com.netease.snailread.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.netease.snailread.R;

import java.util.ArrayList;
import java.util.List;

public class ShareTargetAdapter extends BaseAdapter {

    private final List<Integer> iconIds = new ArrayList<>();
    private final List<String> labels = new ArrayList<>();
    /**
     * The display lists must stay the same length as each other, since getCount counts labels
     * while getView indexes icons by the same position.
     */
    private List<Integer> displayIconIds = new ArrayList<>();
    private List<String> displayLabels = new ArrayList<>();
    private Context context = null;
    private boolean deleteBookmarkMode = false;

    public ShareTargetAdapter(Context context) {
        this.context = context;
        initTargets();
    }

    private void initTargets() {
        iconIds.add(R.drawable.book_share_ic_wx_friends);
        iconIds.add(R.drawable.book_share_ic_wx_circle);
        iconIds.add(R.drawable.book_share_ic_sina);
        iconIds.add(R.drawable.share_bookmark_ic);
        iconIds.add(R.drawable.share_bookcomment_ic);
        iconIds.add(R.drawable.share_search_ic);
        labels.add("");
        labels.add("");
        labels.add("");
        labels.add("");
        labels.add("");
        labels.add("");
        // The display lists get their own copies of the entries, separate from iconIds and labels.
        displayIconIds.addAll(iconIds);
        displayLabels.addAll(labels);
    }

    public void setDeleteBookmarkMode(boolean deleteBookmarkMode) {
        this.deleteBookmarkMode = deleteBookmarkMode;
        // notifyDataSetChanged makes the visible rows rebind, so the fourth label switches at
        // once.
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return displayLabels.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the icon resource id as an Integer, or null past the end instead of throwing.
        return position < displayIconIds.size() ? displayIconIds.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ShareTargetViewHolder holder = null;
        // A recycled row already carries its holder in its tag, so views are looked up by id only
        // when a row is first inflated.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_share_target, null, false);
            holder = new ShareTargetViewHolder();
            holder.labelView = (TextView) convertView.findViewById(R.id.tv_share_target_name);
            holder.iconView = (ImageView) convertView.findViewById(R.id.iv_share_target_icon);
            convertView.setTag(holder);
        } else {
            holder = (ShareTargetViewHolder) convertView.getTag();
        }

        holder.labelView.setText(displayLabels.get(position));
        // Position 3 is the fourth target, drawn with share_bookmark_ic. Its base label is set
        // first and only then overwritten, so leaving the mode restores the label on the next
        // bind.
        if (position == 3 && deleteBookmarkMode) {
            holder.labelView.setText(context.getResources().getString(R.string.setting_more_bookmark_del));
        }
        holder.iconView.setImageDrawable(context.getResources().getDrawable(displayIconIds.get(position)));
        return convertView;
    }

    class ShareTargetViewHolder {
        TextView labelView;
        ImageView iconView;
    }
}
