/*
 * Merges the comment and wonderful-comment responses into a list of pages. A failed comment
 * response fails the whole load, while a failed wonderful response only drops its page. When both
 * succeed the result is [wonderful page, comment page]; when only comments succeed it is [comment
 * page].
 */
package com.netease.net.comment;

import com.netease.http.core2.ApiException;
import com.netease.http.core.zip.ZipFunction;
import com.netease.net.entity.CodeMsgResponse;
import com.netease.snailread.entity.CommentPage;

import java.util.ArrayList;
import java.util.List;

class CommentListCombiner implements ZipFunction<CodeMsgResponse, CodeMsgResponse, List<CommentPage>> {

    final CommentListLoader loader;

    CommentListCombiner(CommentListLoader loader) {
        this.loader = loader;
    }

    @Override
    public List<CommentPage> apply(CodeMsgResponse commentResponse, CodeMsgResponse wonderfulResponse) {
        if (!commentResponse.isSuccess()) {
            throw ApiException.create(commentResponse);
        }

        List<CommentPage> pages = new ArrayList<>(2);

        if (wonderfulResponse.isSuccess()) {
            CommentPage wonderfulPage = new CommentPage(wonderfulResponse.getJson(), 1);
            wonderfulPage.setPosition(1);
            pages.add(wonderfulPage);
        }
        pages.add(new CommentPage(commentResponse.getJson(), 1));

        return pages;
    }

}
