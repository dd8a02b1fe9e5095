/*
 * Turns a raw response into a RelatedBooks object by passing its JSON to the RelatedBooks
 * constructor.
 */
package com.netease.snailread.activity;

import com.netease.net.base.SimpleCallback;
import com.netease.net.entity.RelatedBooks;
import com.netease.netparse.response.ResponseEntity;

class RelatedBooksParser extends SimpleCallback<ResponseEntity, RelatedBooks> {
    final BookEndActivity activity;

    RelatedBooksParser(BookEndActivity bookEndActivity) {
        super();
        activity = bookEndActivity;
    }

    @Override
    public RelatedBooks convert(ResponseEntity response) {
        org.json.JSONObject json = response.getJson();
        RelatedBooks relatedBooks = null;
        // A response without JSON yields null, and showRelatedBooks in the related-books callback
        // returns early on a null result.
        if (json != null)
            relatedBooks = new RelatedBooks(json);
        return relatedBooks;
    }
}
