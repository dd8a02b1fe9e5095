/*
 * Declares an empty package-private class with no fields or methods.
 */
package com.netease.snailread.adapter;

class AdapterPlaceholder {
}
