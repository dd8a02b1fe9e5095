package com.netease.snailread.adapter.base;

import android.content.Context;
import android.view.View;

import java.util.List;

/**
 * A list of groups, each shown as a title row followed by its items, below the optional header.
 * <p>
 * A group's title row is shown when the adapter has a group title layout and the group has items,
 * or always when {@link #showGroupFooter} is set. Item rows have view type {@link #TYPE_ITEM},
 * title rows {@link #TYPE_GROUP_TITLE}; one {@link ViewGroupViewHolder} class serves both.
 */
public abstract class GroupWrapRecyclerViewBaseAdapter<T, G> extends WrapRecyclerViewBaseAdapter<GroupWrapRecyclerViewBaseAdapter.BookGroup<T, G>> {

    public static final int TYPE_GROUP_TITLE = 10003;

    protected List<BookGroup<T, G>> groups;
    protected int groupLayoutId;
    /** Shows the title rows of empty groups too. */
    protected boolean showGroupFooter;

    /**
     * @param groupLayoutId the layout of a group title row; 0 or less shows no title rows
     */
    public GroupWrapRecyclerViewBaseAdapter(Context context, int itemLayoutId, int groupLayoutId) {
        super(context, itemLayoutId);
        this.groupLayoutId = groupLayoutId;
    }

    public void setGroups(List<BookGroup<T, G>> groups) {
        this.groups = groups;
        setData(groups);
    }

    public List<BookGroup<T, G>> getGroups() {
        return groups;
    }

    @Override
    public void setData(List<BookGroup<T, G>> list) {
        groups = list;
        super.setData(list);
    }

    public void setShowGroupFooter(boolean show) {
        showGroupFooter = show;
    }

    protected boolean hasTitleRow(BookGroup<T, G> group) {
        return groupLayoutId > 0 && group != null && (group.getCount() > 0 || showGroupFooter);
    }

    /** Rows of all groups: their title rows and items. */
    @Override
    public int getDataCount() {
        int count = 0;
        if (groups != null) {
            for (BookGroup<T, G> group : groups) {
                count += (hasTitleRow(group) ? 1 : 0) + (group == null ? 0 : group.getCount());
            }
        }
        return count;
    }

    /**
     * The group and item of an adapter position: {groupIndex, itemIndex}, with itemIndex -1 for a
     * title row; null for the header, footer or a position past the groups.
     */
    public int[] toGroupPosition(int position) {
        if (isHeaderPosition(position) || groups == null) {
            return null;
        }
        int row = toDataPosition(position);
        if (row < 0) {
            return null;
        }
        for (int i = 0; i < groups.size(); i++) {
            BookGroup<T, G> group = groups.get(i);
            if (hasTitleRow(group)) {
                if (row == 0) {
                    return new int[]{i, -1};
                }
                row--;
            }
            int count = group == null ? 0 : group.getCount();
            if (row < count) {
                return new int[]{i, row};
            }
            row -= count;
        }
        return null;
    }

    /** The item at an adapter position, or null for title, header and footer rows. */
    public T getGroupItem(int position) {
        int[] at = toGroupPosition(position);
        if (at == null || at[1] < 0) {
            return null;
        }
        return groups.get(at[0]).getItem(at[1]);
    }

    @Override
    public int getItemViewType(int position) {
        int type = super.getItemViewType(position);
        if (type == TYPE_ITEM) {
            int[] at = toGroupPosition(position);
            if (at != null && at[1] < 0) {
                return TYPE_GROUP_TITLE;
            }
        }
        return type;
    }

    @Override
    protected int getLayoutId(int viewType) {
        return viewType == TYPE_GROUP_TITLE ? groupLayoutId : layoutId;
    }

    @Override
    protected boolean isFullSpan(int position) {
        return super.isFullSpan(position) || getItemViewType(position) == TYPE_GROUP_TITLE;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(RvViewHolder holder, int position) {
        if (holder instanceof FixedViewHolder) {
            return;
        }
        if (!(holder instanceof GroupWrapRecyclerViewBaseAdapter.ViewGroupViewHolder)) {
            holder.bindData(getGroupItem(position), position);
            return;
        }
        GroupWrapRecyclerViewBaseAdapter.ViewGroupViewHolder groupHolder = (GroupWrapRecyclerViewBaseAdapter.ViewGroupViewHolder) holder;
        int[] at = toGroupPosition(position);
        if (at == null) {
            return;
        }
        BookGroup<T, G> group = groups.get(at[0]);
        if (at[1] < 0) {
            groupHolder.bindGroupTitle(group.getTitle());
        } else {
            groupHolder.bindItem(group.getItem(at[1]));
        }
    }

    /** A group of items under one title. */
    public static class BookGroup<T, G> {
        private List<T> items;
        private G title;

        public BookGroup(List<T> items, G title) {
            this.items = items;
            this.title = title;
        }

        public List<T> getItems() {
            return items;
        }

        public void setItems(List<T> items) {
            this.items = items;
        }

        public G getTitle() {
            return title;
        }

        public void setTitle(G title) {
            this.title = title;
        }

        public int getCount() {
            return items == null ? 0 : items.size();
        }

        public T getItem(int index) {
            return items != null && index >= 0 && index < items.size() ? items.get(index) : null;
        }
    }

    /**
     * Holder of a group title row or an item row, chosen by its view type: a title row finds its
     * views in {@link #initGroupView(View)} and binds the group title, an item row finds them in
     * {@link #initViews(View)} and binds its item.
     */
    public abstract class ViewGroupViewHolder extends RvViewHolder<T> {

        public ViewGroupViewHolder(View itemView, int viewType) {
            super(itemView, viewType);
        }

        @Override
        void init(View itemView, int viewType) {
            if (viewType == TYPE_GROUP_TITLE) {
                initGroupView(itemView);
            } else {
                initViews(itemView);
            }
        }

        protected abstract void initGroupView(View groupView);

        protected abstract void bindGroupTitle(Object title);

        protected abstract void bindItem(T item);

        @Override
        protected void bindData(T item, int position) {
            bindItem(item);
        }
    }
}
