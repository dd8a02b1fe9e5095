package com.netease.snailread.activity;

import android.view.View;

import com.netease.snailread.R;
import com.netease.snailread.entity.BookWrapper;
import com.netease.snailread.listener2.OnItemClickListener;

class ExchangeBookItemClickListener implements OnItemClickListener<BookWrapper> {
    final ExchangeBookActivity activity;

    ExchangeBookItemClickListener(ExchangeBookActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(View view, int position, BookWrapper item) {
        switch (view.getId()) {
            case R.id.tv_author:
            case R.id.tv_title:
            case R.id.iv_book_cover:
                activity.openBookDetail(item);
                break;
            case R.id.btn_exchange:
                activity.showExchangeDialog(item, position);
                break;
        }
    }
}
