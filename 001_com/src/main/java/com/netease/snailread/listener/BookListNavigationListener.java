package com.netease.snailread.listener;

import com.netease.snailread.listener2.OnItemClickListener;

/**
 * A screen that shows a book list's navigation menu: it hears which item (by position) was picked.
 */
public interface BookListNavigationListener extends OnItemClickListener<Integer> {
}
