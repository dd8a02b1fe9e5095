/*
 * Backs a list or grid of share and page-operation targets, each an icon resource paired with a
 * label. Each instance starts from the three static share entries, removes those named by 1-based
 * removedPositions, and may then append extra icon and label pairs. The create method builds such
 * pairs for refresh, open-in-browser and copy from bit flags. getView binds label and icon by
 * position through a view holder, and getShareType maps a position back to an int constant by its
 * icon resource id. Icons and labels must stay the same length, since both are read by the same
 * position.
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

public class ShareTargetAdapter2 extends BaseAdapter {

    /**
     * Result codes returned by getShareType; a position that matches none of them gives -1.
     */
    public final static int SHARE_WECHAT_FRIENDS = 1;
    public final static int SHARE_WECHAT_CIRCLE = 2;
    public final static int SHARE_SINA = 3;
    public final static int WAP_REFRESH = 4;
    public final static int WAP_BROWSER = 5;
    public final static int WAP_COPY = 6;

    /**
     * Shared defaults filled once in the static block; each instance copies them, so removal never
     * alters these lists.
     */
    private static final List<Integer> SHARE_ICONS = new ArrayList<Integer>();
    private static final List<String> SHARE_LABELS = new ArrayList<String>();

    static {
        SHARE_ICONS.add(R.drawable.book_share_ic_wx_friends);
        SHARE_ICONS.add(R.drawable.book_share_ic_wx_circle);
        SHARE_ICONS.add(R.drawable.book_share_ic_sina);

        SHARE_LABELS.add("");
        SHARE_LABELS.add("");
        SHARE_LABELS.add("");
    }

    private List<Integer> icons = new ArrayList<Integer>();
    private List<String> labels = new ArrayList<String>();

    /**
     * 1-based indexes into the default share entries to drop; null or empty keeps all three.
     */
    private List<Integer> removedPositions;
    /**
     * The row at this position gets selectedVisibility instead of VISIBLE; -1 matches no row.
     */
    private int selectedPosition = -1;
    private int selectedVisibility = View.INVISIBLE;

    private Context context = null;

    class ShareTargetViewHolder {
        TextView title;
        ImageView icon;
    }

    public ShareTargetAdapter2(Context context, List<Integer> removedPositions) {
        this.context = context;
        this.removedPositions = removedPositions;
        icons.addAll(SHARE_ICONS);
        labels.addAll(SHARE_LABELS);
        // Removal runs before the second constructor appends its extras, so it only ever affects
        // the three default share entries.
        if (this.removedPositions != null && this.removedPositions.size() != 0)
            removeExcludedItems();
        System.out.println("itemLength=" + labels.size() + "," + icons.size());
    }

    public ShareTargetAdapter2(Context context, List<Integer> removedPositions, List<Integer> icons, List<String> labels, int manner) {
        this(context, removedPositions);
        // Extras are added only when both lists exist with equal sizes, keeping icons and labels
        // aligned; otherwise only the share entries are shown.
        if (icons != null && labels != null && icons.size() == labels.size()) {
            this.icons.addAll(icons);
            this.labels.addAll(labels);
        }
    }

    /**
     * Each operation is a bit flag tested with AND: 0x1 refresh, 0x10 open in browser, 0x100 copy,
     * appended in that order. For example, operations 0x101 appends refresh and then copy, and 0
     * appends nothing.
     */
    public static ShareTargetAdapter2 create(Context context, List<Integer> removedPositions, int operations) {
        List<Integer> icons = new ArrayList<Integer>();
        List<String> labels = new ArrayList<String>();
        if ((operations & 1) > 0) {
            icons.add(R.drawable.wap_operate_refresh_ic);
            labels.add(context.getString(R.string.wap_operate_refresh));
        }
        if ((operations & 0x10) > 0) {
            icons.add(R.drawable.wap_operate_browser_ic);
            labels.add(context.getString(R.string.wap_operate_open_in_browser));
        }
        if ((operations & 0x100) >0) {
            icons.add(R.drawable.wap_operate_copy_ic);
            labels.add(context.getString(R.string.wap_operate_copy));
        }
        return new ShareTargetAdapter2(context, removedPositions, icons, labels, operations);
    }

    @Override
    public int getCount() {
        // The count follows labels, which getView indexes alongside icons.
        return labels.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the icon resource id as an Integer, or null for a position past the end.
        if (position < icons.size())
            return icons.get(position);
        else
            return null;
    }

    public int getShareType(int position) {
        int shareType = -1;
        if (position < icons.size()) {
            // Matching is by drawable id, so a caller-supplied icon that is none of the six known
            // drawables yields -1.
            int res_id = (Integer)getItem(position);
            switch (res_id) {
                case R.drawable.book_share_ic_wx_friends:
                    shareType = SHARE_WECHAT_FRIENDS;
                    break;
                case R.drawable.book_share_ic_wx_circle:
                    shareType =SHARE_WECHAT_CIRCLE;
                    break;
                case R.drawable.book_share_ic_sina:
                    shareType = SHARE_SINA;
                    break;
                case R.drawable.wap_operate_refresh_ic:
                    shareType = WAP_REFRESH;
                    break;
                case R.drawable.wap_operate_browser_ic:
                    shareType = WAP_BROWSER;
                    break;
                case R.drawable.wap_operate_copy_ic:
                    shareType = WAP_COPY;
                    break;
                default:
                    break;
            }
        }
        return shareType;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ShareTargetViewHolder vh;
        if (convertView == null) {
            // Inflating with no parent means the XML root's layout parameters are not applied to
            // the item view.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_share_target, null, false);
            vh = new ShareTargetViewHolder();
            vh.title = (TextView) convertView.findViewById(R.id.tv_share_target_name);
            vh.title.setTextColor(context.getResources().getColor(R.color.book_toc_toc_list_content));
            vh.icon = (ImageView) convertView.findViewById(R.id.iv_share_target_icon);
            convertView.setTag(vh);
        } else {
            vh = (ShareTargetViewHolder) convertView.getTag();
        }

        // Every bind resets visibility, so a recycled view that was hidden at the selected
        // position becomes visible again at any other position.
        if (selectedPosition == position) {
            vh.title.setVisibility(selectedVisibility);
            vh.icon.setVisibility(selectedVisibility);
        } else {
            vh.title.setVisibility(View.VISIBLE);
            vh.icon.setVisibility(View.VISIBLE);
        }

        vh.title.setText(labels.get(position));
        vh.icon.setImageDrawable(context.getResources().getDrawable(icons.get(position)));

        return convertView;
    }

    /**
     * remove the must be excluded items according to input parameters
     */
    private void removeExcludedItems() {
        if (this.icons == null || this.icons.size() == 0)
            return;
        for (int i : removedPositions) {
            // Indexes are 1-based: 0, negatives and values above the icon count are skipped, and a
            // duplicate just marks the same entry again.
            if (i > icons.size() || i <= 0) {
                continue;
            }
            // Entries are marked with -1 instead of removed at once, so earlier removals do not
            // shift the positions that later indexes refer to.
            icons.set(i - 1, -1);
        }
        int size = icons.size();
        List<Integer> iconsTmp = new ArrayList<Integer>();
        List<String> labelsTmp = new ArrayList<String>();
        // Compaction keeps every unmarked icon with its label. For three entries and
        // removedPositions [2], icons become [first, -1, third] and then [first, third].
        for (int i = 0; i < size; i++) {
            if (icons.get(i) != -1) {
                labelsTmp.add(labels.get(i));
                iconsTmp.add(icons.get(i));
            }
        }
        icons.clear();
        icons.addAll(iconsTmp);
        labels.clear();
        labels.addAll(labelsTmp);
    }
}
