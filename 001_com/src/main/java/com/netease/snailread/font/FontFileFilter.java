/*
 * Keeps only font files: the path is lower-cased and must end in .ttf, .otf or .ttc, so FONT.TTF
 * passes, while a null file or path is rejected.
 */
package com.netease.snailread.font;

import java.io.File;
import java.io.FileFilter;

class FontFileFilter implements FileFilter {

    final FontManager manager;

    FontFileFilter(FontManager manager) {
        this.manager = manager;
    }

    @Override
    public boolean accept(File file) {

        if (file == null || file.getPath() == null) {
            return false;
        }
        String path = file.getPath().toLowerCase();
        if (path.endsWith(".ttf") || path.endsWith(".otf") || path.endsWith(".ttc")) {
            return true;
        }
        return false;
    }
}
