/*
 * Callback for transfer progress and byte counts, each tagged with a byte direction code.
 */
package com.netease.http.stream;

public interface ProgressListener {

    void onProgress(byte direction, long progress, long contentlength);

    void onBytes(byte direction, int bytes);
    
}
