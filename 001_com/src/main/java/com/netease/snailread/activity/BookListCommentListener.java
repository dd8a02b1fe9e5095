/*
 * Applies the server's answers for a book list's comment screen to the BookListCommentActivity it
 * holds, reading and writing that activity's fields directly. Several handlers first compare the
 * incoming request id with the id the activity saved when it sent the call (sentCommentId,
 * replyRequestId, likeRequestId), so answers to other requests raise no toast. A page load fills
 * the shared comments list and the shown count. Posting a comment or a reply edits that same list
 * in place and then refreshes commentAdapter. The loading, reload and empty views are switched as
 * results or errors arrive.
 */
package com.netease.snailread.activity;

import android.view.View;

import com.netease.snailread.R;
import com.netease.snailread.callback.ResponseCallback;
import com.netease.snailread.entity.Comment;
import com.netease.snailread.entity.CommentList;
import com.netease.snailread.entity.CommentPage;
import com.netease.snailread.entity.CommentWrapper;
import com.netease.snailread.util.ToastUtils;

import java.util.ArrayList;
import java.util.List;

class BookListCommentListener extends ResponseCallback {
   private final BookListCommentActivity activity;

   BookListCommentListener(BookListCommentActivity activity) {
      this.activity = activity;
   }

   /**
    * Nothing happens unless the result is for the last sent comment and carries a wrapper. The new
    * comment goes in at index 0 so it shows at the top, and the input box is cleared.
    */
   public void onAddBooklistComment(int requestId, CommentWrapper wrapper) {
      if(this.activity.sentCommentId == requestId && wrapper != null) {
         this.activity.searchInput.setText("");
         this.activity.comments.add(0, wrapper);
         this.activity.commentAdapter.notifyDataSetChanged();
         if(this.activity.commentPage != null) {
            // postedCount counts comments posted since the page was loaded, and the shown total
            // is the page total plus that count. For example, a total of 40 with two posts shows
            // 42.
            ++this.activity.postedCount;
            this.activity.updateCommentCount(this.activity.commentPage.getTotalCount() + this.activity.postedCount);
         } else {
            // With no page loaded, the count falls back to the number of comments now held, which
            // includes the one just added.
            this.activity.updateCommentCount(this.activity.comments.size());
         }

         // The list now has at least one comment, so the empty-state text is hidden.
         if(this.activity.emptyCommentText.getVisibility() == View.VISIBLE) {
            this.activity.emptyCommentText.setVisibility(View.GONE);
         }

         ToastUtils.showToast(this.activity, R.string.book_detail_comment_commit_succeed);
      }

   }

   public void onDelBookComment(int requestId) {
      // The toast is shown for any request id, and the comments list is left as it is.
      ToastUtils.showToast(this.activity.getBaseContext(), R.string.comment_delete_success);
   }

   public void onAddBooklistCommentError(int requestId, int code, String message) {
      // The base class handler runs before the toast check.
      super.onAddBookCommentError(requestId, code, message);
      if(this.activity.sentCommentId == requestId) {
         ToastUtils.showToast(this.activity, R.string.book_detail_comment_commit_failed);
      }

   }

   public void onGetBookCommentReply(int requestId, CommentList replies, boolean more) {
      // The adapter matches the replies to the comment that asked for them by request id.
      this.activity.commentAdapter.onMoreRepliesLoaded(requestId, replies);
   }

   public void onGetBookCommentReplyError(int requestId, int code, String message) {
      this.activity.commentAdapter.onMoreRepliesFailed(requestId, code, message);
   }

   public void onReplyBooklistComment(int requestId, CommentWrapper wrapper) {
      if(this.activity.replyRequestId == requestId && wrapper != null) {
         ToastUtils.showToast(this.activity, R.string.book_detail_comment_reply_commit_succeed);
      }

      // The list update below depends only on the wrapper, not on the request id, while the toast
      // above needs both.
      if(wrapper != null) {
         // replyPosition is a list position, which counts the section title row
         int index = this.activity.commentAdapter.toCommentPosition(this.activity.replyPosition);
         Comment comment = this.activity.comments.get(index).getComment();
         comment.setReplyCount(comment.getReplyCount() + 1);
         // only the first few replies are shown inline under the comment
         if(comment.getReplyCount() <= 3) {
            List<CommentWrapper> children = this.activity.comments.get(index).getChildren();
            // A comment with no replies yet has no child list, so one is created and stored on it
            // before the add.
            if(children == null) {
               children = new ArrayList<>();
               this.activity.comments.get(index).setChildren(children);
            }

            children.add(wrapper);
         }

         this.activity.commentAdapter.notifyDataSetChanged();
      }

   }

   public void onReplyBooklistCommentError(int requestId, int code, String message) {
      super.onReplyBookCommentError(requestId, code, message);
      if(this.activity.replyRequestId == requestId) {
         ToastUtils.showToast(this.activity, R.string.book_detail_comment_commit_failed);
      }

   }

   public void onDelBooklistComment(int requestId) {
      // Booklist delete results are passed to the base class's book-comment handlers.
      super.onDelBookComment(requestId);
   }

   public void onDelBooklistCommentError(int requestId, int code, String message) {
      super.onDelBookCommentError(requestId, code, message);
   }

   /**
    * On a match with likeRequestId, likePosition is passed to likeComment and then reset to -1.
    * Otherwise a waiting moreRepliesPosition is used; -1 means nothing is waiting.
    */
   public void onPraiseBooklistComment(int requestId, long commentId) {
      if(this.activity.likeRequestId == requestId) {
         this.activity.likeComment(this.activity.likePosition);
         this.activity.likePosition = -1;
      } else if(this.activity.moreRepliesPosition != -1) {
         this.activity.likeComment(this.activity.moreRepliesPosition);
         this.activity.moreRepliesPosition = -1;
      }

   }

   public void onPraiseBooklistCommentError(int requestId, int code, String message) {
      super.onPraiseBookCommentError(requestId, code, message);
      if(code == -402) {
         ;
      }

      if(this.activity.likeRequestId == requestId) {
         ;
      }

      // Every praise failure clears moreRepliesPosition so a later success cannot apply it.
      this.activity.moreRepliesPosition = -1;
   }

   public void onGetBooklistComment(int requestId, CommentPage page, boolean more) {
      // The base class handler runs first, then the pull-to-load indicator is stopped.
      super.onGetBookComment(requestId, page, more);
      this.activity.commentListView.stopLoading();
      if(this.activity.loadingLayout.getVisibility() == View.VISIBLE) {
         this.activity.loadingLayout.setVisibility(View.GONE);
      }

      if(this.activity.reloadLayout.getVisibility() == View.VISIBLE) {
         this.activity.reloadLayout.setVisibility(View.GONE);
      }

      // commentPage is replaced even with null. While it is null, onAddBooklistComment counts from
      // comments.size() and not from the page total.
      this.activity.commentPage = page;
      // A result with more set to false is a first page: the held comments are dropped and the
      // count is reset from getShowCount, or 0 when no page came. With more set to true the new
      // comments are appended.
      if(!more) {
         this.activity.comments.clear();
         if(this.activity.commentPage != null) {
            this.activity.updateCommentCount(this.activity.commentPage.getShowCount());
         } else {
            this.activity.updateCommentCount(0);
         }
      }

      if(page != null) {
         List<CommentWrapper> wrappers = page.getCommentWrappers();
         if(wrappers != null && wrappers.size() > 0) {
            this.activity.emptyCommentText.setVisibility(View.GONE);
            this.activity.comments.addAll(wrappers);
            this.activity.commentAdapter.notifyDataSetChanged();
         } else {
            this.activity.emptyCommentText.setVisibility(View.VISIBLE);
         }
      } else {
         this.activity.emptyCommentText.setVisibility(View.VISIBLE);
      }

   }

   public void onGetBooklistCommentError(int requestId, int code, String message) {
      super.onGetBookCommentError(requestId, code, message);
      this.activity.commentListView.stopLoading();
      this.activity.loadingLayout.setVisibility(View.GONE);
      // The loading layout is always hidden, and the reload view is shown only while the
      // activity's isLoading is true.
      if(this.activity.isLoading) {
         this.activity.reloadLayout.setVisibility(View.VISIBLE);
      } else {
         this.activity.reloadLayout.setVisibility(View.GONE);
      }

   }
}
