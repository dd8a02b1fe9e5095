/*
 * Searches one locally stored book for a keyword and returns each hit with the text around it. It
 * can search either the parsed chapter text or the text of the book's marked tags. For a text
 * search, execute calls searchBookText, which opens an EpubParser held in a field, feeds every
 * chapter through loadPage and collectMatches into the shared matches list, and then releases the
 * parser. For a tag search, searchTags gets tags from TagQueries and turns each one into a
 * ReadingRecord through buildTagSnippet. Both paths read the keyword and bookPath set by the
 * static factories.
 */
package com.netease.snailread.request2;

import android.text.TextUtils;

import com.netease.commonreader.layout.Chapter;
import com.netease.commonreader.layout.TextElement;
import com.netease.commonreader.layout.TextPage;
import com.netease.snailread.book.group.TagQueries;
import com.netease.snailread.book.model.BookChapter;
import com.netease.snailread.book.model.BookState;
import com.netease.snailread.book.model.BookTag;
import com.netease.snailread.book.model.ReadingRecord;
import com.netease.snailread.book.model.TextSearchInfo;
import com.netease.snailread.book.parser.EpubParser;
import com.netease.snailread.book.var.BookFacade;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Runs a local search of one book, either over its text (type 1010) or over its marked tags (type
 * 1011). The work happens synchronously in execute, and the result is delivered with postResult
 * code 0, even when the result is null.
 */
public class BookSearchTask extends com.netease.snailread.bitmap.ApiRequest{

    /**
     * Context width taken before the match start: page elements for text hits, characters for tag
     * hits.
     */
    private final int contextBefore=10;
    /**
     * Context width taken after the match end, in the same units as contextBefore.
     */
    private final int contextAfter=20;

    private String bookPath;
    private String keyword;
    /**
     * Reused across calls to searchPages and cleared rather than replaced, so a list returned
     * earlier by this task is emptied by a later search.
     */
    private List<TextSearchInfo> matches;
    /**
     * Set by searchBookText and read by searchPages, loadPage and computeRelevance, so those
     * methods must run only while the parser is open.
     */
    private EpubParser bookParser;
    /**
     * When true, loadPage skips parsing, so every chapter loads as null and the text search
     * returns an empty list.
     */
    private boolean skipPageLoad;

    protected BookSearchTask(int requestType){
        super(requestType);
    }

    /**
     * Builds a type 1010 task, which execute routes to the text search.
     */
    public static BookSearchTask createTextSearch(String keyword,String bookPath){
        BookSearchTask task = new BookSearchTask(1010);
        task.bookPath=bookPath;
        task.keyword=keyword;
        return  task;
    }

    /**
     * Builds a type 1011 task, which execute routes to the tag search.
     */
    public static BookSearchTask createTagSearch(String keyword,String bookPath){
        BookSearchTask task = new BookSearchTask(1011);
        task.bookPath=bookPath;
        task.keyword=keyword;
        return  task;
    }

    @Override
    public void execute() {
        List searchResult;
        // A type other than 1010 or 1011 posts nothing.
        switch(getType()){
            case 1010:
                searchResult=searchBookText();
                postResult(0,searchResult);
                break;
            case 1011:
                searchResult=searchTags();
                postResult(0,searchResult);
                break;
        }

    }

    @Override
    public void onSuccess(int code, Object obj) {

    }

    private List<TextSearchInfo> searchBookText(){
        List<TextSearchInfo> matches=null;

        // An empty or null keyword skips all work, and the null result is still posted.
        if(TextUtils.isEmpty(keyword)==false) {
            try{
                BookState state=BookFacade.getLocalState(bookPath);
                // A local state whose syncState is -1 turns off chapter parsing; the search still
                // runs but finds nothing.
                if(state.syncState!=-1){
                    skipPageLoad=false;
                }
                else{
                    skipPageLoad=true;
                }
                bookParser=new EpubParser();
                bookParser.open("",null,bookPath,false,true);
                bookParser.getBook();
                matches=searchPages(keyword);
            }
            catch(Exception e){
                // Any failure while opening or searching discards the partial hits and yields null
                // rather than an empty list.
                e.printStackTrace();
                matches=null;
            }
            finally{
                // The parser is released even when the search threw; a failure during release is
                // only logged.
                if(bookParser!=null){
                    try{
                        bookParser.release();
                    }
                    catch(Exception ex){
                        ex.printStackTrace();
                    }
                }
            }
        }

        return matches;
    }

    /**
     * Visits chapters in index order, so hits are listed chapter by chapter and page by page. Only
     * chapters whose code is -1000 are scanned. A chapter that throws while loading or scanning is
     * logged and skipped, and the rest of the book is still searched.
     */
    private List<TextSearchInfo> searchPages(String term){
        if(matches==null){
            matches=new ArrayList<>();
        }
        else{
            matches.clear();
        }

        BookChapter bookChapter;
        Chapter chapter;
        for(int idx=0;idx<bookParser.getChapterCount();++idx){
            bookChapter=bookParser.getChapter(idx);
            if(bookChapter==null) continue;
            try {
                chapter = loadPage(bookChapter, false);
                if (chapter!=null && chapter.getCode() == -1000) {
                    collectMatches(chapter, term);
                }
            }
            catch(Exception e){
                e.printStackTrace();
            }
        }

        return matches;
    }

    /**
     * Parses one chapter and stamps it with the chapter id as its title and with the chapter
     * index; collectMatches copies both into each hit. With append true, a missing chapter is
     * replaced by a placeholder with code -1003. searchPages passes false, so a missing chapter
     * stays null.
     */
    private Chapter loadPage(BookChapter chapter,boolean append) throws IOException {
        Chapter c=null;
        if(skipPageLoad==false){
            c=bookParser.parseChapter(chapter);
        }

        if(c==null && append){
            c=createFailedChapter(chapter,false);
        }

        if(c!=null) {
            // A single-page chapter whose first page has a highlight style type from 6 to 11 is
            // recoded to -1002, which keeps searchPages from scanning it.
            if (c.getPageCount() == 1 && c.getCode() == -1000) {
                byte style = c.getPage(0).getHighlightStyle(false).getType();
                if (style == 6 || style == 7 || style == 8 || style == 9 || style==10 || style==11) {
                    c.setCode(-1002);
                }
            }

            c.setTitle(chapter.chapterId);
            c.setIndex(chapter.index);
        }

        return c;
    }

    /**
     * Builds a one-page chapter whose page has type 31 and carries the chapter title, or null when
     * no chapter is given. Its code is -1001 when offline is true and -1003 otherwise.
     */
    private Chapter createFailedChapter(BookChapter chapter,boolean offline){
        Chapter placeholder = new Chapter();
        TextPage page = new TextPage(chapter!=null? chapter.title:null);
        page.setType((byte)31);
        placeholder.addPage(page);
        placeholder.setCode(offline ? -1001 : -1003);
        return placeholder;
    }

    /**
     * Tries a match from every text element index. Non-text elements are skipped between matched
     * characters, so a match may span them. Each start index records at most one match.
     */
    private void collectMatches(Chapter cur,String term){
        TextPage page;
        TextElement e;
        int startElement;
        int startMatchIndex;
        int len;
        for(int idx=0;idx<cur.getPageCount();++idx){
            page=cur.getPage(idx);
            // Pages without plain text are skipped.
            if(page.getPlainText()==null) continue;

            for(int j=0;j<page.getElementCount();++j){
                // Only a text element can start a match.
                if(page.getElement(j)==null || !page.getElement(j).isTextType()) continue;
                startElement=j;
                startMatchIndex=0;
                len=0;
                e=null;

                // len counts the matched characters of term. The loop ends when a full match is
                // recorded, at the first mismatch, or at the end of the page.
                for(int k=startElement;len<term.length();++k){
                    // Moves k past null and non-text elements, so the next term character is
                    // compared with the next text element.
                    while(k<page.getElementCount()) {
                        e = page.getElement(k);
                        if (e != null && e.isTextType()) {
                            break;
                        }
                        k++;
                    }
                    if(k>=page.getElementCount()){
                        break;
                    }
                    // Characters are compared exactly, so a difference in case is a mismatch.
                    if(e!=null && term.charAt(len)==e.character){
                        if(len==0){
                            startMatchIndex=k;
                        }

                        // When the last character matches, the hit is recorded from the first
                        // matched element to the last, inclusive.
                        if(len==term.length()-1){
                            TextSearchInfo info = new TextSearchInfo();
                            info.chapterId =cur.getTitle();
                            info.chapterIndex =cur.getIndex();
                            info.pageIndex =idx;
                            info.matchStart =startMatchIndex;
                            info.matchEnd =k;
                            int before=0;
                            int after=0;
                            // Example on a page of 100 elements with a match from 15 to 17: before
                            // is 5, and since 100 - 17 exceeds 20, after is 37. A match from 3 to
                            // 5 starts the snippet at 0; a match ending at 90 ends it at 99.
                            if(info.matchStart>=contextBefore){
                                before=info.matchStart-contextBefore;
                            }
                            if(page.getElementCount()-info.matchEnd>contextAfter){
                                after=info.matchEnd+contextAfter;
                            }
                            else{
                                after=page.getElementCount()-1;
                            }
                            // The snippet bounds are element indices within the page, and both are
                            // stored alongside the text.
                            info.snippet=page.getTextRange(before,after);
                            info.snippetStart=before;
                            info.snippetEnd=after;
                            info.relevance=computeRelevance(cur,idx,info.snippetStart);
                            matches.add(info);
                            // Stops after the first full match from this start; the outer loop
                            // then tries the next start index, so overlapping hits are all kept.
                            break;
                        }
                    }
                    else{
                        break;
                    }
                    len++;
                }
            }
        }
    }

    /**
     * Adds the chapter's position in the book to a position within the chapter, each divided by
     * the chapter count. For chapter index 2 of 10 the first term is 0.2. The value of
     * getPositionRatio, given the page index and the snippet start, is divided by 10 and added to
     * it.
     */
    public float computeRelevance(Chapter chapter,int position,int offsetFromTitle){
        float score=(float)chapter.getIndex()/bookParser.getChapterCount();
        float s=chapter.getPositionRatio(position,offsetFromTitle)/bookParser.getChapterCount();
        score+=s;
        return score;
    }

    /**
     * Returns null when TagQueries finds no tags. Otherwise it returns a list holding only tags
     * whose text contains the keyword, which may be empty.
     */
    private List<ReadingRecord> searchTags(){
        List<ReadingRecord> tags=null;
        BookTag[] all= TagQueries.findMarkedTags(keyword,bookPath);
        if(all!=null && all.length>0){
            tags=new ArrayList<>();
            ReadingRecord r;
            for(BookTag tag:all){
                r=buildTagSnippet(tag);
                if(r!=null){
                    tags.add(r);
                }
            }
        }
        return tags;
    }

    /**
     * Finds the first occurrence of the keyword in the tag text, after the text is trimmed and its
     * newlines are turned into spaces. It returns a ReadingRecord whose name is the snippet and
     * whose start and end give the match within that name, with end exclusive. Returns null when
     * the tag or its text is null, when there is no match, or when the keyword is empty.
     */
    private ReadingRecord buildTagSnippet(BookTag tag){
        ReadingRecord record;
        if(tag==null || tag.markText==null) return null;

        String text = tag.markText.trim();
        text=text.replace("\n"," ");
        int len= text.length();
        String term=keyword;
        int startElement;
        int startMatchIndex;
        int matched;

        int before,start;
        // Each start index tries a match, and the first complete match returns at once.
        for(int j=0;j<len;++j){
            startElement=j;
            startMatchIndex=0;
            matched=0;

            for(int k=startElement;matched<term.length();++k){
                if(k<len && term.charAt(matched)==text.charAt(k)){
                    if(matched==0){
                        startMatchIndex=k;
                    }

                    if(matched==term.length()-1){
                        record=new ReadingRecord();
                        record.timestamp= tag.tagId;
                        record.tags= tag.labels;
                        // Example: in 50 characters of text, a 3-character keyword matched at 15
                        // to 17 gives before 5 and after 37, so name holds characters 5 to 37.
                        if(startMatchIndex>=contextBefore){
                            before=startMatchIndex-contextBefore;
                        }
                        else{
                            before=0;
                        }
                        int after;
                        if(len-1>k+contextAfter){
                            after=k+contextAfter;
                        }
                        else{
                            after=len-1;
                        }
                        start=before;
                        record.name=text.substring(before,after+1);

                        // Continuing the example, start becomes 15 - 5 = 10 and end becomes 17 - 5
                        // + 1 = 13, both offsets within name.
                        before=startMatchIndex-before;
                        record.start=before;
                        before=k-start+1;
                        record.end=before;

                        // A snippet cut at the front gets a "..." prefix, so both offsets move by
                        // 3 (to 13 and 16 in the example). A snippet cut at the back gets a "..."
                        // suffix, which moves neither offset.
                        if(start>0){
                            record.name="..."+record.name;
                            record.start+=3;
                            record.end+=3;
                        }

                        if(after<len-1){
                            record.name=record.name+"...";
                        }
                        return record;
                    }
                }
                else{
                    break;
                }
                matched++;
            }
        }
        return null;
    }

}
