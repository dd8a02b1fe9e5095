/*
 * Extends CommentAdapter with an optional header comment shown at list position 0; while it is
 * set, every row the parent provides moves down by one. The position-based methods (getCount,
 * getItem, getItemViewType, bindTitle) subtract an offset of 1 when a header exists and then
 * delegate to the parent. getView draws view type 3 from its own header layout. Liking, loading
 * replies and deleting update the header as well as the parent's list, and each change to the
 * header calls notifyDataSetChanged so the list redraws.
 */
package com.netease.snailread.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.netease.snailread.R;
import com.netease.snailread.entity.CommentList;
import com.netease.snailread.entity.CommentWrapper;
import com.netease.snailread.util.ToastUtils;

import java.util.List;

public class CommentHeaderAdapter extends CommentAdapter {

    private CommentWrapper headerComment;

    public CommentHeaderAdapter(Context context, List<CommentWrapper> array) {
        super(context, array);
    }

    public void setHeaderComment(CommentWrapper headerComment) {
        this.headerComment = headerComment;
        notifyDataSetChanged();
    }

    /**
     * Applies a like to commentId. The parent's likeCommentById runs first. If the header holds
     * the same comment id, its like count goes up by one and it is marked as liked by the current
     * user. A single notifyDataSetChanged covers a change in either place.
     */
    public void findWrapperById(long commentId) {
        boolean hasDataChanged = false;
        boolean superDataChanged = likeCommentById(commentId);
        if (headerComment != null && headerComment.getComment() != null && headerComment.getComment().getCommentId() == commentId){
            headerComment.getComment().setLikeCount(headerComment.getComment().getLikeCount()+1);
            headerComment.setCurrentUserLiked(true);
            dataChanged = true;
            hasDataChanged = true;
        }
        if (hasDataChanged || superDataChanged) {
            notifyDataSetChanged();
        }
    }

    @Override
    public void onMoreRepliesLoaded(int page, CommentList commentList){
        // The page number is the key to the id of the comment whose replies were requested for
        // that page.
        long commentId = super.pendingReplyIds.get(page);
        List<CommentWrapper> comments =  commentList.getComments();
        if (comments != null && headerComment != null && headerComment.getComment() != null && headerComment.getComment().getCommentId() == commentId){
            headerComment.getChildren().clear();
            headerComment.getChildren().addAll(comments);
            headerComment.setCollapsedCount(-1);
            notifyDataSetChanged();
        }
        // The parent always runs as well, so a matching comment in the regular rows is also
        // updated.
        super.onMoreRepliesLoaded(page, commentList);
    }

    @Override
    public long deleteComment(Context context, int type, int position, String replyId) {
        // Type 0 with a header present is treated as deleting the header itself. The delete
        // succeeds only when the header's user identity equals replyId; the header is then dropped
        // and its comment id is returned. Every other case goes to the parent.
        if (type == 0 && headerComment != null) {
            if (headerComment.getUser().getUserIdentity().equals(replyId)) {
                long commentId = headerComment.getComment().getCommentId();
                this.headerComment = null;
                notifyDataSetChanged();
                return commentId;
            }else {
                ToastUtils.show(context, R.string.comment_delete_faild_by_not_owner);
            }
        }else {
            return super.deleteComment(context, type, position, replyId);
        }
        // Reached only when deleting the header was refused, so 0 tells the caller nothing was
        // deleted.
        return 0;
    }

    @Override
    public int getCount() {
        return headerComment == null ? super.getCount() : super.getCount() + 1;
    }

    @Override
    public Object getItem(int position) {
        int offset = headerComment != null ? 1 : 0;
        // Example: with a header and 5 parent items, getCount is 6. Position 0 returns the header
        // and position 3 returns parent item 2.
        return headerComment != null && position == 0 ? headerComment : super.getItem(position - offset);
    }

    @Override
    public int getViewTypeCount() {
        // One type is always added for the header, so the type count stays the same whether or not
        // a header is set.
        return super.getViewTypeCount() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        int offset = headerComment != null ? 1 : 0;
        return headerComment != null && position == 0 ? 3 : super.getItemViewType(position - offset);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int type = getItemViewType(position);
        switch (type) {
            case 3:
                CommentAdapter.CommentViewHolder holder;
                if (convertView == null) {
                    // The header layout wraps a regular comment item, so the parent's holder
                    // creation and bindComment can fill it.
                    convertView = LayoutInflater.from(context).inflate(R.layout.list_header_comment_list, null);
                    holder = createViewHolder(convertView.findViewById(R.id.view_comment_item));
                    convertView.setTag(holder);
                } else {
                    // ListView hands back only views of the same type, so this tag is the header's
                    // CommentViewHolder.
                    holder = (CommentAdapter.CommentViewHolder) convertView.getTag();
                }
                bindComment(headerComment, holder, position);
                // The header row hides the divider that regular comment rows show.
                if (holder != null && holder.dividerView != null) {
                    holder.dividerView.setVisibility(View.GONE);
                }
                break;
            default:
                convertView = super.getView(position, convertView, parent);
                break;
        }
        return convertView;
    }

    @Override
    protected void bindTitle(TextView titleView, int position) {
        // The parent's title logic sees the same position numbering it would have with no header.
        int offset = headerComment != null ? 1 : 0;
        super.bindTitle(titleView, position - offset);
    }
}
