/*
 * Submits a new question for the current book and shows it at once. The request id is stored for
 * BookParticularDataCallback, a local QuestionWrapper is added to the adapter, and the list
 * scrolls to position 1, shifted up by headerOffset.
 */
package com.netease.snailread.fragment;

import com.netease.snailread.callback.DataRepository;
import com.netease.snailread.entity.Question;
import com.netease.snailread.entity.QuestionWrapper;
import com.netease.snailread.view.AskQuestionDialog;
import android.support.v7.widget.LinearLayoutManager;

class BookParticularQuestionSubmitListener implements AskQuestionDialog.OnReplyClickListener {

    final BookParticularFragment fragment;

    BookParticularQuestionSubmitListener(BookParticularFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onQuestionSubmit(String bookId, String title, String invitedUserUuids) {
        fragment.addQuestionRequestId = DataRepository.getInstance().addQuestion(bookId, title, invitedUserUuids);

        QuestionWrapper wrapper = new QuestionWrapper();
        Question question = new Question();
        question.setTitle(title);
        try {
            // A bookId that is not a number leaves the question's book id unset, but the question
            // is still added.
            question.setBookId(Long.parseLong(fragment.bookId));
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        wrapper.setQuestion(question);
        // The fragment's bookWrapper is attached so that, while the question has no id, a click on
        // it can open the answer list with the wrapper.
        wrapper.setBook(fragment.bookWrapper);
        fragment.adapter.addQuestion(wrapper);
        ((LinearLayoutManager) fragment.recyclerView.getLayoutManager()).scrollToPositionWithOffset(1, -fragment.headerOffset);
    }

}
