/*
 * Marker interface with no methods; it bounds what the priority queue accepts.
 */
package com.netease.http.core;

public interface Queueable {

}
