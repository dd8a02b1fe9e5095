/*
 * Ellipsizes a subject row's title view to the String stored in its tag, printing and ignoring any
 * exception, such as one from a non-String tag.
 */
package com.netease.snailread.adapter;

import com.netease.snailread.misc.TextEllipsizer;

class SubjectBookImageRunnable implements Runnable {

    final SubjectBookAdapter.SubjectViewHolder holder;

    SubjectBookImageRunnable(SubjectBookAdapter.SubjectViewHolder holder) {
        this.holder = holder;
    }

    @Override
    public void run() {
        try {
            TextEllipsizer.ellipsize(holder.titleView, (String) holder.titleView.getTag());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
