package com.netease.snailread.enumeration;

/**
 * The constants carry no explicit codes, so name() and ordinal() are their only identifiers.
 */
public enum VisibilityScope {
    ALL,//所有用户可见
    OWNER,//仅自己可见
    OTHER//除自己之外可见
}
