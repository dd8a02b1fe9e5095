/*
 * Wraps the bookstore HTTP endpoints in one request type whose integer type code picks both the
 * URL built in execute and the entity parsed in onSuccess. For the content page, the Subject
 * module and entry or rank pages, execute first parses a JSON string cached on disk and posts it
 * with status 0. It then issues the network request, so a listener can get two results: the cached
 * one first, then the fresh one. onSuccess posts the parsed response and, for those same types,
 * writes the raw JSON back to the cache file. The next execute reads that file again.
 */
package com.netease.snailread.request2;

import com.netease.http.core.Request;
import com.netease.http.cache.CacheManager;
import com.netease.snailread.entity.BookMoreResult;
import com.netease.snailread.entity.ContentRankResult;
import com.netease.snailread.entity.ContentSection;
import com.netease.snailread.entity.ModuleEntryPage;
import com.netease.snailread.entity.MoreEntriesResult;
import com.netease.snailread.bitmap.RequestBase;
import com.netease.snailread.request.api.ApiRequest;
import com.netease.snailread.util.FileUtil2;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class BookstoreRequest extends RequestBase {

    /**
     * These paths are built once, when the class is first loaded, from whatever cache is active at
     * that moment. Later changes to the active cache do not move them.
     */
    private static final String contentCachePath = CacheManager.getActiveCache().getDirPath() + "/content110.tmp";
    private static final String subjectCachePath = CacheManager.getActiveCache().getDirPath() + "/subject110.tmp";
    private static final String cacheDirectory = CacheManager.getActiveCache().getDirPath() + "/";

    /**
     * Filled by the static factories and read only in execute and onSuccess; each type code uses a
     * different subset of these fields.
     */
    private String moduleId;
    private String entryId;
    private String moduleType;
    private String url;
    /**
     * Only type 1407 sends this value; the other entry types hard-code their page size in execute.
     */
    private int pageSize = 20;

    /**
     * The type code passed here is what getType() returns, and every switch in this class branches
     * on it.
     */
    protected BookstoreRequest(int type) {
        super(type);
    }

    public static BookstoreRequest contentRequest() {
        return new BookstoreRequest(1400);
    }

    public static BookstoreRequest moduleRequest(long moduleId, String moduleType) {
        BookstoreRequest bookstoreRequest = new BookstoreRequest(1401);
        // The numeric id is stored as a string through concatenation, so 42 becomes "42" in the
        // query parameter.
        bookstoreRequest.moduleId = moduleId + "";
        bookstoreRequest.moduleType = moduleType;
        return bookstoreRequest;
    }

    public static BookstoreRequest subjectRequest(String url, String moduleType) {
        BookstoreRequest bookstoreRequest = new BookstoreRequest(1402);
        bookstoreRequest.url = url;
        bookstoreRequest.moduleType = moduleType;
        return bookstoreRequest;
    }

    public static BookstoreRequest entryRequest(String moduleId, String entryId) {
        BookstoreRequest bookstoreRequest = new BookstoreRequest(1403);
        bookstoreRequest.entryId = entryId;
        bookstoreRequest.moduleId = moduleId;
        return bookstoreRequest;
    }

    public static BookstoreRequest pagedEntryRequest(String moduleId, String entryId, int pageSize) {
        BookstoreRequest bookstoreRequest = new BookstoreRequest(1407);
        bookstoreRequest.entryId = entryId;
        bookstoreRequest.moduleId = moduleId;
        // A zero or negative size keeps the default, so pagedEntryRequest("m", "e", 0) sends
        // pageSize=20.
        if (pageSize > 0)
            bookstoreRequest.pageSize = pageSize;
        return bookstoreRequest;
    }

    public static BookstoreRequest urlRequest(String url) {
        BookstoreRequest bookstoreRequest = new BookstoreRequest(1404);
        bookstoreRequest.url = url;
        return bookstoreRequest;
    }

    public static BookstoreRequest alternateUrlRequest(String url) {
        BookstoreRequest bookstoreRequest = new BookstoreRequest(1408);
        bookstoreRequest.url = url;
        return bookstoreRequest;
    }

    public static BookstoreRequest entryPageRequest(String moduleId, String entryId) {
        BookstoreRequest bookstoreRequest = new BookstoreRequest(1405);
        bookstoreRequest.entryId = entryId;
        bookstoreRequest.moduleId = moduleId;
        return bookstoreRequest;
    }

    public static BookstoreRequest pathRequest(String url) {
        BookstoreRequest bookstoreRequest = new BookstoreRequest(1406);
        bookstoreRequest.url = url;
        return bookstoreRequest;
    }

    @Override
    public void execute() {
        // Stays null when the type matches no case, which sends control to the postStatus/finish
        // branch at the end.
        Request request = null;
        // where a cached copy exists it is posted first, then the request refreshes it
        switch (getType()) {
            case 1400: {
                // A missing file, a null read or any parse exception skips the cached result
                // silently. The network request below is still built in every case.
                if (new File(contentCachePath).exists()) {
                    Object cache = FileUtil2.readObject(contentCachePath);
                    if (cache != null) {
                        try {
                            JSONObject object = new JSONObject(cache.toString());
                            JSONArray jsonArray = object.optJSONArray("moduleWrappers");
                            // If the cached JSON has no "moduleWrappers" array, the posted list is
                            // null rather than empty.
                            List<ContentSection> contentSectionList = null;
                            if (jsonArray != null) {
                                int length = jsonArray.length();
                                contentSectionList = new ArrayList<ContentSection>();
                                for (int i = 0; i < length; i++) {
                                    ContentSection contentSection = new ContentSection(jsonArray.optJSONObject(i));
                                    contentSectionList.add(contentSection);
                                }
                            }
                            postResult(0, contentSectionList);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                // The request is built whether or not a cached result was just posted.
                request = ApiRequest.get("/bookstore/content.json");
            }
            break;
            case 1401: {
                // Only the "Subject" moduleType reads the cache first. Other values go straight to the
                // network.
                if ("Subject".equals(moduleType) && new File(subjectCachePath).exists()) {
                    Object cache = FileUtil2.readObject(subjectCachePath);
                    if (cache != null) {
                        try {
                            JSONObject object = new JSONObject((String) cache);
                            postResult(0, new MoreEntriesResult(object, moduleType));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
                request = ApiRequest.get("/bookstore/module/more.json");
                request.addQueryParam("moduleId", "" + moduleId);
                // A fixed page size of 100 is sent here. The moduleType field is not sent and is
                // only used to choose caching and parsing.
                request.addQueryParam("pageSize", "100");
            }
            break;
            case 1402: {
                request = ApiRequest.get(url);
            }
            break;
            case 1403: {
                // The cache file is named after the entry, e.g. entryId "abc" gives "<cache
                // dir>/abc.tmp". onSuccess for type 1403 writes to the same name.
                StringBuilder path = new StringBuilder(cacheDirectory).append(entryId).append(".tmp");
                if (new File(path.toString()).exists()) {
                    Object cache = FileUtil2.readObject(path.toString());

                    if (cache != null) {
                        try {
                            BookMoreResult result = new BookMoreResult(new JSONObject((String) cache));
                            postResult(0, result);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
                // The same endpoint as 1401, narrowed by entryId, always asks for the first page
                // of 24 items.
                request = ApiRequest.get("/bookstore/module/more.json");
                request.addQueryParam("moduleId", "" + moduleId);
                request.addQueryParam("entryId", "" + entryId);
                request.addQueryParam("page", "1");
                request.addQueryParam("pageSize", "24");
            }
            break;
            case 1404:
            // Both types fetch a caller-supplied URL. They differ only in onSuccess: 1404 yields a
            // BookMoreResult and 1408 a ModuleEntryPage.
            case 1408: {
                request = ApiRequest.get(url);
            }
            break;
            case 1405: {
                // This uses the same per-entry file naming as 1403, but the cached JSON is parsed
                // as a ContentRankResult instead.
                StringBuilder path = new StringBuilder(cacheDirectory).append(entryId).append(".tmp");
                if (new File(path.toString()).exists()) {
                    Object cache = FileUtil2.readObject(path.toString());
                    if (cache != null) {
                        try {
                            ContentRankResult result = new ContentRankResult(new JSONObject((String) cache));
                            postResult(0, result);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
                request = ApiRequest.get("/bookstore/module/more.json");
                request.addQueryParam("moduleId", "" + moduleId);
                request.addQueryParam("entryId", "" + entryId);
                request.addQueryParam("page", "1");
                // The rank page requests 102 items in a single page.
                request.addQueryParam("pageSize", "102");
            }
            break;
            case 1406: {
                request = ApiRequest.get(url);
            }
            break;
            case 1407: {
                request = ApiRequest.get("/bookstore/module/more.json");
                request.addQueryParam("moduleId", "" + moduleId);
                request.addQueryParam("entryId", "" + entryId);
                request.addQueryParam("page", "1");
                request.addQueryParam("pageSize", "" + pageSize);
            }
            break;
        }

        // notifyResult hands the request to the base class to send. When no case matched, status 0
        // is posted with no data and the task ends at once.
        if (request != null) {
            notifyResult(request);
        } else {
            postStatus(0, null);
            finish();
        }
    }

    @Override
    protected void onSuccess(int statusCode, Object o) {
        // The base class runs first, before any result is posted or any cache file is written.
        super.onSuccess(statusCode, o);
        // The instanceof check also rejects null. Any other payload type is sent to onFailure
        // instead of being parsed.
        if (o != null && o instanceof JSONObject) {
            switch (getType()) {
                case 1400: {
                    JSONObject jsonObject = (JSONObject) o;
                    JSONArray jsonArray = jsonObject.optJSONArray("moduleWrappers");
                    List<ContentSection> contentSectionList = null;
                    if (jsonArray != null) {
                        int length = jsonArray.length();
                        contentSectionList = new ArrayList<ContentSection>();
                        for (int i = 0; i < length; i++) {
                            ContentSection contentSection = new ContentSection(jsonArray.optJSONObject(i));
                            contentSectionList.add(contentSection);
                        }
                    }
                    // The result is posted first, and then the response's JSON text is written to
                    // the file that execute reads on the next run.
                    postResult(statusCode, contentSectionList);
                    FileUtil2.writeObject(o.toString(), contentCachePath);
                }
                break;
                // This case falls through on purpose: 1401 writes its cache for the "Subject" moduleType
                // and then parses the response the same way as 1402.
                case 1401:
                    if ("Subject".equals(moduleType))
                        FileUtil2.writeObject(o.toString(), subjectCachePath);
                case 1402:
                    postResult(statusCode, new MoreEntriesResult((JSONObject) o, moduleType));
                    break;
                case 1403:
                    // No break here, so after caching, control falls into 1404 and both types post
                    // a BookMoreResult.
                    FileUtil2.writeObject(o.toString(), cacheDirectory + entryId + ".tmp");
                case 1404:
                    postResult(statusCode, new BookMoreResult((JSONObject) o));
                    break;
                case 1405:
                    // The same pattern as 1403: cache the response, then fall into 1406 to post a
                    // ContentRankResult.
                    FileUtil2.writeObject(o.toString(), cacheDirectory + entryId + ".tmp");
                case 1406:
                    postResult(statusCode, new ContentRankResult((JSONObject) o));
                    break;
                // Paged entries and alternate-URL requests share the ModuleEntryPage parsing.
                case 1407:
                case 1408:
                    postResult(statusCode, new ModuleEntryPage((JSONObject) o));
                    break;
            }
        } else {
            onFailure(statusCode, o);
        }
    }
}
