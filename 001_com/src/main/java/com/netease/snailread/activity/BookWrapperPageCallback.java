/*
 * Turns a raw network response into a BookWrapperPage by passing the whole JSON body to its
 * constructor; LoadBooksCallback handles this page type.
 */
package com.netease.snailread.activity;

import com.netease.net.base.SimpleCallback;
import com.netease.net.entity.records.BookWrapperPage;
import com.netease.netparse.response.ResponseEntity;

class BookWrapperPageCallback extends SimpleCallback<ResponseEntity, BookWrapperPage> {
    final ExchangeBookActivity activity;

    BookWrapperPageCallback(ExchangeBookActivity activity) {
        this.activity = activity;
    }

    @Override
    public BookWrapperPage convert(ResponseEntity response) {
        return new BookWrapperPage(response.getJson());
    }
}
