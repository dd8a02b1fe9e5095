/*
 * Lazily builds the reader typeface from the font name saved in preferences and caches it.
 * getTypeface loads the named font through FontUtils when it is not the default and fonts are
 * ready, and falls back to Typeface.DEFAULT on any failure. The dirty flag forces one reload, and
 * change listeners are kept in a list guarded by the instance lock.
 */
package com.netease.request.font;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;

import com.netease.snailread.prefs.AppPreferences;
import com.netease.common.AppContext;

import java.util.ArrayList;
import java.util.LinkedList;

public class FontManager {
    static FontManager instance;
    private LinkedList<FontUtils.FontChangeListener> listeners;
    private ArrayList<Object> pending;
    private String fontName;
    private boolean dirty;
    private Context context;
    private Typeface typeface;

    private FontManager(Context context) {
        this.listeners = new LinkedList();
        this.pending = new ArrayList();
        this.fontName = "default";
        this.dirty = false;
        this.typeface = null;
        this.context = context;
        this.fontName = AppPreferences.getFontName();
    }

    public Typeface getTypeface() {
        boolean refresh = this.dirty;
        // Rebuilt only when missing or dirty; a cached Typeface.DEFAULT also stays until the flag
        // is set, so a failed load is not retried on every call.
        if (this.typeface == null || refresh) {
            if (refresh) {
                this.clearDirty();
            }

            if (!this.isDefaultFont() && FontUtils.isReady()) {
                try {
                    if (TextUtils.isEmpty(this.fontName)) {
                        this.fontName = AppPreferences.getFontName();
                    }

                    this.typeface = FontUtils.loadTypeface(this.fontName);
                } catch (Exception e) {
                    e.printStackTrace();
                    this.typeface = Typeface.DEFAULT;
                }

                if (this.typeface == null) {
                    this.typeface = Typeface.DEFAULT;
                }
            } else {
                this.typeface = Typeface.DEFAULT;
            }
        }

        return this.typeface;
    }

    public boolean isDefaultFont() {
        // A null name does not count as default, so getTypeface tries to load it and first rereads
        // the name from preferences.
        return this.fontName != null && this.fontName.equals("default");
    }

    public void clearDirty() {
        this.dirty = false;
    }

    /**
     * Synchronized so that only one instance is created; it keeps the context from AppContext.
     */
    public static synchronized FontManager getInstance() {
        if (instance == null) {
            instance = new FontManager(AppContext.getContext());
        }

        return instance;
    }

    public synchronized void addListener(FontUtils.FontChangeListener listener) {
        if (this.listeners != null) {
            this.listeners.add(listener);
        }
    }

    public synchronized void removeListener(FontUtils.FontChangeListener listener) {
        if (this.listeners != null) {
            this.listeners.remove(listener);
        }
    }
}
