/*
 * Receives task results and status updates, each tagged with the task's type and serial.
 */
package com.netease.http.task;

public interface TaskListener {

    void onResult(int status, int jobType, int jobSerial, Object results);
    
    void onStatus(int status, int jobType, int jobSerial, Object results);
    
}
