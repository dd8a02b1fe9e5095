/*
 * Opens the reader in preview mode on a note or tag. The static starters build the intent: the
 * container mime type, the tag, the mask flag, and either a BookEntry from local state or just the
 * book id. onCreate reads preview_mode before super.onCreate, so the flag is already set if
 * ReadBookNewActivity queries isPreviewMode or isPreviewState during creation. isSaveEnabled
 * always returns false for this screen.
 */
package com.netease.snailread.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.netease.snailread.book.cache.BookPageCache;
import com.netease.snailread.book.model.BookState;
import com.netease.snailread.book.model.BookTag;
import com.netease.snailread.book.model.MimeType;
import com.netease.snailread.book.var.BookEntry;
import com.netease.snailread.book.var.BookFacade;
import com.netease.snailread.entity.BookNoteEntity;

/**
 * PRIS书籍内容展现页
 */
public class BookContentPreviewActivity extends ReadBookNewActivity {

	private boolean previewMode;

	public static void startPreview(Context context, BookTag tag, boolean showMask) {
		// A null context or tag launches nothing. A local state whose isTypeOne() is true also
		// returns without launching.
		if(context != null && tag != null) {
            BookState state = BookFacade.getLocalState(tag.bookId);
			Intent intent = new Intent();
			intent.putExtra("mimetype", MimeType.parse("application/prisbookcontainer"));
            if(state != null) {
            	if(state.isTypeOne()) {
            		return;
				} else {
                    // This changes the mime of the local state object itself before it is wrapped
                    // in the BookEntry.
                    state.mime = "application/prisbookcontainer";
                    intent.putExtra("extentry", new BookEntry(state));
				}
            } else {
                intent.putExtra("target_bookid", tag.bookId);
            }
			intent.putExtra("targetnote", tag);
			intent.putExtra("preview_mode", showMask);
			intent.setClass(context, BookContentPreviewActivity.class);
			context.startActivity(intent);
		}
	}

	public static void startPreviewForNote(Context context, BookNoteEntity entity, boolean isShare) {
		if(context != null && entity != null) {
			BookTag tag = BookPageCache.entityToTag(entity);
			// Note previews built here are always visible with no mask, and synced carries
			// isShare.
			tag.visible = true;
			tag.synced = isShare;
			startPreview(context, tag, false);
		}
	}

	public static void startNotePreview(Context context, BookNoteEntity entity) {
		// This overload shows the mask by default.
		startNotePreview(context, entity, true);
	}

	public static void startNotePreview(Context context, BookNoteEntity entity, boolean showMask) {
		if(context != null && entity != null) {
			BookTag tag = BookPageCache.entityToTag(entity);
			tag.visible = true;
			startPreview(context, tag, showMask);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
        if(getIntent().hasExtra("preview_mode")) {
            previewMode = getIntent().getBooleanExtra("preview_mode", false);
        }
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
	}

	@Override
	protected boolean isPreviewMode() {
		return previewMode;
	}

	@Override
	protected boolean isPreviewState() {
		return previewMode;
	}

	@Override
	protected boolean isSaveEnabled() {
		return false;
	}

}
