/*
 * Turns clicks in the reading-trend list into navigation, likes and analytics events. A click at
 * one of the first ten positions first logs a position event. The action type then decides what
 * the data argument holds, such as a book id, review id, index into a book or user group, user id,
 * link or like target, and what runs. Group, like and answer branches read the row from the
 * fragment's items after a bounds check on the position. Some screens are launched for result with
 * request codes such as 1000, 1003 or 1006.
 */
package com.netease.snailread.fragment;

import com.netease.snailread.R;
import com.netease.snailread.activity.AnswerListActivity;
import com.netease.snailread.activity.BookDetailActivity;
import com.netease.snailread.activity.BookReviewDetailActivity;
import com.netease.snailread.activity.LoginActivity;
import com.netease.snailread.activity.ReadBookNewActivity;
import com.netease.snailread.activity.ReadLeaderActivity;
import com.netease.snailread.activity.UserMainPageActivity;
import com.netease.snailread.adapter.ReadTrendAdapter;
import com.netease.snailread.prefs.AppPreferences;
import com.netease.snailread.callback.DataRepository;
import com.netease.snailread.entity.recommend.AnswerRecommend;
import com.netease.snailread.entity.recommend.BookGroupRecommend;
import com.netease.snailread.entity.recommend.BookReviewRecommend;
import com.netease.snailread.entity.recommend.UserGroupRecommend;
import com.netease.snailread.enumeration.LoginType;
import com.netease.snailread.push.SchemeHelper;
import com.netease.snailread.analytics.EventTracker;
import com.netease.snailread.util.NetworkUtil2;
import com.netease.snailread.util.ToastUtils;

class ReadTrendItemClickListener implements ReadTrendAdapter.OnItemClickListener {

    final ReadTrendFragment fragment;

    ReadTrendItemClickListener(ReadTrendFragment f) {
        fragment = f;
    }

    @Override
    public void onItemClick(int position, int actionType, Object data) {
        // the first ten positions each report their own click event
        if (position < 10) {
            String event = "";
            switch (position) {
                case 0:
                    event = "";
                    break;
                case 1:
                    event = "";
                    break;
                case 2:
                    event = "";
                    break;
                case 3:
                    event = "";
                    break;
                case 4:
                    event = "";
                    break;
                case 5:
                    event = "";
                    break;
                case 6:
                    event = "";
                    break;
                case 7:
                    event = "";
                    break;
                case 8:
                    event = "";
                    break;
                case 9:
                    event = "";
                    break;
            }
            EventTracker.logEvent(event, new String[0]);
        }
        // Data must have the type each case casts it to. A mismatch throws ClassCastException, and
        // a null unboxed to Long or Integer throws NullPointerException.
        switch (actionType) {
            case 1:
                BookDetailActivity.launch(fragment.getActivity(), (String) data);
                break;
            case 0:
            // Cases 0 and 16 both open the review detail for result, with the row's position and
            // request code 1003.
            case 16:
                long reviewId = (Long) data;
                BookReviewDetailActivity.launchForResult(fragment.getActivity(), reviewId, position, 1003);
                EventTracker.logEvent("",
                        new String[]{});
                break;
            case 2:
            case 17: {
                // For a book-group row, data is the index of the tapped book in that group,
                // checked against the group's size before use.
                int index = (Integer) data;
                if (position > -1 && position < fragment.items.size()) {
                    BookGroupRecommend recommend = (BookGroupRecommend) fragment.items.get(position);
                    if (index > -1 && index < recommend.getBooks().size()) {
                        BookGroupRecommend.BookItem book = recommend.getBooks().get(index);
                        String bookId = book.getBookId();
                        // Type 17 opens the book's detail page; type 2 opens the reader on that
                        // book directly.
                        if (actionType == 17) {
                            BookDetailActivity.launch(fragment.getActivity(), bookId);
                            EventTracker.logEvent("",
                                    new String[]{});
                        } else {
                            ReadBookNewActivity.startReadingById(fragment.getActivity(), bookId, null);
                            EventTracker.logEvent("",
                                    new String[]{});
                        }
                    }
                }
            }
            break;
            case 3:
                String uuid = (String) data;
                UserMainPageActivity.startWithUuid(fragment.getActivity(), uuid, true);
                EventTracker.logEvent("",
                        new String[0]);
                break;
            case 5:
                ReadLeaderActivity.start(fragment.getActivity(), 1002);
                EventTracker.logEvent("",
                        new String[0]);
                break;
            case 6:
                // Cases 6 to 9 start the same login screen with request code 1000 and the row's
                // position; they differ only in the login type.
                LoginActivity.launchWithPosition(fragment.getActivity(), 1000, position, LoginType.WECHAT);
                EventTracker.logEvent("",
                        new String[]{});
                break;
            case 7:
                LoginActivity.launchWithPosition(fragment.getActivity(), 1000, position, LoginType.SINA);
                EventTracker.logEvent("",
                        new String[]{});
                break;
            case 8:
                LoginActivity.launchWithPosition(fragment.getActivity(), 1000, position, LoginType.URS);
                EventTracker.logEvent("",
                        new String[]{});
                break;
            case 9:
                LoginActivity.launchWithPosition(fragment.getActivity(), 1000, position, LoginType.MOBILE);
                EventTracker.logEvent("",
                        new String[]{});
                break;
            case 10:
                // Case 10 starts login without a position or login type.
                LoginActivity.launchForResult(fragment.getActivity(), 1000);
                EventTracker.logEvent("",
                        new String[0]);
                break;
            case 11:
                String link = (String) data;
                SchemeHelper.open(fragment.getContext(), link);
                EventTracker.logEvent("",
                        new String[]{});
                break;
            case 13:
                // The download URL comes from preferences, not from the clicked data.
                fragment.downloadNewVersion(AppPreferences.getUpAppUrl());
                EventTracker.logEvent("",
                        new String[0]);
                break;
            case 12: {
                // Cases 12, 4 and 15 are passed to the fragment; only 12 passes false as the last
                // argument.
                fragment.handleItemAction(position, data, false);
            }
            break;
            case 4:
            case 15: {
                fragment.handleItemAction(position, data, true);
            }
            break;
            case 14: {
                // For a user-group row, data is the index of the tapped user in that group,
                // checked the same way as the book index above.
                int pos = (Integer) data;
                if (position > -1 && position < fragment.items.size()) {
                    UserGroupRecommend userGroupRecommend = (UserGroupRecommend) fragment.items.get(position);
                    if (pos > -1 && pos < userGroupRecommend.getUsers().size()) {
                        UserGroupRecommend.UserItem user = userGroupRecommend.getUsers().get(pos);
                        UserMainPageActivity.startWithUuid(fragment.getActivity(), user.getUserId(), true);
                        EventTracker.logEvent("",
                                new String[]{});
                    }
                }
             }
             break;
            case 19: {
                // Without a network the tap only shows a toast, and the row is not marked liked.
                if (!NetworkUtil2.isNetworkConnected()) {
                    ToastUtils.show(R.string.network_is_not_available);
                } else {
                    if (position > -1 && position < fragment.items.size()) {
                        BookReviewRecommend recommend = (BookReviewRecommend) fragment.items.get(position);
                        // The row is marked liked and its count raised by one, then redrawn with
                        // the UPDATE_LIKED payload before the request is sent. For example, a
                        // count of 5 shows 6 at once.
                        recommend.setLiked(true);
                        // getCommentCount is the like count that the review's row shows.
                        recommend.setCommentCount(recommend.getCommentCount() + 1);
                        fragment.adapter.notifyItemChanged(position, ReadTrendAdapter.UpdatePayload.UPDATE_LIKED);
                        // Only the latest like request id is kept, so a second like sent before
                        // the first returns replaces it.
                        fragment.likeRequestId = DataRepository.getInstance().sendLike("", data.toString());
                        EventTracker.logEvent("",
                                new String[]{});
                    }
                }
            }
            break;
            case 20: {
                if (!NetworkUtil2.isNetworkConnected()) {
                    ToastUtils.show(R.string.network_is_not_available);
                } else {
                    if (position > -1 && position < fragment.items.size()) {
                        AnswerRecommend recommend = (AnswerRecommend) fragment.items.get(position);
                        // The same sequence as the review case, applied to an answer row.
                        recommend.setLiked(true);
                        // getAnswerCount is the like count that the answer's row shows.
                        recommend.setAnswerCount(recommend.getAnswerCount() + 1);
                        fragment.adapter.notifyItemChanged(position, ReadTrendAdapter.UpdatePayload.UPDATE_LIKED);
                        fragment.likeRequestId = DataRepository.getInstance().sendLike("", data.toString());
                        EventTracker.logEvent("",
                                new String[]{});
                    }
                }
            }
            break;
            case 18: {
                if (position > -1 && position < fragment.items.size()) {
                    // replyPosition records which row opened the answer list, which is launched
                    // with request code 1006.
                    fragment.replyPosition = position;
                    AnswerRecommend item = (AnswerRecommend) fragment.items.get(position);
                    AnswerListActivity.launchWithStickAnswerForResult(fragment.getActivity(),
                            item.getQuestionId(), item.getAnswerId(), 1006);
                    EventTracker.logEvent("",
                            new String[]{});
                }
            }
            break;
            case 21: {
                // Data is a scheme string, opened with the activity as context, whereas case 11
                // passes getContext().
                String executeAction = (String) data;
                SchemeHelper.open(fragment.getActivity(), executeAction);
                EventTracker.logEvent("",
                        new String[]{});
            }
            break;
            // Unknown types do nothing beyond the position event logged above.
            default:
                break;
        }
    }

}
