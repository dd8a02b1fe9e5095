/*
 * Parses a book's catalog JSON into a flat list of catalog entries. The constructor reads the book
 * id and catalog key, turns the nested "catalog" array into a Chapter tree, then walks that tree
 * depth first. Each entry gets a running index and its depth as level. With a null JSON object
 * every field, including the list, stays null.
 */
package com.netease.snailread.entity;

import com.netease.snailread.util.JsonUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class BookCatalog {
    public String bookId;
    public String catalogKey;
    private List<com.netease.snailread.book.model.BookCatalog> catalogItems;

    public BookCatalog(JSONObject json) {
        if (json != null) {
            bookId = JsonUtils.getString(json, "bookId");
            catalogKey = JsonUtils.getString(json, "catalogKey");
            JSONArray catalogJsonArray = JsonUtils.getJsonArray(json, "catalog");
            Chapter[] chapters = Chapter.parseChildren(catalogJsonArray);
            catalogItems = new ArrayList<>();
            flattenCatalog(chapters, catalogItems, 0, 0, null);
        }
    }

    public List<com.netease.snailread.book.model.BookCatalog> getCatalogItems() {
        return catalogItems;
    }

    // Depth-first flattening of the chapter tree; returns the next free index.
    private int flattenCatalog(Chapter[] chapters, List<com.netease.snailread.book.model.BookCatalog> items, int index, int level, String parentId) {
        // Returns 0 when there is no chapter array or no target list.
        if (chapters == null || items == null) {
            return 0;
        }
        if (chapters.length > 0) {
            for (Chapter chapter : chapters) {
                com.netease.snailread.book.model.BookCatalog bookCatalog = new com.netease.snailread.book.model.BookCatalog();
                bookCatalog.chapterId = chapter.articleId;
                bookCatalog.index = index;
                bookCatalog.level = level;
                bookCatalog.title = chapter.title;
                bookCatalog.wordCount = chapter.wordCount;
                bookCatalog.contentKey = chapter.contentKey;
                bookCatalog.uuid = chapter.uuid;
                // Top-level chapters (parentId null) use their own chapter id as parent; nested
                // chapters get the id of the chapter that directly contains them.
                bookCatalog.parentId = (parentId == null) ? bookCatalog.chapterId : parentId;
                bookCatalog.setState(chapter.isNeedPay());

                items.add(bookCatalog);

                index++;
                if (chapter.children != null) {
                    // Example: top chapters A and B, where A has children a1 and a2, give indexes
                    // A=0, a1=1, a2=2, B=3, with a1 and a2 at level 1 and parent A.
                    index = flattenCatalog(chapter.children, items, index, level + 1, bookCatalog.chapterId);
                }
            }
        }
        return index;
    }
}
