/*
 * Empty abstract base with no members; ApiRequestBase extends it.
 */
package com.netease.http.observable.base;

public abstract class BaseRequest {
}
