/*
 * Applies the server's answers to BookListDetailActivity: the list's items for the pager,
 * following or unfollowing the creator, storing and un-storing the list, the comment count, and
 * saving edits. Most handlers act only when the request id equals the id field the activity saved
 * when it sent that call, so answers to other requests are dropped. A successful item load
 * schedules handler messages 0 and 1, which make the activity ask for the stored state and the
 * comment count. A login token success schedules message 2, which reloads the list. Saving an
 * existing list takes two steps in order: the update, then saveBookListItems.
 */
package com.netease.snailread.activity;

import android.text.TextUtils;

import com.netease.snailread.R;
import com.netease.snailread.adapter.BookListDetailAdapter;
import com.netease.snailread.bitmap.UserSession;
import com.netease.snailread.callback.ResponseCallback;
import com.netease.snailread.entity.AuthorTransferRecord;
import com.netease.snailread.entity.BLIWrapper;
import com.netease.snailread.entity.BLWrapper;
import com.netease.snailread.entity.UserWrapper;
import com.netease.snailread.util.ToastUtils;

import java.util.List;

class BookListDetailCallback extends ResponseCallback {
   private final BookListDetailActivity activity;

   BookListDetailCallback(BookListDetailActivity activity) {
      this.activity = activity;
   }

   public void onGetBookListItemDetailSuccess(int requestId, List<BLIWrapper> items) {
      // items is refilled in place rather than reassigned, because the adapter and the menu from
      // BookListDetailClickListener both hold this same list object.
      if(this.activity.loadRequestId == requestId && items != null) {
         this.activity.items.clear();
         this.activity.items.addAll(items);
         // The adapter is built once and reused on later reloads, but it is set on the pager again
         // each time.
         if(this.activity.adapter == null) {
            this.activity.adapter = new BookListDetailAdapter(this.activity.getSupportFragmentManager(), this.activity.items);
         }

         this.activity.viewPager.setAdapter(this.activity.adapter);
         this.activity.adapter.notifyDataSetChanged();
         this.activity.setLoading(true);
         // Per BookListDetailHandler, message 0 after 100 ms calls loadStoredState and message 1
         // after 200 ms calls loadCommentCount.
         this.activity.handler.sendEmptyMessageDelayed(0, 100L);
         this.activity.handler.sendEmptyMessageDelayed(1, 200L);
         this.activity.setErrorState(false);
      }

   }

   public void onGetBookListItemDetailError(int requestId, int code, String message) {
      if(requestId == this.activity.loadRequestId) {
         this.activity.setLoading(true);
         this.activity.setErrorState(true);
         // Codes 10003 and 10002 get the tip_request_err toast. Every other code gets the
         // load-failed retry toast.
         if(code == 10003 || code == 10002) {
            ToastUtils.showToast(R.string.tip_request_err);
         } else {
            ToastUtils.showToast(R.string.load_failed_retry);
         }
      }

   }

   public void onCancelFollowSuccess(int requestId, List<String> userIds) {
      if(requestId == this.activity.followRequestId) {
         // After an unfollow followType is -1, while a follow below sets 1 or 0, and
         // applyLayerIndex is called once the new value is in place.
         this.activity.followType = -1;
         this.activity.applyLayerIndex();
         this.activity.followLayout.setClickable(true);
         ToastUtils.showToast(R.string.book_list_detail_tip_unfollow_success);
         this.activity.sendRecommendMessage();
      }

   }

   public void onCancelFollowError(int requestId, int code, String message) {
      if(requestId == this.activity.followRequestId) {
         // For codes 10002 and 10003 only a network-error toast is shown. The button is
         // re-enabled for every code.
         if(code != 10002 && code != 10003) {
            this.activity.followLayout.setClickable(true);
            ToastUtils.showToast(R.string.book_list_detail_tip_unfollow_fail);
         } else {
            this.activity.followLayout.setClickable(true);
            ToastUtils.showToast(R.string.tip_network_err);
         }
      }

   }

   public void onDoFollowUserSuccess(int requestId, String followedIds, List<String> userIds) {
      if(requestId == this.activity.followRequestId && !TextUtils.isEmpty(followedIds)) {
         // followedIds is one string, and contains does a substring test for the creator's user
         // id. A match sets followType to 1, and no match sets 0. An empty string skips the whole
         // block.
         if(followedIds.contains(this.activity.bookListWrapper.getCreator().getUser())) {
            this.activity.followType = 1;
         } else {
            this.activity.followType = 0;
         }

         this.activity.followLayout.setClickable(true);
         this.activity.applyLayerIndex();
         this.activity.sendRecommendMessage();
         ToastUtils.showToast(R.string.book_list_detail_tip_follow_success);
      }

   }

   public void onDoFollowUserError(int requestId, int code, String message) {
      if(requestId == this.activity.followRequestId) {
         ToastUtils.showToast(R.string.book_list_detail_tip_follow_fail);
         this.activity.followLayout.setClickable(true);
      }

   }

   public void onStoreBookListSuccess(int requestId) {
      // On success the button is re-enabled, isStored becomes true and the icon switches to the
      // stored image.
      if(this.activity.storeRequestId == requestId) {
         this.activity.storeButton.setClickable(true);
         this.activity.isStored = true;
         ToastUtils.showToast(R.string.book_list_detail_tip_store_success);
         this.activity.storeButton.setImageResource(R.drawable.book_list_detail_stored);
      }

   }

   public void onStoreBookListError(int requestId, int code, String message) {
      if(this.activity.storeRequestId == requestId) {
         this.activity.storeButton.setClickable(true);
         ToastUtils.showToast(R.string.book_list_detail_tip_store_fail);
      }

   }

   public void onDeleteBookListSuccess(int requestId) {
      // A delete result for any other request only refreshes the stored list. A match with
      // removeRequestId means the list was un-stored, and the id is reset to -1.
      if(requestId != this.activity.removeRequestId) {
         this.activity.loadStoredState();
      } else {
         this.activity.removeRequestId = -1;
         this.activity.storeButton.setClickable(true);
         this.activity.isStored = false;
         this.activity.storeButton.setImageResource(R.drawable.book_list_detail_store);
         ToastUtils.showToast(R.string.book_list_detail_tip_cancel_store_success);
      }

   }

   public void onDeleteBookListError(int requestId, int code, String message) {
      // A failed un-store still resets removeRequestId to -1 and re-enables the store button.
      if(requestId == this.activity.removeRequestId) {
         this.activity.removeRequestId = -1;
         this.activity.storeButton.setClickable(true);
         ToastUtils.showToast(R.string.book_list_detail_tip_cancel_store_fail);
      }

   }

   public void onIsStoredBookListError(int requestId, int code, String message) {
      // The stored-state query is matched against storeRequestId, the same field the store call
      // uses.
      if(requestId == this.activity.storeRequestId) {
         this.activity.isStored = false;
      }

   }

   public void onIsStoredBookListSuccess(int requestId, boolean stored) {
      if(requestId == this.activity.storeRequestId) {
         this.activity.isStored = stored;
         // Only a true answer changes the icon. A false one leaves the current image in place.
         if(stored) {
            this.activity.storeButton.setImageResource(R.drawable.book_list_detail_stored);
         }
      }

   }

   public void onGetBooklistCommentCount(int requestId, int count) {
      // A count of 0 or less leaves the text as it is. Fewer digits get more trailing spaces: 7
      // gives "7" plus three spaces, and 42 gives "42" plus two. A count of 100 or more shows a
      // fixed string resource.
      if(requestId == this.activity.commentCountRequestId && count > 0) {
         if(count < 10) {
            this.activity.commentCount.setText(count + "   ");
         } else if(count < 100) {
            this.activity.commentCount.setText(count + "  ");
         } else {
            this.activity.commentCount.setText(R.string.book_list_detail_comment_count_99);
         }
      }

   }

   public void onAddBookListSuccess(int requestId, BLWrapper wrapper) {
      if(requestId == this.activity.createRequestId) {
         // Creating a new list finishes the save at once. An update of an existing list goes
         // through onUpdateBookListSuccess instead.
         this.activity.setSaving(false);
         ToastUtils.showToast(R.string.book_list_detail_save_success);
         this.activity.finishEditActivity();
      }

   }

   public void onAddBookListError(int requestId, int code, String message) {
      if(requestId == this.activity.createRequestId) {
         this.activity.setSaving(false);
         if(code == 10002 || code == 10003) {
            ToastUtils.showToast(R.string.tip_network_err);
         } else {
            ToastUtils.showToast(R.string.book_list_detail_save_fail);
         }
      }

   }

   public void onUpdateBookListSuccess(int requestId, BLWrapper wrapper) {
      if(this.activity.updateRequestId == requestId) {
         // An update success neither clears the saving state nor closes the editor; it moves on to
         // saveBookListItems. The closing step happens in onAddBooksToBookListSuccess when
         // saveItemsRequestId matches.
         this.activity.saveBookListItems();
      }

   }

   public void onUpdateBookListError(int requestId, int code, String message) {
      if(this.activity.updateRequestId == requestId) {
         this.activity.setSaving(false);
         if(code == 10002 || code == 10003) {
            ToastUtils.showToast(R.string.tip_network_err);
         } else {
            ToastUtils.showToast(R.string.book_list_detail_save_fail);
         }
      }

   }

   public void onAddBooksToBookListSuccess(int requestId) {
      if(this.activity.saveItemsRequestId == requestId) {
         this.activity.setSaving(false);
         ToastUtils.showToast(R.string.book_list_detail_save_success);
         this.activity.finishEditActivity();
      }

   }

   public void onAddBooksToBookListError(int requestId, int code, String message) {
      if(this.activity.saveItemsRequestId == requestId) {
         this.activity.setSaving(false);
         if(code == 10002 || code == 10003) {
            ToastUtils.showToast(R.string.tip_network_err);
         } else {
            ToastUtils.showToast(R.string.book_list_detail_save_fail);
         }
      }

   }

   public void onUserSnsInfo(int requestId, UserWrapper wrapper, AuthorTransferRecord record) {
      if(requestId == this.activity.creatorInfoRequestId) {
         // followType is taken from the creator's user info, which loadCreatorInfo requested
         // below.
         this.activity.followType = wrapper.getFollowType();
         this.activity.applyLayerIndex();
      }

   }

   public void onAccountLoginTokenSuccess(int requestId) {
      // This handler runs for any request id. Message 2 after 200 ms reloads the book list.
      this.activity.handler.sendEmptyMessageDelayed(2, 200L);

      // Any exception thrown while comparing the user id with the creator is printed, and
      // setNormalLayout is then skipped.
      try {
         // The viewer's own list sets fromOthers to false. Anyone else's list sets it to true and
         // first asks for the creator's info, which onUserSnsInfo answers.
         if(UserSession.getInstance().getUserInfo().getUuid().equals(this.activity.bookListWrapper.getCreator().getUser())) {
            this.activity.fromOthers = false;
         } else {
            this.activity.loadCreatorInfo();
            this.activity.fromOthers = true;
         }

         this.activity.setNormalLayout();
      } catch (Exception e) {
         e.printStackTrace();
      }

   }
}
