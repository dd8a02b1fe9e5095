/*
 * A checked exception type for cache failures that adds no fields.
 */
package com.netease.http.cache;

public class CacheException extends Exception {
    private static final long serialVersionUID = -9107757432167717974L;
}
