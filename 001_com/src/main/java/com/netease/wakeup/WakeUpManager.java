package com.netease.wakeup;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.os.Build;

import com.netease.wakeup.db.WakeupDatabase;
import com.netease.wakeup.model.WakeUpOrder;
import com.netease.wakeup.utils.FileUtils;
import com.netease.wakeup.utils.Logger;
import com.netease.wakeup.utils.Utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.channels.FileLock;
import java.util.ArrayList;
import java.util.Random;

/**
 * 唤醒manager
 */
public class WakeUpManager {
    private static int firstInterval = 120 * 1000;

    private static int otherInterval = 300 * 1000;

    public static void start(Application app) {
        new Thread(new WakeUpTask(app)).start();
    }

    static void wakeUpApps(Context context) throws InterruptedException {
        if (Logger.debug) {
            Thread.sleep(0);
        } else {
            Thread.sleep(20000);
        }

        markWokenUp(context.getPackageName(), context);
        ArrayList<WakeUpOrder> orders = loadOrderList(context);

        if (orders != null) {
            if (Logger.debug) {
                Thread.sleep(0);
            } else {
                Thread.sleep(firstInterval + new Random().nextInt(firstInterval / 2));
            }

            for (WakeUpOrder order : orders) {
                String packageName = order.getPackageName();
                String[] result = findTarget(context, packageName);

                if (result != null) {
                    if (WakeupDatabase.getInstance(context).isPackageWakedUp(packageName, order.getInterval())) {
                        Logger.log("packageName:" + packageName + " waked up, skip");
                        continue;
                    }

                    String signature = result[0];

                    if (signature != null && signature.equalsIgnoreCase(order.getSignature())) {
                        String sname = result[1];
                        Intent intent = new Intent();
                        intent.putExtra("fromPackage", context.getPackageName());
                        intent.setComponent(new ComponentName(packageName, sname));

                        try {
                            Logger.log("try to wakeup packageName:" + packageName);
                            context.startService(intent);
                        } catch (Throwable e) {
                            e.printStackTrace();
                        }

                        markWokenUp(packageName, context);
                        int interval = Logger.debug ? 2000 : otherInterval + new Random().nextInt(otherInterval / 2);
                        Logger.log("goto sleep:" + interval);
                        Thread.sleep(interval);
                    }
                }
            }
        }
    }

    private static String[] findTarget(Context context, String packageName) {
        PackageInfo packageInfo = null;
        try {
            packageInfo = context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_META_DATA
                    | PackageManager.GET_SERVICES | PackageManager.GET_SIGNATURES);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }

        if (packageInfo != null && packageInfo.applicationInfo.enabled
                && !packageInfo.packageName.equals(context.getPackageName()) && packageInfo.services != null) {
            for (ServiceInfo serviceInfo : packageInfo.services) {
                if (serviceInfo.enabled && serviceInfo.exported && serviceInfo.metaData != null) {
                    if (serviceInfo.metaData.containsKey("com.netease.wakeup.target")) {
                        String signature = Utils.getSignatureString(packageInfo.signatures);
                        return new String[]{signature, serviceInfo.name};
                    }
                }
            }
        }

        return null;
    }

    private static ArrayList<WakeUpOrder> loadOrderList(Context context) {
        // 这部分逻辑只决定是否需要刷新排序缓存
        // 如果不需要刷新则直接返回
        byte[] ckfile = FileUtils.readFile(WakeUpConfig.ORDER_CACHE_FILE);
        Logger.log("read order cache from sd:" + ckfile);
        String cache = null;

        if (ckfile != null) {
            try {
                cache = Utils.decrypt(ckfile);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }

        boolean needFetch = true;
        ArrayList<WakeUpOrder> result = null;

        if (cache != null) {
            Logger.log("decrypt order cache suc");
            Object[] cacheObjects = parseOrderCache(cache);

            if (cacheObjects != null) {
                needFetch = (Boolean) cacheObjects[0];
                firstInterval = (Integer) cacheObjects[1];
                otherInterval = (Integer) cacheObjects[2];
                result = (ArrayList<WakeUpOrder>) cacheObjects[3];
            }
        }

        if (needFetch) {
            Logger.log("need refresh order cache");
            HttpURLConnection conn = null;
            InputStream is = null;

            try {
                URL url = new URL(String.format(WakeUpConfig.CONFIG_URL + "?deviceId=%s&model=%s&version=%s&" +
                                "package=%s&appVersion=%s&sdkVersion=%s", Utils.getDeviceId(context),
                        URLEncoder.encode(Build.MODEL), Build.VERSION.SDK_INT, URLEncoder.encode(context
                                .getPackageName()), URLEncoder.encode(Utils.getAppVersion(context)), 3));
                conn = (HttpURLConnection) url.openConnection();
                conn.setConnectTimeout(20000);
                conn.setReadTimeout(20000);

                if (conn.getResponseCode() != 200) {
                    throw new RuntimeException("http code error:" + conn.getResponseCode());
                }

                is = conn.getInputStream();

                byte[] buffer = new byte[8192];
                ByteArrayOutputStream baos = new ByteArrayOutputStream();

                while (true) {
                    int read = is.read(buffer);

                    if (read == -1) {
                        break;
                    }

                    baos.write(buffer, 0, read);
                }

                byte[] content = baos.toByteArray();
                String s = null;
                s = Utils.decrypt(content);

                if (s != null) {
                    // 在sd卡中缓存一份服务器返回的原始数据
                    Logger.log("get from server:" + s);
                    saveOrderCache(WakeUpConfig.ORDER_CACHE_FILE, content);

                    Object[] objects = parseOrderCache(s);

                    if (objects != null) {
                        firstInterval = (Integer) objects[1];
                        otherInterval = (Integer) objects[2];
                        result = (ArrayList<WakeUpOrder>) objects[3];
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            } finally {
                FileUtils.closeQuietly(is);

                if (conn != null) {
                    conn.disconnect();
                }
            }
        }

        return result;
    }

    private static void saveOrderCache(String targetFile, byte[] content) {
        FileLock lock = null;

        try {
            FileOutputStream fos = new FileOutputStream(WakeUpConfig.LOCK_FILE);
            lock = fos.getChannel().lock();
        } catch (Throwable e) {
            e.printStackTrace();
        }

        try {
            FileUtils.writeFile(targetFile, content);
        } catch (Throwable ignored) {
        } finally {
            if (lock != null) {
                try {
                    lock.release();
                } catch (Throwable ignored) {
                }
            }
        }
    }

    private static Object[] parseOrderCache(String cache) {
        Object[] result = null;

        try {
            JSONObject root = new JSONObject(cache);
            long cacheTime = root.getLong("cacheTime");
            boolean needFetch = true;

            if (Utils.isCacheFresh(cacheTime)) {
                needFetch = false;
            }

            int firstInterval = root.getInt("firstInterval");
            int otherInterval = root.getInt("otherInterval");
            JSONArray orderArray = root.getJSONArray("order");
            ArrayList<WakeUpOrder> orders = new ArrayList<>();

            for (int i = 0; i < orderArray.length(); i++) {
                orders.add(new WakeUpOrder(orderArray.getJSONObject(i).getString("packageName"), orderArray.getJSONObject(i).getString("signature"), orderArray
                        .getJSONObject(i).optInt("interval")));
            }

            Logger.log("parse order cache suc:" + firstInterval + "," + otherInterval + "," + orders + "," + needFetch + "," + cacheTime);
            result = new Object[]{needFetch, firstInterval, otherInterval, orders};
        } catch (JSONException e1) {
            e1.printStackTrace();
        }

        return result;
    }

    private static void markWokenUp(String packageName, Context context) {
        Logger.log("mark done:" + packageName);
        WakeupDatabase.getInstance(context).addPackageWakedUp(packageName);
    }
}
