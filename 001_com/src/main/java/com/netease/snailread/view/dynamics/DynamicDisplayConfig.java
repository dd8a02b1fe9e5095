package com.netease.snailread.view.dynamics;

/**
 * How a screen wants its dynamic (feed) views shown. For each switch 0 means "not set, keep the
 * view's default"; the views read it in setConfig and applyAttachConfig.
 */
public class DynamicDisplayConfig {

    /** 1 hides the author's avatar, 2 shows it. */
    public int hideAvatar;

    /** 1 limits the text to dynamic_content_max_line lines, 2 shows all of it. */
    public int contentLineMode;

    /** Line limit of a note's quoted selection. */
    public int selectionEllipsize;

    /** Line limit of a note's own text. */
    public int contentEllipsize;

    /** 1 lets the user delete the dynamic, 2 does not. */
    public int deleteMode;

    /** Position of the dynamic in its list; -1 when it is shown alone. */
    public int index;

    /** 1 for the detail screen, 0 for a list. */
    public int mode;

    /** Padding around the attachment, in dp. */
    public int horizontalPadding;

    public int verticalPadding;
}
