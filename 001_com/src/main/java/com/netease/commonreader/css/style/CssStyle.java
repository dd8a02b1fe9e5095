/*
 * Holds the style properties of one element, parsed from CSS declaration text, and records which
 * of them a declaration actually set. The static parse methods cut a declaration string at
 * semicolons and colons and pass each key and value to setProperty. setProperty either calls a
 * setter directly or hands a shorthand to an apply helper that splits it into tokens. Every setter
 * writes its field and ORs a bit into one slot of the flags array, and the matching has method
 * tests that bit. merge then combines two styles one property at a time, so only properties that
 * were explicitly set take part, and copy duplicates a style with its own flags array.
 */
package com.netease.commonreader.css.style;

import android.graphics.Color;
import android.util.Pair;

import java.util.Vector;

/**
 * Implements Cloneable so that copy can call super.clone. Fields keep the defaults from their
 * initialisers and the constructor until a setter runs, and only setters mark a property as set in
 * flags.
 */
public class CssStyle implements Cloneable {
    /**
     * The byte given to the constructor. It picks the default font settings there, and merge
     * passes it on to the combined style. Apart from getType, nothing else in this class reads it.
     */
    private byte type = 0;

    /**
     * Bits used in flags[0], the text slot: color 1, line height 8, align 0x10, decoration 0x20
     * and indent 0x40. A bit value means something only together with its slot index, because the
     * same numbers are reused in the other slots.
     */
    private static final int FLAG_TEXT_COLOR = 1;
    private static final int FLAG_LINE_HEIGHT = 8;
    private static final int FLAG_TEXT_ALIGN = 0x10;
    private static final int FLAG_TEXT_INDENT = 0x40;
    private static final int FLAG_TEXT_DECORATION = 0x20;

    /**
     * Bits used in flags[1], the font slot: family 2, size 4, vertical align 8, style 0x20 and
     * weight 0x80. FLAG_FONT_STYLE has the same value as FLAG_TEXT_DECORATION, and
     * FLAG_FONT_VERTICAL_ALIGN the same as FLAG_LINE_HEIGHT, but they never collide because they
     * are written to different slots.
     */
    private static final int FLAG_FONT_FAMILY = 2;
    private static final int FLAG_FONT_STYLE = 0x20;
    private static final int FLAG_FONT_SIZE = 4;
    private static final int FLAG_FONT_WEIGHT = 0x80;
    private static final int FLAG_FONT_VERTICAL_ALIGN = 8;

    /**
     * The only bit used in flags[2], which holds the background group.
     */
    private static final int FLAG_BACKGROUND_COLOR = 4;

    /**
     * Bits used in flags[3], the margin slot: bottom 2, left 4, right 8 and top 0x10.
     * setMarginAuto marks bit 0x20 in this same slot through FLAG_FLOAT, which stays clear of all
     * four side bits.
     */
    private static final int FLAG_MARGIN_BOTTOM = 2;
    private static final int FLAG_MARGIN_TOP = 0x10;
    private static final int FLAG_MARGIN_LEFT = 4;
    private static final int FLAG_MARGIN_RIGHT = 8;

    /**
     * flags[4] holds height as bit 1 and width as 0x20. FLAG_FLOAT is also 0x20, but it is only
     * written to slot 5 (float mode) and slot 3 (margin auto), so it never shares a slot with
     * FLAG_WIDTH.
     */
    private static final int FLAG_HEIGHT = 1;
    private static final int FLAG_WIDTH = 0x20;
    private static final int FLAG_FLOAT = 0x20;

    /**
     * The setters show that the BORDER2 bits belong to the right side: color 0x800, style 0x1000
     * and width 0x2000, all in flags[6].
     */
    private static final int FLAG_BORDER2_WIDTH = 0x2000;
    private static final int FLAG_BORDER2_COLOR = 0x800;
    private static final int FLAG_BORDER2_STYLE = 0x1000;

    /**
     * The setters use the BORDER3 bits for the left side: color 0x80, style 0x100 and width 0x200,
     * all in flags[6].
     */
    private static final int FLAG_BORDER3_WIDTH = 0x200;
    private static final int FLAG_BORDER3_COLOR = 0x80;
    private static final int FLAG_BORDER3_STYLE = 0x100;

    /**
     * The setters use the BORDER1 bits for the top side. Together with the bottom bits 4, 8 and
     * 0x10, all twelve border bits in flags[6] are distinct.
     */
    private static final int FLAG_BORDER1_COLOR = 0x10000;
    private static final int FLAG_BORDER1_WIDTH = 0x40000;
    private static final int FLAG_BORDER1_STYLE = 0x20000;

    private static final int FLAG_BORDER_BOTTOM_COLOR = 4;
    private static final int FLAG_BORDER_BOTTOM_WIDTH = 0x10;
    private static final int FLAG_BORDER_BOTTOM_STYLE = 8;

    /**
     * Bits used in flags[7], the padding slot. Their values match the margin bits, and that causes
     * no overlap because margins live in slot 3.
     */
    private static final int FLAG_PADDING_BOTTOM = 2;
    private static final int FLAG_PADDING_LEFT = 4;
    private static final int FLAG_PADDING_RIGHT = 8;
    private static final int FLAG_PADDING_TOP = 0x10;


    /**
     * Holds one int of bit flags per property group, indexed 0 text, 1 font, 2 background, 3
     * margin, 4 size, 5 float, 6 border and 7 padding. Bits are only ever ORed in and never
     * cleared, so a has method stays true once any setter for that property has run.
     */
    private int[] flags = {
            0, 0, 0, 0, 0, 0, 0, 0
    };

    // 1 none, 2 underline, 4 overline, 8 line-through
    private int textDecoration;
    private boolean bold = false;
    private boolean italic = false;
    // value and unit
    private Pair<Float, String> lineHeight;
    /**
     * Float form of line height. Only setLineHeightValue writes it; setProperty and merge do not.
     * That setter and setLineHeight set the same flag bit, so hasLineHeight cannot tell which of
     * the two forms was given.
     */
    private float lineHeightValue;
    // value and unit
    private Pair<Float, String> textIndent;
    private float textIndentValue;
    /**
     * The default is black, but the color flag stays clear until setTextColor runs. hasTextColor
     * is therefore false for a style that only carries this default.
     */
    private int textColor = Color.BLACK;
    // 1 center, 2 left, 4 right, 8 justify
    private int textAlign = 8;
    /**
     * Starts transparent, and the flag is clear until setBackgroundColor is called.
     */
    private int backgroundColor = Color.TRANSPARENT;
    private String fontFamily;
    // value and unit
    private Pair<Float, String> fontSizeValue;
    // 1 xx-small, 2 x-small, 4 small, 8 medium, 16 large, 32 x-large, 64 xx-large
    private int fontSize;
    // value and unit
    private Pair<Float, String> marginBottom;
    /**
     * The margin *Value floats are written only by their own setters and, for top and left, by
     * setMarginAuto. For each side, the Pair setter and the float setter set the same flag bit.
     */
    private float marginBottomValue;
    private Pair<Float, String> marginLeft;
    private float marginLeftValue;
    private Pair<Float, String> marginRight;
    private float marginRightValue;
    private Pair<Float, String> marginTop;
    private float marginTopValue;
    private boolean subscript;
    private boolean superscript;
    /**
     * Starts as CSS_FLOAT_NONE without marking the float flag. Referring to the static constant
     * before its declaration is legal Java.
     */
    private int floatMode = CSS_FLOAT_NONE;
    /**
     * Kept outside the flags array. setDisplayNone sets it to true, and a display declaration in
     * setProperty resets it first. Because of this, merge reads isHidden directly instead of a has
     * method.
     */
    private boolean hidden = false;
    // width与widthPercent互斥
    private float width;
    /**
     * setWidth and setWidthPercent each zero the other field, so after either call at most one of
     * width and widthPercent is nonzero. Both share the single width flag.
     */
    private float widthPercent;
    // height与heightPercent互斥
    private float height;
    /**
     * Follows the same rule as width: setHeight and setHeightPercent each zero the other field and
     * share the height flag.
     */
    private float heightPercent;
    /**
     * Each side starts with a black, solid border of width 0, with its flags clear. A renderer
     * must check the width or the has method rather than the style value alone.
     */
    private int borderBottomColor = Color.BLACK;
    private int borderBottomStyle = CSS_BORDER_STYLE_SOLID;
    private float borderBottomWidth;
    private int borderLeftColor = Color.BLACK;
    private int borderLeftStyle = CSS_BORDER_STYLE_SOLID;
    private float borderLeftWidth;
    private int borderRightColor = Color.BLACK;
    private int borderRightStyle = CSS_BORDER_STYLE_SOLID;
    private float borderRightWidth;
    private int borderTopColor = Color.BLACK;
    private int borderTopStyle = CSS_BORDER_STYLE_SOLID;
    private float borderTopWidth;
    /**
     * Each padding side is stored twice, as a parsed value and unit Pair and as a float that only
     * its *Value setter writes. Both forms of a side share the same flag bit in slot 7.
     */
    private Pair<Float, String> paddingBottom;
    private float paddingBottomValue;
    private Pair<Float, String> paddingLeft;
    private float paddingLeftValue;
    private Pair<Float, String> paddingRight;
    private float paddingRightValue;
    private Pair<Float, String> paddingTop;
    private float paddingTopValue;

    /**
     * The float modes are powers of two. setProperty sets them from the keywords left, right and
     * none, and the mode is flagged in flags[5].
     */
    public final static int CSS_FLOAT_LEFT = 1;
    public final static int CSS_FLOAT_RIGHT = 2;
    public final static int CSS_FLOAT_NONE = 4;

    /**
     * The border styles are powers of two from NONE 1 up to DOUBLE 32. The border apply helpers
     * map the matching keyword to each one.
     */
    public final static int CSS_BORDER_STYLE_NONE = 1;
    public final static int CSS_BORDER_STYLE_HIDDEN = CSS_BORDER_STYLE_NONE << 1;
    public final static int CSS_BORDER_STYLE_DOTTED = CSS_BORDER_STYLE_HIDDEN << 1;
    public final static int CSS_BORDER_STYLE_DASHED = CSS_BORDER_STYLE_DOTTED << 1;
    public final static int CSS_BORDER_STYLE_SOLID = CSS_BORDER_STYLE_DASHED << 1;
    public final static int CSS_BORDER_STYLE_DOUBLE = CSS_BORDER_STYLE_SOLID << 1;

    /**
     * Chooses the default font settings from type. Type 6 gives fontSize 32, types 7 through 11
     * give 16, 14 adds italic at 8, and 27 or 28 set subscript or superscript at size 2; every
     * other type uses 8. These assignments write the fields directly instead of calling setters,
     * so no flag bit is set. merge therefore never copies them, and the merged style gets its own
     * constructor defaults from inline's type instead.
     */
    public CssStyle(byte type) {
        this.type = type;
        switch (type) {
        case 6:
            bold = false;
            italic = false;
            textDecoration = 1;
            fontSize = 32;
            break;
        case 7:
        case 8:
        case 9:
        case 10:
        case 11:
            bold = false;
            italic = false;
            textDecoration = 1;
            fontSize = 16;
            break;
        case 13:
            bold = false;
            italic = false;
            textDecoration = 1;
            fontSize = 8;
            break;
        case 14:
            bold = false;
            italic = true;
            textDecoration = 1;
            fontSize = 8;
            break;
        case 27:
            bold = false;
            italic = false;
            subscript = true;
            textDecoration = 1;
            fontSize = 2;
            break;
        case 28:
            bold = false;
            italic = false;
            superscript = true;
            textDecoration = 1;
            fontSize = 2;
            break;
        default:
            bold = false;
            italic = false;
            textDecoration = 1;
            fontSize = 8;
            break;
        }
    }

    /**
     * Returns the value given to the constructor; no other code in the class changes it.
     */
    public byte getType() {
        return type;
    }

    /**
     * Applies one declaration to this style. Keys are compared case-insensitively. A null key or
     * value, an unknown key, or a value that fails to parse leaves every field and flag as it was.
     */
    public void setProperty(String key, String property) {
        if (key == null || property == null) {
            return;
        }
        // The marker is removed and the rest is trimmed. For example "bold
        // !important" becomes "bold".
        property = property.replace("!important", "").trim();
        // Maps right to 4, center to 1, left to 2 and justify to 8. Any other word leaves the
        // alignment and its flag untouched.
        if (key.equalsIgnoreCase("text-align")) {
            if (property.equalsIgnoreCase("right")) {
                setTextAlign(4);
            } else if (property.equalsIgnoreCase("center")) {
                setTextAlign(1);
            } else if (property.equalsIgnoreCase("left")) {
                setTextAlign(2);
            } else if (property.equalsIgnoreCase("justify")) {
                setTextAlign(8);
            }
        } else if (key.equalsIgnoreCase("color")) {
            // The code treats element 0 equal to 1 as a successful parse and reads element 1 as a
            // packed 0xRRGGBB value. toColor turns that value into an opaque Android color. The
            // same pattern is used for every color key below.
            int[] color = CssValues.parseColor(property, 16);
            if (color[0] == 1) {
                setTextColor(toColor(color[1]));
            }
        } else {
            // This if stands outside the else-if chain that follows. A line-height key is applied
            // here, matches none of the later keys, and ends in the final else, which does nothing
            // for it.
            if (key.equalsIgnoreCase("line-height")) {
                Pair<Float, String> lineHeight = CssValues.parseLength(property);
                if (lineHeight != null) {
                    setLineHeight(lineHeight);
                }
            }
            // The font shorthand goes to applyFont, which can change bold, italic and size from
            // one value.
            if (key.equalsIgnoreCase("font")) {
                applyFont(property);
            } else if (key.equalsIgnoreCase("font-size")) {
                applyFontSize(property);
            } else if (key.equalsIgnoreCase("font-family")) {
                applyFontFamily(property);
            } else if (key.equalsIgnoreCase("font-style")) {
                // Only the exact words italic and normal are handled, so "oblique" leaves italic
                // and its flag unchanged.
                if (property.equalsIgnoreCase("italic")) {
                    setItalic(true);
                } else if (property.equalsIgnoreCase("normal")) {
                    setItalic(false);
                }
            } else if (key.equalsIgnoreCase("font-weight")) {
                // A numeric weight of 600 or more makes the text bold; for example "700" sets bold
                // to true. A weight such as "400" matches no branch and leaves bold and its flag
                // as they were. A value such as "bolder" makes parseInt throw, and that exception
                // is swallowed.
                if (property.equalsIgnoreCase("bold")) {
                    setBold(true);
                } else if (property.equalsIgnoreCase("normal")) {
                    setBold(false);
                } else {
                    try {
                        int weight = Integer.parseInt(property);
                        if (weight >= 600) {
                            setBold(true);
                        }
                    } catch (Exception e) {
                        // ignore
                    }
                }
            } else if (key.equalsIgnoreCase("text-decoration")) {
                applyTextDecoration(property);
            } else if (key.equalsIgnoreCase("text-indent")) {
                Pair<Float, String> textIndent = CssValues.parseLength(property);
                if (textIndent != null) {
                    setTextIndent(textIndent);
                }
            } else if (key.equalsIgnoreCase("background")) {
                // The background shorthand goes to applyBackground, which keeps only the color
                // tokens.
                applyBackground(property);
            } else if (key.equalsIgnoreCase("background-color")) {
                int[] color = CssValues.parseColor(property, 16);
                if (color[0] == 1) {
                    setBackgroundColor(toColor(color[1]));
                }
            } else if (key.equalsIgnoreCase("margin")) {
                // The margin shorthand goes to applyMargin, which also detects auto centering.
                applyMargin(property);
            } else if (key.equalsIgnoreCase("margin-bottom")) {
                Pair<Float, String> margin = CssValues.parseLength(property);
                if (margin != null) {
                    setMarginBottom(margin);
                }
            } else if (key.equalsIgnoreCase("margin-top")) {
                Pair<Float, String> margin = CssValues.parseLength(property);
                if (margin != null) {
                    setMarginTop(margin);
                }
            } else if (key.equalsIgnoreCase("margin-left")) {
                Pair<Float, String> margin = CssValues.parseLength(property);
                if (margin != null) {
                    setMarginLeft(margin);
                }
            } else if (key.equalsIgnoreCase("margin-right")) {
                Pair<Float, String> margin = CssValues.parseLength(property);
                if (margin != null) {
                    setMarginRight(margin);
                }
            } else if (key.equalsIgnoreCase("width")) {
                Pair<Float, String> width = CssValues.parseLength(property);
                // Only a length whose unit string equals "px" is stored as an absolute width; the
                // comparison is case-sensitive. For example, "120px" calls setWidth(120) and
                // clears widthPercent. Anything else is tried with parsePercent, and if that fails
                // too, nothing changes.
                if (width != null && width.second.equals("px")) {
                    setWidth(width.first);
                } else {
                    float[] value = CssValues.parsePercent(property);
                    if (value[0] == 1) {
                        setWidthPercent(value[1]);
                    }
                }
            } else if (key.equalsIgnoreCase("height")) {
                Pair<Float, String> height = CssValues.parseLength(property);
                // Uses the same px-or-percent rule as width and writes the height pair of fields
                // instead.
                if (height != null && height.second.equals("px")) {
                    setHeight(height.first);
                } else {
                    float[] value = CssValues.parsePercent(property);
                    if (value[0] == 1) {
                        setHeightPercent(value[1]);
                    }
                }
            } else if (key.equalsIgnoreCase("float")) {
                // Only left, right and none are recognised. Any other value leaves floatMode and
                // its flag unset.
                if (property.equalsIgnoreCase("left")) {
                    setFloatMode(CSS_FLOAT_LEFT);
                } else if (property.equalsIgnoreCase("right")) {
                    setFloatMode(CSS_FLOAT_RIGHT);
                } else if (property.equalsIgnoreCase("none")) {
                    setFloatMode(CSS_FLOAT_NONE);
                }
            } else {
                // Each border shorthand is tested with a standalone if placed before an else-if
                // chain. A key such as "border" is applied here, then matches none of the later
                // keys and ends in the last else branch, which has no further effect.
                if (key.equalsIgnoreCase("border")) {
                    applyBorder(property);
                }

                if (key.equalsIgnoreCase("border-bottom")) {
                    applyBorderBottom(property);
                }

                if (key.equalsIgnoreCase("border-bottom-color")) {
                    int[] color = CssValues.parseColor(property, 16);
                    if (color[0] == 1) {
                        setBorderBottomColor(toColor(color[1]));
                    }
                } else if (key.equalsIgnoreCase("border-bottom-width")) {
                    Pair<Float, String> width = CssValues.parseLength(property);
                    // A side width is stored only when the unit is exactly "px", so "0.1em" is
                    // dropped.
                    if (width != null && width.second.equals("px")) {
                        setBorderBottomWidth(width.first);
                    }
                } else if (key.equalsIgnoreCase("border-color")) {
                    // The whole value goes to parseColor as one color. On success all four sides
                    // get that same color, and each side's color flag is set.
                    int[] color = CssValues.parseColor(property, 16);
                    if (color[0] == 1) {
                        int c = toColor(color[1]);
                        setBorderBottomColor(c);
                        setBorderLeftColor(c);
                        setBorderRightColor(c);
                        setBorderTopColor(c);
                    }
                } else {
                    if (key.equalsIgnoreCase("border-left")) {
                        applyBorderLeft(property);
                    }

                    if (key.equalsIgnoreCase("border-left-color")) {
                        int[] color = CssValues.parseColor(property, 16);
                        if (color[0] == 1) {
                            setBorderLeftColor(toColor(color[1]));
                        }
                    } else if (key.equalsIgnoreCase("border-left-width")) {
                        Pair<Float, String> width = CssValues.parseLength(property);
                        if (width != null && width.second.equals("px")) {
                            setBorderLeftWidth(width.first);
                        }
                    } else {
                        if (key.equalsIgnoreCase("border-right")) {
                            applyBorderRight(property);
                        }

                        if (key.equalsIgnoreCase("border-right-color")) {
                            int[] color = CssValues.parseColor(property, 16);
                            if (color[0] == 1) {
                                setBorderRightColor(toColor(color[1]));
                            }
                        } else if (key.equalsIgnoreCase("border-right-width")) {
                            Pair<Float, String> width = CssValues.parseLength(property);
                            if (width != null && width.second.equals("px")) {
                                setBorderRightWidth(width.first);
                            }
                        } else {
                            if (key.equalsIgnoreCase("border-top")) {
                                applyBorderTop(property);
                            }

                            if (key.equalsIgnoreCase("border-top-color")) {
                                int[] color = CssValues.parseColor(property, 16);
                                if (color[0] == 1) {
                                    setBorderTopColor(toColor(color[1]));
                                }
                            } else if (key.equalsIgnoreCase("border-top-width")) {
                                Pair<Float, String> width = CssValues.parseLength(property);
                                if (width != null && width.second.equals("px")) {
                                    setBorderTopWidth(width.first);
                                }
                            } else if (key.equalsIgnoreCase("border-width")) {
                                // A single px length sets all four side widths. A value that is
                                // not a px length changes nothing.
                                Pair<Float, String> width = CssValues.parseLength(property);
                                if (width != null && width.second.equals("px")) {
                                    setBorderBottomWidth(width.first);
                                    setBorderLeftWidth(width.first);
                                    setBorderRightWidth(width.first);
                                    setBorderTopWidth(width.first);
                                }
                            } else if (key.equalsIgnoreCase("padding")) {
                                // The padding shorthand goes to applyPadding, which applies the
                                // one to four value rule.
                                applyPadding(property);
                            } else if (key.equalsIgnoreCase("padding-bottom")) {
                                Pair<Float, String> padding = CssValues.parseLength(property);
                                if (padding != null) {
                                    setPaddingBottom(padding);
                                }
                            } else if (key.equalsIgnoreCase("padding-left")) {
                                Pair<Float, String> padding = CssValues.parseLength(property);
                                if (padding != null) {
                                    setPaddingLeft(padding);
                                }
                            } else if (key.equalsIgnoreCase("padding-right")) {
                                Pair<Float, String> padding = CssValues.parseLength(property);
                                if (padding != null) {
                                    setPaddingRight(padding);
                                }
                            } else if (key.equalsIgnoreCase("padding-top")) {
                                Pair<Float, String> padding = CssValues.parseLength(property);
                                if (padding != null) {
                                    setPaddingTop(padding);
                                }
                            } else if (key.equalsIgnoreCase("vertical-align")) {
                                // "super" or "sup" sets superscript and "sub" sets subscript.
                                // Setting one does not clear the other. A value such as "baseline"
                                // leaves both fields and the shared vertical-align flag unchanged.
                                if (property.equalsIgnoreCase("super")
                                        || property.equalsIgnoreCase("sup")) {
                                    setSuperscript(true);
                                } else if (property.equalsIgnoreCase("sub")) {
                                    setSubscript(true);
                                }
                            } else {
                                // Every key not handled above lands here, including line-height
                                // and the border, border-bottom, border-left, border-right and
                                // border-top shorthands. Only a display declaration changes
                                // hidden here.
                                if (key.equalsIgnoreCase("display")) {
                                    hidden = false;
                                }
                                // Taken together with the reset just above: "display: none" ends
                                // with hidden true, while "display: block" leaves hidden false
                                // even if an earlier declaration had hidden the element.
                                if (key.equalsIgnoreCase("display")
                                        && property.equalsIgnoreCase("none")) {
                                    setDisplayNone();
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Splits the font shorthand on single spaces and checks each token in order. normal clears
     * bold and italic, italic and bold set them, and any other token is tried as a font size. For
     * example, "italic bold 12px" sets italic, bold and a 12px length. Tokens later in the string
     * win over earlier ones, so "bold normal" ends as not bold.
     */
    private void applyFont(String value) {
        String[] fonts = value.split(" ");
        if (fonts == null) {
            return;
        }
        for (int i = 0; i < fonts.length; i++) {
            if (fonts[i].equalsIgnoreCase("normal")) {
                setBold(false);
                setItalic(false);
            } else if (fonts[i].equalsIgnoreCase("italic")) {
                setItalic(true);
            } else if (fonts[i].equalsIgnoreCase("bold")) {
                setBold(true);
            } else if (applyFontSize(fonts[i])) {
            }
        }
    }

    /**
     * Returns true when the value was recognised. Keywords map to the power-of-two scale from
     * xx-small 1 to xx-large 64 through setFontSize, which also clears fontSizeValue. Anything
     * else is tried as a length and stored with setFontSizeValue, which leaves the keyword field
     * as it was. A null value returns false.
     */
    private boolean applyFontSize(String value) {
        if (value == null) {
            return false;
        }
        if (value.equalsIgnoreCase("xx-small")) {
            setFontSize(1);
            return true;
        } else if (value.equalsIgnoreCase("x-small")) {
            setFontSize(2);
            return true;
        } else if (value.equalsIgnoreCase("small")) {
            setFontSize(4);
            return true;
        } else if (value.equalsIgnoreCase("medium")) {
            setFontSize(8);
            return true;
        } else if (value.equalsIgnoreCase("large")) {
            setFontSize(16);
            return true;
        } else if (value.equalsIgnoreCase("x-large")) {
            setFontSize(32);
            return true;
        } else if (value.equalsIgnoreCase("xx-large")) {
            setFontSize(64);
            return true;
        } else {
            // Reached only when no size keyword matched, for example for "14px" or "1.2em". If the
            // value parses as a length, it is stored as the length-based size.
            Pair<Float, String> length = CssValues.parseLength(value);
            if (length != null) {
                setFontSizeValue(length);
                return true;
            }
        }
        return false;
    }

    /**
     * Splits the value on commas. Each name has its quotes replaced by spaces, is trimmed and
     * lower-cased, and is then written with setFontFamily. Each name therefore overwrites the one
     * before it, and only the last survives. For example, "\"A B\", Serif" ends as "serif".
     */
    private void applyFontFamily(String value) {
        String[] families = value.split(",");
        if (families == null) {
            return;
        }
        for (int i = 0; i < families.length; i++) {
            families[i] = families[i].replace('\"', ' ')
                    .replace('\'', ' ').trim().toLowerCase();
            setFontFamily(families[i]);
        }
    }

    /**
     * Tries each space-separated token as a color. Tokens that do not parse are skipped, and when
     * several parse, the last one wins. The background flag is set only if at least one token
     * parsed.
     */
    private void applyBackground(String value) {
        String[] bgs = value.split(" ");
        if (bgs == null) {
            return;
        }
        for (int i = 0; i < bgs.length; i++) {
            int[] color = CssValues.parseColor(bgs[i], 16);
            if (color[0] == 1) {
                setBackgroundColor(toColor(color[1]));
            }
        }
    }

    /**
     * Accepts exactly one keyword, mapped as none 1, underline 2, overline 4 and line-through 8. A
     * list such as "underline overline" matches nothing and leaves the decoration unchanged.
     */
    private void applyTextDecoration(String td) {
        if (td == null) {
            return;
        }
        if (td.equalsIgnoreCase("none")) {
            setTextDecoration(1);
        } else if (td.equalsIgnoreCase("underline")) {
            setTextDecoration(2);
        } else if (td.equalsIgnoreCase("overline")) {
            setTextDecoration(4);
        } else if (td.equalsIgnoreCase("line-through")) {
            setTextDecoration(8);
        }
    }

    /**
     * Uses the CSS one to four value rule, chosen by token count. One value sets all sides. Two
     * set top and bottom, then right and left. Three set top, then right and left, then bottom.
     * Four set top, right, bottom and left. Each token is parsed on its own, so a token that fails
     * leaves only its own sides unchanged. Five or more tokens match no case and set nothing.
     */
    private void applyMargin(String margin) {
        String[] margins = margin.split(" ");
        if (margins == null) {
            return;
        }
        int cLen = margins.length;
        for (int i = 0; i < cLen; i++) {
            Pair<Float, String> p = CssValues.parseLength(margins[i]);
            if (p != null) {
                // The switch is on the total token count, not on the index. For example, with "5px
                // 10px" and cLen 2, index 0 sets top and bottom to 5px and index 1 sets right and
                // left to 10px.
                switch (cLen) {
                case 1:
                    setMarginTop(p);
                    setMarginRight(p);
                    setMarginBottom(p);
                    setMarginLeft(p);
                    break;
                case 2:
                    if (i == 0) {
                        setMarginTop(p);
                        setMarginBottom(p);
                    } else if (i == 1) {
                        setMarginRight(p);
                        setMarginLeft(p);
                    }
                    break;
                case 3:
                    if (i == 0) {
                        setMarginTop(p);
                    } else if (i == 1) {
                        setMarginRight(p);
                        setMarginLeft(p);
                    } else if (i == 2) {
                        setMarginBottom(p);
                    }
                    break;
                case 4:
                    if (i == 0) {
                        setMarginTop(p);
                    } else if (i == 1) {
                        setMarginRight(p);
                    } else if (i == 2) {
                        setMarginBottom(p);
                    } else if (i == 3) {
                        setMarginLeft(p);
                    }
                    break;
                }
            }
        }
        // && binds tighter than ||. The condition means exactly one token equal to auto, or two or
        // three tokens whose second token is auto. "0 auto" qualifies, and so does "auto" alone.
        // "1px 2px 3px auto" does not, because four tokens never qualify.
        if (margins.length == 1 && margins[0].equalsIgnoreCase("auto")
                || (margins.length == 2 || margins.length == 3)
                        && margins[1].equalsIgnoreCase("auto")) {
            setMarginAuto();
        }
    }

    /**
     * Classifies each token in order. A px length sets all four widths; otherwise a color sets all
     * four colors; otherwise a style keyword sets all four styles. The continue statements stop a
     * token already used as a width from also being tried as a color. For example, "1px solid
     * #ccc" sets width 1, style solid and that color on every side. Lengths in other units and
     * unknown words are skipped.
     */
    private void applyBorder(String bd) {
        String[] borders = bd.split(" ");
        if (borders == null) {
            return;
        }
        for (int i = 0; i < borders.length; i++) {
            // parse border-width
            Pair<Float, String> width = CssValues.parseLength(borders[i]);
            if (width != null && width.second.equals("px")) {
                setBorderBottomWidth(width.first);
                setBorderTopWidth(width.first);
                setBorderLeftWidth(width.first);
                setBorderRightWidth(width.first);
                continue;
            }
            // parse border-color
            int[] color = CssValues.parseColor(borders[i], 16);
            if (color[0] == 1) {
                int c = toColor(color[1]);
                setBorderBottomColor(c);
                setBorderRightColor(c);
                setBorderTopColor(c);
                setBorderLeftColor(c);
                continue;
            }
            // parse border-style
            if (borders[i].equalsIgnoreCase("none")) {
                setBorderBottomStyle(CSS_BORDER_STYLE_NONE);
                setBorderTopStyle(CSS_BORDER_STYLE_NONE);
                setBorderLeftStyle(CSS_BORDER_STYLE_NONE);
                setBorderRightStyle(CSS_BORDER_STYLE_NONE);
            } else if (borders[i].equalsIgnoreCase("hidden")) {
                setBorderBottomStyle(CSS_BORDER_STYLE_HIDDEN);
                setBorderTopStyle(CSS_BORDER_STYLE_HIDDEN);
                setBorderLeftStyle(CSS_BORDER_STYLE_HIDDEN);
                setBorderRightStyle(CSS_BORDER_STYLE_HIDDEN);
            } else if (borders[i].equalsIgnoreCase("dotted")) {
                setBorderBottomStyle(CSS_BORDER_STYLE_DOTTED);
                setBorderTopStyle(CSS_BORDER_STYLE_DOTTED);
                setBorderLeftStyle(CSS_BORDER_STYLE_DOTTED);
                setBorderRightStyle(CSS_BORDER_STYLE_DOTTED);
            } else if (borders[i].equalsIgnoreCase("dashed")) {
                setBorderBottomStyle(CSS_BORDER_STYLE_DASHED);
                setBorderTopStyle(CSS_BORDER_STYLE_DASHED);
                setBorderLeftStyle(CSS_BORDER_STYLE_DASHED);
                setBorderRightStyle(CSS_BORDER_STYLE_DASHED);
            } else if (borders[i].equalsIgnoreCase("solid")) {
                setBorderBottomStyle(CSS_BORDER_STYLE_SOLID);
                setBorderTopStyle(CSS_BORDER_STYLE_SOLID);
                setBorderLeftStyle(CSS_BORDER_STYLE_SOLID);
                setBorderRightStyle(CSS_BORDER_STYLE_SOLID);
            } else if (borders[i].equalsIgnoreCase("double")) {
                setBorderBottomStyle(CSS_BORDER_STYLE_DOUBLE);
                setBorderTopStyle(CSS_BORDER_STYLE_DOUBLE);
                setBorderLeftStyle(CSS_BORDER_STYLE_DOUBLE);
                setBorderRightStyle(CSS_BORDER_STYLE_DOUBLE);
            }
        }
    }

    /**
     * Uses the same width, color, style token order as applyBorder but writes only the bottom
     * side's fields and flags.
     */
    private void applyBorderBottom(String bd) {
        String[] borders = bd.split(" ");
        if (borders == null) {
            return;
        }
        for (int i = 0; i < borders.length; i++) {
            // parse border-width
            Pair<Float, String> width = CssValues.parseLength(borders[i]);
            if (width != null && width.second.equals("px")) {
                setBorderBottomWidth(width.first);
                continue;
            }
            // parse border-color
            int[] color = CssValues.parseColor(borders[i], 16);
            if (color[0] == 1) {
                setBorderBottomColor(toColor(color[1]));
                continue;
            }
            // parse border-style
            if (borders[i].equalsIgnoreCase("none")) {
                setBorderBottomStyle(CSS_BORDER_STYLE_NONE);
            } else if (borders[i].equalsIgnoreCase("hidden")) {
                setBorderBottomStyle(CSS_BORDER_STYLE_HIDDEN);
            } else if (borders[i].equalsIgnoreCase("dotted")) {
                setBorderBottomStyle(CSS_BORDER_STYLE_DOTTED);
            } else if (borders[i].equalsIgnoreCase("dashed")) {
                setBorderBottomStyle(CSS_BORDER_STYLE_DASHED);
            } else if (borders[i].equalsIgnoreCase("solid")) {
                setBorderBottomStyle(CSS_BORDER_STYLE_SOLID);
            } else if (borders[i].equalsIgnoreCase("double")) {
                setBorderBottomStyle(CSS_BORDER_STYLE_DOUBLE);
            }
        }
    }

    /**
     * Uses the same token classification as applyBorder, applied only to the left side.
     */
    private void applyBorderLeft(String bd) {
        String[] borders = bd.split(" ");
        if (borders == null) {
            return;
        }
        for (int i = 0; i < borders.length; i++) {
            // parse border-width
            Pair<Float, String> width = CssValues.parseLength(borders[i]);
            if (width != null && width.second.equals("px")) {
                setBorderLeftWidth(width.first);
                continue;
            }
            // parse border-color
            int[] color = CssValues.parseColor(borders[i], 16);
            if (color[0] == 1) {
                setBorderLeftColor(toColor(color[1]));
                continue;
            }
            // parse border-style
            if (borders[i].equalsIgnoreCase("none")) {
                setBorderLeftStyle(CSS_BORDER_STYLE_NONE);
            } else if (borders[i].equalsIgnoreCase("hidden")) {
                setBorderLeftStyle(CSS_BORDER_STYLE_HIDDEN);
            } else if (borders[i].equalsIgnoreCase("dotted")) {
                setBorderLeftStyle(CSS_BORDER_STYLE_DOTTED);
            } else if (borders[i].equalsIgnoreCase("dashed")) {
                setBorderLeftStyle(CSS_BORDER_STYLE_DASHED);
            } else if (borders[i].equalsIgnoreCase("solid")) {
                setBorderLeftStyle(CSS_BORDER_STYLE_SOLID);
            } else if (borders[i].equalsIgnoreCase("double")) {
                setBorderLeftStyle(CSS_BORDER_STYLE_DOUBLE);
            }
        }
    }

    /**
     * Uses the same token classification as applyBorder, applied only to the right side.
     */
    private void applyBorderRight(String bd) {
        String[] borders = bd.split(" ");
        if (borders == null) {
            return;
        }
        for (int i = 0; i < borders.length; i++) {
            // parse border-width
            Pair<Float, String> width = CssValues.parseLength(borders[i]);
            if (width != null && width.second.equals("px")) {
                setBorderRightWidth(width.first);
                continue;
            }
            // parse border-color
            int[] color = CssValues.parseColor(borders[i], 16);
            if (color[0] == 1) {
                setBorderRightColor(toColor(color[1]));
                continue;
            }
            // parse border-style
            if (borders[i].equalsIgnoreCase("none")) {
                setBorderRightStyle(CSS_BORDER_STYLE_NONE);
            } else if (borders[i].equalsIgnoreCase("hidden")) {
                setBorderRightStyle(CSS_BORDER_STYLE_HIDDEN);
            } else if (borders[i].equalsIgnoreCase("dotted")) {
                setBorderRightStyle(CSS_BORDER_STYLE_DOTTED);
            } else if (borders[i].equalsIgnoreCase("dashed")) {
                setBorderRightStyle(CSS_BORDER_STYLE_DASHED);
            } else if (borders[i].equalsIgnoreCase("solid")) {
                setBorderRightStyle(CSS_BORDER_STYLE_SOLID);
            } else if (borders[i].equalsIgnoreCase("double")) {
                setBorderRightStyle(CSS_BORDER_STYLE_DOUBLE);
            }
        }
    }

    /**
     * Uses the same token classification as applyBorder, applied only to the top side.
     */
    private void applyBorderTop(String bd) {
        String[] borders = bd.split(" ");
        if (borders == null) {
            return;
        }
        for (int i = 0; i < borders.length; i++) {
            // parse border-width
            Pair<Float, String> width = CssValues.parseLength(borders[i]);
            if (width != null && width.second.equals("px")) {
                setBorderTopWidth(width.first);
                continue;
            }
            // parse border-color
            int[] color = CssValues.parseColor(borders[i], 16);
            if (color[0] == 1) {
                setBorderTopColor(toColor(color[1]));
                continue;
            }
            // parse border-style
            if (borders[i].equalsIgnoreCase("none")) {
                setBorderTopStyle(CSS_BORDER_STYLE_NONE);
            } else if (borders[i].equalsIgnoreCase("hidden")) {
                setBorderTopStyle(CSS_BORDER_STYLE_HIDDEN);
            } else if (borders[i].equalsIgnoreCase("dotted")) {
                setBorderTopStyle(CSS_BORDER_STYLE_DOTTED);
            } else if (borders[i].equalsIgnoreCase("dashed")) {
                setBorderTopStyle(CSS_BORDER_STYLE_DASHED);
            } else if (borders[i].equalsIgnoreCase("solid")) {
                setBorderTopStyle(CSS_BORDER_STYLE_SOLID);
            } else if (borders[i].equalsIgnoreCase("double")) {
                setBorderTopStyle(CSS_BORDER_STYLE_DOUBLE);
            }
        }
    }

    /**
     * Follows the same one to four value rule as applyMargin, written as separate branches by
     * token count. Null or blank input returns before splitting, and unlike margins there is no
     * auto handling. For example, "4px 8px 2px" sets top to 4px, left and right to 8px, and bottom
     * to 2px.
     */
    private void applyPadding(String padding) {
        if (padding == null || padding.trim().length() == 0) {
            return;
        }
        String[] paddings = padding.split(" ");
        if (paddings == null) {
            return;
        }
        if (paddings.length == 1) {
            Pair<Float, String> p = CssValues.parseLength(paddings[0]);
            if (p != null) {
                setPaddingTop(p);
                setPaddingRight(p);
                setPaddingBottom(p);
                setPaddingLeft(p);
            }
        } else {
            if (paddings.length == 2) {
                Pair<Float, String> p = CssValues.parseLength(paddings[0]);
                if (p != null) {
                    setPaddingTop(p);
                    setPaddingBottom(p);
                }
                p = CssValues.parseLength(paddings[1]);
                if (p != null) {
                    setPaddingLeft(p);
                    setPaddingRight(p);
                }
            }
            if (paddings.length == 3) {
                Pair<Float, String> p = CssValues.parseLength(paddings[0]);
                if (p != null) {
                    setPaddingTop(p);
                }
                p = CssValues.parseLength(paddings[1]);
                if (p != null) {
                    setPaddingLeft(p);
                    setPaddingRight(p);
                }
                p = CssValues.parseLength(paddings[2]);
                if (p != null) {
                    setPaddingBottom(p);
                }
            }
            if (paddings.length == 4) {
                Pair<Float, String> p = CssValues.parseLength(paddings[0]);
                if (p != null) {
                    setPaddingTop(p);
                }
                p = CssValues.parseLength(paddings[1]);
                if (p != null) {
                    setPaddingRight(p);
                }
                p = CssValues.parseLength(paddings[2]);
                if (p != null) {
                    setPaddingBottom(p);
                }
                p = CssValues.parseLength(paddings[3]);
                if (p != null) {
                    setPaddingLeft(p);
                }
            }
        }
    }

    /**
     * Builds a new style with inline's type. For each property, a value set on inline wins,
     * otherwise a value set on embed is taken, otherwise the new style keeps its constructor
     * default with the flag clear. When either argument is null the other one is returned itself,
     * not a copy, so later setter calls on the result change that argument. Pair values and the
     * font family string are passed by reference into the new style.
     */
    public static CssStyle merge(CssStyle inline, CssStyle embed) {
        if (inline == null) {
            return embed;
        } else if (embed == null) {
            return inline;
        } else {
            // The new style's constructor defaults come from inline's type alone. Defaults from
            // embed's type never reach the result, because constructor defaults are not flagged.
            CssStyle cs = new CssStyle(inline.getType());
            if (inline.hasTextColor()) {
                cs.setTextColor(inline.getTextColor());
            } else if (embed.hasTextColor()) {
                cs.setTextColor(embed.getTextColor());
            }
            if (inline.hasLineHeight()) {
                cs.setLineHeight(inline.getLineHeight());
            } else if (embed.hasLineHeight()) {
                cs.setLineHeight(embed.getLineHeight());
            }
            if (inline.hasTextAlign()) {
                cs.setTextAlign(inline.getTextAlign());
            } else if (embed.hasTextAlign()) {
                cs.setTextAlign(embed.getTextAlign());
            }
            if (inline.hasTextDecoration()) {
                cs.setTextDecoration(inline.getTextDecoration());
            } else if (embed.hasTextDecoration()) {
                cs.setTextDecoration(embed.getTextDecoration());
            }
            if (inline.hasTextIndent()) {
                cs.setTextIndent(inline.getTextIndent());
            } else if (embed.hasTextIndent()) {
                cs.setTextIndent(embed.getTextIndent());
            }

            if (inline.hasFontFamily()) {
                cs.setFontFamily(inline.getFontFamily());
            } else if (embed.hasFontFamily()) {
                cs.setFontFamily(embed.getFontFamily());
            }
            // setFontSize nulls fontSizeValue, so fontSizeValue has to be copied after it. In the
            // other order, a size given as a length would be lost.
            if (inline.hasFontSize()) {
                cs.setFontSize(inline.getFontSize());
                cs.setFontSizeValue(inline.getFontSizeValue());
            } else if (embed.hasFontSize()) {
                cs.setFontSize(embed.getFontSize());
                cs.setFontSizeValue(embed.getFontSizeValue());
            }

            if (inline.hasBold()) {
                cs.setBold(inline.isBold());
            } else if (embed.hasBold()) {
                cs.setBold(embed.isBold());
            }
            if (inline.hasItalic()) {
                cs.setItalic(inline.isItalic());
            } else if (embed.hasItalic()) {
                cs.setItalic(embed.isItalic());
            }

            // Subscript and superscript share one flag, so both booleans are taken together from
            // whichever input has the flag set.
            if (inline.hasVerticalAlign()) {
                cs.setSubscript(inline.isSubscript());
                cs.setSuperscript(inline.isSuperscript());
            } else if (embed.hasVerticalAlign()) {
                cs.setSubscript(embed.isSubscript());
                cs.setSuperscript(embed.isSuperscript());
            }

            if (inline.hasBackgroundColor()) {
                cs.setBackgroundColor(inline.getBackgroundColor());
            } else if (embed.hasBackgroundColor()) {
                cs.setBackgroundColor(embed.getBackgroundColor());
            }

            if (inline.hasMarginBottom()) {
                cs.setMarginBottom(inline.getMarginBottom());
            } else if (embed.hasMarginBottom()) {
                cs.setMarginBottom(embed.getMarginBottom());
            }

            if (inline.hasMarginLeft()) {
                cs.setMarginLeft(inline.getMarginLeft());
            } else if (embed.hasMarginLeft()) {
                cs.setMarginLeft(embed.getMarginLeft());
            }

            if (inline.hasMarginRight()) {
                cs.setMarginRight(inline.getMarginRight());
            } else if (embed.hasMarginRight()) {
                cs.setMarginRight(embed.getMarginRight());
            }

            if (inline.hasMarginTop()) {
                cs.setMarginTop(inline.getMarginTop());
            } else if (embed.hasMarginTop()) {
                cs.setMarginTop(embed.getMarginTop());
            }

            // Both branches call setMarginAuto, which zeroes the result's top and left float
            // values. merge does not copy the margin float values themselves.
            if (inline.hasMarginAuto()) {
                cs.setMarginAuto();
            } else if (embed.hasMarginAuto()) {
                cs.setMarginAuto();
            }

            // Height and its percent share one flag. A positive absolute height is copied as it
            // is; otherwise the percent is copied. For example, an inline style set with
            // setHeightPercent(50) has height 0, so the result gets heightPercent 50.
            if (inline.hasHeight()) {
                float height = inline.getHeight();
                if (height > 0) {
                    cs.setHeight(height);
                } else {
                    float heightPercent = inline.getHeightPercent();
                    cs.setHeightPercent(heightPercent);
                }
            } else if (embed.hasHeight()) {
                float height = embed.getHeight();
                if (height > 0) {
                    cs.setHeight(height);
                } else {
                    float heightPercent = embed.getHeightPercent();
                    cs.setHeightPercent(heightPercent);
                }
            }

            // Uses the same rule as height: a positive absolute width is copied, otherwise the
            // width percent is.
            if (inline.hasWidth()) {
                float width = inline.getWidth();
                if (width > 0) {
                    cs.setWidth(width);
                } else {
                    float widthPercent = inline.getWidthPercent();
                    cs.setWidthPercent(widthPercent);
                }
            } else if (embed.hasWidth()) {
                float width = embed.getWidth();
                if (width > 0) {
                    cs.setWidth(width);
                } else {
                    float widthPercent = embed.getWidthPercent();
                    cs.setWidthPercent(widthPercent);
                }
            }

            if (inline.hasFloatMode()) {
                cs.setFloatMode(inline.getFloatMode());
            } else if (embed.hasFloatMode()) {
                cs.setFloatMode(embed.getFloatMode());
            }

            if (inline.hasBorderBottomColor()) {
                cs.setBorderBottomColor(inline.getBorderBottomColor());
            } else if (embed.hasBorderBottomColor()) {
                cs.setBorderBottomColor(embed.getBorderBottomColor());
            }
            if (inline.hasBorderBottomWidth()) {
                cs.setBorderBottomWidth(inline.getBorderBottomWidth());
            } else if (embed.hasBorderBottomWidth()) {
                cs.setBorderBottomWidth(embed.getBorderBottomWidth());
            }
            if (inline.hasBorderBottomStyle()) {
                cs.setBorderBottomStyle(inline.getBorderBottomStyle());
            } else if (embed.hasBorderBottomStyle()) {
                cs.setBorderBottomStyle(embed.getBorderBottomStyle());
            }

            if (inline.hasBorderLeftColor()) {
                cs.setBorderLeftColor(inline.getBorderLeftColor());
            } else if (embed.hasBorderLeftColor()) {
                cs.setBorderLeftColor(embed.getBorderLeftColor());
            }
            if (inline.hasBorderLeftWidth()) {
                cs.setBorderLeftWidth(inline.getBorderLeftWidth());
            } else if (embed.hasBorderLeftWidth()) {
                cs.setBorderLeftWidth(embed.getBorderLeftWidth());
            }
            if (inline.hasBorderLeftStyle()) {
                cs.setBorderLeftStyle(inline.getBorderLeftStyle());
            } else if (embed.hasBorderLeftStyle()) {
                cs.setBorderLeftStyle(embed.getBorderLeftStyle());
            }

            if (inline.hasBorderRightColor()) {
                cs.setBorderRightColor(inline.getBorderRightColor());
            } else if (embed.hasBorderRightColor()) {
                cs.setBorderRightColor(embed.getBorderRightColor());
            }
            if (inline.hasBorderRightWidth()) {
                cs.setBorderRightWidth(inline.getBorderRightWidth());
            } else if (embed.hasBorderRightWidth()) {
                cs.setBorderRightWidth(embed.getBorderRightWidth());
            }
            if (inline.hasBorderRightStyle()) {
                cs.setBorderRightStyle(inline.getBorderRightStyle());
            } else if (embed.hasBorderRightStyle()) {
                cs.setBorderRightStyle(embed.getBorderRightStyle());
            }

            if (inline.hasBorderTopColor()) {
                cs.setBorderTopColor(inline.getBorderTopColor());
            } else if (embed.hasBorderTopColor()) {
                cs.setBorderTopColor(embed.getBorderTopColor());
            }
            if (inline.hasBorderTopWidth()) {
                cs.setBorderTopWidth(inline.getBorderTopWidth());
            } else if (embed.hasBorderTopWidth()) {
                cs.setBorderTopWidth(embed.getBorderTopWidth());
            }
            if (inline.hasBorderTopStyle()) {
                cs.setBorderTopStyle(inline.getBorderTopStyle());
            } else if (embed.hasBorderTopStyle()) {
                cs.setBorderTopStyle(embed.getBorderTopStyle());
            }

            if (inline.hasPaddingBottom()) {
                cs.setPaddingBottom(inline.getPaddingBottom());
            } else if (embed.hasPaddingBottom()) {
                cs.setPaddingBottom(embed.getPaddingBottom());
            }
            if (inline.hasPaddingLeft()) {
                cs.setPaddingLeft(inline.getPaddingLeft());
            } else if (embed.hasPaddingLeft()) {
                cs.setPaddingLeft(embed.getPaddingLeft());
            }
            if (inline.hasPaddingRight()) {
                cs.setPaddingRight(inline.getPaddingRight());
            } else if (embed.hasPaddingRight()) {
                cs.setPaddingRight(embed.getPaddingRight());
            }
            if (inline.hasPaddingTop()) {
                cs.setPaddingTop(inline.getPaddingTop());
            } else if (embed.hasPaddingTop()) {
                cs.setPaddingTop(embed.getPaddingTop());
            }

            // hidden is not in flags, so a style hidden in either input produces a hidden result.
            if (inline.isHidden()) {
                cs.setDisplayNone();
            } else if (embed.isHidden()) {
                cs.setDisplayNone();
            }
            return cs;
        }
    }

    /**
     * Parses the whole string as one declaration block. value must not be null, because its length
     * is read before anything else.
     */
    public static CssStyle parse(String value, byte type) {
        return parse(value, 0, value.length(), type);
    }

    /**
     * Parses the declarations in attrs between start and end. It returns null for an empty or
     * reversed range. Otherwise it always returns a new style, even when no declaration in the
     * range parses.
     */
    public static CssStyle parse(String attrs, int start, int end, byte type) {
        if (start < end) {
            String data = attrs.substring(start, end);
            CssStyle cs = new CssStyle(type);
            int curPos = 0;
            int semicolonPos = -1;
            while (true) {
                // Each segment up to a semicolon is split at its first colon, so a value may
                // itself contain colons. Key and value are trimmed before setProperty sees them.
                semicolonPos = data.indexOf(';', curPos);
                if (semicolonPos == -1) {
                    break;
                }
                String attr = data.substring(curPos, semicolonPos);
                int colonPos = attr.indexOf(':');
                // When a segment has no colon, curPos moves one character at a time. Each step
                // re-reads a shorter piece of the same segment, until curPos passes the semicolon.
                // For "junk;color:red", curPos walks from 0 to 5, the loop then finds no further
                // semicolon, and "color:red" is handled as the tail.
                if (colonPos == -1) {
                    // invalid data, regard as comment, just ignore it
                    curPos++;
                    continue;
                }
                String key = attr.substring(0, colonPos).trim();
                cs.setProperty(key, attr.substring(colonPos + 1).trim());
                curPos = semicolonPos + 1;
            }
            // Text after the last semicolon is handled as one more declaration, so a trailing
            // semicolon is optional. A tail without a colon is ignored.
            if (curPos < end) {
                String attr = data.substring(curPos);
                int colonPos = attr.indexOf(':');
                if (colonPos != -1) {
                    String key = attr.substring(0, colonPos).trim();
                    cs.setProperty(key, attr.substring(colonPos + 1).trim());
                }
            }
            return cs;
        }
        return null;
    }

    /**
     * Splits the range on commas, trims each item and drops empty items. It returns null for an
     * empty range. Otherwise the vector may still be empty; for example, "a, ,b" gives [a, b] and
     * "," gives an empty vector.
     */
    public static Vector<String> splitCommaList(String value, int start, int end) {
        if (start < end) {
            String data = value.substring(start, end);
            Vector<String> result = null;
            int curPos = 0;
            int commaPos = -1;
            while (true) {
                commaPos = data.indexOf(',', curPos);
                if (commaPos == -1) {
                    break;
                }
                if (result == null) {
                    result = new Vector<String>();
                }
                String item = data.substring(curPos, commaPos).trim();
                if (item.length() > 0) {
                    result.addElement(item);
                }
                curPos = commaPos + 1;
            }

            if (curPos < end) {
                if (result == null) {
                    result = new Vector<String>();
                }
                String item = data.substring(curPos).trim();
                if (item.length() > 0) {
                    result.addElement(item);
                }
            }
            return result;
        }
        return null;
    }

    /**
     * Summarises only a few fields for debugging. The font size shows the length pair and is empty
     * when the size came from a keyword.
     */
    @Override
    public String toString() {
        return new StringBuilder().append("isBold:").append(isBold()).append(" isItalic:").append(isItalic())
                .append(" textDecoration:").append(getTextDecoration()).append(" color:").append(getTextColor())
                .append(" backgroundColor:").append(getBackgroundColor())
                .append(" fontSize:").append(getFontSizeValue() != null ? getFontSizeValue().toString() : "")
                .toString();
    }

    /**
     * Keeps only the low 24 bits as red, green and blue, and Color.rgb sets alpha to 0xFF. For
     * example, 0x336699 gives r 51, g 102, b 153 as an opaque color. Any bits above the low 24 are
     * dropped.
     */
    private int toColor(int value) {
        int r = (value & 0xFF0000) >> 16;
        int g = (value & 0x00FF00) >> 8;
        int b = value & 0x0000FF;
        return Color.rgb(r, g, b);
    }

    public boolean isBold() {
        return bold;
    }

    public boolean isItalic() {
        return italic;
    }

    public Pair<Float, String> getLineHeight() {
        return lineHeight;
    }

    /**
     * Only setLineHeightValue writes this, so it stays 0 for styles built by parse.
     */
    public float getLineHeightValue() {
        return lineHeightValue;
    }

    /**
     * 1 none, 2 underline, 4 overline, 8 line-through
     */
    public int getTextDecoration() {
        return textDecoration;
    }

    public Pair<Float, String> getTextIndent() {
        return textIndent;
    }

    public float getTextIndentValue() {
        return textIndentValue;
    }

    public int getTextColor() {
        return textColor;
    }

    /**
     * 1 center, 2 left, 4 right, 8 justify
     */
    public int getTextAlign() {
        return textAlign;
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    public String getFontFamily() {
        return fontFamily;
    }

    /**
     * This is null after a keyword size, because setFontSize clears it. getFontSize then holds the
     * keyword scale.
     */
    public Pair<Float, String> getFontSizeValue() {
        return fontSizeValue;
    }

    /**
     * 1 xx-small, 2 x-small, 4 small, 8 medium, 16 large, 32 x-large, 64 xx-large
     */
    public int getFontSize() {
        return fontSize;
    }

    public Pair<Float, String> getMarginBottom() {
        return marginBottom;
    }

    public float getMarginRightValue() {
        return marginRightValue;
    }

    public Pair<Float, String> getMarginTop() {
        return marginTop;
    }

    public float getMarginBottomValue() {
        return marginBottomValue;
    }

    public Pair<Float, String> getMarginLeft() {
        return marginLeft;
    }

    public float getMarginTopValue() {
        return marginTopValue;
    }

    public Pair<Float, String> getMarginRight() {
        return marginRight;
    }

    public float getMarginLeftValue() {
        return marginLeftValue;
    }

    /**
     * This is 0 when the width was given as a percent; read getWidthPercent in that case, and use
     * hasWidth to tell whether either was set.
     */
    public float getWidth() {
        return width;
    }

    public float getWidthPercent() {
        return widthPercent;
    }

    /**
     * This is 0 when the height was given as a percent. merge relies on this to choose between the
     * two forms.
     */
    public float getHeight() {
        return height;
    }

    public float getHeightPercent() {
        return heightPercent;
    }

    /**
     * Returns CSS_FLOAT_NONE until a float declaration runs; hasFloatMode tells whether one did.
     */
    public int getFloatMode() {
        return floatMode;
    }

    public int getBorderBottomColor() {
        return borderBottomColor;
    }

    public int getBorderBottomStyle() {
        return borderBottomStyle;
    }

    public float getBorderBottomWidth() {
        return borderBottomWidth;
    }

    public int getBorderLeftColor() {
        return borderLeftColor;
    }

    /**
     * {@link #CSS_BORDER_STYLE_NONE} {@link #CSS_BORDER_STYLE_HIDDEN}
     * {@link #CSS_BORDER_STYLE_DOTTED} {@link #CSS_BORDER_STYLE_DASHED}
     * {@link #CSS_BORDER_STYLE_SOLID} {@link #CSS_BORDER_STYLE_DOUBLE}
     */
    public int getBorderLeftStyle() {
        return borderLeftStyle;
    }

    public float getBorderLeftWidth() {
        return borderLeftWidth;
    }

    public int getBorderRightColor() {
        return borderRightColor;
    }

    /**
     * {@link #CSS_BORDER_STYLE_NONE} {@link #CSS_BORDER_STYLE_HIDDEN}
     * {@link #CSS_BORDER_STYLE_DOTTED} {@link #CSS_BORDER_STYLE_DASHED}
     * {@link #CSS_BORDER_STYLE_SOLID} {@link #CSS_BORDER_STYLE_DOUBLE}
     */
    public int getBorderRightStyle() {
        return borderRightStyle;
    }

    public float getBorderRightWidth() {
        return borderRightWidth;
    }

    public int getBorderTopColor() {
        return borderTopColor;
    }

    /**
     * {@link #CSS_BORDER_STYLE_NONE} {@link #CSS_BORDER_STYLE_HIDDEN}
     * {@link #CSS_BORDER_STYLE_DOTTED} {@link #CSS_BORDER_STYLE_DASHED}
     * {@link #CSS_BORDER_STYLE_SOLID} {@link #CSS_BORDER_STYLE_DOUBLE}
     */
    public int getBorderTopStyle() {
        return borderTopStyle;
    }

    public float getBorderTopWidth() {
        return borderTopWidth;
    }

    public Pair<Float, String> getPaddingLeft() {
        return paddingLeft;
    }

    public float getPaddingLeftValue() {
        return paddingLeftValue;
    }

    public Pair<Float, String> getPaddingRight() {
        return paddingRight;
    }

    public float getPaddingRightValue() {
        return paddingRightValue;
    }

    public Pair<Float, String> getPaddingBottom() {
        return paddingBottom;
    }

    public float getPaddingBottomValue() {
        return paddingBottomValue;
    }

    public Pair<Float, String> getPaddingTop() {
        return paddingTop;
    }

    public float getPaddingTopValue() {
        return paddingTopValue;
    }

    public boolean isSubscript() {
        return subscript;
    }

    public boolean isSuperscript() {
        return superscript;
    }

    /**
     * Each setter writes its field and ORs its bit into the matching flags slot. No setter clears
     * a bit, so a setter called with a default value still counts as set for merge.
     */
    public void setBold(boolean bold) {
        this.bold = bold;
        flags[1] |= FLAG_FONT_WEIGHT;
    }

    public void setItalic(boolean italic) {
        this.italic = italic;
        flags[1] |= FLAG_FONT_STYLE;
    }

    /**
     * setLineHeight and setLineHeightValue share FLAG_LINE_HEIGHT, and neither one clears the
     * other form.
     */
    public void setLineHeight(Pair<Float, String> lineHeight) {
        this.lineHeight = lineHeight;
        flags[0] |= FLAG_LINE_HEIGHT;
    }

    public void setLineHeightValue(float lineHeightValue) {
        this.lineHeightValue = lineHeightValue;
        flags[0] |= FLAG_LINE_HEIGHT;
    }

    public void setTextDecoration(int textDecoration) {
        this.textDecoration = textDecoration;
        flags[0] |= FLAG_TEXT_DECORATION;
    }

    public void setTextIndent(Pair<Float, String> textIndent) {
        this.textIndent = textIndent;
        flags[0] |= FLAG_TEXT_INDENT;
    }

    public void setTextIndentValue(float textIndentValue) {
        this.textIndentValue = textIndentValue;
        flags[0] |= FLAG_TEXT_INDENT;
    }

    public void setTextColor(int color) {
        this.textColor = color;
        flags[0] |= FLAG_TEXT_COLOR;
    }

    public void setTextAlign(int textAlign) {
        this.textAlign = textAlign;
        flags[0] |= FLAG_TEXT_ALIGN;
    }

    public void setBackgroundColor(int backgroundColor) {
        this.backgroundColor = backgroundColor;
        flags[2] |= FLAG_BACKGROUND_COLOR;
    }

    public void setFontFamily(String fontFamily) {
        this.fontFamily = fontFamily;
        flags[1] |= FLAG_FONT_FAMILY;
    }

    /**
     * Leaves the keyword fontSize untouched, so a caller reading a size should check fontSizeValue
     * for null first.
     */
    public void setFontSizeValue(Pair<Float, String> fontSizeValue) {
        this.fontSizeValue = fontSizeValue;
        flags[1] |= FLAG_FONT_SIZE;
    }

    /**
     * Clearing fontSizeValue makes a keyword size replace an earlier length size. Both kinds of
     * size share FLAG_FONT_SIZE.
     */
    public void setFontSize(int fontSize) {
        this.fontSize = fontSize;
        this.fontSizeValue = null;
        flags[1] |= FLAG_FONT_SIZE;
    }

    public void setMarginBottom(Pair<Float, String> marginBottom) {
        this.marginBottom = marginBottom;
        flags[3] |= FLAG_MARGIN_BOTTOM;
    }

    public void setMarginRightValue(float marginRightValue) {
        this.marginRightValue = marginRightValue;
        flags[3] |= FLAG_MARGIN_RIGHT;
    }

    public void setMarginTop(Pair<Float, String> marginTop) {
        this.marginTop = marginTop;
        flags[3] |= FLAG_MARGIN_TOP;
    }

    public void setMarginBottomValue(float marginBottomValue) {
        this.marginBottomValue = marginBottomValue;
        flags[3] |= FLAG_MARGIN_BOTTOM;
    }

    public void setMarginLeft(Pair<Float, String> marginLeft) {
        this.marginLeft = marginLeft;
        flags[3] |= FLAG_MARGIN_LEFT;
    }

    public void setMarginTopValue(float marginTopValue) {
        this.marginTopValue = marginTopValue;
        flags[3] |= FLAG_MARGIN_TOP;
    }

    public void setMarginRight(Pair<Float, String> marginRight) {
        this.marginRight = marginRight;
        flags[3] |= FLAG_MARGIN_RIGHT;
    }

    public void setMarginLeftValue(float marginLeftValue) {
        this.marginLeftValue = marginLeftValue;
        flags[3] |= FLAG_MARGIN_LEFT;
    }

    /**
     * Zeroes only the top and left float values and leaves the Pairs and the right and bottom
     * values alone. It marks bit 0x20 in the margin slot, which hasMarginAuto reads.
     */
    public void setMarginAuto() {
        this.marginTopValue = 0;
        this.marginLeftValue = 0;
        flags[3] |= FLAG_FLOAT;
    }

    /**
     * Zeroing widthPercent keeps the two width forms mutually exclusive, as merge expects when it
     * checks width > 0.
     */
    public void setWidth(float width) {
        this.width = width;
        widthPercent = 0;
        flags[4] |= FLAG_WIDTH;
    }

    /**
     * Zeroing width here is what lets merge choose the percent branch.
     */
    public void setWidthPercent(float widthPercent) {
        this.width = 0;
        this.widthPercent = widthPercent;
        flags[4] |= FLAG_WIDTH;
    }

    public void setHeight(float height) {
        this.height = height;
        heightPercent = 0;
        flags[4] |= FLAG_HEIGHT;
    }

    public void setHeightPercent(float heightPercent) {
        height = 0;
        this.heightPercent = heightPercent;
        flags[4] |= FLAG_HEIGHT;
    }

    /**
     * The mode is flagged in slot 5. The same bit value in slot 3 means margin auto instead.
     */
    public void setFloatMode(int mode) {
        floatMode = mode;
        flags[5] |= FLAG_FLOAT;
    }

    public void setBorderBottomColor(int color) {
        borderBottomColor = color;
        flags[6] |= FLAG_BORDER_BOTTOM_COLOR;
    }

    public void setBorderBottomWidth(float width) {
        borderBottomWidth = width;
        flags[6] |= FLAG_BORDER_BOTTOM_WIDTH;
    }

    public void setBorderBottomStyle(int style) {
        borderBottomStyle = style;
        flags[6] |= FLAG_BORDER_BOTTOM_STYLE;
    }

    /**
     * The left side uses the BORDER3 bits in flags[6].
     */
    public void setBorderLeftColor(int color) {
        borderLeftColor = color;
        flags[6] |= FLAG_BORDER3_COLOR;
    }

    public void setBorderLeftWidth(float width) {
        borderLeftWidth = width;
        flags[6] |= FLAG_BORDER3_WIDTH;
    }

    public void setBorderLeftStyle(int style) {
        borderLeftStyle = style;
        flags[6] |= FLAG_BORDER3_STYLE;
    }

    /**
     * The right side uses the BORDER2 bits in flags[6].
     */
    public void setBorderRightColor(int color) {
        borderRightColor = color;
        flags[6] |= FLAG_BORDER2_COLOR;
    }

    public void setBorderRightWidth(float width) {
        borderRightWidth = width;
        flags[6] |= FLAG_BORDER2_WIDTH;
    }

    public void setBorderRightStyle(int style) {
        borderRightStyle = style;
        flags[6] |= FLAG_BORDER2_STYLE;
    }

    /**
     * The top side uses the BORDER1 bits in flags[6].
     */
    public void setBorderTopColor(int color) {
        borderTopColor = color;
        flags[6] |= FLAG_BORDER1_COLOR;
    }

    public void setBorderTopWidth(float width) {
        borderTopWidth = width;
        flags[6] |= FLAG_BORDER1_WIDTH;
    }

    public void setBorderTopStyle(int style) {
        borderTopStyle = style;
        flags[6] |= FLAG_BORDER1_STYLE;
    }

    public void setPaddingBottom(Pair<Float, String> padding) {
        this.paddingBottom = padding;
        flags[7] |= FLAG_PADDING_BOTTOM;
    }

    public void setPaddingBottomValue(float value) {
        this.paddingBottomValue = value;
        flags[7] |= FLAG_PADDING_BOTTOM;
    }

    public void setPaddingLeft(Pair<Float, String> padding) {
        this.paddingLeft = padding;
        flags[7] |= FLAG_PADDING_LEFT;
    }

    public void setPaddingLeftValue(float value) {
        this.paddingLeftValue = value;
        flags[7] |= FLAG_PADDING_LEFT;
    }

    public void setPaddingRight(Pair<Float, String> padding) {
        this.paddingRight = padding;
        flags[7] |= FLAG_PADDING_RIGHT;
    }

    public void setPaddingRightValue(float value) {
        this.paddingRightValue = value;
        flags[7] |= FLAG_PADDING_RIGHT;
    }

    public void setPaddingTop(Pair<Float, String> padding) {
        this.paddingTop = padding;
        flags[7] |= FLAG_PADDING_TOP;
    }

    public void setPaddingTopValue(float value) {
        this.paddingTopValue = value;
        flags[7] |= FLAG_PADDING_TOP;
    }

    /**
     * Subscript and superscript share FLAG_FONT_VERTICAL_ALIGN. Setting one leaves the other
     * boolean as it was.
     */
    public void setSubscript(boolean subscript) {
        this.subscript = subscript;
        flags[1] |= FLAG_FONT_VERTICAL_ALIGN;
    }

    public void setSuperscript(boolean superscript) {
        this.superscript = superscript;
        flags[1] |= FLAG_FONT_VERTICAL_ALIGN;
    }

    /**
     * Each has method masks one slot of flags with its constant. The slot index must match the one
     * its setter uses, because the same bit value means different properties in different slots.
     */
    public boolean hasTextColor() {
        return (flags[0] & FLAG_TEXT_COLOR) != 0;
    }

    public boolean hasLineHeight() {
        return (flags[0] & FLAG_LINE_HEIGHT) != 0;
    }

    public boolean hasTextAlign() {
        return (flags[0] & FLAG_TEXT_ALIGN) != 0;
    }

    public boolean hasTextDecoration() {
        return (flags[0] & FLAG_TEXT_DECORATION) != 0;
    }

    public boolean hasTextIndent() {
        return (flags[0] & FLAG_TEXT_INDENT) != 0;
    }

    public boolean hasFontFamily() {
        return (flags[1] & FLAG_FONT_FAMILY) != 0;
    }

    public boolean hasFontSize() {
        return (flags[1] & FLAG_FONT_SIZE) != 0;
    }

    public boolean hasItalic() {
        return (flags[1] & FLAG_FONT_STYLE) != 0;
    }

    public boolean hasBold() {
        return (flags[1] & FLAG_FONT_WEIGHT) != 0;
    }

    public boolean hasBackgroundColor() {
        return (flags[2] & FLAG_BACKGROUND_COLOR) != 0;
    }

    public boolean hasMarginBottom() {
        return (flags[3] & FLAG_MARGIN_BOTTOM) != 0;
    }

    public boolean hasMarginTop() {
        return (flags[3] & FLAG_MARGIN_TOP) != 0;
    }

    public boolean hasMarginLeft() {
        return (flags[3] & FLAG_MARGIN_LEFT) != 0;
    }

    public boolean hasMarginRight() {
        return (flags[3] & FLAG_MARGIN_RIGHT) != 0;
    }

    /**
     * Reads FLAG_FLOAT in slot 3, where setMarginAuto puts it. This is unrelated to hasFloatMode,
     * which reads slot 5.
     */
    public boolean hasMarginAuto() {
        return (flags[3] & FLAG_FLOAT) != 0;
    }

    /**
     * This is true after either setHeight or setHeightPercent, because both share this bit.
     */
    public boolean hasHeight() {
        return (flags[4] & FLAG_HEIGHT) != 0;
    }

    public boolean hasWidth() {
        return (flags[4] & FLAG_WIDTH) != 0;
    }

    public boolean hasFloatMode() {
        return (flags[5] & FLAG_FLOAT) != 0;
    }

    public boolean hasBorderBottomColor() {
        return (flags[6] & FLAG_BORDER_BOTTOM_COLOR) != 0;
    }

    public boolean hasBorderBottomWidth() {
        return (flags[6] & FLAG_BORDER_BOTTOM_WIDTH) != 0;
    }

    public boolean hasBorderBottomStyle() {
        return (flags[6] & FLAG_BORDER_BOTTOM_STYLE) != 0;
    }

    public boolean hasBorderLeftColor() {
        return (flags[6] & FLAG_BORDER3_COLOR) != 0;
    }

    public boolean hasBorderLeftWidth() {
        return (flags[6] & FLAG_BORDER3_WIDTH) != 0;
    }

    public boolean hasBorderLeftStyle() {
        return (flags[6] & FLAG_BORDER3_STYLE) != 0;
    }

    public boolean hasBorderRightColor() {
        return (flags[6] & FLAG_BORDER2_COLOR) != 0;
    }

    public boolean hasBorderRightWidth() {
        return (flags[6] & FLAG_BORDER2_WIDTH) != 0;
    }

    public boolean hasBorderRightStyle() {
        return (flags[6] & FLAG_BORDER2_STYLE) != 0;
    }

    public boolean hasBorderTopColor() {
        return (flags[6] & FLAG_BORDER1_COLOR) != 0;
    }

    public boolean hasBorderTopWidth() {
        return (flags[6] & FLAG_BORDER1_WIDTH) != 0;
    }

    public boolean hasBorderTopStyle() {
        return (flags[6] & FLAG_BORDER1_STYLE) != 0;
    }

    public boolean hasPaddingBottom() {
        return (flags[7] & FLAG_PADDING_BOTTOM) != 0;
    }

    public boolean hasPaddingLeft() {
        return (flags[7] & FLAG_PADDING_LEFT) != 0;
    }

    public boolean hasPaddingRight() {
        return (flags[7] & FLAG_PADDING_RIGHT) != 0;
    }

    public boolean hasPaddingTop() {
        return (flags[7] & FLAG_PADDING_TOP) != 0;
    }

    /**
     * This is true after either setSubscript or setSuperscript, even when the value passed was
     * false.
     */
    public boolean hasVerticalAlign() {
        return (flags[1] & FLAG_FONT_VERTICAL_ALIGN) != 0;
    }

    /**
     * Sets no flag bit. Within this class, only a display declaration in setProperty can reset
     * hidden to false.
     */
    public void setDisplayNone() {
        hidden = true;
    }

    public boolean isHidden() {
        return hidden;
    }

    /**
     * Does a field-by-field shallow copy that shares the flags array with the original. copy
     * replaces that shared array, so callers should use copy.
     */
    @Override
    protected Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    /**
     * The copy is shallow, as with Object.clone. The Pair values and fontFamily are shared with
     * the original, but the flags array is copied, so a setter called on one object marks that
     * property as set only in that object. Because the class implements Cloneable, super.clone
     * does not throw here.
     */
    public Object copy() {
        Object o = null;
        try {
            o = this.clone();
            ((CssStyle) o).flags = flags.clone();
        } catch (CloneNotSupportedException e) {
            // Reached only if clone throws, and in that case copy returns null.
            e.printStackTrace();
        }
        return o;
    }
}
