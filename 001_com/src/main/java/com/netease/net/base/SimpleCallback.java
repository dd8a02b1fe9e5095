/*
 * Empty abstract base. Subclasses supply the X-to-Y conversion from Converter2.
 */
package com.netease.net.base;

import com.netease.http.core2.Converter2;

public abstract class SimpleCallback<X, Y> implements Converter2<X, Y> {


}
