/*
 * Looks up colours, colour lists and drawables by resource name, first in a skin's Resources and
 * then in a default Resources. The source number decides, through SkinAttr, whether the suffix is
 * appended and whether the skin is searched. The default set is searched whenever the skin gave
 * nothing. The suffix can be changed, so SkinManager can switch variants without rebuilding this
 * object.
 */
package com.netease.snailread.skin;

import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.netease.snailread.skin.tag.SkinAttr;

public class SkinResources {
    private String suffix;
    private Resources resources;
    private String packageName;
    private Resources defaultResources;
    private String defaultPackageName;

    /**
     * Default-only form: the skin Resources and package are null, so every lookup goes straight to
     * the given resources.
     */
    public SkinResources(Resources res, String pkgName, String suffix) {
        this(null, null, suffix, res, pkgName);
    }

    public SkinResources(Resources res, String pkgName, String suffix, Resources defaultRes, String defaultPkgName) {
        resources = res;
        packageName = pkgName;
        defaultResources = defaultRes;
        defaultPackageName = defaultPkgName;

        // A null suffix is stored as empty. setSuffix has no such guard, but the isEmpty check in
        // addSuffix treats null as no suffix as well.
        if (suffix == null) {
            suffix = "";
        }
        this.suffix = suffix;
    }

    public void setSuffix(String suffix) {
        this.suffix = suffix;
    }

    public Drawable getSkinDrawable(String id) {
        return loadDrawable(id, 1);
    }

    public Drawable getDefaultDrawable(String id) {
        return loadDrawable(id, 2);
    }

    /**
     * Returns null when neither set has the name. Example: id bg, suffix b and a source that
     * SkinAttr counts as app give bg_b, which is searched in the skin package and then in the
     * default one. The suffixed name is used in both places, so a missing bg_b is not retried as
     * plain bg.
     */
    public Drawable loadDrawable(String id, int source) {
        try {
            if (SkinAttr.isAppSource(source)) {
                id = addSuffix(id);
            }

            int identifier = 0;
            if (SkinAttr.isPluginSource(source) && resources != null) {
                identifier = resources.getIdentifier(id, "drawable", packageName);
                if (identifier != 0) {
                    return resources.getDrawable(identifier);
                }
            }

            if (identifier == 0 && defaultResources != null) {
                identifier = defaultResources.getIdentifier(id, "drawable", defaultPackageName);
                if (identifier != 0) {
                    return defaultResources.getDrawable(identifier);
                }
            }
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }

    public int getDefaultColor(String id) {
        return loadColor(id, 2);
    }

    public int getSkinColor(String id) {
        return loadColor(id, 1);
    }

    /**
     * Returns 0 when neither set has the name, and 0 is also the value of a fully transparent
     * colour. The default lookup stores into color instead of returning, which gives the same
     * result.
     */
    public int loadColor(String id, int source) {
        int color = 0;
        try {
            if (SkinAttr.isAppSource(source)) {
                id = addSuffix(id);
            }

            int identifier = 0;
            if (SkinAttr.isPluginSource(source) && resources != null) {
                identifier = resources.getIdentifier(id, "color", packageName);
                if (identifier != 0) {
                    return resources.getColor(identifier);
                }
            }

            if (identifier == 0 && defaultResources != null) {
                identifier = defaultResources.getIdentifier(id, "color", defaultPackageName);
                if (identifier != 0) {
                    color = defaultResources.getColor(identifier);
                }
            }
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }
        return color;
    }

    public ColorStateList getDefaultColorStateList(String id) {
        return loadColorStateList(id, 2);
    }

    /**
     * Resolves the name among colour resources, as loadColor does, but returns the ColorStateList,
     * or null when nothing is found.
     */
    public ColorStateList loadColorStateList(String id, int source) {
        try {
            if (SkinAttr.isAppSource(source)) {
                id = addSuffix(id);
            }

            int identifier = 0;
            if (SkinAttr.isPluginSource(source) && resources != null) {
                identifier = resources.getIdentifier(id, "color", packageName);
                if (identifier != 0) {
                    return resources.getColorStateList(identifier);
                }
            }

            if (identifier == 0 && defaultResources != null) {
                identifier = defaultResources.getIdentifier(id, "color", defaultPackageName);
                if (identifier != 0) {
                    return defaultResources.getColorStateList(identifier);
                }
            }
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * The forms the app's screens call: the skin's colour, drawable and colour list by name, from
     * both sources (3): the loaded skin plug-in first, then the app's own default.
     */
    public int getColor(String id) {
        return loadColor(id, 3);
    }

    public Drawable getDrawable(String id) {
        return loadDrawable(id, 3);
    }

    public ColorStateList getColorList(String id) {
        return loadColorStateList(id, 3);
    }

    /**
     * Runs the same lookup as getColor: the colour for the name from both sources, or 0.
     */
    public int getSkinFilePath(String id) {
        return loadColor(id, 3);
    }

    /**
     * Example: suffix b turns bg into bg_b, and an empty or null suffix leaves the name unchanged.
     */
    private String addSuffix(String id) {
        if (!TextUtils.isEmpty(suffix)) {
            id = id + "_" + suffix;
        }
        return id;
    }
}
