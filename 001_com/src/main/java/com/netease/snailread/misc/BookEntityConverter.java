/*
 * Converts between the selection, list-item and book models: it builds a new book list entity,
 * turns selected book states into list items or wrappers, and maps a book state to a book wrapper
 * and back. The two list methods return null, not an empty list, for null or empty input, so
 * callers must check for null.
 */
package com.netease.snailread.misc;

import com.netease.snailread.book.model.BookState;
import com.netease.snailread.entity.AuthorEntity;
import com.netease.snailread.entity.BLEntity;
import com.netease.snailread.entity.BLIEntity;
import com.netease.snailread.entity.BLIWrapper;
import com.netease.snailread.entity.BookInfoEntity;
import com.netease.snailread.entity.BookWrapper;
import com.netease.snailread.viewmodel.SelectBookState;

import java.util.ArrayList;
import java.util.List;

public class BookEntityConverter {

    /**
     * Create and update times come from one clock read, so on a new list both hold the same
     * millisecond value.
     */
    public static BLEntity create(String name, String coverUrl, String desc, boolean privacy) {
        BLEntity entity = new BLEntity();
        entity.setName(name);
        entity.setCoverUrl(coverUrl);
        entity.setDescription(desc);
        entity.setPrivacy(privacy);
        long time = System.currentTimeMillis();
        entity.setCreateTime(time);
        entity.setUpdateTime(time);
        return entity;
    }

    /**
     * Keeps the input order, one item per selected state.
     */
    public static List<BLIEntity> toEntities(List<SelectBookState> resources) {
        List<BLIEntity> entities = null;
        if (resources != null && resources.size() > 0) {
            entities = new ArrayList<>();
            for (SelectBookState item : resources) {
                entities.add(item.getItem());
            }
        }
        return entities;
    }

    public static ArrayList<BLIWrapper> toWrappers(List<SelectBookState> resources) {
        ArrayList<BLIWrapper> wrappers = null;
        if (resources != null && resources.size() > 0) {
            wrappers = new ArrayList<>();
            for (SelectBookState item : resources) {
                BookState state = item.getBookState();
                BLIEntity entity = item.getItem();
                BLIWrapper wrapper = new BLIWrapper();
                wrapper.setItem(entity);
                // Each wrapper pairs the selected item with a book wrapper rebuilt from that
                // item's state by toBookWrapper.
                wrapper.setBookWrapper(toBookWrapper(state));
                wrappers.add(wrapper);
            }
        }
        return wrappers;
    }

    /**
     * The state must be non-null because its fields are read at once. The cover path becomes the
     * info's image URL. Authors become one entity per name, in list order; when the list is null
     * or empty, no authors array is set on the wrapper.
     */
    public static BookWrapper toBookWrapper(BookState state) {
        BookWrapper wrapper = new BookWrapper();
        BookInfoEntity info = new BookInfoEntity();
        info.bookId = state.bookId;
        info.bookType = state.bookType;
        info.title = state.title;
        info.imageUrl = state.coverPath;
        wrapper.setBookInfo(info);
        if (state.authors != null && state.authors.size() > 0) {
            int count = state.authors.size();
            AuthorEntity[] authors = new AuthorEntity[count];
            for (int i = 0; i < count; i++) {
                AuthorEntity author = new AuthorEntity();
                author.name = state.authors.get(i);
                authors[i] = author;
            }
            wrapper.setAuthors(authors);
        }
        return wrapper;
    }

    /**
     * Returns null when the wrapper or its book info is missing; otherwise the state comes from
     * the info's fillBookState, called with null.
     */
    public static BookState toBookState(BookWrapper wrapper) {
        BookState state = null;
        if (wrapper != null) {
            if (wrapper.getBookInfo() != null) {
                state = wrapper.getBookInfo().fillBookState(null);
            }
        }
        return state;
    }

}
