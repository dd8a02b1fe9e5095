/*
 * Turns gestures on the book page into reader actions. A single tap is resolved in stages: outside
 * select mode, tapped content (note item, image, link) is checked first, then the selection
 * handles, then the menu overlay; inside select mode, only a tap outside the selection is acted
 * on. Taps not handled so far may then turn the page or toggle the menu. A long press starts word
 * selection, while onDown and onScroll maintain the page view's scrolling flag. Every boolean
 * callback returns true, so the detector treats each gesture as consumed.
 */
package com.netease.commonreader.view;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.netease.commonreader.R;
import com.netease.commonreader.cache.ToastHelper;
import com.netease.commonreader.log.ReaderLog;

class PageGestureListener extends GestureDetector.SimpleOnGestureListener {
    
    final BookPageView pageView;
    
    PageGestureListener(BookPageView view) {
        this.pageView = view;
    }
    
    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        // While touch is disabled, every tap is consumed without any effect.
        if (pageView.touchDisabled) {
            return true;
        }
        // Both branches fall through to the suppressTap and page-turn checks below unless an
        // earlier step already returned.
        if (!pageView.gestureHelper.isInSelectMode(e.getX(), e.getY())) {
            // Type 0 opens the tap menu for the tapped item (and tells the host, which shows its
            // note), 1 shows an image, 2 follows a link
            // and 3 is swallowed. Other values fall through to cursor handling.
            int type = pageView.gestureHelper.getTapType(e.getX(), e.getY());
            if (type == 0) {
                // Any open menu is dismissed, and selectedItem is set, before toggleTapMenu is
                // called.
                pageView.menuController.dismiss();
                pageView.selectedItem = pageView.gestureHelper.getTappedItem();
                pageView.toggleTapMenu();
                if (pageView.actionListener != null) {
                    // The return value of isInside is ignored; the call only passes the tap point
                    // to the host.
                    pageView.actionListener.isInside(e.getX(), e.getY());
                }
                return true;
            } else if (type == 1) {
                pageView.menuController.dismiss();
                Bitmap bitmap = pageView.gestureHelper.getTappedImage();
                // With no bitmap, the tapped-image state is still cleared, a load-failure toast is
                // shown and the viewer is not opened.
                if (null == bitmap) {
                    pageView.gestureHelper.clearTappedImage();
                    ToastHelper.showToast(pageView.context, R.string.reader_sdk_image_load_fail_text);
                    return true;
                }
                
                Rect area = pageView.gestureHelper.getTappedImageRect();
                String imgId = pageView.gestureHelper.getTappedImageId();
                boolean fitWidth = pageView.gestureHelper.isTappedImageFitWidth();
                // The rect, id and fit flag are read before clearTappedImage, so they are captured
                // before the helper's tapped-image state is cleared.
                pageView.gestureHelper.clearTappedImage();
                
                // Without a registered imageShowListener, the tap is consumed and nothing is
                // shown.
                if (null != pageView.imageShowListener) {
                    pageView.imageShowListener.showImage(area, bitmap, imgId, fitWidth);
                }
                
                return true;
            } else if (type == 2) {
                pageView.menuController.dismiss();
                String url = pageView.gestureHelper.getTappedLink();
                // Only http and https URLs are sent to an external ACTION_VIEW activity; any other
                // string goes to handleNextChapterAction with false.
                if (url.startsWith("http://") || url.startsWith("https://")) {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(url));
                    pageView.context.startActivity(intent);
                } else {
                    pageView.handleNextChapterAction(url, false);
                }
                return true;
            } else if (type == 3) {
                return true;
            }
            
            // 2: start cursor of the selection, 3: end cursor
            int pointer = pageView.gestureHelper.getCursorType(e.getX(), e.getY());
            if (pointer == 2) {
                // The start handle is acted on only when no selection is under way; otherwise the
                // tap falls through to the overlay and page-turn checks.
                if (!pageView.isSelecting) {
                    pageView.redraw();
                    pageView.longPressed = true;
                    pageView.menuController.dismiss();
                    
                    // The start cursor is read 20 ms later by PageSelectionStartTask, after the
                    // redraw and dismiss above have been issued.
                    pageView.postDelayed(new PageSelectionStartTask(this), 20);
                    return true;
                }
            } else if (pointer == 3) {
                pageView.redraw();
                pageView.menuController.dismiss();
                
                // The end handle uses the same 20 ms deferral through PageSelectionEndTask, but
                // unlike the start handle it has no isSelecting check and does not set
                // longPressed.
                pageView.postDelayed(new PageSelectionEndTask(this), 20);
                
                return true;
            }
            // A tap that the overlay handles only dismisses the menu controller and ends the
            // gesture.
            if (pageView.menuOverlay != null && pageView.menuOverlay.handleTap(e.getX(), e.getY())) {
                pageView.menuController.dismiss();
                return true;
            }
        } else if (pageView.gestureHelper.isOutsideSelection(e.getX(), e.getY())) {
            pageView.menuController.dismiss();
            // After leaving select mode, the tap still continues to the suppressTap and page-turn
            // checks below.
            pageView.gestureHelper.exitSelectMode(true);
        }
        
        // suppressTap swallows exactly one tap and resets itself, so the next tap is handled
        // normally.
        if (pageView.suppressTap) {
            pageView.suppressTap = false;
            return true;
        }
        
        if (pageView.menuOverlay != null) {
            int offset = pageView.menuOverlay.getPageOffset(e.getX(), e.getY(), pageView.getWidth(),
                    pageView.getHeight());
            // Integer.MIN_VALUE is the no-result value; only in that case does the content-area
            // check below run.
            if (offset > Integer.MIN_VALUE) {
                if (offset != 0) {
                    // Zero was excluded above, so this applies only to negative offsets. For
                    // example, offset -1 with edge state -2 consumes the tap without turning,
                    // while offset 1 always calls turnPage(0, 1).
                    if (offset <= 0 && pageView.gestureHelper.getEdgeState(e.getX(), e.getY()) == -2) {
                        return true;
                    }
                    pageView.turnPage(0, offset);
                } else if (pageView.closeMenuOnTap) {
                    pageView.menuOverlay.toggleMenu();
                }
                return true;
            }
        }
        
        // A tap inside the content rectangle toggles the menu only when closeMenuOnTap is set and
        // an overlay exists, but it always dismisses the menu controller. Taps elsewhere do
        // nothing.
        if (pageView.contentRect.contains(e.getX(), e.getY())) {
            if (pageView.closeMenuOnTap && pageView.menuOverlay != null) {
                pageView.menuOverlay.toggleMenu();
            }
            pageView.menuController.dismiss();
        }
        return true;
    }
    
    @Override
    public void onLongPress(MotionEvent e) {
        // Word selection starts only when not in select mode, not already selecting and no tap is
        // being suppressed.
        if (!pageView.gestureHelper.isInSelectMode(e.getX(), e.getY()) && !pageView.isSelecting
                && !pageView.suppressTap) {
            int type = 0;
            // An exception from selectWordAt is logged and leaves type at 0, so the page is
            // redrawn but no selection begins.
            try {
                type = pageView.gestureHelper.selectWordAt(e.getX(), e.getY());
            } catch (Exception ex) {
                ReaderLog.error("BookPageView", ex.getMessage());
            }
            pageView.redraw();
            // Only type 1 begins a selection; longPressed is set and the menu dismissed before
            // beginSelection.
            if (type == 1) {
                pageView.longPressed = true;
                pageView.menuController.dismiss();
                pageView.beginSelection();
            }
        }
        
        // If longPressed is still false, for example because the word lookup failed, the long
        // press counts as scrolling.
        if (!pageView.longPressed) {
            pageView.scrolling = true;
        }
    }
    
    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        // Any scroll marks the gesture as scrolling; onDown clears the flag at the start of the
        // next gesture.
        pageView.scrolling = true;
        return true;
    }
    
    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        // Flings are consumed without any action.
        return true;
    }
    
    @Override
    public void onShowPress(MotionEvent e) {
    }
    
    @Override
    public boolean onDown(MotionEvent e) {
        // Each new touch sequence starts with scrolling reset to false.
        pageView.scrolling = false;
        return true;
    }
    
    @Override
    public boolean onDoubleTap(MotionEvent e) {
        // The double tap itself is consumed without action; only onDoubleTapEvent dismisses the
        // menu.
        return true;
    }
    
    @Override
    public boolean onDoubleTapEvent(MotionEvent e) {
        // This runs for the down, move and up events inside a double tap, so the menu controller
        // may be dismissed more than once.
        pageView.menuController.dismiss();
        return true;
    }
    
    @Override
    public boolean onSingleTapConfirmed(MotionEvent e) {
        // This returns true without any action; single taps are handled entirely in onSingleTapUp.
        return true;
    }
}
