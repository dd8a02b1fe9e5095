/*
 * Parses CSS text into a table from selector strings to CssStyle rules, and answers lookups by the
 * exact selector string. Each parse call adds to the rules already held, and a selector seen again
 * is merged with its earlier rule. clear drops the whole table, so getRule returns null until the
 * next parse.
 */
package com.netease.commonreader.css.style;

import java.util.Hashtable;
import java.util.Vector;

/**
 * 支持批注css
 */
public class StyleSheet {

    private Hashtable<String, CssStyle> rules = null;

    /**
     * 获取一个样式the cssRule corresponding to pathElement
     */
    public CssStyle getRule(String pathElement) {
        if ((rules != null) && rules.containsKey(pathElement)) {
            return rules.get(pathElement);
        }
        return null;
    }

    /**
     * Parses an html style sheet
     */
    public void parse(String css) {
        if (css == null) {
            return;
        }

        if (rules == null) {
            rules = new Hashtable<String, CssStyle>(16);
            if (rules == null) {
                return;
            }
        }

        css = css.replaceAll("(?<!:)\\/\\/.*|\\/\\*[\\s\\S]*?\\*\\/", "");// 清楚注释的的

        int length = css.length();
        int iblock = 0;
        int ibegin = css.indexOf('{', iblock);
        int iend = css.indexOf('}', iblock);
        // Each pass takes the selector text before the next '{' and the body up to the next '}'.
        // "p{color:red} h1{x}" gives iblock 0, ibegin 1, iend 11, and the next pass starts at 12.
        // Parsing stops when no brace pair is left or a '}' comes before its '{'.
        while ((ibegin != -1) && (iend != -1) && (ibegin < iend)) {
            Vector<String> ruleSelectors = CssStyle.splitCommaList(css, iblock, ibegin);
            CssStyle rule = CssStyle.parse(css, ibegin + 1, iend, (byte) 0);

            if ((ruleSelectors != null) && (rule != null)) {
                int nbRuleSelectors = ruleSelectors.size();
                // Every selector in a comma list shares the same rule object.
                for (int i = 0; i < nbRuleSelectors; i++) {
                    String selector = ruleSelectors.elementAt(i); // //selector 使用空格隔开和逗号隔开是否是一样?
                    if (selector != null) {
                        if (!rules.containsKey(selector)) {
                            rules.put(selector, rule);
                        } else {
                            CssStyle oldRule = rules.get(selector);
                            CssStyle newRule = CssStyle.merge(rule, oldRule);
                            rules.put(selector, newRule);
                        }
                    }
                }
            }
            iblock = iend + 1;
            if (iblock < length) {
                ibegin = css.indexOf('{', iblock);
                iend = css.indexOf('}', iblock);
            } else {
                return;
            }
        }
    }

    public void clear() {
        if (rules != null) {
            rules.clear();
            rules = null;
        }
    }
}
