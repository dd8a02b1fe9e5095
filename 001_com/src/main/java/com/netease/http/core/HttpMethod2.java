/*
 * Lists the six HTTP verbs a request can carry, GET through OPTIONS.
 */
package com.netease.http.core;

public enum HttpMethod2 {
	GET, POST, PUT, DELETE, HEAD, OPTIONS
}
