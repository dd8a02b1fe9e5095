/*
 * Shows book lists grouped under string titles in a RecyclerView, and lets a caller add or remove
 * a single list without rebinding everything. Edits change the base class's groups list directly
 * and then send a narrow insert or remove notification. For that to work, the row index from
 * getFlatPosition must match what the base adapter draws: an optional header, then for each group
 * a title row followed by its items. Each holder wires its click and long-click listeners once in
 * initViews, and bindItem stores the wrapper as the row's tag on every bind.
 */
package com.netease.snailread.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.netease.snailread.R;
import com.netease.snailread.adapter.base.GroupWrapRecyclerViewBaseAdapter;
import com.netease.snailread.adapter.base.WrapRecyclerViewBaseAdapter;
import com.netease.snailread.entity.BLEntity;
import com.netease.snailread.entity.BLWrapper;
import com.netease.snailread.url.ImageUrlHelper;
import com.netease.view.ShadowImageView;
import com.netease.view.UrlImageView;

public class BookListInCategoryAdapter extends GroupWrapRecyclerViewBaseAdapter<BLWrapper, String> {

    /**
     * Where a found book list sits: the index of its group, its index inside that group, and the
     * wrapper itself.
     */
    private static class ItemPosition {
        public int groupIndex;
        public int itemIndex;
        public BLWrapper wrapper;
    }

    /**
     * Set through setOnActionListener and stays null until then.
     */
    OnActionListener listener;

    /**
     * Cover width in pixels, read once from resources and passed to ImageUrlHelper so each cover
     * URL asks for an image of that size.
     */
    private int coverWidth;

    public BookListInCategoryAdapter(Context context, int itemLayoutId, int groupLayoutId) {
        super(context, itemLayoutId, groupLayoutId);
        setHeaderEnabled(false);
        coverWidth = context.getResources().getDimensionPixelSize(R.dimen.booklist_manager_booklist_cover_width);
    }

    /**
     * Puts the wrapper at the top of the first group whose title equals the given one. Nothing
     * happens if either argument is null, if there are no groups, or if no title matches. A new
     * group is never created.
     */
    public void addWrapperToGroup(String title, BLWrapper wrapper) {
        if ((title == null) || (wrapper == null) || (groups == null) || (groups.size() <= 0)) {
            return;
        }
        int groupIndex = -1;
        BookGroup<BLWrapper, String> group = null;
        for (int i = 0; i < groups.size(); i++) {
            BookGroup<BLWrapper, String> g = groups.get(i);
            if ((g.getTitle() != null) && (g.getTitle().equals(title))) {
                group = g;
                groupIndex = i;
                break;
            }
        }
        if ((group != null) && (groupIndex >= 0)) {
            group.getItems().add(0, wrapper);
            // Item 0 sits right after its group's title row, so for the first group with no header
            // this notifies adapter position 1.
            notifyItemInserted(getFlatPosition(groupIndex, 0));
        }
    }

    /**
     * Removes the first book list whose id matches, scanning groups in order; an unknown id
     * changes nothing.
     */
    public void removeBookListById(long id) {
        ItemPosition position = findItemById(id);
        if (position != null) {
            BookGroup<BLWrapper, String> group = groups.get(position.groupIndex);
            group.getItems().remove(position.itemIndex);
            // Computed after the removal, which still gives the right row because nothing before
            // the removed item moves: neither earlier groups nor earlier items of this group.
            int itemPosition = getFlatPosition(position.groupIndex, position.itemIndex);
            if (group.getCount() > 0) {
                notifyItemRemoved(itemPosition);
            } else {
                // the group is empty now, so its title row goes too
                notifyItemRangeRemoved(itemPosition - 1, 2);
            }
        }
    }

    /**
     * Linear search over every item of every group that skips null groups, item lists, wrappers
     * and entities. The first match wins, so a duplicate id further on is never returned.
     */
    private ItemPosition findItemById(long id) {
        if (groups != null && groups.size() > 0) {
            for (int i = 0; i < groups.size(); i++) {
                BookGroup<BLWrapper, String> group = groups.get(i);
                if (group == null) {
                    continue;
                }
                if (group.getItems() == null) {
                    continue;
                }
                int count = group.getCount();
                for (int j = 0; j < count; j++) {
                    BLWrapper wrapper = group.getItem(j);
                    if (wrapper == null) {
                        continue;
                    }
                    BLEntity entity = wrapper.getBookList();
                    if (entity == null) {
                        continue;
                    }
                    if (entity.getBookListId() == id) {
                        ItemPosition position = new ItemPosition();
                        position.groupIndex = i;
                        position.itemIndex = j;
                        position.wrapper = wrapper;
                        return position;
                    }
                }
            }
        }
        return null;
    }

    // adapter position of an item, counting the header, group title rows and preceding items
    private int getFlatPosition(int groupIndex, int itemIndex) {
        // Worked example with no header: group 0 holds 3 items and we ask for groupIndex 1,
        // itemIndex 0. Group 0 adds 3 plus 1 for its title, giving 4; group 1 adds 0 plus 1 for
        // its own title, so the result is 5.
        int ret = 0;
        if (headerView != null) {
            ret++;
        }
        for (int i = 0; i < groups.size(); i++) {
            BookGroup<BLWrapper, String> group = groups.get(i);
            if (i < groupIndex) {
                int count = group.getCount();
                ret += count;
                // An earlier group adds a title row only if it has items or group footers are
                // shown, so an empty group with footers off takes up no rows.
                if ((count > 0) || showGroupFooter) {
                    ret++;
                }
            } else if (i == groupIndex) {
                ret += itemIndex;
                ret++;
                return ret;
            } else {
                // Reached only for a negative groupIndex, since a valid index returns in the
                // branch above; an index past the last group falls through to the final -1.
                return -1;
            }
        }
        return -1;
    }

    public void setOnActionListener(OnActionListener listener) {
        this.listener = listener;
    }

    @Override
    protected WrapRecyclerViewBaseAdapter.RvViewHolder createViewHolder(View itemView, int viewType) {
        return new ItemViewHolder(itemView, viewType);
    }

    public interface OnActionListener {
        void onItemClick(BLWrapper wrapper);

        void onItemLongClick(BLWrapper wrapper);
    }

    class ItemViewHolder extends ViewGroupViewHolder {
        final BookListInCategoryAdapter adapter = BookListInCategoryAdapter.this;

        ImageView tagView;

        UrlImageView coverView;

        ShadowImageView specMaskView;

        TextView nameView;

        TextView countView;

        TextView groupTitleView;

        public ItemViewHolder(View itemView, int viewType) {
            // A null item view is swapped for a blank View, so the base holder always gets a view.
            super(itemView == null ? new View(BookListInCategoryAdapter.this.context) : itemView, viewType);
        }

        @Override
        protected void bindGroupTitle(Object obj) {
            setGroupTitle((String) obj);
        }

        @Override
        protected void initGroupView(View itemView) {
            groupTitleView = (TextView) itemView.findViewById(R.id.tv_group_title);
        }

        protected void setGroupTitle(String title) {
            if (groupTitleView != null) {
                groupTitleView.setText(title == null ? "" : title);
            }
        }

        @Override
        protected void bindItem(BLWrapper obj) {
            // The tag is set before the null check, so a null wrapper still replaces the tag left
            // by an earlier bind.
            itemView.setTag(obj);
            if (obj == null) {
                return;
            }
            BLEntity blEntity = obj.getBookList();

            // Types 1 and 2 show the overlay mask, each with its own icon. When the cover URL is
            // empty, the mask also takes the personal_booklist_cover_default drawable as its
            // background; other types hide the mask.
            if (blEntity.getType() == 2 || blEntity.getType() == 1) {
                if (TextUtils.isEmpty(blEntity.getCoverUrl())) {
                    specMaskView.setBackgroundResource(R.drawable.personal_booklist_cover_default);
                } else {
                    specMaskView.setBackgroundDrawable(null);
                }
                specMaskView.setImageResource(blEntity.getType() == 1 ? R.drawable.already_read_ic : R.drawable.want_read_ic);
                specMaskView.setVisibility(View.VISIBLE);

            } else {
                specMaskView.setVisibility(View.GONE);
            }

            // Clears the bitmap from this holder's previous row, so a recycled row does not show
            // an old cover while the new URL loads.
            coverView.setImageBitmap(null);
            coverView.setIconUrl(ImageUrlHelper.toSizedUrl(blEntity.getCoverUrl(), coverWidth));
            if (blEntity.isPrivacy()) {
                tagView.setVisibility(View.VISIBLE);
            } else {
                tagView.setVisibility(View.GONE);
            }
            nameView.setText(blEntity.getName());
            // Appending "" turns the int count into text; passing the bare int to setText would be
            // read as a string resource id.
            countView.setText(blEntity.getItemCount() + "");

        }

        @Override
        protected void initViews(View itemView) {
            tagView = (ImageView) itemView.findViewById(R.id.iv_tag);
            coverView = (UrlImageView) itemView.findViewById(R.id.iv_cover);
            specMaskView = (ShadowImageView) itemView.findViewById(R.id.iv_spec_mask);
            nameView = (TextView) itemView.findViewById(R.id.tv_name);
            countView = (TextView) itemView.findViewById(R.id.tv_count);

            coverView.setScaleType(ImageView.ScaleType.CENTER_CROP);

            coverView.setImageNeedBackground(true);
            coverView.setProperty(2, -1, -1, 2, 0);

            // Listeners are attached once, when the views are created, rather than on every bind.
            itemView.setOnClickListener(new BookListInCategoryClickListener(this));
            itemView.setOnLongClickListener(new BookListInCategoryLongClickListener(this));
        }

    }
}
