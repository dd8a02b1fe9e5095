package com.netease.snailread.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.netease.http.core.HttpHeader;

import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Test;

/**
 * The JSON, text and request-body rules the whole app reads its data through.
 */
public class JsonUtilsTest {

    @Test
    public void stringsAreNullWhenAbsentOrJsonNullAndTextOtherwise() throws Exception {
        JSONObject json = new JSONObject("{\"a\":\"x\",\"n\":null,\"i\":12,\"b\":true}");
        assertEquals("x", JsonUtils.getString(json, "a"));
        assertNull(JsonUtils.getString(json, "missing"));
        assertNull(JsonUtils.getString(json, "n"));
        assertNull(JsonUtils.getString(null, "a"));
        assertEquals("12", JsonUtils.optString(json, "i"));
        assertEquals("true", JsonUtils.getJsonString(json, "b"));
        assertNull(JsonUtils.getJsonArray(json, "a"));
    }

    @Test
    public void countsVersionsAndBodies() {
        assertEquals("9999", JsonUtils.formatCount(9999));
        assertEquals("1.2万", JsonUtils.formatCount(12345));
        assertEquals("12345", JsonUtils.formatCount(12345, true));
        assertEquals("99+", JsonUtils.formatBadgeCount(100));
        assertEquals("", JsonUtils.formatBadgeCount(0));
        assertEquals("", JsonUtils.formatCents(0));
        assertEquals("1.5", JsonUtils.formatCoins(150));

        assertTrue(JsonUtils.compareVersions("2.5.0", "2.10") < 0);
        assertEquals(0, JsonUtils.compareVersions("2.5", "2.5.0"));
        assertTrue(JsonUtils.compareVersions("3.0", null) > 0);

        assertEquals("content=a+b%26c&goodId=7",
                JsonUtils.toFormBody(Arrays.asList(new HttpHeader("content", "a b&c"), new HttpHeader("goodId", "7"))));
        assertEquals("1,2,3", JsonUtils.listToString(Arrays.asList(1L, 2L, 3L)));
        assertEquals("A,B", JsonUtils.join(Arrays.asList("A", "", "B"), ","));
    }
}
