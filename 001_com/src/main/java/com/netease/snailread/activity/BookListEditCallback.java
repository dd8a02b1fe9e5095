/*
 * Handles the server's answers for BookListEditActivity. Each handler acts only when the id
 * matches the activity's stored request id, and then sets that field to -1 to mark the request
 * done. Loading runs as a chain: the list detail comes first, and then its items are requested
 * into pendingRequestId. Saving is chained too: a cover upload continues into saveBookList while
 * isSaving holds, an update continues into saveBookChanges, and a book delete goes on to add any
 * pendingEntities before finishAfterSave. Failures show a toast and then call onSaveFinished,
 * hideLoading or finish.
 */
package com.netease.snailread.activity;

import android.text.TextUtils;

import com.netease.snailread.R;
import com.netease.snailread.callback.DataRepository;
import com.netease.snailread.callback.ResponseCallback;
import com.netease.snailread.entity.BLITextRemark;
import com.netease.snailread.entity.BLIWrapper;
import com.netease.snailread.entity.BLWrapper;
import com.netease.snailread.util.ToastUtils;

import java.util.List;
import java.util.Map;

class BookListEditCallback extends ResponseCallback {
   private final BookListEditActivity activity;

   BookListEditCallback(BookListEditActivity activity) {
      this.activity = activity;
   }

   public void onUploadImageSuccess(int requestId, String url) {
      if(requestId == this.activity.coverRequestId) {
         this.activity.coverRequestId = -1;
         this.activity.coverUrl = url;
         // An upload that lands while a save waits continues that save when the url is non-empty,
         // and ends it when the url is empty. With no save waiting, only coverUrl is kept.
         if(this.activity.isSaving) {
            if(!TextUtils.isEmpty(this.activity.coverUrl)) {
               this.activity.saveBookList();
            } else {
               this.activity.onSaveFinished();
            }
         }
      }

   }

   public void onUploadImageError(int requestId, int code, String message) {
      if(requestId == this.activity.coverRequestId) {
         this.activity.coverRequestId = -1;
         ToastUtils.showToast(R.string.activity_booklist_edit_upload_cover_error);
         if(this.activity.isSaving) {
            this.activity.onSaveFinished();
         }
      }

   }

   public void onAddBookListSuccess(int requestId, BLWrapper wrapper) {
      if(requestId == this.activity.saveRequestId) {
         this.activity.saveRequestId = -1;
         this.activity.finishAfterSave();
      }

   }

   public void onAddBookListError(int requestId, int code, String message) {
      if(requestId == this.activity.saveRequestId) {
         this.activity.saveRequestId = -1;
         ToastUtils.showToast(R.string.activity_booklist_edit_save_error);
         if(this.activity.isSaving) {
            this.activity.onSaveFinished();
         }
      }

   }

   public void onGetBookListDetailSuccess(int requestId, BLWrapper wrapper) {
      if(requestId == this.activity.loadRequestId) {
         this.activity.loadRequestId = -1;
         this.activity.setEntityFromWrapper(wrapper);
         // Items are requested only after the detail has been applied, with arguments 1 and 100.
         // The new id goes into pendingRequestId, which the item handlers below match.
         this.activity.pendingRequestId = DataRepository.getInstance().getBookListItems(this.activity.bookListId, 1, 100);
      }

   }

   public void onGetBookListDetailError(int requestId, int code, String message) {
      if(requestId == this.activity.loadRequestId) {
         this.activity.loadRequestId = -1;
         ToastUtils.showToast(R.string.activity_booklist_edit_get_data_error);
         // A failed load hides the spinner and closes the editor, since there is nothing to edit.
         this.activity.hideLoading();
         this.activity.finish();
      }

   }

   public void onGetBookListItemDetailSuccess(int requestId, List<BLIWrapper> items) {
      if(requestId == this.activity.pendingRequestId) {
         this.activity.pendingRequestId = -1;
         this.activity.setSelectedBooks(items, true);
         this.activity.hideLoading();
      }

   }

   public void onGetBookListItemDetailError(int requestId, int code, String message) {
      if(requestId == this.activity.pendingRequestId) {
         this.activity.pendingRequestId = -1;
         ToastUtils.showToast(R.string.activity_booklist_edit_get_data_error);
         this.activity.hideLoading();
         this.activity.finish();
      }

   }

   public void onUpdateBookListSuccess(int requestId, BLWrapper wrapper) {
      if(requestId == this.activity.updateRequestId) {
         this.activity.updateRequestId = -1;
         this.activity.saveBookChanges();
      }

   }

   public void onUpdateBookListError(int requestId, int code, String message) {
      if(requestId == this.activity.updateRequestId) {
         this.activity.updateRequestId = -1;
         ToastUtils.showToast(R.string.activity_booklist_edit_save_error);
         if(this.activity.isSaving) {
            this.activity.onSaveFinished();
         }
      }

   }

   public void onDeleteBooksFromBookListSuccess(int requestId) {
      if(requestId == this.activity.deleteBooksRequestId) {
         this.activity.deleteBooksRequestId = -1;
         // With no pending entries, null or empty, the save ends here. Otherwise they are added,
         // and onAddBooksToBookListSuccess ends it.
         if(this.activity.pendingEntities != null && this.activity.pendingEntities.size() > 0) {
            this.activity.addRemarksRequestId = DataRepository.getInstance().requestAddBookListEntries(this.activity.bookListEntity.getId(), this.activity.pendingEntities);
         } else {
            this.activity.finishAfterSave();
         }
      }

   }

   public void onDeleteBooksFromBookListError(int requestId, int code, String message) {
      if(requestId == this.activity.deleteBooksRequestId) {
         this.activity.deleteBooksRequestId = -1;
         ToastUtils.showToast(R.string.activity_booklist_edit_save_error);
         // Unlike the update and upload errors, the book delete and add errors call onSaveFinished
         // without checking isSaving.
         this.activity.onSaveFinished();
      }

   }

   public void onAddBooksToBookListSuccess(int requestId) {
      if(requestId == this.activity.addRemarksRequestId) {
         this.activity.addRemarksRequestId = -1;
         // pendingEntities is cleared once added, before finishAfterSave.
         this.activity.pendingEntities = null;
         this.activity.finishAfterSave();
      }

   }

   public void onAddBooksToBookListError(int requestId, int code, String message) {
      if(requestId == this.activity.addRemarksRequestId) {
         this.activity.addRemarksRequestId = -1;
         ToastUtils.showToast(R.string.activity_booklist_edit_save_error);
         this.activity.onSaveFinished();
      }

   }

   public void onDeleteBookListSuccess(int requestId) {
      if(requestId == this.activity.deleteRequestId) {
         this.activity.deleteRequestId = -1;
         this.activity.hideLoading();
         this.activity.finish();
      }

   }

   public void onDeleteBookListError(int requestId, int code, String message) {
      if(requestId == this.activity.deleteRequestId) {
         this.activity.deleteRequestId = -1;
         ToastUtils.showToast(R.string.activity_booklist_edit_delete_error);
         this.activity.hideLoading();
      }

   }

   public void onGetBookListItemRecommendSuccess(int requestId, Map<Long, BLITextRemark> remarks) {
      if(this.activity.addBookRequestId == requestId) {
         this.activity.addBookRequestId = -1;
         // Remarks are applied only for the current addBookRequestId. The error handler below just
         // clears that id.
         this.activity.applyRemarks(remarks);
      }

   }

   public void onGetBookListItemRecommendError(int requestId, int code, String message) {
      if(this.activity.addBookRequestId == requestId) {
         this.activity.addBookRequestId = -1;
      }

   }
}
