/*
 * Common base of every recommendation item. It copies the type and the recommend's id from the
 * wrapper, and keeps selection and local-insert flags that start false and change only through
 * their setters.
 */
package com.netease.snailread.entity.recommend;

import com.netease.snailread.entity.RecommendWrapper;

public abstract class BaseRecommend {
    
    private int type;
    private boolean selected;
    private long timestamp;
    private long id;
    private boolean localInsert;
    
    /**
     * Subclasses call this first through super(wrapper), so a null wrapper fails here with an
     * error before any subclass reads its own wrapper fields.
     */
    public BaseRecommend(RecommendWrapper wrapper) {
        if (wrapper == null) {
            throw new IllegalAccessError("wrapper should not be null.");
        }
        type = wrapper.getType();
        timestamp = wrapper.getRecommend().getLabel();
        id = wrapper.getRecommend().getRecommendId();
    }
    
    public int getType() {
        return type;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public boolean isSelected() {
        return selected;
    }

    /**
     * Returns this so that a selection change can be chained with other calls on the same item.
     */
    public BaseRecommend setSelected(boolean selected) {
        this.selected = selected;
        return this;
    }

    public long getId() {
        return id;
    }

    /** True for an item the user just added, shown before the server lists it. */
    public boolean isLocalInsert() {
        return localInsert;
    }

    public void setLocalInsert(boolean localInsert) {
        this.localInsert = localInsert;
    }
}
