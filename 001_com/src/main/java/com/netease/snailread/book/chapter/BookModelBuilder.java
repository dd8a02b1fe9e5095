/*
 * Builds a BookInfo for a book ID by copying fields and authors from the locally stored BookState,
 * when one exists, and then attaching the catalog as chapters. Each build call replaces the held
 * book, and appendChapters writes into that same instance, so it must run after build creates it.
 */
package com.netease.snailread.book.chapter;

import com.netease.snailread.book.model.BookCatalog;
import com.netease.snailread.book.model.BookChapter;
import com.netease.snailread.book.model.BookInfo;
import com.netease.snailread.book.model.BookState;
import com.netease.snailread.book.cache2.BookUtils;
import com.netease.snailread.book.var.BookFacade;

import java.util.ArrayList;
import java.util.List;

public class BookModelBuilder {
	
	private BookInfo book;
	
	public BookModelBuilder(){
	}
	
	public BookInfo build(String bookId){
		book = new BookInfo();
		book.setSource(null);
		BookState state = BookFacade.getLocalState(bookId);
		if(state != null){
			book.setBookId(state.title);
			book.setAuthor(state.description);
			
			if(state.authors != null){
				for(String author:state.authors){
					book.addAuthor(author);
				}
			}
		}
		// Runs even when no local state exists, so a book can still get chapters.
		appendChapters(bookId);
		return book;
	}
	
	private void appendChapters(String bookId){
		BookCatalog[] catalog = BookFacade.getCatalog(bookId);

		if( (catalog!=null) && (catalog.length>0) ){
			List<BookChapter> chapters = new ArrayList<BookChapter>();

			for(BookCatalog entry:catalog){
				BookChapter chapter = entry.toChapter();

				// Only chapters the catalog marks as downloaded are rechecked against the chapter
				// cache; a false flag is kept as is.
				if(chapter.downloaded){
					chapter.downloaded = isDownloaded(bookId,chapter);
				}

				chapters.add(chapter);
			}

			book.setChapters(chapters);
		}
	}
	
	private boolean isDownloaded(String bookId,BookChapter chapter){
		return BookUtils.isChapterCached(bookId, chapter.chapterId);
	}
}
