package com.netease.snailread.book.model;

import java.util.List;

public class BookMark {
    public int id;
    public String chapterId;
    public String markText;
    public float percent;
    public String bookId;
    public int paragraph;
    public int word;
    public long createTime;
    public long modificationTime;
    public long localId;
    public int chapterIndex;
    public String color;
    public String remark;
    public int status;
    public long serverTime;
    public String text; public float percentage; public long creationTime; public int action; public long serviceId; public String clientId; public long actionTime;

    /**
     * Removes later duplicates from marks in place and keeps the first occurrence of each. The
     * removed marks are collected into duplicates, which is cleared first. The same marks list is
     * returned.
     */
    public static List<BookMark> moveDuplicates(List<BookMark> marks, List<BookMark> duplicates) {
        duplicates.clear();
        for (int i = 0; i < marks.size(); i++) {
            BookMark tag = marks.get(i);
            // j advances only when nothing was removed, because a removal shifts the next mark
            // into slot j.
            for (int j = i + 1; j < marks.size(); ) {
                BookMark anotherTag = marks.get(j);
                if (isSameMark(tag, anotherTag)) {
                    marks.remove(j);
                    duplicates.add(anotherTag);
                } else {
                    ++j;
                }
            }
        }

        return marks;
    }

    private static boolean isSameMark(BookMark tag1, BookMark tag2) {
        // A negative chapterIndex on either mark matches any index. chapterId, paragraph and word
        // must still be equal. tag1.chapterId must be non-null or equals throws.
        boolean result = (tag1.chapterIndex < 0 || tag2.chapterIndex < 0) ? true : tag1.chapterIndex == tag2.chapterIndex;
        result = result && tag1.chapterId.equals(tag2.chapterId);
        result = result && (tag1.paragraph == tag2.paragraph);
        result = result && (tag1.word == tag2.word);
        return result;
    }

    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append("ID:").append(id)
                .append(" BookId:").append(bookId)
                .append(" MarkText:").append(markText)
                .append(" ChapterId:").append(chapterId)
                .append(" ChapterIndex:").append(chapterIndex)
                .append(" Paragraph:").append(paragraph)
                .append(" Word:").append(word)
                .append(" CreateTime:").append(createTime)
                .append(" ModificationTime:").append(modificationTime)
                .append(" Percent:").append(percent);
        return sb.toString();
    }
}
