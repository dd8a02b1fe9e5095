/*
 * Holds one highlight or note over laid-out text, bounded by a start and an end position, each
 * given as page, line and character offset, plus element indices and paragraph ids. overlaps and
 * contains compare two such ranges in order of page, then line, then offset, and give false when
 * either side has type 1. merge folds a second annotation into the first in place when both share
 * chapter and section and their line ranges meet. It widens one's bounds, joins the notes with a
 * comma through mergeNotes and joins the selected text through mergeText. It returns whether one
 * changed, and other is only read.
 */
package com.netease.commonreader.layout;

import android.text.TextUtils;

public class Annotation2 {
    public String note;
    public String text;
    public String chapterId;
    public String sectionId;
    public int startPage;
    public int startLine;
    public int startOffset;
    /**
     * -1 means no element index is known; Chapter.resolveIndices sets it to the first text element
     * whose charIndex equals startOffset, and merge copies it along with startOffset.
     */
    public int startIndex = -1;
    public String startParagraphId;
    public int endPage;
    public int endLine;
    public int endOffset;
    /**
     * Same rule as startIndex, resolved from endOffset.
     */
    public int endIndex = -1;
    public String endParagraphId;
    public int type; // 0-valid, 1-invalid
    /**
     * Copied as-is into ReadProgress, which writes it under the key percent.
     */
    public float percent;
    public Object data;

    public boolean overlaps(Annotation2 other) {
        if (type == 1 || other.type == 1) {
            return false;
        }
        // Each group of terms is an ordered comparison: the line decides only when the pages are
        // equal, and the offset only when page and line are both equal.
        return endPage >= other.startPage && (endPage != other.startPage || endLine >= other.startLine)
                && (endPage != other.startPage || endLine != other.startLine || endOffset >= other.startOffset)
                && startPage <= other.endPage && (startPage != other.endPage || startLine <= other.endLine)
                && (startPage != other.endPage || startLine != other.endLine || startOffset <= other.endOffset);
    }

    /**
     * this contains other
     */
    public boolean contains(Annotation2 other) {
        // Equal ranges count as contained because both bounds use >= and <=; a type 1 annotation
        // on either side gives false.
        if (type == 1 || other.type == 1) {
            return false;
        }
        return other.startPage >= startPage && (other.startPage != startPage || other.startLine >= startLine)
                && (other.startPage != startPage || other.startLine != startLine || other.startOffset >= startOffset)
                && other.endPage <= endPage && (other.endPage != endPage || other.endLine <= endLine)
                && (other.endPage != endPage || other.endLine != endLine || other.endOffset <= endOffset);
    }

    /**
     * For a type other than 0 or 1, both isInvalid and isValid give false, while overlaps,
     * contains and merge reject only type 1.
     */
    public boolean isInvalid() {
        return type == 1;
    }

    public boolean isValid() {
        return type == 0;
    }

    public boolean hasNote() {
        // TextUtils.isEmpty is true for null or length zero, so a note of only spaces still counts
        // as present here.
        return !TextUtils.isEmpty(note);
    }

    /**
     * 合并标注
     */
    public static boolean merge(Annotation2 one, Annotation2 other) {
        // Every path below that changes one also sets this to true, so a false result leaves one
        // exactly as it was.
        boolean okay = false;
        // Annotations of type 1 are never merged.
        if (one.type != 1 && other.type != 1) {
            // Only chapter, section, line and offset are compared; the page fields are neither
            // checked nor changed. one's chapterId and sectionId must be non-null here, since
            // equals is called on them.
            if (one.chapterId.equals(other.chapterId) && one.sectionId.equals(other.sectionId)) {
                if (one.startLine <= other.endLine && one.endLine >= other.startLine) {
                    // one's lines cover all of other's lines; the cases below split on which ends
                    // are shared.
                    if (one.startLine <= other.startLine && one.endLine >= other.endLine) {
                        if (one.startLine == other.startLine && one.endLine == other.endLine) {
                            // Both annotations sit on the same single line, so only the offsets
                            // decide.
                            if (one.startLine == one.endLine) {
                                if (one.startOffset <= other.startOffset && one.endOffset >= other.endOffset) {
                                    // one        [---------]
                                    // other        [----]
                                    one.note = mergeNotes(one, other);
                                    // one already covers other, so only the note changes and one
                                    // keeps its own text.
                                    okay = true;
                                } else if (one.startOffset >= other.startOffset && one.endOffset <= other.endOffset) {
                                    // one        [-----]
                                    // other    [---------]
                                    one.startOffset = other.startOffset;
                                    one.startIndex = other.startIndex;
                                    one.endOffset = other.endOffset;
                                    one.endIndex = other.endIndex;
                                    one.note = mergeNotes(one, other);
                                    // other covers one, so other's text already holds one's text
                                    // and replaces it.
                                    one.text = other.text;
                                    okay = true;
                                } else if (one.endOffset >= other.startOffset && one.startOffset < other.startOffset) {
                                    // one         [-------]
                                    // other            [------]
                                    one.endOffset = other.endOffset;
                                    one.endIndex = other.endIndex;
                                    one.note = mergeNotes(one, other);
                                    // one keeps its start and takes other's end; with one.text
                                    // "abcd" and other.text "cdef" the result is "abcdef".
                                    one.text = mergeText(one, other);
                                    okay = true;
                                } else if (other.endOffset >= one.startOffset && other.startOffset < one.startOffset) {
                                    // one           [-------]
                                    // other  [------]
                                    one.startOffset = other.startOffset;
                                    one.startIndex = other.startIndex;
                                    one.note = mergeNotes(one, other);
                                    // Arguments are swapped so other's text comes first, matching
                                    // its earlier start.
                                    one.text = mergeText(other, one);
                                    okay = true;
                                }
                            } else {
                                // Same start and end lines spanning several lines. The text is
                                // chosen on the offsets as given, then the smaller start offset and
                                // the larger end offset are kept, together with their indices.
                                one.note = mergeNotes(one, other);
                                if (one.startOffset > other.startOffset) {
                                    if (one.endOffset <= other.endOffset) {
                                        // one         [-------]
                                        // other  [----------------]
                                        one.text = other.text;
                                    } else {
                                        // one             [-------]
                                        // other  [---------]
                                        one.text = mergeText(other, one);
                                    }
                                } else if (one.startOffset == other.startOffset) {
                                    // With equal starts and one ending later, one.text stays as it
                                    // is.
                                    if (one.endOffset <= other.endOffset) {
                                        // one        [------]
                                        // other      [----------]
                                        one.text = other.text;
                                    }
                                } else {
                                    // When one starts earlier and also ends no earlier than other,
                                    // one.text is kept.
                                    if (one.endOffset <= other.endOffset) {
                                        // one        [--------]
                                        // other          [--------]
                                        one.text = mergeText(one, other);
                                    }
                                }
                                if (one.startOffset > other.startOffset) {
                                    one.startOffset = other.startOffset;
                                    one.startIndex = other.startIndex;
                                }
                                if (one.endOffset < other.endOffset) {
                                    one.endOffset = other.endOffset;
                                    one.endIndex = other.endIndex;
                                }
                                okay = true;
                            }
                        } else if (one.startLine == other.startLine && one.endLine > other.endLine) {
                            // other fits on that one line; it joins only if one starts no later
                            // than other's end offset there.
                            if (other.startLine == other.endLine) {
                                if (one.startOffset <= other.endOffset) {
                                    // Example: one starts at offset 10 and other covers 4 to 12 on
                                    // the same line; 10 <= 12 and 10 > 4, so one's start moves to
                                    // 4 and other's text is placed before one's.
                                    if (one.startOffset > other.startOffset) {
                                        // one        [-------]
                                        // other  [--------------------]
                                        one.startOffset = other.startOffset;
                                        one.startIndex = other.startIndex;
                                        one.note = mergeNotes(one, other);
                                        one.text = mergeText(other, one);
                                    } else {
                                        // one      [-------]
                                        // other      [----------------]
                                        one.note = mergeNotes(one, other);
                                    }
                                    okay = true;
                                }
                            } else {
                                // other spans several lines and ends before one does, so no end
                                // offset is checked and only the start offsets on the shared line
                                // matter.
                                if (one.startOffset > other.startOffset) {
                                    // one        [-------]
                                    // other  [----------------]
                                    one.startOffset = other.startOffset;
                                    one.startIndex = other.startIndex;
                                    one.note = mergeNotes(one, other);
                                    one.text = mergeText(other, one);
                                } else {
                                    // one      [----------------]
                                    // other      [-------]
                                    one.note = mergeNotes(one, other);
                                }
                                okay = true;
                            }
                        } else if (one.startLine < other.startLine && one.endLine > other.endLine) {
                            // other lies on lines strictly inside one
                            one.note = mergeNotes(one, other);
                            // Lines strictly inside one need no offset check; one keeps its bounds
                            // and text.
                            okay = true;
                        } else if (one.startLine < other.startLine && one.endLine == other.endLine) {
                            // Same end line and one starts earlier; a single-line other must also
                            // start no later than one's end offset on that line.
                            if (other.startLine == other.endLine) {
                                if (one.endOffset >= other.startOffset) {
                                    // A later end in other moves one's end forward and appends
                                    // other's text.
                                    if (one.endOffset < other.endOffset) {
                                        one.endOffset = other.endOffset;
                                        one.endIndex = other.endIndex;
                                        one.note = mergeNotes(one, other);
                                        one.text = mergeText(one, other);
                                    } else {
                                        one.note = mergeNotes(one, other);
                                    }
                                    okay = true;
                                }
                            } else {
                                // other spans several lines, so it joins without an offset check
                                // and only the end offsets decide whether one's end moves.
                                if (one.endOffset < other.endOffset) {
                                    one.endOffset = other.endOffset;
                                    one.endIndex = other.endIndex;
                                    one.note = mergeNotes(one, other);
                                    one.text = mergeText(one, other);
                                } else {
                                    one.note = mergeNotes(one, other);
                                }
                                okay = true;
                            }
                        }
                    } else if (other.startLine <= one.startLine && other.endLine >= one.endLine) {
                        // From here other's lines cover one's, and notes are joined with other's
                        // note first, the reverse of the branches above.
                        if (other.startLine == one.startLine && other.endLine > one.endLine) {
                            // one is a single line that starts other's range; it joins only if it
                            // reaches other's start offset.
                            if (one.startLine == one.endLine) {
                                if (one.endOffset >= other.startOffset) {
                                    // one starts first, so it keeps its start, takes other's end
                                    // line and offset, and other's text follows its own.
                                    if (one.startOffset < other.startOffset) {
                                        // one      [------------------]
                                        // other                    [---------]
                                        one.endLine = other.endLine;
                                        one.endOffset = other.endOffset;
                                        one.endIndex = other.endIndex;
                                        one.note = mergeNotes(other, one);
                                        one.text = mergeText(one, other);
                                    } else {
                                        // one        [------------]
                                        // other    [-------------------]
                                        one.startOffset = other.startOffset;
                                        one.startIndex = other.startIndex;
                                        one.endLine = other.endLine;
                                        one.endOffset = other.endOffset;
                                        one.endIndex = other.endIndex;
                                        one.note = mergeNotes(other, one);
                                        one.text = other.text;
                                    }
                                    okay = true;
                                }
                            } else {
                                // one spans several lines; no offset check is needed because other
                                // goes on past one's end line.
                                if (one.startOffset < other.startOffset) {
                                    // one      [--------------------]
                                    // other               [--------------------]
                                    one.endLine = other.endLine;
                                    one.endOffset = other.endOffset;
                                    one.endIndex = other.endIndex;
                                    one.note = mergeNotes(other, one);
                                    one.text = mergeText(one, other);
                                } else {
                                    // one        [----------------------]
                                    // other   [---------------------]
                                    one.startOffset = other.startOffset;
                                    one.startIndex = other.startIndex;
                                    one.endLine = other.endLine;
                                    one.endOffset = other.endOffset;
                                    one.endIndex = other.endIndex;
                                    one.note = mergeNotes(other, one);
                                    one.text = other.text;
                                }
                                okay = true;
                            }
                        } else if (other.startLine < one.startLine && other.endLine > one.endLine) {
                            // one lies on lines strictly inside other
                            one.startLine = other.startLine;
                            one.endLine = other.endLine;
                            one.startOffset = other.startOffset;
                            one.startIndex = other.startIndex;
                            one.endOffset = other.endOffset;
                            one.endIndex = other.endIndex;
                            one.note = mergeNotes(other, one);
                            one.text = other.text;
                            okay = true;
                        } else if (other.startLine < one.startLine && other.endLine == one.endLine) {
                            // other starts on an earlier line and ends on one's end line.
                            if (one.startLine == one.endLine) {
                                // A single-line one joins only if it starts no later than other's
                                // end offset.
                                if (one.startOffset <= other.endOffset) {
                                    // other ends further along that line, so one takes other's
                                    // whole range and text; otherwise only the start moves and
                                    // other's text is put first.
                                    if (one.endOffset < other.endOffset) {
                                        one.startLine = other.startLine;
                                        one.startOffset = other.startOffset;
                                        one.startIndex = other.startIndex;
                                        one.endOffset = other.endOffset;
                                        one.endIndex = other.endIndex;
                                        one.note = mergeNotes(other, one);
                                        one.text = other.text;
                                    } else {
                                        one.startLine = other.startLine;
                                        one.startOffset = other.startOffset;
                                        one.startIndex = other.startIndex;
                                        one.note = mergeNotes(other, one);
                                        one.text = mergeText(other, one);
                                    }
                                    okay = true;
                                }
                            } else {
                                // Multi-line one: no offset check, only the end offsets choose
                                // between taking other's whole range or only its start.
                                if (one.endOffset < other.endOffset) {
                                    one.startLine = other.startLine;
                                    one.startOffset = other.startOffset;
                                    one.startIndex = other.startIndex;
                                    one.endOffset = other.endOffset;
                                    one.endIndex = other.endIndex;
                                    one.note = mergeNotes(other, one);
                                    one.text = other.text;
                                } else {
                                    one.startLine = other.startLine;
                                    one.startOffset = other.startOffset;
                                    one.startIndex = other.startIndex;
                                    one.note = mergeNotes(other, one);
                                    one.text = mergeText(other, one);
                                }
                                okay = true;
                            }
                        }
                    } else if (one.startLine < other.startLine && one.endLine >= other.startLine) {
                        // Lines overlap in part, with one starting first; crossing more than one
                        // shared line joins without an offset check.
                        if (one.endLine > other.startLine) {
                            // one        [----------------]
                            // other            [-------------------]
                            one.endLine = other.endLine;
                            one.endOffset = other.endOffset;
                            one.endIndex = other.endIndex;
                            one.note = mergeNotes(one, other);
                            one.text = mergeText(one, other);
                            okay = true;
                        } else if (one.endLine == other.startLine && one.endOffset >= other.startOffset) {
                            // one        [--------------]
                            // other                  [---------]
                            one.endLine = other.endLine;
                            one.endOffset = other.endOffset;
                            one.endIndex = other.endIndex;
                            one.note = mergeNotes(one, other);
                            one.text = mergeText(one, other);
                            okay = true;
                        }
                    } else if (other.startLine < one.startLine && other.endLine >= one.startLine) {
                        // The mirror case: other starts first, so one takes other's start and
                        // other's text goes before one's.
                        if (other.endLine > one.startLine) {
                            // one              [----------------]
                            // other    [-------------------]
                            one.startLine = other.startLine;
                            one.startOffset = other.startOffset;
                            one.startIndex = other.startIndex;
                            one.note = mergeNotes(other, one);
                            one.text = mergeText(other, one);
                            okay = true;
                        } else if (other.endLine == one.startLine && other.endOffset >= one.startOffset) {
                            // one             [--------------]
                            // other    [---------]
                            one.startLine = other.startLine;
                            one.startOffset = other.startOffset;
                            one.startIndex = other.startIndex;
                            one.note = mergeNotes(other, one);
                            one.text = mergeText(other, one);
                            okay = true;
                        }
                    }
                }
            }
        }
        // True only when one was changed; other is never written.
        return okay;
    }

    /**
     * Joins one.text and then other.text, dropping the longest suffix of one that equals a prefix
     * of other. Example: "abcde" and "defg" match at "de", giving "abcdefg". With no such
     * overlap only one.text is returned and other's text is lost. If one side is empty, the other
     * side is returned.
     */
    private static String mergeText(Annotation2 one, Annotation2 other) {
        if (TextUtils.isEmpty(one.text) && TextUtils.isEmpty(other.text)) {
            return "";
        } else if (!TextUtils.isEmpty(one.text) && TextUtils.isEmpty(other.text)) {
            return one.text;
        } else if (TextUtils.isEmpty(one.text) && !TextUtils.isEmpty(other.text)) {
            return other.text;
        } else {
            final int oneLength = one.text.length();
            final int otherLength = other.text.length();
            // The longest match wins: "aba" with "aba" matches at "aba" and gives "aba".
            for (int i = Math.min(oneLength, otherLength); i >= 1; i--) {
                // Tries the longest length first, so the first match found is the longest overlap.
                if (one.text.substring(oneLength - i, oneLength)
                        .equals(other.text.substring(0, i))) {
                    StringBuffer buffer = new StringBuffer();
                    // Only the part of other.text after the matched i characters is appended to
                    // all of one.text.
                    buffer.append(one.text).append(other.text.substring(i, otherLength));
                    return buffer.toString();
                }
            }
            return one.text;
        }
    }

    /**
     * Trims each non-empty note and, when both are present, joins them as the first argument's
     * note, a comma, then the second's; " a " and "b " give "a,b", and an empty or null note is
     * left out.
     */
    private static String mergeNotes(Annotation2 one, Annotation2 other) {
        if (TextUtils.isEmpty(one.note) && TextUtils.isEmpty(other.note)) {
            return "";
        } else if (!TextUtils.isEmpty(one.note) && TextUtils.isEmpty(other.note)) {
            return one.note.trim();
        } else if (TextUtils.isEmpty(one.note) && !TextUtils.isEmpty(other.note)) {
            return other.note.trim();
        } else {
            final StringBuffer buffer = new StringBuffer();
            buffer.append(one.note.trim()).append(",").append(other.note.trim());
            return buffer.toString();
        }
    }
}
