/*
 * Checked exception type with no members beyond its serialization version id.
 */
package com.netease.http.core;

public class HttpException2 extends Exception {

	private static final long serialVersionUID = -7532701838287654753L;

}
