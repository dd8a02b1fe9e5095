package com.netease.snailread.listener2;

import android.view.View;

/**
 * A click on one item of a list, with the item's data (null for items that carry none).
 */
public interface OnItemClickListener<T> {
    void onItemClick(View view, int position, T data);
}
