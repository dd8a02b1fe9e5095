package com.netease.snailread.book.parse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

/**
 * The reading rules the chapter parser rests on: events in document order, entities decoded
 * within text, CDATA, self-closed and (leniently) void tags, namespaces handed to the handler, and
 * a handler that stops the parse.
 */
public class NexmlReaderTest {

    /** Records every event as a string. */
    static class Recorder extends DefaultParseHandler {
        final List<String> events = new ArrayList<>();
        boolean lenient;
        String stopAt;

        @Override
        public boolean isTextEnabled() {
            return true;
        }

        @Override
        public boolean shouldSkip() {
            return lenient;
        }

        @Override
        public boolean startElement(String tag, HtmlElement element) {
            StringBuilder sb = new StringBuilder("<" + tag);
            for (int i = 0; i < element.getAttributeCount(); i++) {
                sb.append(' ').append(element.getAttributeName(i)).append('=').append(element.getAttributeValue(i));
            }
            events.add(sb.append('>').toString());
            return tag.equals(stopAt);
        }

        @Override
        public boolean endElement(String tag) {
            events.add("</" + tag + ">");
            return false;
        }

        @Override
        public void characterData(char[] buf, int offset, int length, boolean wasCDATA) {
            events.add((wasCDATA ? "T:" : "E:") + new String(buf, offset, length));
        }
    }

    private static boolean parse(ParseHandler handler, String xml) {
        return NexmlReader.parseStream(handler, new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)), 16);
    }

    @Test
    public void eventsComeInDocumentOrderWithEntitiesDecodedInText() {
        Recorder r = new Recorder();
        assertTrue(parse(r, "<?xml version=\"1.0\"?><!DOCTYPE html><html><!-- note --><p class=\"a &amp; b\">x&lt;y&#x4e2d;<br/><![CDATA[<raw>]]></p></html>"));
        assertEquals(java.util.Arrays.asList("<html>", "<p class=a & b>", "T:x<y\u4e2d",
                "<br>", "</br>", "T:<raw>", "</p>", "</html>"), r.events);
    }

    @Test
    public void aTextRunWithALoneLessThanOrACommentArrivesWhole() {
        Recorder r = new Recorder();
        parse(r, "<p>a < b<!-- c -->d</p>");
        assertEquals(java.util.Arrays.asList("<p>", "T:a < bd", "</p>"), r.events);
    }

    @Test
    public void voidTagsCloseThemselvesOnlyInLenientMode() {
        Recorder strict = new Recorder();
        parse(strict, "<p><img src='a.png'>t</p>");
        assertEquals(java.util.Arrays.asList("<p>", "<img src=a.png>", "T:t", "</p>"), strict.events);

        Recorder lenient = new Recorder();
        lenient.lenient = true;
        parse(lenient, "<p><img src=a.png>t</img></p>");
        assertEquals(java.util.Arrays.asList("<p>", "<img src=a.png>", "</img>", "T:t", "</p>"), lenient.events);
    }

    @Test
    public void rootNamespacesReachTheHandlerForPrefixedAttributes() {
        final Map<String, String> seen = new HashMap<>();
        Recorder r = new Recorder() {
            @Override
            public boolean startElement(String tag, HtmlElement element) {
                if (tag.equals("image")) {
                    seen.put("href", findInheritedAttribute(element, "http://www.w3.org/1999/xlink", "href"));
                }
                return false;
            }
        };
        parse(r, "<svg xmlns:xl=\"http://www.w3.org/1999/xlink\"><image xl:href=\"cover.jpg\"/></svg>");
        assertEquals("cover.jpg", seen.get("href"));
    }

    @Test
    public void scriptsAreSkippedAndAStartThatReturnsTrueStopsTheParse() {
        Recorder r = new Recorder();
        r.stopAt = "stop";
        assertTrue(parse(r, "<a><script>if (a < b) x();</script><stop/><b/></a>"));
        assertEquals(java.util.Arrays.asList("<a>", "<stop>"), r.events);
    }

    @Test
    public void encodingFromTheDeclarationIsUsed() throws Exception {
        Recorder r = new Recorder();
        byte[] gbk = "<?xml version=\"1.0\" encoding=\"GBK\"?><p>\u4e2d\u6587</p>".getBytes("GBK");
        assertTrue(NexmlReader.parseStream(r, new ByteArrayInputStream(gbk), 4));
        assertEquals("T:\u4e2d\u6587", r.events.get(1));
    }

    @Test
    public void aHandlerWithTextOffGetsNoText() {
        Recorder r = new Recorder() {
            @Override
            public boolean isTextEnabled() {
                return false;
            }
        };
        parse(r, "<p>a&amp;b</p>");
        assertFalse(r.events.contains("T:a&b"));
        assertEquals(2, r.events.size());
    }
}
