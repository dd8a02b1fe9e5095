/*
 * Bookmark record with a position (chapter id and index, paragraph, word), text, color, remark and
 * timing fields, plus moveDuplicates, which strips repeated marks from a list in place using the
 * equality rule in isSameMark.
 */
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
     * Keeps the first mark of each group and moves every later match, in list order, into
     * duplicates, which is cleared first; marks is changed in place and returned. Example: [A, B,
     * C] where only B equals A yields marks [A, C] and duplicates [B]. Each kept mark is compared
     * with all marks after it, so a negative chapterIndex can pull in marks from other indexes.
     */
    public static List<BookMark> moveDuplicates(List<BookMark> marks, List<BookMark> duplicates) {
        duplicates.clear();
        for (int i = 0; i < marks.size(); i++) {
            BookMark mark = marks.get(i);
            // j advances only when nothing was removed, since remove(j) shifts the next mark into
            // slot j.
            for (int j = i + 1; j < marks.size(); ) {
                BookMark otherMark = marks.get(j);
                if (isSameMark(mark, otherMark)) {
                    marks.remove(j);
                    duplicates.add(otherMark);
                } else {
                    ++j;
                }
            }
        }

        return marks;
    }

    private static boolean isSameMark(BookMark mark1, BookMark mark2) {
        // A negative chapterIndex on either mark matches any index. chapterId, paragraph and word
        // must still be equal. mark1.chapterId must be non-null or equals throws.
        boolean result = (mark1.chapterIndex < 0 || mark2.chapterIndex < 0) ? true : mark1.chapterIndex == mark2.chapterIndex;
        result = result && mark1.chapterId.equals(mark2.chapterId);
        result = result && (mark1.paragraph == mark2.paragraph);
        result = result && (mark1.word == mark2.word);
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
