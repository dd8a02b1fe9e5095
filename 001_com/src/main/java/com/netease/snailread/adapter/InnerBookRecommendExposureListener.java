/*
 * Reports a book recommendation that has become visible. It takes the layout position of the
 * ViewHolder stored as the view's tag and looks up that book in the adapter's books list. It then
 * passes the exposure position, the constant 2 and the book id to the adapter's exposureListener.
 */
package com.netease.snailread.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.netease.exposurestatis.ExposureListener;
import com.netease.snailread.entity.recommend.BookGroupRecommend;

class InnerBookRecommendExposureListener implements ExposureListener {

    final InnerBookRecommendAdapter adapter;

    InnerBookRecommendExposureListener(InnerBookRecommendAdapter innerBookRecommendAdapter){
        adapter = innerBookRecommendAdapter;
    }

    @Override
    public void onExposure(View view, int position) {
        // The view's tag must hold its RecyclerView.ViewHolder; the list lookup uses that layout
        // position, not the position argument.
        int adapterPosition = ((RecyclerView.ViewHolder)view.getTag()).getLayoutPosition();

        BookGroupRecommend.BookItem book = adapter.books.get(adapterPosition);

        adapter.exposureListener.onItemExposure(position, 2, book.getBookId());

    }

}
