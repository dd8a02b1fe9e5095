package com.netease.snailread.activity;

import com.netease.net.base.SimpleCallback;
import com.netease.net.entity.records.BookWrapperPage;
import com.netease.netparse.response.ResponseEntity;

class ExchangeBookListConverter extends SimpleCallback<ResponseEntity, BookWrapperPage> {

    final ExchangeBookActivity activity;

    ExchangeBookListConverter(ExchangeBookActivity activity) {
        this.activity = activity;
    }

    @Override
    public BookWrapperPage convert(ResponseEntity data) {
        return new BookWrapperPage(data.getJson());
    }
}
