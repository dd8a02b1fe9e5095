/*
 * Runs when the main menu finishes hiding: forwards the event to the menu's own hidden listener,
 * then clears that listener and cancels any running top bar show or hide animation.
 */
package com.netease.snailread.view.book.menu;

class BookMainMenuDismissHandler implements BookMainMenu.OnMenuHiddenListener{
    final BookMainMenu menu;
    
    BookMainMenuDismissHandler(BookMainMenu menu){
        this.menu = menu;
    }
    @Override
    public void onMenuHidden() {
        if (menu.menuHiddenListener != null) {
            menu.menuHiddenListener.onMenuHidden();
        }
        // Cleared after the call, so a registered listener is told only once.
        menu.menuHiddenListener = null;
        if (menu.topBarHideAnimation != null) {
            menu.topBarHideAnimation.cancel();
        }
        if (menu.topBarShowAnimation != null) {
            menu.topBarShowAnimation.cancel();
        }
    }
}
