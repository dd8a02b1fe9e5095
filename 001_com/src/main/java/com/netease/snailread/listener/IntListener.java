package com.netease.snailread.listener;

/**
 * Hears a count change, e.g. the number of unread messages.
 */
public interface IntListener {
    void onChanged(int count);
}
