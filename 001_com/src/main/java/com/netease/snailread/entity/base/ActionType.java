/*
 * Maps the action type strings used in action messages to constants. value returns the string, and
 * UNKNOWN holds the empty string.
 */
package com.netease.snailread.entity.base;

public enum ActionType {
    LIKE("like"),
    REPLY("reply"),
    ANSWER("answer"),
    UNKNOWN("");


    private String mValue;

    private ActionType(String value) {
        mValue = value;
    }

    public String value() {
        return mValue;
    }

    /**
     * Matching is exact and case-sensitive, and any unlisted string gives UNKNOWN.
     */
    public ActionType createOf(String value) {
        ActionType type = UNKNOWN;
        switch (value) {
            case "like":
                type = LIKE;
                break;
            case "reply":
                type = REPLY;
                break;
            case "answer":
                type = ANSWER;
                break;
        }
        return type;
    }


}
