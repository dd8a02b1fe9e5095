package com.netease.snailread.activity;

import com.netease.net.base.SimpleCallback;
import com.netease.net.entity.RelatedBooks;
import com.netease.netparse.response.ResponseEntity;

class RelatedBooksParser extends SimpleCallback<ResponseEntity, RelatedBooks> {
    final BookEndActivity activity;

    RelatedBooksParser(BookEndActivity bookendactivity) {
        super();
        activity = bookendactivity;
    }

    @Override
    public RelatedBooks convert(ResponseEntity responseentity) {
        org.json.JSONObject json = responseentity.getJson();
        RelatedBooks relatedbooks = null;
        if (json != null)
            relatedbooks = new RelatedBooks(json);
        return relatedbooks;
    }
}
