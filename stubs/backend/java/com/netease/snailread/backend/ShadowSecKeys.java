package com.netease.snailread.backend;

import com.netease.snailread.book.var.SecKeys;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in, under Robolectric, for the native part of SecKeys (the maker's "NEToken" library,
 * which is not to be had): its getAesDefaultIv() gives the IV that the back-end stand-in makes
 * chapter ciphers with ({@link Store#STAND_IN_IV}), so the app's own SecKeys.decrypt opens the
 * chapters that /book/cipher.json hands out. Register it with @Config(shadows = ShadowSecKeys.class)
 * or in robolectric.properties (shadows=com.netease.snailread.backend.ShadowSecKeys).
 */
@Implements(SecKeys.class)
public class ShadowSecKeys {

    @Implementation
    protected static byte[] getAesDefaultIv() {
        return Store.STAND_IN_IV.clone();
    }
}
