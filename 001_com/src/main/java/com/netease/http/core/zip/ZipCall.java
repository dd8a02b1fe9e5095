/*
 * Cancelable handle for a pair of requests whose results are combined.
 */
package com.netease.http.core.zip;

import com.netease.http.core2.Cancelable;

public interface ZipCall<X,Y,Z> extends Cancelable {
}
