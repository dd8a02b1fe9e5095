package com.netease.imagecache;

import android.media.MediaScannerConnection;
import android.net.Uri;

/**
 * Empty completion handler. Scans requested by saveBitmapQuality are fire-and-forget, and nothing
 * waits for their outcome.
 */
final class ScanDoneListener implements MediaScannerConnection.OnScanCompletedListener {
    /**
     * Called to notify the client when the media scanner has finished scanning a file.
     * 
     * @param path Filesystem path of the file that was scanned
     * @param uri The content:// URI for the scanned file. Can be null if the file could not be
     *            scanned for any reason.
     */
    @Override
    public void onScanCompleted(String path, Uri uri) {
    }
}
