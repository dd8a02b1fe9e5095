/*
 * Reports whether an id is one of the four template ids, 1 through 4, by scanning a fixed array.
 */
package com.netease.snailread.book.template;

public class TemplateIds {
    private static final long[] templateIds = new long[]{1, 2, 3, 4};

    public static boolean isTemplateId(long id) {
        boolean isId = false;
        for (long item : templateIds) {
            if (item == id) {
                isId = true;
                break;
            }
        }

        return isId;
    }
}
