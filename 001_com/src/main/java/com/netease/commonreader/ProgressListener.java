/*
 * Receives a chapter's page count with a flag for whether it is still downloading.
 */
package com.netease.commonreader;

public interface ProgressListener {

    void onResult(String chapterId, int pageCount, boolean downloading);

}
