/*
 * Combines one value from each of two sources into a single result.
 */
package com.netease.http.core.zip;

public interface ZipFunction<X, Y, Z> {
    Z apply(X first, Y second);
}
