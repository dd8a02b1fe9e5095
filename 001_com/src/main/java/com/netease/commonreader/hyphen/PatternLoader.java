/*
 * Pull-parses a UTF-8 XML stream and adds one parsed Pattern2 to the hyphenator for each pattern
 * element. The pattern text must be the event directly after the start tag. Other elements are
 * skipped, and parse errors go to the caller.
 */
package com.netease.commonreader.hyphen;

import android.util.Xml;

import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;

/**
 * Reads patterns from XML.
 */
public class PatternLoader {

    private final PatternHyphenator hyphenator;

    public PatternLoader(PatternHyphenator hyphenator) {
        this.hyphenator = hyphenator;
    }

    public void load(InputStream is) throws Exception {
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(is, "UTF-8");
        int event = parser.getEventType();
        while (event != XmlPullParser.END_DOCUMENT) {
            switch (event) {
                case XmlPullParser.START_TAG:
                    String name = parser.getName();
                    if (name.equals("pattern")) {
                        parser.next();
                        String patternValue = parser.getText();
                        Pattern2 pattern = new Pattern2(patternValue.toCharArray(), 0, patternValue.length(), true);
                        hyphenator.addPattern(pattern);
                    }
                    break;
            }
            event = parser.next();
        }
    }
}
