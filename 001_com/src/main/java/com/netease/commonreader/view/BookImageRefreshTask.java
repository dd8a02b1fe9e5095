/*
 * Runnable that makes the given BookImageView call showControls when it runs; it keeps no state of
 * its own.
 */
package com.netease.commonreader.view;

class BookImageRefreshTask implements Runnable {
    
    final BookImageView imageView;
    
    BookImageRefreshTask(BookImageView imageView) {
        this.imageView = imageView;
    }
    
    @Override
    public void run() {
        imageView.showControls();
    }
}
