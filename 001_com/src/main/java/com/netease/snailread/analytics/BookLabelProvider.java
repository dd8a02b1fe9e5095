/*
 * Supplies an analytics event's label from its "bookId" item parameter, or an empty string when
 * the map or that key is missing.
 */
package com.netease.snailread.analytics;

import com.netease.eventstatis.LabelProxy;

import java.util.Map;

final class BookLabelProvider implements LabelProxy {
    static final String ITEM_PARAM_KEY = "bookId";

    @Override
    public String getLabel(Map<String, String> itemParams) {
        String label = "";
        if (itemParams != null) {
            String bookIdStr = itemParams.get(ITEM_PARAM_KEY);
            if (bookIdStr != null) {
                label = bookIdStr;
            }
        }

        return label;
    }
}
