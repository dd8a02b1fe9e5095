/*
 * Declares an empty package-private class with no members.
 */
package com.netease.snailread.view.cropimage;

class ZoomStub {

}
