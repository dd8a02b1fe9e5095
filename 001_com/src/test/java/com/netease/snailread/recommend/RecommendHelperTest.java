package com.netease.snailread.recommend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.netease.common.AppContext;
import com.netease.snailread.bitmap.UserSession;
import com.netease.snailread.entity.Account;
import com.netease.snailread.entity.RecommendWrapper;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Recommendations recorded for the signed-in user are kept in the page cache and come back in the
 * order they were recorded; removing one by id and re-tagging the follow state act on the kept
 * rows.
 */
@RunWith(RobolectricTestRunner.class)
public class RecommendHelperTest {

    @Before
    public void setUp() throws Exception {
        Field f = com.netease.snailread.database.DatabaseHelper.class.getDeclaredField("mInstance");
        f.setAccessible(true);
        f.set(null, null);
        AppContext.setContext(RuntimeEnvironment.getApplication());
        UserSession.getInstance().setLoginInfo(new Account("token-1", null));
    }

    @After
    public void tearDown() {
        UserSession.getInstance().setLoginInfo(null);
    }

    private static RecommendWrapper review(long id, String text) throws Exception {
        return RecommendWrapper.fromJson(new JSONObject()
                .put("recommend", new JSONObject().put("recommendId", id).put("recommend", text)
                        .put("resourceType", "BookReview"))
                .put("user", new JSONObject().put("uuid", "u9")));
    }

    @Test
    public void recordedRecommendationsComeBackInOrder() throws Exception {
        RecommendHelper.cacheBatch102(Arrays.asList(review(1, "first"), review(2, "second")));
        // the same item again is ignored
        RecommendHelper.cacheItem102(review(1, "first"));

        List<RecommendWrapper> kept = RecommendHelper.loadCachedItems();
        assertEquals(2, kept.size());
        assertEquals("first", kept.get(0).getRecommend().getRecommend());
        assertEquals(2, kept.get(1).getRecommend().getRecommendId());

        RecommendHelper.fetchAndTagItems(Arrays.asList(2L), null, 1);
        assertEquals(1, RecommendHelper.loadCachedItems().get(1).getFollowType());

        RecommendHelper.deleteById102(1);
        assertEquals(1, RecommendHelper.loadCachedItems().size());
        RecommendHelper.clearType102();
        assertNull(RecommendHelper.loadCachedItems());
    }
}
