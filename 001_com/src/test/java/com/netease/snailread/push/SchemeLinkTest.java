package com.netease.snailread.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The rules of the app's links that push messages and messages carry.
 */
@RunWith(RobolectricTestRunner.class)
public class SchemeLinkTest {

    @Test
    public void appSchemeTakesTheHostAsThePath() {
        SchemeLink link = SchemeLink.parse("  nesnailreader://privatemsg?useruuid=u-1 ");
        assertEquals("privatemsg", link.getPath());
        assertEquals(10, link.getType());
        assertEquals("u-1", link.getQueryParam("useruuid"));
        assertNull(link.getQueryParam("missing"));
    }

    @Test
    public void webLinkOnTheAppHostTakesThePathFromTheQuery() {
        SchemeLink link = SchemeLink.parse("https://reader.example/open?path=webview&url=m.example/a&inside=true");
        assertEquals(3, link.getType());
        assertEquals("m.example/a", link.getQueryParam("url"));
        assertTrue(link.getBooleanQueryParam("inside", false));
        assertFalse(link.getBooleanQueryParam("other", false));
    }

    @Test
    public void webLinkOnTheAppHostWithoutPathParameterUsesTheUrlPath() {
        SchemeLink link = SchemeLink.parse("http://www.reader.example/bookexchange?type=book");
        assertEquals("bookexchange", link.getPath());
        assertEquals(24, link.getType());
    }

    @Test
    public void linkWithoutHostTakesTheUrlPath() {
        SchemeLink link = SchemeLink.parse("nesnailreader:///bookdetail?bookId=7");
        assertEquals("bookdetail", link.getPath());
        assertEquals(1, link.getType());
    }

    @Test
    public void unknownPathHasTypeZeroAndOtherSchemesNoLink() {
        assertEquals(0, SchemeLink.parse("nesnailreader://nothing").getType());
        assertEquals(0, SchemeHelperTypeOf("https://other.example/page"));
        assertNull(SchemeLink.parse("ftp://reader.example/?path=bookdetail"));
        assertNull(SchemeLink.parse(""));
        assertNull(SchemeLink.parse(null));
    }

    private static int SchemeHelperTypeOf(String url) {
        SchemeLink link = SchemeLink.parse(url);
        return link != null ? link.getType() : -1;
    }
}
