/*
 * Holds one labeled group of book tags, the distinct label strings found across those tags, and
 * the year, month, book, chapter and cover fields that the grouping queries fill in. The
 * constructor and addTag both pass tags through collectTagNames, so tagNames keeps first-seen
 * order with no duplicates or nulls. bindLayout registers this group's ExpandListener on a layout
 * and keeps only a weak reference to it. The listener writes the layout's state into expanded.
 * setLayoutExpanded pushes a state to the layout only while that layout is still reachable.
 */
package com.netease.snailread.book.group;

import android.text.TextUtils;

import com.netease.snailread.book.model.BookTag;
import com.netease.snailread.view.AutoWrapLayout;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class TagGroup {
    public List<BookTag> tags;
    public GroupType groupType;

    public int year;
    public int month;
    public String bookName;
    public String chapterName;
    private String label;
    public List<String> tagNames;
    public String stateText;
    /**
     * Changed only by ExpandListener when the bound layout reports a new state, so it stays false
     * until a layout is bound and reports.
     */
    boolean expanded = false;
    private WeakReference<AutoWrapLayout> layoutRef;
    /**
     * Each group owns its own listener, so a layout's callback updates only the group that bound
     * it.
     */
    private AutoWrapLayout.OnExtendStateChangedListener extendListener = new ExpandListener(this);

    public TagGroup(String label, List<BookTag> tags, GroupType groupType) {
        // A null label is stored as the empty string, so getLabel never returns null.
        this.label = label != null ? label : "";
        this.tags = tags;
        this.groupType = groupType;
        this.collectInitialTagNames();
    }

    public void addTag(BookTag tag) {
        if (this.tags == null) {
            this.tags = new ArrayList();
        }

        this.tags.add(tag);
        this.collectTagNames(tag);
    }

    public String getLabel() {
        return !TextUtils.isEmpty(this.label) ? this.label : "";
    }

    public int getTagCount() {
        return this.tags != null ? this.tags.size() : 0;
    }

    public int getTagNameCount() {
        return this.tagNames != null ? this.tagNames.size() : 0;
    }

    private void collectTagNames(BookTag tag) {
        if (tag != null && tag.labels != null && tag.labels.size() > 0) {
            if (this.tagNames == null) {
                this.tagNames = new ArrayList();
            }

            Iterator iterator = tag.labels.iterator();

            while (iterator.hasNext()) {
                String label = (String) iterator.next();
                // contains is a linear scan, so n distinct labels cost O(n²) comparisons; a label
                // shared by several tags is added once.
                if (label != null && !this.tagNames.contains(label)) {
                    this.tagNames.add(label);
                }
            }
        }

    }

    private void collectInitialTagNames() {
        if (this.tags != null && this.tags.size() > 0) {
            Iterator iterator = tags.iterator();

            while (iterator.hasNext()) {
                BookTag tag = (BookTag) iterator.next();
                this.collectTagNames(tag);
            }
        }

    }

    public void bindLayout(AutoWrapLayout layout) {
        if (layout != null) {
            layout.setOnExtendStateChangedListener(this.extendListener);
            // Held weakly so the group does not keep the view alive; once the layout is collected,
            // setLayoutExpanded does nothing.
            this.layoutRef = new WeakReference(layout);
        }

    }

    public void setLayoutExpanded(boolean expand) {
        if (this.layoutRef != null) {
            AutoWrapLayout layout = this.layoutRef.get();
            if (layout != null) {
                layout.setExpand(expand);
            }
        }

    }

    public boolean isExpanded() {
        return this.expanded;
    }

    public static enum GroupType {
        ByYear,
        ByMonth,
        ByDay,
        ByBook,
        ByChapter,
        Default;

        private GroupType() {
        }
    }
}
