/*
 * Process-wide singleton that loads a skin plug-in package from the skin directory and re-skins
 * tagged views with it. init restores the saved skin, and loadSkinFromPackage checks the plug-in
 * file and then starts PluginLoadTask. loadSkinResources builds a Resources over the plug-in
 * archive and publishes a SkinResources that looks names up in the plug-in first and in the app
 * second. Registered activities, root views and listeners are kept in lists that refreshAll walks
 * after each change. The name, package and suffix are mirrored in SkinStore so that they outlast
 * the process.
 */
package com.netease.snailread.skin;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.text.TextUtils;
import android.view.View;

import com.netease.common.Logger;
import com.netease.http.cache.CacheManager;
import com.netease.snailread.R;
import com.netease.snailread.prefs.AppPreferences;
import com.netease.snailread.skin.callback.SkinApplyListener;
import com.netease.snailread.skin.callback.SkinCallback;
import com.netease.snailread.skin.store.SkinStore;
import com.netease.snailread.skin.tag.SkinTagParser;
import com.netease.snailread.skin.tag.SkinView;
import com.netease.snailread.util.FileUtil2;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class SkinManager {

    private Context appContext;
    /**
     * skinLoaded and resourceProvider are written together under the instance lock. While
     * skinLoaded is false, getOrCreateResources builds a provider over the app's own resources on
     * every call.
     */
    private boolean skinLoaded;
    private Resources skinResources;
    private SkinResources resourceProvider;
    private String skinName;
    private String skinPackage;
    private SkinStore skinStore;
    /**
     * Appended to resource names by SkinResources; for example, suffix b turns bg into bg_b, and
     * an empty suffix means none.
     */
    String suffix = "";

    /**
     * Registered items stay referenced until they are unregistered. These are plain ArrayLists, so
     * changing one while refreshAll iterates it, for example unregistering from inside a listener,
     * throws ConcurrentModificationException.
     */
    private List<Activity> activities = new ArrayList<>();
    private List<View> skinViews = new ArrayList<>();
    private List<SkinApplyListener> skinListeners = new ArrayList<>();

    /**
     * Holder idiom: the instance is created on the first getInstance call, and class
     * initialization guarantees it is created only once.
     */
    private static class InstanceHolder {
        static SkinManager instance = new SkinManager();
    }

    private SkinManager() {
    }

    public static SkinManager getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * Must run before any method that uses skinStore or appContext. When consumeSkinFirstSet() is
     * true and this is not the first open, the golden skin in the default plug-in package replaces
     * the stored choice. A non-empty name then starts loading with no callback.
     */
    public void init(Context context) {
        appContext = context.getApplicationContext();
        skinStore = new SkinStore(appContext);

        String skinName = skinStore.getName();
        String skinPackage = skinStore.getPackage();
        suffix = skinStore.getSuffix();

        if (AppPreferences.consumeSkinFirstSet() && !AppPreferences.isFirstOpen()) {
            skinName = "golden";
            skinPackage = "com.netease.snailread.skinplugin";
        }

        this.skinName = skinName;
        this.skinPackage = skinPackage;

        if (!TextUtils.isEmpty(skinName)) {
            // Only the local used for loading gets the default package; the field keeps the stored
            // value, which may be null.
            if (skinPackage == null) {
                skinPackage = "com.netease.snailread.skinplugin";
            }
            loadSkinFromPackage(skinName, skinPackage, null);
        }
    }

    private PackageInfo getPackageInfo(String pluginPath) {
        PackageManager pm = appContext.getPackageManager();
        return pm.getPackageArchiveInfo(pluginPath, PackageManager.GET_ACTIVITIES);
    }

    /**
     * AssetManager offers no public way to add a path, so reflection calls addAssetPath to mount
     * the plug-in archive. The skin Resources reuse the app's display metrics and configuration so
     * that values resolve as they do in the app. Reflection failures propagate to the caller, and
     * the provider is fully built before it is published under the lock.
     */
    void loadSkinResources(String pluginPath, String packageName, String suffix) throws Exception {
        Method assetPath = AssetManager.class.getMethod("addAssetPath", String.class);
        AssetManager assetManager = AssetManager.class.newInstance();
        assetPath.invoke(assetManager, pluginPath);

        Resources res = appContext.getResources();
        skinResources = new Resources(assetManager,
                res.getDisplayMetrics(),
                res.getConfiguration());

        SkinResources provider = new SkinResources(skinResources,
                packageName, suffix,
                appContext.getResources(), appContext.getPackageName());

        synchronized (this) {
            resourceProvider = provider;
            skinLoaded = true;
        }
    }

    /**
     * Accepts the plug-in only when both strings are non-empty, the file exists and the archive's
     * declared package name equals the expected one.
     */
    private boolean checkPlugin(String pluginPath, String packageName) {
        if (TextUtils.isEmpty(pluginPath) || TextUtils.isEmpty(packageName)) {
            return false;
        }

        File pluginFile = new File(pluginPath);
        if (!pluginFile.exists()) {
            return false;
        }

        PackageInfo packageInfo = getPackageInfo(pluginPath);
        if (!packageInfo.packageName.equals(packageName)) {
            return false;
        }
        return true;
    }

    /**
     * Shares the lock with loadSkinResources, so a caller never sees skinLoaded true together with
     * an older provider.
     */
    private synchronized SkinResources getOrCreateResources() {
        if (!skinLoaded) {
            resourceProvider = new SkinResources(appContext.getResources(),
                    appContext.getPackageName(), suffix);
        }
        return resourceProvider;
    }

    public static SkinResources getSkinResources() {
        return getInstance().getOrCreateResources();
    }

    /** The current skin's resources, as the screens call them. */
    public static SkinResources getCurrentSkin() {
        return getSkinResources();
    }

    /** The current skin's colour of that name. */
    public int getColor(String name) {
        return getOrCreateResources().getColor(name);
    }

    /** Applies the skin to the activity's tagged views now. */
    public void applySkin(Activity activity) {
        refreshActivity(activity);
    }

    /**
     * Re-skins the views that SkinTagParser collects from this view, without registering the view
     * for later changes.
     */
    public void applySkin(View view) {
        refreshView(view);
    }

    /**
     * A listener that is already present is not added again, so each listener is told once per
     * refresh.
     */
    public void addListener(SkinApplyListener listener) {
        if (!skinListeners.contains(listener)) {
            skinListeners.add(listener);
        }
    }

    public void removeListener(SkinApplyListener listener) {
        if (skinListeners != null && listener != null) {
            skinListeners.remove(listener);
        }
    }

    /**
     * Clears the name, package and loaded state and wipes the store, so that lookups fall back to
     * the app's resources; the suffix field is left untouched.
     */
    private void resetState() {
        skinName = null;
        skinPackage = null;
        skinLoaded = false;
        resourceProvider = null;
        skinStore.clear();
    }

    /**
     * Drops only the suffix, in memory, in the live provider and in the store, while a loaded
     * plug-in stays active.
     */
    private void clearSkin() {
        setSuffixInternal("");
        skinStore.setSuffix("");
    }

    /**
     * Also updates the live provider, so lookups switch suffix without reloading the plug-in.
     */
    private void setSuffixInternal(String suffix) {
        this.suffix = suffix;
        if (resourceProvider != null) {
            resourceProvider.setSuffix(this.suffix);
        }
    }

    /**
     * Writes the skin to the store first and then updates memory; setSuffixInternal also passes
     * the suffix to the current provider.
     */
    void saveSkinState(String skinName, String skinPackage, String suffix) {
        skinStore.setName(skinName);
        skinStore.setPackage(skinPackage);
        skinStore.setSuffix(suffix);

        this.skinPackage = skinPackage;
        this.skinName = skinName;
        setSuffixInternal(suffix);
    }


    /**
     * A null suffix or an unchanged one is ignored and no refresh runs. Otherwise the suffix is
     * applied, stored, and every registered target is refreshed with restore false.
     */
    public void setSuffix(String suffix) {
        if (suffix != null && !suffix.equals(this.suffix)) {
            setSuffixInternal(suffix);
            skinStore.setSuffix(suffix);
            refreshAll(false);
        }
    }

    public String getSuffix() {
        return suffix;
    }

    /**
     * Returns red when no skin name is set, for example after applyDefaultSkin.
     */
    public String getSkinName() {
        if (!TextUtils.isEmpty(skinName)) {
            return skinName;
        } else {
            return "red";
        }
    }

    public void loadSkin(String skinName, SkinCallback callback) {
        loadSkinFromPackage(skinName, "com.netease.snailread.skinplugin", callback);
    }

    /**
     * The callback hears onStart first, and then onError if the plug-in check fails or throws.
     * After a successful check, the rest of the loading and any further callback belong to
     * PluginLoadTask. A null callback is replaced with SkinCallback.EMPTY so the calls below need
     * no null checks.
     */
    public void loadSkinFromPackage(String skinName, String skinPackage, SkinCallback callback) {
        if (callback == null) {
            callback = SkinCallback.EMPTY;
        }
        callback.onStart();

        String skinPath = getSkinFilePath(skinName);

        try {
            if (!checkPlugin(skinPath, skinPackage)) {
                Logger.log("SkinManager", "验证皮肤插件失败: " + skinPath + " : " + skinPackage);
                callback.onError(new RuntimeException("checkPlugin occur error"));
                return;
            }
        } catch (Exception e) {
            Logger.log("SkinManager", "验证皮肤插件异常: " + e.getMessage());
            callback.onError(new RuntimeException("checkPlugin occur error"));
            return;
        }

        new PluginLoadTask(this, skinPath, skinPackage, callback, skinName).execute();
    }

    /**
     * Keeps the loaded plug-in and only clears the suffix, then refreshes with restore false.
     */
    public void restoreDefaultSkin() {
        clearSkin();
        refreshAll(false);
    }

    /**
     * Drops the plug-in entirely so that lookups fall back to the app's resources, and tells
     * listeners with restore true.
     */
    public void applyDefaultSkin() {
        resetState();
        refreshAll(true);
    }

    /**
     * The tagged views are collected on each call rather than cached here, and a null result is
     * skipped.
     */
    public void refreshActivity(Activity activity) {
        List<SkinView> skinViews = SkinTagParser.collectActivityViews(activity);
        if (skinViews != null) {
            for (SkinView skinView : skinViews) {
                skinView.apply();
            }
        }
    }

    public void refreshView(View view) {
        if (view != null) {
            List<SkinView> skinViews = new ArrayList<>();
            SkinTagParser.collectViews(view, skinViews);
            for (SkinView skinView : skinViews) {
                skinView.apply();
            }
        }
    }

    /**
     * Refreshes activities first, then registered root views, then listeners; restore is passed
     * unchanged to each listener.
     */
    public void refreshAll(boolean restore) {
        for (Activity activity : activities) {
            refreshActivity(activity);
        }

        for (View view : skinViews) {
            refreshView(view);
        }

        if (skinListeners != null && skinListeners.size() > 0) {
            for (SkinApplyListener listener : skinListeners) {
                listener.onApplied(restore);
            }
        }
    }

    /**
     * Tags the view with the app source and applies the current skin to it straight away.
     */
    public void bindSkinView(View view, String attr, String tag) {
        bindAppSkinView(view, attr, tag);
        refreshView(view);
    }

    public void bindAppSkinView(View view, String attr, String tag) {
        setSkinTag(view, attr, tag, "app");
    }

    /**
     * 为一个View设置skin tag
     */
    public void setSkinTag(View view, String attr, String tag, String src) {
        if (view == null || TextUtils.isEmpty(attr) || TextUtils.isEmpty(tag)) {
            return;
        }
        // Example: tag bg_main, attr background and src app give skin:bg_main:background:app.
        String skinTag = String.format("skin:%s:%s:%s", tag, attr, src);
        view.setTag(R.id.skin_tag_id, skinTag);
    }

    /**
     * 注册Activity，便于皮肤切换时换肤
     */
    public void registerActivity(Activity activity) {
        if (activity == null) {
            return;
        }
        // Unlike registerView there is no duplicate check here, so an activity registered twice is
        // refreshed twice per change. ActivityRunnable is posted to the content view, so it runs
        // later on the main thread rather than inside this call.
        activities.add(activity);
        activity.findViewById(android.R.id.content).post(new ActivityRunnable(this, activity));
    }

    /**
     * 反注册Activity
     */
    public void unregisterActivity(Activity activity) {
        activities.remove(activity);
    }

    /**
     * 注册 rootView，皮肤切换时一并换肤，注册时立即换肤一次
     */
    public void registerView(View rootView) {
        if (rootView == null) {
            return;
        }
        if (!skinViews.contains(rootView)) {
            skinViews.add(rootView);
        }
        refreshView(rootView);
    }

    /**
     * 反注册 rootView
     */
    public void unregisterView(View rootView) {
        if (rootView == null) {
            return;
        }
        skinViews.remove(rootView);
    }

    /**
     * Example: name golden gives the skin directory followed by sr_golden.skin, and an empty name
     * gives the directory alone.
     */
    private static String getSkinFilePath(String skinName) {
        return CacheManager.getSkinPath() + (!TextUtils.isEmpty(skinName) ? String.format("sr_%s.skin", skinName) : "");
    }

    /**
     * Returns true when the golden skin file is already in the skin directory or has just been
     * copied there from the app's assets.
     */
    public static boolean hasGoldenSkin(Context context) {
        return loadBundledSkin(context, "golden");
    }

    /**
     * An existing destination file returns true without opening the asset. Any failure, such as a
     * missing asset or a failed write, returns false. The stream is closed in finally, and errors
     * on close are ignored.
     */
    private static boolean loadBundledSkin(Context context, String skinName) {
        InputStream os = null;
        try {
            String destFile = getSkinFilePath(skinName);
            if (FileUtil2.pathExists(destFile)) {
                return true;
            }

            boolean result = false;
            if (CacheManager.ensureDirectory(CacheManager.getSkinPath())) {
                String srcFile = "skin/" + String.format("sr_%s.skin", skinName);
                os = context.getResources().getAssets().open(srcFile);
                result = FileUtil2.writeStream(destFile, os, false);
            }
            return result;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            if (os != null) {
                try {
                    os.close();
                } catch (Exception e2) {
                }
            }
        }
    }
}
