/*
 * Zips two first-page requests of 20 items for the same resource and hands both results to
 * CommentListCombiner.
 */
package com.netease.net.comment;

import com.netease.http.observable.zip.ZipRequest;
import com.netease.net.api.NetApiProvider;
import com.netease.net.entity.CodeMsgResponse;
import com.netease.snailread.entity.CommentPage;

import rx.Observable;

import java.util.List;

public class CommentListLoader extends ZipRequest<CodeMsgResponse, CodeMsgResponse, List<CommentPage>> {

    public CommentListLoader loadComments(String resID, String resourceType) {
        Observable<CodeMsgResponse> commentO = NetApiProvider.getInstance().getApi().getComments(resID, resourceType, 1, 20, 0, "new", 1);
        Observable<CodeMsgResponse> wonderfulO = NetApiProvider.getInstance().getApi().getWonderfulComments(resID, resourceType, 1, 20, 1);
        // The comment list must be first and the wonderful list second, because the combiner's
        // apply takes them in that order.
        setFirst(commentO).setSecond(wonderfulO)
            .setFunction(new CommentListCombiner(this));
        return this;
    }

}
