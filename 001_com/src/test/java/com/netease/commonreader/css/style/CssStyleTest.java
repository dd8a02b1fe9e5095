package com.netease.commonreader.css.style;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.util.Pair;

import org.robolectric.RuntimeEnvironment;

import com.netease.commonreader.cache.AppContextHolder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The chapter style sheet (css/style): rules by selector, the cascade of repeated selectors and of
 * inline over embedded styles, and the CSS values the layout reads (lengths, colours, percents).
 */
@RunWith(RobolectricTestRunner.class)
public class CssStyleTest {

    @Before
    public void setUp() {
        AppContextHolder.setAppContext(RuntimeEnvironment.getApplication());
    }

    @Test
    public void styleSheetCascadesRepeatedSelectors() {
        StyleSheet sheet = new StyleSheet();
        sheet.parse("/* chapter */ p, h1 { color: #f00; font-weight: bold; text-indent: 2em }\n"
                + "p { text-align: center; color: rgb(0, 128, 0) }");

        CssStyle p = sheet.getRule("p");
        // The later block wins where both set a property, the earlier one fills in the rest.
        assertEquals(Color.rgb(0, 128, 0), p.getTextColor());
        assertEquals(1, p.getTextAlign());
        assertTrue(p.isBold());
        assertEquals(2f, p.getTextIndent().first, 0f);
        assertEquals("em", p.getTextIndent().second);

        CssStyle h1 = sheet.getRule("h1");
        assertEquals(Color.rgb(255, 0, 0), h1.getTextColor());
        assertFalse(h1.hasTextAlign());
        assertNull(sheet.getRule("div"));

        sheet.clear();
        assertNull(sheet.getRule("p"));
    }

    @Test
    public void anEmptyRuleIsPassedOverAndTheNextOneRead() throws Exception {
        StyleSheet sheet = new StyleSheet();
        // on a thread of its own, so that a parse that never ends fails the test
        Thread parse = new Thread(() -> sheet.parse("p {} h1 { color: #f00 }"));
        parse.setDaemon(true);
        parse.start();
        parse.join(10000);
        assertFalse("the parse does not end", parse.isAlive());
        assertEquals(Color.rgb(255, 0, 0), sheet.getRule("h1").getTextColor());
    }

    @Test
    public void importantDeclarationsAndDisplayNoneAreKept() {
        CssStyle style = CssStyle.parse("font-weight: bold !important; display: none; line-height: 1.5",
                (byte) 0);
        assertTrue(style.isBold());
        assertTrue(style.isHidden());
    }

    @Test
    public void inlineStyleWinsOverEmbeddedOne() {
        CssStyle inline = CssStyle.parse("color: blue; margin-top: 1em", (byte) 0);
        CssStyle embed = CssStyle.parse("color: red; font-style: italic; margin-top: 3em", (byte) 0);

        CssStyle merged = CssStyle.merge(inline, embed);
        assertEquals(Color.rgb(0, 0, 255), merged.getTextColor());
        assertTrue(merged.isItalic());
        assertEquals(1f, merged.getMarginTop().first, 0f);
        // With one side missing the other is handed back as it is.
        assertTrue(CssStyle.merge(null, embed) == embed);
    }

    @Test
    @Config(qualifiers = "xhdpi")
    public void lengthsAreScaledOrKeptAsEm() {
        float density = RuntimeEnvironment.getApplication().getResources().getDisplayMetrics().density;
        Pair<Float, String> px = CssValues.parseLength("10PX");
        assertEquals(10f * density, px.first, 0.001f);
        assertEquals("px", px.second);
        // A point is 1/72 inch: 12pt at 320 dpi is 12 * 320 / 72 pixels.
        assertEquals(12f * 320 / 72, CssValues.parseLength("12pt").first, 0.01f);

        Pair<Float, String> rem = CssValues.parseLength("1.5rem");
        assertEquals(1.5f, rem.first, 0f);
        assertEquals("em", rem.second);
        // A bare number is em, and negative lengths are clamped to 0.
        assertEquals("em", CssValues.parseLength("3").second);
        assertEquals(0f, CssValues.parseLength("-2em").first, 0f);

        assertNull(CssValues.parseLength("wide"));
        assertNull(CssValues.parseLength("  "));
    }

    @Test
    public void coloursAndPercentsParseOrReportFailure() {
        assertArrayEquals(new int[]{1, 0xff8800}, CssValues.parseColor("#f80", 16));
        assertArrayEquals(new int[]{1, 0xff8000}, CssValues.parseColor("rgb(255, 128, 0)", 16));
        assertArrayEquals(new int[]{1, 0x888888}, CssValues.parseColor("Gray", 16));
        assertArrayEquals(new int[]{-1, 0}, CssValues.parseColor("#1", 16));
        assertArrayEquals(new int[]{-1, 0}, CssValues.parseColor("#123456789", 16));
        assertArrayEquals(new int[]{-1, 0}, CssValues.parseColor("rgb(1 2 3)", 16));
        assertArrayEquals(new int[]{-1, 0}, CssValues.parseColor("teal", 16));

        assertArrayEquals(new float[]{1f, 0.5f}, CssValues.parsePercent("50%"), 0f);
        assertArrayEquals(new float[]{-1f, 0f}, CssValues.parsePercent("50"), 0f);
        assertArrayEquals(new float[]{-1f, 0f}, CssValues.parsePercent("%"), 0f);
    }
}
