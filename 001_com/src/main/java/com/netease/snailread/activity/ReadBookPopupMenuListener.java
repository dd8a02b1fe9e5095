/*
 * Dispatches a choice in the text popup menu, by item index 0 to 9, to actions on the selected
 * annotation: copying, underlining, note editing, dictionary lookup, search, feedback, sharing,
 * questions and underline removal. Most items close the popups and clear the selection once done.
 * The dictionary item instead toggles a translation area inside the note popup, and the question
 * item leaves the menu open when it sends the user to log in.
 */
package com.netease.snailread.activity;

import android.text.ClipboardManager;

import com.netease.commonreader.layout.Annotation2;
import com.netease.snailread.R;
import com.netease.snailread.analytics.EventTracker;
import com.netease.snailread.bitmap.UserSession;
import com.netease.snailread.book.cache.BookPageCache;
import com.netease.snailread.book.model.BookTag;
import com.netease.snailread.callback.DataRepository;
import com.netease.snailread.prefs.AppPreferences;
import com.netease.snailread.util.ToastUtils;
import com.netease.snailread.view.book.BookPopupMenuView;

class ReadBookPopupMenuListener
    implements BookPopupMenuView.OnPopMenuSelectListener
{
    final ReadBookNewActivity activity;
    /**
     * The selection the menu was opened for; its text feeds the copy, note, lookup, search,
     * feedback, share and question items.
     */
    final Annotation2 annotation;

    @Override
    public void onItemSelected(int item)
    {
        // Always true, so the dictionary preference saved below is the inverse of the area's
        // previous open state.
        boolean enable = true;
        switch(item)
        {
        case 0:
            EventTracker.logEvent("", new String[] {});
            ((ClipboardManager)activity.getSystemService("")).setText(annotation.text);
            activity.dismissPopups();
            activity.bookView.clearSelection();
            ToastUtils.showWithIcon(activity, activity.getString(R.string.copy_to_clipboard_success), activity.getResources().getDrawable(R.drawable.toast_ic_done));
            break;
        case 1:
            EventTracker.logEvent("", new String[] {});
            // addUnderline receives null, not the annotation.
            activity.bookView.addUnderline(null);
            activity.dismissPopups();
            activity.bookView.clearSelection();
            break;
        case 2:
            EventTracker.logEvent("", new String[] {});
            activity.dismissPopups();
            // Case 2 builds a tag from the selection, stamps it with the current chapter title and
            // owner, and opens the note editor for a result under request code 102. The selection
            // is not cleared here.
            BookTag bookTag = activity.noteStore.createTag(annotation);
            bookTag.beginTitle = activity.bookParams.getChapterTitle();
            bookTag.ownerId = activity.bookParams.getOwnerId();
            NoteEditActivity.startForResult(activity, 102, bookTag);
            break;
        case 3:
            EventTracker.logEvent("", new String[] {});
            // Case 3 toggles the translation area. Closing it cancels any in-flight dictionary
            // request. Opening it queries the dictionary only when the popup has no translation
            // yet, and ReadBookCallback's translation handlers pick up the reply through
            // translationRecordId.
            boolean open = activity.notePopup.isTranslationAreaOpen();
            if(open)
            {
                if(activity.translationRecordId != -1)
                {
                    DataRepository.getInstance().cancelTask(activity.translationRecordId);
                    activity.translationRecordId = -1;
                }
                activity.notePopup.setTranslationAreaOpen(false);
            } else
            {
                activity.notePopup.setTranslationAreaOpen(true);
                if(!activity.notePopup.hasTranslation())
                {
                    activity.showTranslationLoading(annotation.text);
                    activity.translationRecordId = DataRepository.getInstance().requestDictQuery(annotation.text);
                }
            }
            // Example: an area that was open and is now closed saves false; an area that was
            // closed and is now open saves true.
            AppPreferences.setBookMenuDictionaryOpen(open ? false : enable);
            break;
        case 4:
            EventTracker.logEvent("", new String[] {});
            activity.dismissPopups();
            activity.bookView.clearSelection();
            // Case 4 opens note creation for the selected text, passing -1L as the id argument.
            ReadBookNewActivity.createNoteAt(activity, annotation.text, -1L);
            break;
        case 5:
            EventTracker.logEvent("", new String[] {});
            activity.dismissPopups();
            activity.bookView.clearSelection();
            ReadBookNewActivity.startContentSearch(activity, annotation.text);
            break;
        case 6:
            EventTracker.logEvent("", new String[] {});
            ReadBookNewActivity.reportTextFeedback(activity, annotation.text);
            activity.dismissPopups();
            activity.bookView.clearSelection();
            break;
        case 7:
            // Sharing logs no event, unlike the other text items.
            ReadBookNewActivity.shareSelection(activity, annotation.text);
            activity.dismissPopups();
            activity.bookView.clearSelection();
            break;
        case 8:
            EventTracker.logEvent("", new String[] {});
            if(annotation != null)
            {
                // When isFreeAccount returns false, login opens with request code 108, and the
                // break skips the dismiss below, so the menu and selection remain.
                if(!UserSession.getInstance().isFreeAccount())
                {
                    LoginActivity.launchForResult(activity, 108);
                    break;
                }
                // The current position (getCurrentPosition with true) and the annotation's
                // position JSON go along with the marked text to the question list.
                int position = activity.bookView.getCurrentPosition(true);
                QuestionListActivity.startWithMarkText(activity, activity.bookEntry.getBookId(), annotation.text, annotation.chapterId, position, BookPageCache.toPositionJson(annotation));
            }
            activity.dismissPopups();
            activity.bookView.clearSelection();
            break;
        case 9:
            activity.dismissPopups();
            // Removal runs between the dismiss and the clear, so it happens while the selection
            // still exists.
            activity.bookView.removeUnderline();
            activity.bookView.clearSelection();
            break;
        default:
            break;
        }
    }

    ReadBookPopupMenuListener(ReadBookNewActivity readBookNewActivity, Annotation2 selectedAnnotation)
    {
        activity = readBookNewActivity;
        annotation = selectedAnnotation;
    }
}
