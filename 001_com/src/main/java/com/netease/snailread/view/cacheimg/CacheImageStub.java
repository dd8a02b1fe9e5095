/*
 * Declares an empty package-private class with no fields or methods.
 */
package com.netease.snailread.view.cacheimg;

class CacheImageStub {
}
