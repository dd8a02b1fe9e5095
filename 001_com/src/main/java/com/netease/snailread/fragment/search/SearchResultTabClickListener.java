/*
 * Maps taps on the four result tab labels to ViewPager pages of the result fragment: book 0, book
 * review 1, question 2, user 3. Any exception thrown while switching is caught and ignored, and
 * other view ids do nothing.
 */
package com.netease.snailread.fragment.search;

import android.view.View;

import com.netease.snailread.R;

class SearchResultTabClickListener implements View.OnClickListener {
    final SearchResultFragment fragment;

    SearchResultTabClickListener(SearchResultFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        try {
            switch (v.getId()) {
                case R.id.tv_book:
                    fragment.viewPager.setCurrentItem(0);
                    break;
                case R.id.tv_book_review:
                    fragment.viewPager.setCurrentItem(1);
                    break;
                case R.id.tv_question:
                    fragment.viewPager.setCurrentItem(2);
                    break;
                case R.id.tv_user:
                    fragment.viewPager.setCurrentItem(3);
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
        }
    }
}
