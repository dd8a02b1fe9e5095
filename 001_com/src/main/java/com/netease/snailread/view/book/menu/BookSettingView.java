/*
 * Contract for the reader settings panel: setters push saved preferences such as flip direction,
 * font size, line spacing, page-turn animation, the toggle states and font family into the view.
 * isSettingVisible reports whether the panel shows, and user changes go back through the
 * registered setting listener.
 */
package com.netease.snailread.view.book.menu;

public interface BookSettingView {
    public boolean isSettingVisible();
    public void setFlipDirection(int direction);
    public void setTextIndent(boolean isTextIndent);
    public void setFontSize(int fontSize);
    public void setLineSpaceIndex(int lineSpaceIndex);
    public void setPageTurnAnim(int direction);
    public void setTurnPageByVolumeEnabled(boolean isEnabled);
    public void setShowTimer(boolean isEnabled);
    public void setTurnPageOppositeEnabled(boolean isEnabled);
    public void setShowQuestionEntry(boolean isEnabled);
    public void setEyeProtectModeEnabled(boolean isEnabled);
    public void setUsingFontFamilyName(String fontFamilyName);
    public void setOnBookSettingListener(BookSettingMenu.OnBookSettingListener settingListener);
}
