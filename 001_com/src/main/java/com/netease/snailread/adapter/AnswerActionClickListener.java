/*
 * Handles clicks on the controls of one answer row in AnswerAdapter and routes each by view id to
 * the adapter's answerActionListener or to its dialogs. The row's group position comes from the
 * clicked view's Integer tag and is used to fetch the AnswerWrapper. Nothing happens if there is
 * no action listener, no Integer tag or no answer. A praise click also plays a like animation: it
 * loads the skin's animation file into a LottieAnimationView found two parents up and records the
 * position in pendingAnimations. It then drives the animation's progress from 0 to 1 over 1200 ms
 * through LottieProgressUpdateListener.
 */
package com.netease.snailread.adapter;

import android.animation.ValueAnimator;
import android.view.View;

import com.airbnb.lottie.LottieAnimationView;
import com.netease.snailread.R;
import com.netease.snailread.analytics.SkinDataPath;
import com.netease.snailread.bitmap.UserSession;
import com.netease.snailread.entity.AnswerWrapper;

class AnswerActionClickListener implements View.OnClickListener {

    final AnswerAdapter adapter;
    AnswerActionClickListener(AnswerAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onClick(View v) {
        if (adapter.answerActionListener != null) {
            Object object = v.getTag();
            // The tag must be the Integer group position set when the row was bound; any other
            // tag, or none, ends the click silently.
            if (object instanceof Integer) {
                int groupPosition = (int) object;
                AnswerWrapper wrapper = adapter.getAnswer(groupPosition);
                if (wrapper != null) {
                    switch (v.getId()) {
                        case R.id.tv_share:
                            // Share passes the answer index from getAnswerIndex, not the raw group
                            // position used by the other cases.
                            adapter.answerActionListener.onAnswerAction(adapter.getAnswerIndex(groupPosition));
                            break;
                        case R.id.iv_avatar: //点击笔记头像
                        case R.id.tv_user_name: //点击笔记用户名
                        case R.id.tv_description:
                            if (wrapper.getUser() != null) {
                                adapter.answerActionListener.onUserClick(v, groupPosition, wrapper.getUser().getUserInfo());
                            }
                            break;
                        case R.id.layout_follow_action: //点击笔记关注
                            if (wrapper.getUser() != null) {
                                adapter.answerActionListener.onUserLongClick(v, groupPosition, wrapper.getUser().getUserInfo());
                            }
                            break;
                        case R.id.ll_praise: //点击笔记点赞
                            boolean liked = wrapper.isCurrentUserLiked();

                            // The animation view is looked up from the grandparent of the praise
                            // control, so the layout must keep lottie_like inside that ancestor or
                            // this line throws.
                            LottieAnimationView animationView = (LottieAnimationView) ((View)v.getParent().getParent()).findViewById(R.id.lottie_like);
                            String resource = SkinDataPath.getSkinDataFile();
                            animationView.setAnimation(resource);
                            animationView.setVisibility(View.VISIBLE);
                            // Records this row in pendingAnimations under its own position before
                            // the animation starts.
                            adapter.pendingAnimations.put(groupPosition, groupPosition);

                            // The animator produces values from 0 to 1, which the update listener
                            // passes straight to the Lottie progress, so the animation plays once
                            // over 1.2 seconds.
                            ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f).setDuration(1200);
                            animator.addUpdateListener(new LottieProgressUpdateListener(this, animationView));
                            animator.start();
                            adapter.answerActionListener.onAnswerItemClick(v, groupPosition, wrapper.getAnswer().getAnswerId());
                            break;
                        case R.id.tv_report: //评论举报按钮
                            // The answer counts as the current user's own when a session is logged
                            // in and its token equals the author's uuid. Own answers open the
                            // comment dialog and others open the report dialog, both with -1 as
                            // the child position.
                            boolean self = UserSession.getInstance().isLoggedIn() && UserSession.getInstance().getToken().equals(wrapper.getUser().getUserInfo().getUuid());
                            if (adapter.answerActionListener != null) {
                                if (self) {
                                    adapter.showCommentDialog(groupPosition, -1);
                                } else {
                                    adapter.showReportDialog(groupPosition, -1);
                                }
                            }
                            break;
                    }
                }
            }
        }
    }
}
