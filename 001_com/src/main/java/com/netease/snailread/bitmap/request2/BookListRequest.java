package com.netease.snailread.bitmap.request2;

import com.netease.snailread.bitmap.RequestBase;
import com.netease.snailread.database.BookListItemTable;
import com.netease.snailread.entity.BLEntity;
import com.netease.snailread.entity.BLIEntity;
import com.netease.snailread.entity.BLWrapper;
import com.netease.snailread.entity.BookListPage;
import com.netease.snailread.entity.BookListPage2;
import com.netease.snailread.request.api.ApiRequest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/**
 * Book lists: creating one with its books (2505), adding
 * and removing books (2506, 2508), deleting lists (2507), updating (2510), a list's detail (2511)
 * and its books page by page (as items 2512; as a page 2513, next page by address 2514), subscribing (2515), adding books to the user's lists (2516)
 * and whether lists are subscribed (2517); and all the books of one list stored on the device
 * for the user (2525).
 */
public class BookListRequest extends RequestBase {
    private String key;
    private long bookListId;
    private int page;
    private int pageSize;
    private BLEntity entity;
    private List<BLIEntity> items;
    private List<String> ids;
    private List<Long> longIds;

    protected BookListRequest(int type) {
        super(type);
    }

    /** The first page of a book list's books, by the list's id (as its callers pass it). */
    public static BookListRequest fetchList(String bookListId) {
        BookListRequest request = new BookListRequest(2513);
        request.bookListId = Long.parseLong(bookListId);
        request.page = 1;
        request.pageSize = 20;
        return request;
    }

    /** The next page, from the address the previous page gave. */
    public static BookListRequest fetchListByKey(String nextUrl) {
        BookListRequest request = new BookListRequest(2514);
        request.key = nextUrl;
        return request;
    }

    public static BookListRequest saveEntries(BLEntity entity, List<BLIEntity> items) {
        BookListRequest request = new BookListRequest(2505);
        request.entity = entity;
        request.items = items;
        return request;
    }

    public static BookListRequest deleteLists(List<String> bookListIds) {
        BookListRequest request = new BookListRequest(2507);
        request.ids = bookListIds;
        return request;
    }

    public static BookListRequest fetchEntries(long bookListId) {
        BookListRequest request = new BookListRequest(2511);
        request.bookListId = bookListId;
        return request;
    }

    public static BookListRequest fetchEntryPage(long bookListId, int page, int pageSize) {
        BookListRequest request = new BookListRequest(2512);
        request.bookListId = bookListId;
        request.page = page;
        request.pageSize = pageSize;
        return request;
    }

    public static BookListRequest fetchSubscribed(List<String> bookListIds) {
        BookListRequest request = new BookListRequest(2517);
        request.ids = bookListIds;
        return request;
    }

    public static BookListRequest saveList(BLEntity entity) {
        BookListRequest request = new BookListRequest(2510);
        request.entity = entity;
        return request;
    }

    public static BookListRequest addEntries(long bookListId, List<BLIEntity> items) {
        BookListRequest request = new BookListRequest(2506);
        request.bookListId = bookListId;
        request.items = items;
        return request;
    }

    public static BookListRequest removeEntries(long bookListId, List<Long> itemIds) {
        BookListRequest request = new BookListRequest(2508);
        request.bookListId = bookListId;
        request.longIds = itemIds;
        return request;
    }

    public static BookListRequest subscribe(long bookListId) {
        BookListRequest request = new BookListRequest(2515);
        request.bookListId = bookListId;
        return request;
    }

    /** Stores all the books of a book list on the device under the user's account. */
    public static BookListRequest syncItems(long bookListId, String userId) {
        BookListRequest request = new BookListRequest(2525);
        request.bookListId = bookListId;
        request.key = userId;
        return request;
    }

    public static BookListRequest addToBookLists(List<Long> bookListIds) {
        BookListRequest request = new BookListRequest(2516);
        request.longIds = bookListIds;
        return request;
    }

    private static String join(List<?> values) {
        StringBuilder sb = new StringBuilder();
        if (values != null) {
            for (Object v : values) {
                if (sb.length() > 0) {
                    sb.append(',');
                }
                sb.append(v);
            }
        }
        return sb.toString();
    }

    private static JSONObject toJson(BLEntity entity) throws JSONException {
        JSONObject json = new JSONObject();
        if (entity.getBookListId() > 0) {
            json.put("bookListId", entity.getBookListId());
        }
        json.put("name", entity.getName());
        json.put("description", entity.getDescription());
        json.put("coverUrl", entity.getCoverUrl());
        json.put("privacy", entity.isPrivacy());
        return json;
    }

    private static JSONArray toJson(List<BLIEntity> items) {
        JSONArray array = new JSONArray();
        if (items != null) {
            for (BLIEntity item : items) {
                array.put(item.toJson());
            }
        }
        return array;
    }

    @Override
    public void execute() {
        ApiRequest request = null;
        try {
            switch (getType()) {
                case 2501:
                    request = ApiRequest.get("/booklist/user.json");
                    request.addQueryParam("userId", key);
                    break;
                case 2514:
                    request = ApiRequest.get(key);
                    break;
                case 2505: {
                    request = ApiRequest.postJson("/booklist/add.json");
                    JSONObject body = toJson(entity);
                    body.put("items", toJson(items));
                    request.setBody(body.toString());
                    break;
                }
                case 2506:
                    request = ApiRequest.postJson("/booklist/item/add.json");
                    request.addQueryParam("bookListId", String.valueOf(bookListId));
                    request.setBody(toJson(items).toString());
                    break;
                case 2507:
                    request = ApiRequest.post("/booklist/del.json");
                    request.addQueryParam("bookListIds", join(ids));
                    break;
                case 2508:
                    request = ApiRequest.post("/booklist/item/del.json");
                    request.addQueryParam("bookListId", String.valueOf(bookListId));
                    request.addQueryParam("itemIds", join(longIds));
                    break;
                case 2510:
                    request = ApiRequest.postJson("/booklist/update.json");
                    request.setBody(toJson(entity).toString());
                    break;
                case 2511:
                    request = ApiRequest.get("/booklist/detail.json");
                    request.addQueryParam("bookListId", String.valueOf(bookListId));
                    break;
                case 2512:
                case 2513:
                    request = ApiRequest.get("/booklist/item/list.json");
                    request.addQueryParam("bookListId", String.valueOf(bookListId));
                    request.addQueryParam("page", String.valueOf(page));
                    request.addQueryParam("pageSize", String.valueOf(pageSize));
                    break;
                case 2515:
                    request = ApiRequest.post("/booklist/subscribe.json");
                    request.addQueryParam("bookListId", String.valueOf(bookListId));
                    break;
                case 2516:
                    request = ApiRequest.post("/booklist/item/addto.json");
                    request.addQueryParam("bookListIds", join(longIds));
                    break;
                case 2525:
                    request = ApiRequest.get("/booklist/item/list.json");
                    request.addQueryParam("bookListId", String.valueOf(bookListId));
                    request.addQueryParam("all", "true");
                    break;
                case 2517:
                    request = ApiRequest.get("/booklist/subscribed.json");
                    request.addQueryParam("bookListIds", join(ids));
                    break;
            }
        } catch (JSONException e) {
            postStatus(0, null);
            return;
        }
        if (request != null) {
            notifyResult(request);
        }
    }

    @Override
    protected void onSuccess(int code, Object result) {
        JSONObject json = result instanceof JSONObject ? (JSONObject) result : null;
        switch (getType()) {
            case 2501:
            case 2502:
                postResult(0, json == null ? null : new BookListPage(json));
                break;
            case 2505:
            case 2510:
            case 2511: {
                JSONObject wrapper = json == null ? null : json.optJSONObject("bookListWrapper");
                postResult(0, wrapper == null ? null : new BLWrapper(wrapper));
                break;
            }
            case 2512:
                postResult(0, json == null ? null : new BookListPage2(json).getBookListWrappers());
                break;
            case 2513:
            case 2514:
                postResult(0, json == null ? null : new BookListPage2(json));
                break;
            case 2517:
                postResult(0, json != null && json.optBoolean("subscribed"));
                break;
            case 2525: {
                List<BLIEntity> stored = new java.util.ArrayList<BLIEntity>();
                JSONArray array = json == null ? null : json.optJSONArray("items");
                if (array != null) {
                    for (int i = 0; i < array.length(); i++) {
                        stored.add(new BLIEntity(array.optJSONObject(i)));
                    }
                }
                BookListItemTable.clearListItems(bookListId, key);
                BookListItemTable.addListItems(stored, key);
                postResult(0, null);
                break;
            }
            default:
                postResult(0, null);
                break;
        }
    }
}
