/*
 * Gathers what the app holds for one book: url, tag, summary, read index, download state, the
 * BookInfo metadata with its chapter lists, and an optional current reading position. setBookInfo
 * has to run before chapter lookups or progress math, since those read the lists it takes from
 * BookInfo; until then they give no chapter, index -1 or the progress unchanged.
 */
package com.netease.snailread.book.model;

import com.netease.http.cache.CacheManager;
import com.netease.snailread.book.var.BookEntry;

import java.util.List;

public class BookDetail {
	private String url;
	private String title;
	private String cacheKey;
	private BookTag tag;
	private MimeType mimeType;
	private String summary;
	private int totalChapters;
	private int readIndex;
	private int downloadState;

	private BookInfo bookInfo = null;
	private List<BookChapter> chapters = null;
	private List<BookChapter> extraChapters = null;
	private boolean useLocalChapters = true;

	private BookState bookState = null;

	/**
	 * entry must be non-null; only url, tag, read index and summary are taken from it.
	 */
	public void fillFromEntry(BookEntry entry) {
		setUrl(entry.getUrl());
		setTag(entry.getTag());
		setReadIndex(entry.getReadIndex());
		setSummary(entry.getSummary());
	}

	public List<BookChapter> getChapters() {
		return chapters;
	}

	/**
	 * Creates the BookState on first use and then overwrites all four fields in place, so
	 * getBookState returns null only before the first update or after clearBookState.
	 */
	public void updateBookState(String chapterId, int chapterIndex, int paragraph, int word) {
		if (bookState == null) {
			bookState = new BookState();
		}
		bookState.chapterId = chapterId;
		bookState.chapterIndex = chapterIndex;
		bookState.paragraph = paragraph;
		bookState.word = word;
	}

	public BookState getBookState() {
		return bookState;
	}

	public void clearBookState() {
		bookState = null;
	}

	public void setTag(BookTag tag) {
		this.tag = tag;
	}

	public BookTag getTag() {
		return tag;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	/**
	 * Falls back to the BookInfo's book id when the title is null or empty, and returns null when
	 * there is no BookInfo either.
	 */
	public String getTitle() {
		if (title != null && title.length() > 0) {
			return title;
		}

		if (bookInfo != null) {
			return bookInfo.getBookId();
		}


		return null;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getUrl() {
		return url;
	}

	public String getCacheFileName() {
		return CacheManager.getHiddenBookDir(getUrl());
	}

	/**
	 * bookInfo must be non-null. The lists are the same references BookInfo holds at this moment,
	 * so a later BookInfo.setChapters is not seen here until this runs again.
	 */
	public void setBookInfo(BookInfo bookInfo) {
		this.bookInfo = bookInfo;
		this.chapters = bookInfo.getChapters();
		this.extraChapters = bookInfo.getExtraChapters();
	}

	/**
	 * Case-insensitive, first match wins; a null chapterId matches nothing because
	 * equalsIgnoreCase(null) is false.
	 */
	public BookChapter findChapterByChapterId(String chapterId) {
		if (chapters != null) {
			for (int i = 0; i < chapters.size(); ++i) {
				BookChapter chapter = chapters.get(i);
				if (chapter.chapterId.equalsIgnoreCase(chapterId)) {
					return chapter;
				}
			}
		}

		return null;
	}

	/**
	 * useLocalChapters starts true, so chapters is counted; in the other branch extraChapters wins
	 * when present. A null list counts as zero.
	 */
	private int getChapterCount() {
		if (useLocalChapters) {
			return (chapters != null) ? chapters.size() : 0;
		} else {
			if (extraChapters != null) {
				return extraChapters.size();
			}

			return (chapters != null) ? chapters.size() : 0;
		}
	}

	@Deprecated
	public int indexOfChapterId(String chapterId) {
		if (useLocalChapters) {
			if (chapters != null && chapters.size() > 0) {
				for (int i = 0; i < chapters.size(); ++i) {
					if (chapters.get(i).chapterId.equalsIgnoreCase(chapterId)) {
						return i;
					}
				}
			}
		} else {
			if (extraChapters != null && extraChapters.size() > 0) {
				for (int i = 0; i < extraChapters.size(); ++i) {
					if (extraChapters.get(i).chapterId.equalsIgnoreCase(chapterId)) {
						return i;
					}
				}

				return -1;
			} else {
				if (chapters != null && chapters.size() > 0) {
					for (int i = 0; i < chapters.size(); ++i) {
						if (chapters.get(i).chapterId.equalsIgnoreCase(chapterId)) {
							return i;
						}
					}
				}
			}
		}

		return -1;
	}

	/**
	 * Adds the chapter's share of the book to chapterProgress as given. Example: ten chapters,
	 * chapterIndex 3 and chapterProgress 0.05 give 0.35. A negative chapterIndex looks the id up
	 * instead, and an id not found gives -1, lowering the sum by 0.1. With zero chapters
	 * chapterProgress comes back unchanged.
	 */
	public float computeProgress(int chapterIndex, String chapterId, float chapterProgress) {
		float thisProgress = chapterProgress;

		if (getChapterCount() != 0) {
			if (chapterIndex < 0) {
				thisProgress += (float) indexOfChapterId(chapterId) / (float) (getChapterCount());
			} else {
				thisProgress += (float) chapterIndex / (float) (getChapterCount());
			}
		}

		return thisProgress;
	}

	public void setMimeType(MimeType mimeType) {
		this.mimeType = mimeType;
	}

	public String getSummary() {
		return summary;
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}

	public void setTotalChapters(int totalChapters) {
		this.totalChapters = totalChapters;
	}

	public int getTotalChapters() {
		return totalChapters;
	}

	public int getReadIndex() {
		return readIndex;
	}

	public void setReadIndex(int readIndex) {
		this.readIndex = readIndex;
	}

	public String getCacheKey() {
		return cacheKey;
	}

	public void setCacheKey(String cacheKey) {
		this.cacheKey = cacheKey;
	}

	public void setDownloadState(int downloadState) {
		this.downloadState = downloadState;
	}

	/**
	 * -1 is the only state read as pending; setDownloadState accepts any int.
	 */
	public boolean isDownloadPending() {
		return downloadState == -1;
	}
}
