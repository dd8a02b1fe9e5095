/*
 * Static helpers that store recommendation lists in PageCacheDao under page types 100, 101 and
 * 102. Each call is scoped by the current user's token from UserSession. The writers cache,
 * update, delete by id or clear a type. loadCachedItems parses the cached JSON of type 102 back
 * into RecommendWrapper objects. fetchAndTagItems rewrites follow state inside cached type 102
 * items in place.
 */
package com.netease.snailread.recommend;

import com.netease.snailread.bitmap.UserSession;
import com.netease.snailread.database.PageCacheDao;
import com.netease.snailread.entity.RecommendWrapper;
import com.netease.snailread.entity.UserWrapper;
import com.netease.snailread.entity.readtrend.UserGroupRecommendWrapper;

import java.util.ArrayList;
import java.util.List;

public class RecommendHelper {

    public static void cacheBatch100(List<RecommendWrapper> recommend) {
        PageCacheDao.insertAll(recommend, 100, UserSession.getInstance().getToken());
    }

    public static void clearType100() {
        PageCacheDao.deleteByPageType(100, UserSession.getInstance().getToken());
    }

    public static void cacheBatch101(List<RecommendWrapper> recommends) {
        PageCacheDao.insertAll(recommends, 101, UserSession.getInstance().getToken());
    }
    public static void cacheBatch102(List<RecommendWrapper> recommends) {
        PageCacheDao.insertAll(recommends, 102, UserSession.getInstance().getToken());
    }
    public static void cacheItem102(RecommendWrapper recommend) {
        PageCacheDao.insertIfAbsent(recommend, 102, UserSession.getInstance().getToken());
    }

    public static void updateItem102(RecommendWrapper recommend) {
        PageCacheDao.updateBody(recommend, 102, UserSession.getInstance().getToken());
    }

    public static void deleteById101(long id) {
        // An id of 0 is skipped. Other ids become index keys by string concatenation, so 42
        // becomes "42".
        if(id != 0) {
            PageCacheDao.deleteByIndexKey("" + id, 101, UserSession.getInstance().getToken());
        }
    }

    public static void deleteById102(long id) {
        if(id != 0) {
            PageCacheDao.deleteByIndexKey("" + id, 102, UserSession.getInstance().getToken());
        }
    }


    public static List<RecommendWrapper> loadCachedItems() {
        return loadType(102);
    }

    /**
     * Returns null when the DAO returns null. Otherwise it returns a list that silently leaves out
     * records with null json or JSON that fails to parse.
     */
    private static List<RecommendWrapper> loadType(int type) {
        List<RecommendRecord> records = PageCacheDao.queryByPageType(type, UserSession.getInstance().getToken());
        List<RecommendWrapper> recommendWrappers = null;
        if (records != null) {
            recommendWrappers = new ArrayList<>();
            for (RecommendRecord record : records) {
                try {
                    if (record.json != null) {
                        recommendWrappers.add(RecommendWrapper.fromJson(new org.json.JSONObject(record.json)));
                    }
                } catch (Exception e) {
                }
            }
        }
        return recommendWrappers;
    }

    public static void clearType101() {
        PageCacheDao.deleteByPageType(101, UserSession.getInstance().getToken());
    }

    public static void clearType102() {
        PageCacheDao.deleteByPageType(102, UserSession.getInstance().getToken());
    }

    /**
     * Loads the cached type 102 items whose index keys are the given ids, sets newFollowType on
     * the matching ones, and writes every parsed item back. For example, ids [7, 9] are looked up
     * as "7" and "9".
     */
    public static void fetchAndTagItems(List<Long> itemIds, List<String> groupIds, int newFollowType) {
        if (itemIds != null && !itemIds.isEmpty()) {
            List<String> strItemIds = new ArrayList<>(itemIds.size());
            for (Long id : itemIds) {
                strItemIds.add(id.toString());
            }
            // Read once, so the query and the write-back use the same user.
            String userToken = UserSession.getInstance().getToken();
            // Index keys must be the id's toString form, matching how deleteById101 and deleteById102
            // build them.
            List<RecommendRecord> records = PageCacheDao.queryByIndexKeys(strItemIds, 102, userToken);
            List<RecommendWrapper> wrappers = new ArrayList<>(records.size());
            for (RecommendRecord record : records) {
                try {
                    if (record.json != null) {
                        wrappers.add(RecommendWrapper.fromJson(new org.json.JSONObject(record.json)));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            for (RecommendWrapper wrapper : wrappers) {
                switch (wrapper.getRecommend().getCategory()) {
                    case "BookReview":
                        wrapper.setFollowType(newFollowType);
                        break;
                    case "UserGroup":
                        // This continue applies to the for loop and skips the item, which
                        // updateAll still writes back unchanged.
                        if (groupIds == null || groupIds.isEmpty()) {
                            continue;
                        }
                        UserGroupRecommendWrapper group = (UserGroupRecommendWrapper) wrapper;
                        for (UserWrapper uw : group.getRecommendUsers()) {
                            // groupIds is compared with user names, so a recommended user changes
                            // only when its user name is in the list.
                            if (groupIds.contains(uw.getUser().getUserName())) {
                                uw.setFollowType(newFollowType);
                            }
                        }
                        break;
                }
            }

            // All parsed items go back, including other categories and unchanged ones. Records
            // that failed to parse are not rewritten.
            PageCacheDao.updateAll(wrappers, 102, userToken);
        }
    }
}
