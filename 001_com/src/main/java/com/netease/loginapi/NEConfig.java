/*
 * Stores SDK settings and login state in a private SharedPreferences file backed by an in-memory
 * cache. Values for keys in ENCRYPTED_KEYS are encrypted with the KeyManager key, reached through
 * SdkCore, before they are written. The cache and the preferences both hold that encrypted form;
 * reads check the cache, fall back to the preferences, then decrypt. The public getters and
 * setters wrap getValue and writeValue, and the can* checks derive permissions from stored values.
 * reset, resetInitState and clearLoginData remove groups of keys, while coordinates live only in
 * the cache.
 */
package com.netease.loginapi;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import com.netease.loginapi.util.Commons;
import com.netease.loginapi.util.CryptoUtil;
import com.netease.loginapi.util.Trace;

import java.util.concurrent.ConcurrentHashMap;

/**
 * SDK的配置类。此类包括登录信息的读写与清除，初始化完成状态的获取和改变
 *
 */
public class NEConfig {

    public static final String SDK_VERSION = "2.1.1";
    public final static int SDK_VERSION_CODE = 2131;

    /** 旧版本初始化方式 */
    public final static int OLD_INIT_WAY = 0x1;

    /** 新版本初始化方式 */
    public final static int NEW_INIT_WAY = 0x2;

    /**
     * This is the file name passed to getSharedPreferences; changing it leaves every previously
     * stored value unreachable.
     */
    private static final String PREF_NAME = "NELoginConfig";

    private static final String PRODUCT = "product";

    private static final String SERVER_PUBLIC_KEY = "server_public_key";
    private static final String CLIENT_PRIVATE_KEY = "client_private_key";

    private static final String ID = "id";

    private static final String KEY = "key";

    private static final String APPSID = "appsid";
    private static final String TOKEN = "token";

    private static final String MOBILE = "mobile";

    private static final String FLAG_PASS = "flag_pass";

    private static final String USERNAME = "username";

    private static final String SSN = "ssn";

    private static final String ACCESS_TOKEN = "access_token";

    private static final String DEVICE_ID = "device_id";

    private static final String LONGITUDE_KEY = "_key_longitude";

    private static final String LATITUDE_KEY = "_key_latitude";

    private static final String INIT_WAY = "init_way";

    /**
     * 是否打开SDK的debug开关(是:true 否:false)
     */
    @SuppressWarnings("javadoc")
    public static boolean SDK_DEBUG = false;

    /**
     * 是否启用SDK定位(是:true 否:false)
     */
    @SuppressWarnings("javadoc")
    public static boolean SDK_LOCATE = false;

    /**
     * Values under these keys are encrypted at rest, and KeyManager re-encrypts exactly these when
     * it installs a new key. The others, such as mobile, flag_pass, product, access_token,
     * device_id and init_way, are stored as plain text.
     */
    static final String[] ENCRYPTED_KEYS = new String[]{ID, KEY, APPSID, TOKEN, SERVER_PUBLIC_KEY,
            CLIENT_PRIVATE_KEY, SSN, USERNAME};

    /**
     * The context comes from SdkCore, so SdkCore.init must have set it before any read or write.
     */
    static SharedPreferences getPreferences() {
        return SdkCore.getInstance().getContext().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    static String getDefaultValue(String key) {
        return "";
    }

    static String readValue(String key, boolean ignoreDecryptError) {
        // cached value first, then stored value
        Object cachedValue = cache.get(key);
        // The cache holds exactly what writeValue stored, so a cached value is still encrypted and
        // goes through the same decryption as a stored one.
        String value = (cachedValue != null) ? cachedValue.toString() : getPreferences().getString(key, null);

        if (value != null && isEncrypted(key)) {
            try {
                value = CryptoUtil.decrypt(value, SdkCore.getInstance().getSecret());
            } catch (Exception e) {
                Trace.p(NEConfig.class, "Decrypt fail:%s", key);
                // With ignoreDecryptError false the caller gets null. With true it gets the raw
                // stored string, which KeyManager relies on when migrating.
                if (!ignoreDecryptError) {
                    value = null;
                }
            }
        }
        return value;
    }

    /**
     * All reads and writes share this map, which can be used from several threads.
     * ConcurrentHashMap rejects null values, so writeValue removes the key instead of putting
     * null.
     */
    private final static ConcurrentHashMap<String, Object> cache = new ConcurrentHashMap<String, Object>();

    private static void writeValue(String key, String value) {
        SharedPreferences prefs = getPreferences();
        SharedPreferences.Editor editor = prefs.edit();

        // encrypt
        if (isEncrypted(key)) {
            try {
                value = CryptoUtil.encrypt(value, SdkCore.getInstance().getSecret());
            } catch (Exception e) {
                NELog.e(TAG, "store " + key + " fail: " + NELog.stackWriter(e));
                // If encryption fails, nothing is written and the cache keeps its previous value.
                return;
            }
        }

        if (value == null) {
            cache.remove(key);
        } else {
            cache.put(key, value);
        }
        // SharedPreferences treats putString with null like remove, so a null plain-text value
        // deletes the key.
        editor.putString(key, value);

        commitEditor((editor));
    }

    private static boolean commitEditor(SharedPreferences.Editor editor) {
        boolean flag = true;
        // apply() writes asynchronously and reports no result, so on Gingerbread and later this
        // returns true; only the commit() path can return false.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            editor.apply();
        } else {
            flag = editor.commit();
        }
        return flag;
    }

    private static boolean removeKeys(SharedPreferences prefs, String... keys) {
        SharedPreferences.Editor editor = prefs.edit();

        for (String k : keys) {
            editor.remove(k);
        }

        // The cache is cleared only when the commit reports success, so after a failed removal the
        // cached values can still be read.
        boolean done = commitEditor(editor);
        if (done) {
            for (String k : keys) {
                cache.remove(k);
            }
        }

        return done;
    }

    private static final String TAG = NEConfig.class.getSimpleName();

    static String getValue(String key) {
        return readValue(key, false);
    }

    private static boolean isEncrypted(String key) {
        return Commons.inArray(key, ENCRYPTED_KEYS);
    }

    /**
     * @return 是否能触发触发改密操作
     */
    public static boolean canRequestChangePasswd() {
        String flag = getFlagPass();
        // Flag "1" allows changing the password and "0" (see canRequestSetPasswd) allows setting
        // one; null or any other value allows neither.
        return flag != null && flag.equals("1");
    }

    /**
     * @return 是否能触发验证密码
     */
    public static boolean canRequestCheckToken() {
        // getValue returns null both when no token is stored and when the stored one fails to
        // decrypt.
        return getToken() != null;
    }

    /**
     * @return 是否能触发设置密码
     */
    public static boolean canRequestSetPasswd() {
        String flag = getFlagPass();
        return flag != null && flag.equals("0");
    }

    /**
     * @return 是否能触发短信登陆
     */
    public static boolean canRequestSmsLogin() {
        return getAppsid() != null;
    }

    /**
     * 检测是否完成了某种初始化的方式。<br/>
     * 旧接口 oldInitDone<br/>
     * 新接口 newInitDone
     *
     * @param initWay 初始化方式
     * @return true表示已经完成对应的初始化
     */
    public static boolean checkIfInit(int initWay) {
        int initValue = getInitWay();
        // This is an exact match on the single stored value, so after newInitDone,
        // checkIfInit(OLD_INIT_WAY) is false.
        return initValue == initWay;
    }

    /**
     * 清空上次登录信息。
     */
    public static void clearLoginData() {
        // Leaves product, RSA keys, init state, ID, KEY, access token and device id in place.
        removeKeys(getPreferences(), APPSID, TOKEN, MOBILE, FLAG_PASS, USERNAME, SSN);
    }

    /**
     * SDK的定位服务将停止
     */
    @Deprecated
    public static void closeSdkLocation() {
        SDK_LOCATE = false;
    }

    /**
     * 获取App token
     *
     * @return app token
     */
    public static String getAccessToken() {
        return getValue(ACCESS_TOKEN);
    }

    /**
     * @return APPSID字串
     */
    public static String getAppsid() {
        return getValue(APPSID);
    }

    /**
     * @return 设备id字串
     */
    public static String getDeviceId() {
        return getValue(DEVICE_ID);
    }

    /**
     * 读取是否能进行修改密码或者设置密码操作的标志位。 "0" 可设置密码<br/>
     * "1" 可修改密码<br/>
     *
     * @return 可以变更密码或者可以设置密码的标志位
     */
    public static String getFlagPass() {
        return getValue(FLAG_PASS);
    }

    /**
     * @return 启动应用ID
     */
    public static String getId() {
        return getValue(ID);
    }

    /**
     * 获取初始化状态<br/>
     *
     * @return 初始化类型, 0表示未进行任何初始化, 1 表示已经旧方法鉴权初始化, 2 表示新版接口初始化
     */
    public static int getInitWay() {
        // Passes 0 as the fallback, which is the value the javadoc gives for no initialisation.
        return Commons.asInt(getValue(INIT_WAY), 0);
    }

    /**
     * @return 启动应用密钥
     */
    public static String getKey() {
        return getValue(KEY);
    }

    /**
     * @return 纬度坐标值
     */
    public static Double getLatitude() {
        // Returns null until setCoordinates runs. The cast holds because only setCoordinates
        // writes these cache keys, as boxed Doubles.
        return (Double) cache.get(LATITUDE_KEY);
    }

    /**
     * @return 经度坐标值
     */
    public static Double getLongitude() {
        return (Double) cache.get(LONGITUDE_KEY);
    }

    /**
     * @return 登录手机号
     */
    public static String getMobile() {
        return getValue(MOBILE);
    }

    /**
     * @return SDK的产品名
     */
    public static String getProduct() {
        return getValue(PRODUCT);
    }

    /**
     * @return SSN(authtoken)
     */
    public static String getSSN() {
        return getValue(SSN);
    }

    /**
     * @return token
     */
    public static String getToken() {
        return getValue(TOKEN);
    }

    /**
     * @return 私钥字串
     */
    public static String getURSClientPrivateKey() {
        return getValue(CLIENT_PRIVATE_KEY);
    }

    /**
     * @return 公钥字串
     */
    public static String getURSServerPublicKey() {
        return getValue(SERVER_PUBLIC_KEY);
    }

    /**
     * @return 上次登录的用户名
     */
    public static String getUserName() {
        return getValue(USERNAME);
    }

    /**
     * @return true
     */
    public static boolean https() {
        return true;
    }

    /**
     * @return 是否缺少启动应用ID或密钥
     */
    @Deprecated
    public static boolean needMobInit() {
        // Also true when a stored ID or KEY fails to decrypt, since getValue then returns null.
        return getValue(ID) == null || getValue(KEY) == null;
    }

    /**
     * 设置新接口已经初始化完成
     */
    public static void newInitDone() {
        // Overwrites any earlier init way, since only one value is kept.
        writeValue(INIT_WAY, String.valueOf(NEW_INIT_WAY));
    }

    /**
     * 设置旧接口已经初始化完成
     */
    public static void oldInitDone() {
        writeValue(INIT_WAY, String.valueOf(OLD_INIT_WAY));
    }

    /**
     * 打开SDK的debug开关
     */
    public static void openSdkDebug() {
        SDK_DEBUG = true;
    }

    /**
     * 重置初始化过的配置
     */
    public static void reset() {
        // Product and both RSA keys are removed, so the next SdkCore.init stores the product and
        // keys it is given again.
        removeKeys(getPreferences(), PRODUCT, CLIENT_PRIVATE_KEY, SERVER_PUBLIC_KEY, INIT_WAY, ID, KEY);
        clearLoginData();
    }

    /**
     * 重置SDK初始化状态
     */
    public static void resetInitState() {
        // Unlike reset, this keeps product and the RSA keys, so a later SdkCore.init does not
        // replace them.
        removeKeys(getPreferences(), INIT_WAY, ID, KEY);
    }

    /**
     * 设置App token
     *
     * @param accessToken app token
     */
    public static void setAccessToken(String accessToken) {
        writeValue(ACCESS_TOKEN, accessToken);
    }

    /**
     * 设置应用APPSID
     */
    public static void setAppsid(String appsid) {
        writeValue(APPSID, appsid);
    }

    /**
     * @param longitude 经度
     * @param latitude 纬度
     */
    public static void setCoordinates(double longitude, double latitude) {
        // These go to the cache only: they are lost when the process ends and are not removed by
        // reset or clearLoginData.
        cache.put(LONGITUDE_KEY, longitude);
        cache.put(LATITUDE_KEY, latitude);
    }

    /**
     * 设置密码操作标志位
     */
    public static void setFlagPass(String flagPass) {
        writeValue(FLAG_PASS, flagPass);
    }

    /**
     * @param id 设置启动应用ID
     */
    public static void setId(String id) {
        writeValue(ID, id);
    }

    /**
     * @param key
     *            设置启动应用密钥
     */
    public static void setKey(String key) {
        writeValue(KEY, key);
    }

    /**
     * @param mobileNumber
     *            手机号
     */
    public static void setMobile(String mobileNumber) {
        // A null number is logged and ignored, so the stored mobile stays; clearLoginData is the
        // way to remove it.
        if (mobileNumber == null) {
            NELog.d(TAG, "mobileNumber null");
            return;
        }
        writeValue(MOBILE, mobileNumber);
    }

    /**
     * @param product 设置SDK的产品名
     */
    public static void setProduct(String product) {
        writeValue(PRODUCT, product);
    }

    public static void setSSN(String ssn) {
        writeValue(SSN, ssn);
    }

    /**
     * @param token 设置token
     */
    public static void setToken(String token) {
        writeValue(TOKEN, token);
    }

    /**
     * @param key 私钥
     */
    public static void setURSClientPrivateKey(String key) {
        writeValue(CLIENT_PRIVATE_KEY, key);
    }

    /**
     * @param key
     *            公钥字串
     */
    public static void setURSServerPublicKey(String key) {
        writeValue(SERVER_PUBLIC_KEY, key);
    }

    public static void setUserName(String username) {
        writeValue(USERNAME, username);
    }
}
