package com.netease.snailread.listener;

import com.netease.snailread.listener2.OnItemClickListener;

/**
 * The item click listener under the name some adapters use; see listener2.OnItemClickListener.
 */
public interface ItemClickListener<T> extends OnItemClickListener<T> {
}
