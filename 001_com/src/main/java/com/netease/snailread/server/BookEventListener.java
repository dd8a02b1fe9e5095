package com.netease.snailread.server;

import com.netease.snailread.callback.ResponseCallback;
import com.netease.snailread.entity.ContentEntry;
import com.netease.snailread.entity.PageInfo;

import java.util.List;

/**
 * A listener for the results of server requests made by the reading and detail screens: the
 * request callbacks of ResponseCallback, plus the subject list of the search page.
 */
public class BookEventListener extends ResponseCallback {

    public void onGetSubject(PageInfo state, List<ContentEntry> entryList) {
    }
}
