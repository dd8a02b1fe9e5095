package com.netease.snailread.adapter;

import com.netease.snailread.misc.TextEllipsizer;

/**
 * Shortens the holder's book title view with TextEllipsizer, using the full title stored in that
 * view's tag. Any exception is printed instead of escaping run.
 */
class RankBookRunnable implements Runnable {

    final RankBookAdapter.RankBookViewHolder holder;

    RankBookRunnable(RankBookAdapter.RankBookViewHolder instance){
        holder = instance;

    }

    @Override
    public void run() {
        try {
            TextEllipsizer.ellipsize(holder.bookTitleView, (String) holder.bookTitleView.getTag());
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
