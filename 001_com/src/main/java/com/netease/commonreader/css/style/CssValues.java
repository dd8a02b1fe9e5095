/*
 * Turns CSS value strings into numbers: colors into 24-bit RGB integers, lengths into a size plus
 * a unit tag, and percents into fractions. The color and percent parsers put the success flag in
 * the first array slot and the value in the second. The length parser returns null on failure. px
 * and pt lengths are scaled with the screen metrics of the application context, so that context
 * must be available before such a value is parsed. em, rem and bare numbers are left unscaled.
 */
package com.netease.commonreader.css.style;

import android.util.Pair;

import com.netease.commonreader.cache.AppContextHolder;

import java.util.Hashtable;

public class CssValues {
    /**
     * Keys are lowercase, and parseColor lowercases the trimmed input before the lookup, so "Red"
     * and "RED" both resolve. Values carry no alpha byte; for example, "yellow" is 0xffff00.
     */
    static Hashtable<String, Integer> NAMED_COLORS = new Hashtable<String, Integer>();

    static {
        NAMED_COLORS.put("red",        new Integer(0xff0000));
        NAMED_COLORS.put("green",      new Integer(0x00ff00));
        NAMED_COLORS.put("blue",       new Integer(0x0000ff));
        NAMED_COLORS.put("yellow",     new Integer(0xffff00));
        NAMED_COLORS.put("black",      new Integer(0x000000));
        NAMED_COLORS.put("white",      new Integer(0xffffff));
        NAMED_COLORS.put("gray",       new Integer(0x888888));
    }

    /**
     * Parses a rule value which is an color. forms supported are rgb(r,g,b), #rgb, #rrggbb, #xrgb, #xrrggbb #ddd "color_name"
     * whith RGB value in decimal {r,g,b} between 0-255
     * @param valueString
     * @param currentColor 16 to read the digits after # as hexadecimal
     * @return int array {1, rgb} on success, {-1, 0} otherwise
     */
    public static int[] parseColor(String valueString, int currentColor) {
        if (valueString == null) {
            return new int[] { -1, 0};
        }

        valueString = valueString.trim();
        // Only exact-case "rgb(" or "RGB(" is recognized. A mixed form such as "Rgb(" falls
        // through to the named-color lookup and fails there.
        boolean startsWithRGB = valueString.startsWith("rgb(");
        boolean startsWithUpperRGB = false;
        String rgbWord = null;
        if (startsWithRGB) {
            rgbWord = "rgb(";
        } else {
            startsWithUpperRGB = valueString.startsWith("RGB(");
            if (startsWithUpperRGB) {
                rgbWord = "RGB(";
            }
        }

        if (startsWithRGB || startsWithUpperRGB) {
            int idxRgbBegin = valueString.indexOf(rgbWord);
            idxRgbBegin += rgbWord.length();
            // The search for a comma starts at the beginning of the string. The prefix holds no
            // comma, so this finds the comma after the red component.
            int idxRgbEnd = valueString.indexOf(",");
            if (idxRgbEnd == -1) {
                return new int[] { -1, 0};
            }
            try {
                String sr = valueString.substring(idxRgbBegin, idxRgbEnd).trim();
                int red = Integer.parseInt(sr);

                idxRgbBegin = idxRgbEnd + ",".length();
                idxRgbEnd = valueString.indexOf(",", idxRgbBegin);
                if (idxRgbEnd == -1) {
                    return new int[] { -1, 0};
                }
                sr = valueString.substring(idxRgbBegin, idxRgbEnd).trim();
                int green = Integer.parseInt(sr);

                idxRgbBegin = idxRgbEnd + ",".length();
                idxRgbEnd = valueString.indexOf(")", idxRgbBegin);
                if (idxRgbEnd == -1) {
                    return new int[] { -1, 0};
                }
                sr = valueString.substring(idxRgbBegin, idxRgbEnd).trim();
                int blue = Integer.parseInt(sr);

                // Components are packed as 0xRRGGBB, so rgb(255, 128, 0) gives 0xff8000. A
                // non-integer component such as "12.5" makes parseInt throw, and the catch reports
                // {-1, 0}.
                int rgb = blue | (green << 8) | (red << 16);

                return new int[] { 1, rgb};
            } catch (Exception ex) {
                ex.printStackTrace();
                return new int[] { -1, 0};
            }
        } else if (valueString.startsWith("#")) {
            try {
                // An "#x" or "#X" prefix forces hexadecimal reading whatever currentColor is. The
                // digits then start at index 2 instead of 1.
                boolean xColor = valueString.startsWith("#x") | valueString.startsWith("#X");
                int startValueIndex = xColor ? 2 : 1;
                int i = startValueIndex;
                // Scans forward over digits, also accepting a-f and A-F in hexadecimal mode. i
                // ends at the first other character or at the string length, so in hexadecimal
                // mode "#fff;" stops before the semicolon.
                while (i < valueString.length()) {
                    char c = valueString.charAt(i);

                    if ((c < '0') || (c > '9')) { //0-9
                        if (!(xColor || (currentColor == 16))
                                || ((c < 'a') || (c > 'f'))) { // a-f
                            if (!(xColor || (currentColor == 16))
                                    || ((c < 'A') || (c > 'F'))) { // A-F
                                break;
                            }
                        }
                    }

                    i++;
                }

                // idxEnd is the index of the last accepted digit; for example, "#fff" gives i = 4
                // and idxEnd = 3. idxEnd <= 1 rejects a bare "#x" and "#" followed by fewer than
                // two digits. idxEnd >= 8 caps the run at 7 digits after "#" or 6 after "#x".
                int idxEnd = i - 1;
                if (idxEnd <= 1) {
                    return new int[] { -1, 0};
                }
                if (idxEnd >= 8) {
                    return new int[] { -1, 0};
                }
                // This reduces to idxEnd + 1, the exclusive end of the digit run, so "#ff0000"
                // takes substring(1, 7).
                int endValueIndex = startValueIndex + (idxEnd - startValueIndex + 1);
                String rgb;
                if (xColor) {
                    rgb = valueString.substring(0 + startValueIndex, 0 + endValueIndex);
                } else {
                    rgb = valueString.substring(0 + startValueIndex, 0 + endValueIndex);
                }
                if (xColor || (currentColor == 16)) {
                    // Three hex digits are doubled per channel, so "#f80" becomes "ff8800". Other
                    // lengths are parsed as they stand, so "#ff" gives 0x0000ff.
                    if (rgb.length() == 3) {
                        rgb = "" + rgb.charAt(0) + rgb.charAt(0) + rgb.charAt(1)
                                + rgb.charAt(1) + rgb.charAt(2) + rgb.charAt(2);
                    }
                    int rgbDec = Integer.parseInt(rgb, 16);
                    return new int[] { 1, rgbDec};
                } else {
                    int rgbColor = Integer.parseInt(rgb, 10);
                    return new int[] { 1, rgbColor};
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                return new int[] { -1, 0};
            }
        } else {
            if (NAMED_COLORS.containsKey(valueString.toLowerCase())) {
                return new int[] { 1,
                        NAMED_COLORS.get(valueString.toLowerCase()).intValue()};
            } else {
                return new int[] { -1, 0};
            }
        }
    }

    /**
     * Parses a rule length value which is in px, pt, rem or em, description format is [0-9]*(.[0-9]*)?(px|pt|rem|em)
     * @param lengthStr
     * @return pair of the value and its unit ("px" or "em"), or null if it can't be parsed
     */
    public static Pair<Float, String> parseLength(String lengthStr) {
        if (lengthStr == null || lengthStr.trim().length() == 0) {
            return null;
        }
        lengthStr = lengthStr.toLowerCase();
        try {
            if (lengthStr.endsWith("px")) { // px: 这px并不是屏幕的物理像素，而是设备independent pixel
                // 所以需要再乘以density才能对应到相应的物理像素
                float xpx = Float.parseFloat(lengthStr.substring(0, lengthStr.indexOf("px")));
                // Example: "10px" at density 2.0 gives 20 device pixels. The result is tagged
                // "px", like pt values.
                xpx *= AppContextHolder.getAppContext().getResources().getDisplayMetrics().density;
                // Every branch clamps negatives to 0, so "-3em" gives 0.
                if (xpx < 0.0f) xpx = 0.0f;
                return new Pair<Float, String>(xpx, "px");
            }
            if (lengthStr.endsWith("pt")) { // point
                // pt is scaled by densityDpi / 72, which already gives device pixels: 12pt at
                // densityDpi 320 gives 12 * 320 / 72, about 53.3.
                float xpt = Float.parseFloat(lengthStr.substring(0, lengthStr.indexOf("pt")));
                // 1 point = 1/72 inch
                xpt = xpt * AppContextHolder.getAppContext().getResources().getDisplayMetrics().densityDpi / 72.0f;
                if (xpt < 0.0f) xpt = 0.0f;
                return new Pair<Float, String>(xpt, "px");
            }
            // rem is tested before em because "rem" also ends with "em". "1.5rem" checked as em
            // would be cut at "em" and then fail on "1.5r".
            if (lengthStr.endsWith("rem")) {
                float xem = Float.parseFloat(lengthStr.substring(0, lengthStr.indexOf("rem")));
                if (xem < 0.0f) xem = 0.0f;
                return new Pair<Float, String>(xem, "em");
            }
            if (lengthStr.endsWith("em")) {
                float xem = Float.parseFloat(lengthStr.substring(0, lengthStr.indexOf("em")));
                if (xem < 0.0f) xem = 0.0f;
                return new Pair<Float, String>(xem, "em");
            }
            // A bare number is taken as em, so "1.2" gives (1.2, "em"). A suffix such as "%" makes
            // parseFloat throw, and the method returns null.
            float xem = Float.parseFloat(lengthStr);
            if (xem < 0.0f) xem = 0.0f;
            return new Pair<Float, String>(xem, "em");
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /**
     * Parses a rule percent value which is in % ( ) Description format is [0-9]*(.[0-9]*)?%
     * @param percentStr
     * @return float array {1, fraction} on success, {-1, 0} otherwise
     */
    public static float[] parsePercent(String percentStr) {
        if ((percentStr == null) || (percentStr.trim().length() == 0)) {
            return new float[] { -1.0f, 0.0f};
        }
        // Only the text before the first "%" is parsed, and anything after it is ignored. "50%"
        // gives {1, 0.5} and "150%" gives {1, 1.5}, with no clamping to 0..1.
        int endIdx = percentStr.indexOf("%");
        if (endIdx == -1) {
            return new float[] { -1.0f, 0.0f};
        }

        String percentValue = percentStr.substring(0, endIdx);
        try {
            float frac_percent = Float.parseFloat(percentValue);
            frac_percent /= 100.0f;
            return new float[] { 1.0f, frac_percent};
        } catch (NumberFormatException ex) {
            ex.printStackTrace();
        }
        return new float[] { -1.0f, 0.0f};
    }
}
