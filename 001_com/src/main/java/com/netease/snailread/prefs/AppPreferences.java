/*
 * Keeps the app's settings, login state, server-sent values and one-time flags in the
 * shared-preferences file app_pref_config, with the font name read from a second file,
 * app_font_config. Each public accessor maps to a fixed key, or to a key built by appending a
 * session token, a slot index or a guide name. Each accessor goes through the private getX/putX
 * helpers, which fetch the preferences anew on every call and write with apply. Some values are
 * linked: the security key is hidden while the update-key flag is set, and the consume methods
 * read a flag or counter and then write it back. The methods near the end are alternative names
 * that forward to the earlier accessors, so both names read and write the same keys.
 */
package com.netease.snailread.prefs;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.TextUtils;

import com.netease.common.AppContext;
import com.netease.common.BuildInfo;
import com.netease.loginapi.NEConfig;
import com.netease.snailread.bitmap.UserSession;
import com.netease.snailread.entity.ActionLink;
import com.netease.snailread.entity.AuthToken;
import com.netease.snailread.entity.NimAccount;
import com.netease.snailread.entity.SearchHint;
import com.netease.snailread.enumeration.LoginType;
import com.netease.snailread.util.JsonUtils;
import com.netease.snailread.util.SerializeUtil;

import org.json.JSONObject;

/**
 * All members are static and the class keeps no fields of its own, so every value lives only in
 * the preferences files and is read fresh on each call.
 */
public class AppPreferences {
    /**
     * The key strings are the names under which values sit on disk, so changing one makes values
     * already saved under the old name unreadable.
     */
    private static final String KEY_FIRST_OPEN_SNAILREADER = "key_first_open_snailreader";
    private static final String KEY_FORCE_UP = "key_force_up_app";
    private static final String KEY_FORCE_UNINSTALL = "key_force_uninstall_app";
    private static final String KEY_UP_APP_URL = "key_up_app_url";
    private static final String KEY_UP_APP_VERSION = "key_up_app_version";

    private static final String KEY_HOME_TYPE = "home_type";
    private static final String KEY_BOOK_DESK_BOOKID = "book_desk_book_id";

    private static final String KEY_NOS_BASE_URL = "key_nos_base_url";
    private static final String KEY_READLEADER_APPLY_URL = "key_readleader_apply_url";

    private static final String KEY_COMMON_CONFIG = "key_common_config";
    private static final String KEY_BOOK_TEMPLATE_KEY = "key_book_template_key";
    private static final String KEY_VALID_READING_THRESHOLD_MIN = "key_valid_reading_threshold_min";
    private static final String KEY_VALID_READING_THRESHOLD_MAX = "key_valid_reading_threshold_max";

    private static final String KEY_SECURITY_KEY = "key_security_key";
    private static final String KEY_NEED_UPDATE_PRVKEY = "key_need_update_prvkey";

    private static final String KEY_BOOKSTORE_FIRST_SHOW_TARGET = "key_book_store_first_show_target";
    private static final String KEY_BOOK_MENU_DICTIONARY_OPEN = "key_book_menu_dictionary_open";
    private static final String KEY_GEN_DEVICE_ID = "gen_device_id";
    private static final String KEY_DEVICE_ACCOUNT_ID = "device_account_id";

    private static final String KEY_TYPE = "account_type";
    private static final String KEY_LOGIN_TYPE = "key_last_login_type";
    private static final String KEY_ACCOUNT_ID = "key_account_id";
    private static final String KEY_TOKEN = "key_token";
    private static final String KEY_REFRESH_TOKEN_FLAG = "key_refresh_token_flag";
    private static final String KEY_PUSH_ACCOUNT_INFO = "key_push_account_info";

    private static final String KEY_WECHATR_OPENID = "key_wechat_openid";
    private static final String KEY_WECHATR_UNIONID = "key_wechat_unionid";
    private static final String KEY_WECHATR_ACCESSTOKEN = "key_wechat_access_token";
    private static final String KEY_SINA_UNIONID = "key_sina_unionid";
    private static final String KEY_SINA_ACCESSTOKEN = "key_sina_access_token";

    private static final String KEY_BOOK_STORE_SUBJECT_ID = "key_book_store_subject_id";

    private static final String KEY_DYNAMICS_FOLLOWED_UPDATE_TIME = "key_dynamics_followed_update_time";
    private static final String KEY_DYNAMICS_ALL_UPDATE_TIME = "key_dynamics_all_update_time";

    private static final String KEY_HAS_READ_BOOK = "key_has_read_book";
    private static final String KEY_SHOW_RIGHT_MOVE_TO_TURN_OVER = "key_show_right_move_to_turn_over";

    private static final String KEY_HAS_ADD_WAIT_READ = "key_has_add_wait_read";

    private static final String KEY_OPEN_SHARE_FEEDBACK = "key_open_shake_feedback";
    private static final String KEYtHISTORY_EMAIL_ACCOUNT = "save_history_email_account";
    private static final String KEYtHISTORY_PHONE_ACCOUNT = "save_history_phone_account";

    private static final String KEY_SEARCH_HISTORY = "key_search_history";
    private static final String KEY_SEARCH_USER_HISTORY = "key_search_user_history";
    private static final String KEY_USER_LAST_COMMENT_DRAFT = "key_last_comment_draft";
    private static final String KEY_USER_LAST_TEMP_DRAFT = "key_last_temp_draft";

    private static final String KEY_IS_BOOK_STORE_FIRST_SHOW = "key_is_book_store_first_show";

    private static final String KEY_NIM_ACCOUNT = "key_nim_account";
    private static final String KEY_BOOK_KEEP_READING = "key_book_keep_reading";
    private static final String KEY_CLICK_BOOK_ON_DEST = "key_click_book_on_dest";
    private static final String KEY_STOP_TIMER_NOTICE = "key_stop_timer_notice";
    private static final String KEY_GUIDE_CDT_HAS_ADDNOTE = "key_guide_cdt_has_addnote";
    /**
     * Used as a prefix: the guide name passed to setGuideState and isGuideState is appended to it.
     */
    private static final String KEY_GUIDE_STATE = "key_guide_state_";
    private static final String KEY_SKIN_FIRST_SET = "key_is_skin_first_set";
    private static final String KEY_SEARCH_WITH_PAPER = "key_search_book_with_paper";

    private static final String KEY_LIMIT_BOOKS_ONDESK = "key_limit_books_ondesk";
    private static final String KEY_LIMIT_BOOKLIST_ITEMS = "key_limit_booklist_items";
    private static final String KEY_LAST_TIME_GET_FOLLOW_COUNT = "key_last_time_get_follow_count";

    private static final String KEY_BOOK_REVIEW_FILTER_TYPE = "key_book_review_position";

    private static final String KEY_INVITE_INFO = "key_invite_info";

    /**
     * Nothing in this class ever writes false under this key, so once set the flag stays set until
     * the preferences are cleared.
     */
    public static void markForceUninstall(){
        AppPreferences.putBoolean(KEY_FORCE_UNINSTALL, true);
    }

    public static boolean isForceUninstall(){
        return AppPreferences.getBoolean(KEY_FORCE_UNINSTALL, false);
    }

    public static void setForceUpApp(String versionCode) {
        AppPreferences.putString(KEY_FORCE_UP,versionCode);
    }

    public static String getForceUpApp() {
        // Defaults to null when no force-update version was saved, while getUpAppVersion below
        // defaults to an empty string, so callers need different checks for "unset".
        return AppPreferences.getString(KEY_FORCE_UP,null);
    }

    public static void setUpAppUrl(String url){
        AppPreferences.putString(KEY_UP_APP_URL,url);
    }

    public static void setUpAppVersion(String version){
        AppPreferences.putString(KEY_UP_APP_VERSION,version);
    }

    public static String getUpAppUrl(){
        return AppPreferences.getString(KEY_UP_APP_URL,null);
    }

    public static String getUpAppVersion(){
        return AppPreferences.getString(KEY_UP_APP_VERSION,"");
    }

    public static boolean isFirstOpen(){
        // Reports true until clearFirstOpen has run once, because the stored value only ever goes
        // from the default true to false.
        return AppPreferences.getBoolean(KEY_FIRST_OPEN_SNAILREADER,true);
    }

    public static void clearFirstOpen(){
        AppPreferences.putBoolean(KEY_FIRST_OPEN_SNAILREADER,false);
    }

    public static int getHomeType() {
        // With nothing stored, the default depends on the device: 0 when JsonUtils.isTablet() is
        // true and 2 otherwise; once setHomeType runs, the stored value wins on any device.
        return AppPreferences.getInt(KEY_HOME_TYPE, JsonUtils.isTablet() ? 0 : 2);
    }

    public static void setHomeType(int type) {
        AppPreferences.putInt(KEY_HOME_TYPE, type);
    }

    public static String getBookDeskBookId() {
        // The key is the base name followed by the current session token, so each login sees its
        // own desk book; a token "abc" gives the key "book_desk_book_idabc".
        return AppPreferences.getString(KEY_BOOK_DESK_BOOKID + UserSession.getInstance().getToken(), null);
    }

    public static void setBookDeskBookId(String bookId ) {
        AppPreferences.putString(KEY_BOOK_DESK_BOOKID + UserSession.getInstance().getToken(),bookId);
    }

    public static void setNosBaseUrl(String baseurl) {
        AppPreferences.putString(KEY_NOS_BASE_URL,baseurl);
    }

    public static String getNosBaseUrl() {
        // Returns null until setNosBaseUrl has stored a value.
        return AppPreferences.getString(KEY_NOS_BASE_URL);
    }

    public static void setReadLeaderApplyUrl(String url){
        AppPreferences.putString(KEY_READLEADER_APPLY_URL,url);
    }

    public static String getReadLeaderApplyUrl() {
        return AppPreferences.getString(KEY_READLEADER_APPLY_URL);
    }

    public static void setCommonConfig(String configStr) {
        AppPreferences.putString(KEY_COMMON_CONFIG, configStr);
    }

    public static void setBookTemplateKey(String key) {
        AppPreferences.putString(KEY_BOOK_TEMPLATE_KEY, key);
    }

    public static String getBookTemplateKey() {
        return AppPreferences.getString(KEY_BOOK_TEMPLATE_KEY);
    }

    public static void setValidReadingThreshold(int min, int max) {
        // The two bounds are written by two separate apply calls rather than one edit, so they are
        // not saved as a single unit.
        AppPreferences.putInt(KEY_VALID_READING_THRESHOLD_MIN, min);
        AppPreferences.putInt(KEY_VALID_READING_THRESHOLD_MAX, max);
    }

    public static int getValidReadingThresholdMin() {
        // Both thresholds read 0 until setValidReadingThreshold has run.
        return AppPreferences.getInt(KEY_VALID_READING_THRESHOLD_MIN, 0);
    }

    public static int getValidReadingThresholdMax() {
        return AppPreferences.getInt(KEY_VALID_READING_THRESHOLD_MAX, 0);
    }

    public static boolean isNeedUpdatePrivateKey() {
        // The default is true, so on a fresh install the key counts as needing an update and
        // getSecurityKey returns null.
        return AppPreferences.getBoolean(KEY_NEED_UPDATE_PRVKEY, true);
    }

    public static void setNeedUpdatePrivateKey(boolean need) {
        AppPreferences.putBoolean(KEY_NEED_UPDATE_PRVKEY, need);
    }

    public static void setSecurityKey(String securityKey) {
        // The key is stored even when empty, but the update flag is cleared only for a non-empty
        // key: setSecurityKey("") leaves the flag true, so getSecurityKey still returns null
        // afterwards.
        AppPreferences.putString(KEY_SECURITY_KEY, securityKey);
        if (!TextUtils.isEmpty(securityKey)) {
            setNeedUpdatePrivateKey(false);
        }
    }

    public static String getSecurityKey() {
        String securityKey = null;
        // The stored key is only returned while the update flag is false;
        // setNeedUpdatePrivateKey(true) hides it again without deleting it.
        if (!isNeedUpdatePrivateKey()) {
            securityKey = AppPreferences.getString(KEY_SECURITY_KEY, null);
        }
        return securityKey;
    }

    public static void setBookStoreFirstShowTarget(String target) {
        AppPreferences.putString(KEY_BOOKSTORE_FIRST_SHOW_TARGET, target);
    }


    public static String getBookStoreFirstShowTarget() {
        return AppPreferences.getString(KEY_BOOKSTORE_FIRST_SHOW_TARGET);
    }

    public static void setDeviceId(String deviceId) {
        AppPreferences.putString(KEY_GEN_DEVICE_ID, deviceId);
    }

    public static String getDeviceId() {
        // Defaults to an empty string rather than null, so callers test for emptiness.
        return AppPreferences.getString(KEY_GEN_DEVICE_ID, "");
    }

    public static void setBookMenuDictionaryOpen(boolean open) {
        AppPreferences.putBoolean(KEY_BOOK_MENU_DICTIONARY_OPEN, open);
    }

    public static void setDeviceAccountId(String openId) {
        AppPreferences.putString(KEY_DEVICE_ACCOUNT_ID, openId);
    }

    public static String getDeviceAccountId() {
        return AppPreferences.getString(KEY_DEVICE_ACCOUNT_ID,null);
    }

    public static void setAccountType(LoginType type) {
        // Stores the enum's int code, which getAccountType maps back through LoginType.valueOf.
        AppPreferences.putInt(KEY_TYPE, type.value());
    }

    public static LoginType getAccountType() {
        // -1 is passed when nothing was stored; what that yields depends on LoginType.valueOf.
        return LoginType.valueOf(AppPreferences.getInt(KEY_TYPE, -1));
    }

    public static void setAccountId(String userName) {
        AppPreferences.putString(KEY_ACCOUNT_ID, userName);
    }

    public static String getAccountId() {
        return AppPreferences.getString(KEY_ACCOUNT_ID);
    }

    public static void setToken(String token) {
        AppPreferences.putString(KEY_TOKEN, token);
    }

    public static String getToken() {
        return AppPreferences.getString(KEY_TOKEN);
    }

    public static void setRefreshTokenFlag(boolean isTokenRefreshing) {
        AppPreferences.putBoolean(KEY_REFRESH_TOKEN_FLAG, isTokenRefreshing);
    }

    public static boolean isRefreshTokenFlag() {
        return AppPreferences.getBoolean(KEY_REFRESH_TOKEN_FLAG, false);
    }

    public static void setPushAccountInfo(AuthToken pushAccountInfo) {
        // A null token is stored as an empty string, which getPushAccountInfo reads back as null.
        AppPreferences.putString(KEY_PUSH_ACCOUNT_INFO, (pushAccountInfo != null) ? pushAccountInfo.toString() : "");
    }

    public static AuthToken getPushAccountInfo() {
        String pushAccountInfo = AppPreferences.getString(KEY_PUSH_ACCOUNT_INFO);
        // Round-tripping needs AuthToken.toString to produce text that the AuthToken String
        // constructor accepts; empty text or text that fails to parse gives null.
        if(pushAccountInfo != null && pushAccountInfo.length() > 0) {
            try {
                return new AuthToken(pushAccountInfo);
            } catch (Exception e) {
            }
        }
        return null;
    }

    public static String getWechatOpenId() {
        return AppPreferences.getString(KEY_WECHATR_OPENID);
    }

    public static void setWechatOpenId(String wechatOpenId) {
        AppPreferences.putString(KEY_WECHATR_OPENID, wechatOpenId);
    }

    public static String getWechatUnionId() {
        return AppPreferences.getString(KEY_WECHATR_UNIONID);
    }

    public static void setWechatUnionId(String wechatUnionId) {
        AppPreferences.putString(KEY_WECHATR_UNIONID, wechatUnionId);
    }

    public static String getWechatAccessToken() {
        return AppPreferences.getString(KEY_WECHATR_ACCESSTOKEN);
    }

    public static void setWechatAccessToken(String accessToken) {
        AppPreferences.putString(KEY_WECHATR_ACCESSTOKEN, accessToken);
    }

    public static String getSinaAccessToken() {
        return AppPreferences.getString(KEY_SINA_ACCESSTOKEN);
    }

    public static void setSinaAccessToken(String sinaAccessToken) {
        AppPreferences.putString(KEY_SINA_ACCESSTOKEN, sinaAccessToken);
    }

    public static String getSinaUnionId() {
        return AppPreferences.getString(KEY_SINA_UNIONID);
    }

    public static void setSinaUnionId(String sinaUnionId) {
        AppPreferences.putString(KEY_SINA_UNIONID, sinaUnionId);
    }

    public static void saveNeConfigAccount(int type) {
        // Copies the token and user name that NEConfig holds at call time, together with the given
        // login type.
        AppPreferences.setAccountType(LoginType.valueOf(type));
        AppPreferences.setToken(NEConfig.getToken());
        AppPreferences.setAccountId(NEConfig.getUserName());
    }

    public static void saveAccount(int type, String token, String accountId) {
        // The three values are written by three separate apply calls, so they are not stored as
        // one transaction.
        AppPreferences.setAccountType(LoginType.valueOf(type));
        AppPreferences.setToken(token);
        AppPreferences.setAccountId(accountId);
    }

    public static void clearAccountAsDevice(){
        // Writes empty strings rather than removing the keys, so getToken and getAccountId return
        // "" afterwards, not null.
        AppPreferences.setAccountType(LoginType.DEVICE);
        AppPreferences.setToken("");
        AppPreferences.setAccountId("");
    }

    public static boolean isBookMenuDictionaryOpen() {
        return AppPreferences.getBoolean(KEY_BOOK_MENU_DICTIONARY_OPEN, false);
    }

    public static boolean consumeBookStoreFirstShow() {
        // Returns true exactly once: the first call sees the default true and stores false, and
        // every later call reads false.
        boolean firstShow = AppPreferences.getBoolean(KEY_IS_BOOK_STORE_FIRST_SHOW, true);
        if (firstShow) {
            AppPreferences.putBoolean(KEY_IS_BOOK_STORE_FIRST_SHOW, false);
        }
        return firstShow;
    }

    public static boolean consumeSkinFirstSet() {
        boolean firstShow = AppPreferences.getBoolean(KEY_SKIN_FIRST_SET, true);
        if (firstShow) {
            AppPreferences.putBoolean(KEY_SKIN_FIRST_SET, false);
        }
        return firstShow;
    }

    private static SharedPreferences getAppPrefs() {
        // Fetched anew on each call, so there is no cached reference to keep in sync; every read
        // and write in this class goes through this file.
        return AppContext.get().getSharedPreferences("app_pref_config", getPrefsMode());
    }

    private static SharedPreferences getFontPrefs() {
        return AppContext.get().getSharedPreferences("app_font_config", getPrefsMode());
    }

    // multi-process mode on SDK levels above Froyo
    private static int getPrefsMode() {
        return BuildInfo.getSdkVersion() > Build.VERSION_CODES.FROYO ? Context.MODE_MULTI_PROCESS : Context.MODE_PRIVATE;
    }

    public static String getFontName() {
        // This value is only read here and has a fixed default when the font file holds no name.
        return getFontPrefs().getString("app_font_name", "HYQH");
    }

    public static String getNeId() {
        return NEConfig.getId();
    }

    private static void putString(String key, String value) {
        // apply updates the in-memory values at once and writes to disk in the background, so a
        // read right after a put already sees the new value.
        getAppPrefs().edit().putString(key, value).apply();
    }

    private static void putBoolean(String key, boolean value) {
        getAppPrefs().edit().putBoolean(key, value).apply();
    }

    private static void putInt(String key, int value) {
        getAppPrefs().edit().putInt(key, value).apply();
    }

    private static void putLong(String key, long value) {
        getAppPrefs().edit().putLong(key, value).apply();
    }

    private static int getInt(String key, int defaultValue) {
        return getAppPrefs().getInt(key, defaultValue);
    }

    private static long getLong(String key, long defaultValue) {
        return getAppPrefs().getLong(key, defaultValue);
    }

    private static String getString(String key) {
        // The single-argument form reads null for a missing key.
        return getString(key, null);
    }

    private static String getString(String key, String defaultValue) {
        return getAppPrefs().getString(key, defaultValue);
    }

    private static boolean getBoolean(String key, boolean defaultValue) {
        return getAppPrefs().getBoolean(key, defaultValue);
    }

    public static void removePref(String key) {
        // Public and takes the raw key, so a caller outside this class must build exactly the
        // stored string, including any token suffix.
        getAppPrefs().edit().remove(key).apply();
    }

    public static void setMainAccountUuid(String uuid) {
        AppPreferences.putString("main_account_uuid", uuid);
    }

    public static String getMainAccountUuid() {
        return AppPreferences.getString("main_account_uuid");
    }

    public static String getShareUserBaseUrl() {
        return AppPreferences.getString("share_user_base_url");
    }

    public static void setShareUserBaseUrl(String url) {
        AppPreferences.putString("share_user_base_url",url);
    }

    public static String getShareBookBaseUrl() {
        return AppPreferences.getString("share_book_base_url");
    }

    public static void setShareBookBaseUrl(String url) {
        AppPreferences.putString("share_book_base_url",url);
    }

    public static String getShareBookListBaseUrl() {
        return AppPreferences.getString("share_book_list_base_url");
    }

    public static void setShareBookListBaseUrl(String url) {
        AppPreferences.putString("share_book_list_base_url",url);
    }

    public static String getShareBookReviewBaseUrl() {
        String url = AppPreferences.getString("share_book_review_base_url");
        if (url == null ) {
            // The built-in address is used only when nothing is stored; a stored empty string is
            // returned as is.
            url =  "https://reader.example/share/bookreview?" ;
        }
        return url;
    }

    public static void setShareBookReviewBaseUrl(String url) {
        AppPreferences.putString("share_book_review_base_url",url);
    }

    public static String getShareQuestionBaseUrl() {
        return AppPreferences.getString("share_question_base_url");
    }

    public static void setShareQuestionBaseUrl(String url) {
        AppPreferences.putString("share_question_base_url",url);
    }

    public static String getShareAnswerBaseUrl() {
        return AppPreferences.getString("share_answer_base_url");
    }

    public static void setShareAnswerBaseUrl(String url) {
        AppPreferences.putString("share_answer_base_url",url);
    }

    public static String getSearchHistory() {
        return AppPreferences.getString(KEY_SEARCH_HISTORY);
    }

    public static void setSearchHistory(String value) {
        AppPreferences.putString(KEY_SEARCH_HISTORY, value);
    }
    public static String getSearchUserHistory() {
        return AppPreferences.getString(KEY_SEARCH_USER_HISTORY);
    }

    public static void setSearchUserHistory(String value) {
        AppPreferences.putString(KEY_SEARCH_USER_HISTORY, value);
    }

    public static long getUserScopedLong(String key) {
        // The session token is the prefix here, the reverse of the other per-session keys that
        // append the token, so pass only the bare name; an unset value reads 0.
        return AppPreferences.getLong(UserSession.getInstance().getToken() + key, 0L);
    }

    public static void setUserScopedLong(String key, long value) {
        AppPreferences.putLong(UserSession.getInstance().getToken() + key, value);
    }

    private static final String KEY_BOOK_SHELF_SYN_TIME = "key_book_shelf_syn_time";
    public static long getBookShelfSynTime() {
        // Per-session value: the token is appended, and 0 is returned until a sync time was saved
        // for that session.
        return AppPreferences.getLong(KEY_BOOK_SHELF_SYN_TIME + UserSession.getInstance().getToken(), 0L);
    }

    public static void setBookShelfSynTime(long value) {
        AppPreferences.putLong(KEY_BOOK_SHELF_SYN_TIME + UserSession.getInstance().getToken(), value);
    }

    public static long getBookStoreSubjectId() {
        // -1 is returned when no subject id was saved.
        return AppPreferences.getLong(KEY_BOOK_STORE_SUBJECT_ID, -1L);
    }

    public static void setBookStoreSubjectId(long id) {
        AppPreferences.putLong(KEY_BOOK_STORE_SUBJECT_ID, id);
    }

    private static final String KEY_RECOMMEND_FOLLOWED_INTERESTED = "key_recommend_followed_interested";
    public static boolean isRecommendFollowedInterested() {
        // Per session, and defaults to true until set for that token.
        return AppPreferences.getBoolean(KEY_RECOMMEND_FOLLOWED_INTERESTED + UserSession.getInstance().getToken(), true);
    }

    public static void setRecommendFollowedInterested(boolean interested) {
        AppPreferences.putBoolean(KEY_RECOMMEND_FOLLOWED_INTERESTED + UserSession.getInstance().getToken(), interested);
    }

    private static final String KEY_RECOMMEND_FOLLOWED_UPDATE_TIME = "key_recommend_followed_update_time";
    public static long getRecommendFollowedUpdateTime() {
        return AppPreferences.getLong(KEY_RECOMMEND_FOLLOWED_UPDATE_TIME + UserSession.getInstance().getToken(), 0L);
    }

    public static void setRecommendFollowedUpdateTime(long updateTime) {
        AppPreferences.putLong(KEY_RECOMMEND_FOLLOWED_UPDATE_TIME + UserSession.getInstance().getToken(), updateTime);
    }

    public static long getDynamicsFollowedUpdateTime() {
        return AppPreferences.getLong(KEY_DYNAMICS_FOLLOWED_UPDATE_TIME + UserSession.getInstance().getToken(), 0L);
    }

    public static void setDynamicsFollowedUpdateTime(long updateTime) {
        AppPreferences.putLong(KEY_DYNAMICS_FOLLOWED_UPDATE_TIME + UserSession.getInstance().getToken(), updateTime);
    }

    public static long getDynamicsAllUpdateTime() {
        return AppPreferences.getLong(KEY_DYNAMICS_ALL_UPDATE_TIME + UserSession.getInstance().getToken(), 0L);
    }

    public static void setDynamicsAllUpdateTime(long updateTime) {
        AppPreferences.putLong(KEY_DYNAMICS_ALL_UPDATE_TIME + UserSession.getInstance().getToken(), updateTime);
    }

    public static void clearDynamicsAllUpdateTime() {
        // Removing the key, rather than writing 0, still makes the getter return its default of 0.
        AppPreferences.removePref(KEY_DYNAMICS_ALL_UPDATE_TIME + UserSession.getInstance().getToken());
    }
    public static boolean isHasReadBook() {
        return AppPreferences.getBoolean(KEY_HAS_READ_BOOK, false);
    }

    public static void setHasReadBook(boolean hasReadBook) {
        AppPreferences.putBoolean(KEY_HAS_READ_BOOK, hasReadBook);
    }

    public static int getShowRightMoveToTurnOver() {
        // A count rather than a flag; it reads 0 until setShowRightMoveToTurnOver stores a value.
        return AppPreferences.getInt(KEY_SHOW_RIGHT_MOVE_TO_TURN_OVER, 0);
    }

    public static void setShowRightMoveToTurnOver(int count) {
        AppPreferences.putInt(KEY_SHOW_RIGHT_MOVE_TO_TURN_OVER, count);
    }

    public static boolean isHasAddWaitRead() {
        return AppPreferences.getBoolean(KEY_HAS_ADD_WAIT_READ, false);
    }

    public static void setHasAddWaitRead(boolean hasAddWaitRead) {
        AppPreferences.putBoolean(KEY_HAS_ADD_WAIT_READ, hasAddWaitRead);
    }

    public static void setOpenShakeFeedback(boolean open ) { AppPreferences.putBoolean(KEY_OPEN_SHARE_FEEDBACK,open);}
    /**
     * Defaults to true, so the feature counts as on until explicitly turned off.
     */
    public static boolean isOpenShakeFeedback() {return AppPreferences.getBoolean(KEY_OPEN_SHARE_FEEDBACK,true);}

    public static void setHistoryEmailAccounts(String[] accounts) {
        // A null or empty array changes nothing, so earlier saved accounts stay in place.
        if (null == accounts || accounts.length == 0) return;

        for (int i = 0; i < accounts.length; i++) {
            // Each element goes to the base key plus its index: two accounts write slots 0 and 1
            // and leave slot 2 as it was.
            AppPreferences.putString(KEYtHISTORY_EMAIL_ACCOUNT+i,accounts[i]);
        }
    }

    public static String[] getHistoryEmailAccounts() {
        // Always returns exactly three slots, 0 to 2, with null for any slot never saved; slots
        // past 2 are not read.
        String accounts[] = new String[3];
        accounts[0] = AppPreferences.getString(KEYtHISTORY_EMAIL_ACCOUNT + 0,null);
        accounts[1] = AppPreferences.getString(KEYtHISTORY_EMAIL_ACCOUNT + 1,null);
        accounts[2] = AppPreferences.getString(KEYtHISTORY_EMAIL_ACCOUNT + 2,null);
        return accounts;
    }

    public static void setHistoryPhoneAccounts(String[] accounts) {
        // A null or empty array changes nothing, so earlier saved numbers stay in place.
        if (null == accounts || accounts.length == 0) return;

        for (int i = 0; i < accounts.length; i++) {
            // Each element is written to the base key plus its index, so a shorter array leaves
            // higher slots untouched.
            AppPreferences.putString(KEYtHISTORY_PHONE_ACCOUNT+i,accounts[i]);
        }
    }

    public static String[] getHistoryPhoneAccounts() {
        // Always returns three slots, 0 to 2, with null for unset ones.
        String accounts[] = new String[3];
        accounts[0] = AppPreferences.getString(KEYtHISTORY_PHONE_ACCOUNT + 0,null);
        accounts[1] = AppPreferences.getString(KEYtHISTORY_PHONE_ACCOUNT + 1,null);
        accounts[2] = AppPreferences.getString(KEYtHISTORY_PHONE_ACCOUNT + 2,null);
        return accounts;
    }

    public static void setNimAccount(NimAccount nimAccount) {
        // Stored through SerializeUtil in the same app_pref_config file, under its own key.
        SerializeUtil.putObject(getAppPrefs(), KEY_NIM_ACCOUNT, nimAccount);
    }

    public static NimAccount getNimAccount() {
        Object object= SerializeUtil.getObject(getAppPrefs(), KEY_NIM_ACCOUNT);
        // Returns null when nothing is stored or the stored object is not a NimAccount.
        return (object != null && object instanceof NimAccount) ? (NimAccount) object : null;
    }

    public static void saveCommentDraft(int i, String content) {
        // One draft per slot number: slot 5 is kept under "key_last_comment_draft5", separate from
        // every other slot.
        AppPreferences.putString(KEY_USER_LAST_COMMENT_DRAFT + Integer.toString(i), content);
    }

    public static String getCommentDraft(int i) {
        return AppPreferences.getString(KEY_USER_LAST_COMMENT_DRAFT + Integer.toString(i));
    }

    public static void removeCommentDraft(int i) {
        // Removes only this slot's draft; getCommentDraft then returns null.
        AppPreferences.removePref(KEY_USER_LAST_COMMENT_DRAFT + Integer.toString(i));
    }

    public static void saveTempDraft(int i, String content) {
        // Temp drafts use their own base key, so slot 5 here does not clash with comment-draft
        // slot 5.
        AppPreferences.putString(KEY_USER_LAST_TEMP_DRAFT + Integer.toString(i), content);
    }

    public static String getTempDraft(int i) {
        return AppPreferences.getString(KEY_USER_LAST_TEMP_DRAFT + Integer.toString(i));
    }

    public static void removeTempDraft(int i) {
        AppPreferences.removePref(KEY_USER_LAST_TEMP_DRAFT + Integer.toString(i));
    }

    public static void markGuideCdtAddNote() {
        // Writes only when the flag is still false, so repeated calls after the first do not issue
        // another write.
        if (!hasGuideCdtAddNote()) AppPreferences.putBoolean(KEY_GUIDE_CDT_HAS_ADDNOTE, true);
    }

    public static boolean hasGuideCdtAddNote() {
        return AppPreferences.getBoolean(KEY_GUIDE_CDT_HAS_ADDNOTE,false);
    }

    public static void setGuideState(String guide,boolean normal) {
        // The key is the prefix plus the guide name, so guide "x" is kept under
        // "key_guide_state_x"; an unknown guide reads false.
        AppPreferences.putBoolean(KEY_GUIDE_STATE + guide,normal);
    }

    public static boolean isGuideState(String guide){
        return AppPreferences.getBoolean(KEY_GUIDE_STATE + guide,false);
    }

    public static void setLastLoginType(int loginType) {
        AppPreferences.putInt(KEY_LOGIN_TYPE, loginType);
    }

    public static int getLastLoginType() {
        // Returns -1 when nothing was saved or after clearLastLoginType removed the key.
        return AppPreferences.getInt(KEY_LOGIN_TYPE, -1);
    }

    public static void clearLastLoginType() {
        AppPreferences.removePref(KEY_LOGIN_TYPE);
    }

    public static boolean isSearchBookWithPaper() {
        return AppPreferences.getBoolean(KEY_SEARCH_WITH_PAPER,false);
    }

    public static void setSearchBookWithPaper(boolean withPaper){
        AppPreferences.putBoolean(KEY_SEARCH_WITH_PAPER,withPaper);
    }

    public static void setBookKeepReading(String bookkeepreading) {
        AppPreferences.putString(KEY_BOOK_KEEP_READING,bookkeepreading);
    }

    public static String getBookKeepReading(){
        return AppPreferences.getString(KEY_BOOK_KEEP_READING);
    }

    public static void setClickBookOnDest(int id) {
        AppPreferences.putInt(KEY_CLICK_BOOK_ON_DEST,id);
    }

    public static int getClickBookOnDest(){
        return AppPreferences.getInt(KEY_CLICK_BOOK_ON_DEST,0);
    }

    public static boolean consumeStopTimerNotice() {
        // The counter starts at 3: successive calls store 2, 1 and 0 and return true, then every
        // later call finds 0 and returns false without writing.
        int noticeTimes = AppPreferences.getInt(KEY_STOP_TIMER_NOTICE, 3);
        if (noticeTimes > 0) {
            noticeTimes --;
            AppPreferences.putInt(KEY_STOP_TIMER_NOTICE, noticeTimes);
            return true;
        }
        return false;
    }

    public static void setLimitBooksOnDesk(int limit) {
        AppPreferences.putInt(KEY_LIMIT_BOOKS_ONDESK,limit);
    }

    public static void setLimitBookListItems(int limit){
        AppPreferences.putInt(KEY_LIMIT_BOOKLIST_ITEMS,limit);
    }

    private static final String KEY_PUBLISH_REVIEW_AWARD = "key_publish_review_award";
    public static void setPublishReviewAward(String award) {
        AppPreferences.putString(KEY_PUBLISH_REVIEW_AWARD,award);
    }

    public static String getPublishReviewAward(){
        return AppPreferences.getString(KEY_PUBLISH_REVIEW_AWARD);
    }

    public static void setLastTimeGetFollowCount(long lastTime) {
        // Per-session time: the current token is appended to the key, and the getter reads 0 until
        // set.
        AppPreferences.putLong(KEY_LAST_TIME_GET_FOLLOW_COUNT + UserSession.getInstance().getToken(),lastTime);
    }

    public static long getLastTimeGetFollowCount() {
        return AppPreferences.getLong(KEY_LAST_TIME_GET_FOLLOW_COUNT + UserSession.getInstance().getToken(),0);
    }

    public static void setBookReviewPosition(int position) {
        AppPreferences.putInt(KEY_BOOK_REVIEW_FILTER_TYPE,position);
    }

    public static int getBookReviewPosition() {
        return AppPreferences.getInt(KEY_BOOK_REVIEW_FILTER_TYPE,0);
    }

    public static void setInviteInfo(String json) {
        // Null is saved as an empty string, which both entry readers below treat as "no info".
        AppPreferences.putString(KEY_INVITE_INFO,json==null?"":json);
    }

    public static ActionLink getInviteAccountEntry(){
        try {
            // Parses the saved JSON on every call; an empty value, bad JSON or any exception from
            // ActionLink gives null.
            String json = AppPreferences.getString(KEY_INVITE_INFO, "");
            if (!TextUtils.isEmpty(json)) {
                JSONObject hintjson = new JSONObject(json);
                return new ActionLink(hintjson.optJSONObject("accountEntry"));
            }
        }catch (Exception e){
        }
        return null;
    }

    public static SearchHint getInviteGainFreeEntry(){
        try {
            String json = AppPreferences.getString(KEY_INVITE_INFO, "");
            if (!TextUtils.isEmpty(json)) {
                JSONObject hintjson = new JSONObject(json);
                // The entry object may be absent, in which case null is returned instead of
                // building a SearchHint.
                JSONObject gainfreejson = hintjson.optJSONObject("gainFreeEntry");
                if (gainfreejson != null)
                    return new SearchHint(gainfreejson);
            }
        }catch (Exception e){
        }
        return null;
    }

    public static void setMessageRemindTime(long time) {
        AppPreferences.putLong("key_message_remind_time" , time);
    }

    public static void setMessageNoticeLikeTime(long time) {
        AppPreferences.putLong("key_message_notice_like_time" , time);
    }

    public static void setMessageNoticeCommentTime(long time) {
        AppPreferences.putLong("key_message_notice_comment_time" , time);
    }

    public static void setMessageNoticeQuestionTime(long time) {
        AppPreferences.putLong("key_message_notice_question_time" , time);
    }

    public static long getMessageRemindTime() {
       // Each message time is a global key, not per session, and reads 0 until set.
       return AppPreferences.getLong("key_message_remind_time" , 0l );
    }

    public static long getMessageNoticeLikeTime() {
        return AppPreferences.getLong("key_message_notice_like_time" , 0l );
    }

    public static long getMessageNoticeCommentTime() {
        return AppPreferences.getLong("key_message_notice_comment_time" , 0l );
    }

    public static long getMessageNoticeQuestionTime() {
        return AppPreferences.getLong("key_message_notice_question_time" , 0l );
    }

    // ---- the names the init request, the feeds and the desk use for the values above ----

    public static void setBookBaseUrl(String url) {
        // These setters only forward, so a value written through either name is read back through
        // the other.
        setShareBookBaseUrl(url);
    }

    public static void setUserBaseUrl(String url) {
        setShareUserBaseUrl(url);
    }

    public static void setBookListBaseUrl(String url) {
        setShareBookListBaseUrl(url);
    }

    public static void setBookReviewBaseUrl(String url) {
        setShareBookReviewBaseUrl(url);
    }

    public static void setQuestionBaseUrl(String url) {
        setShareQuestionBaseUrl(url);
    }

    public static void setAnswerBaseUrl(String url) {
        setShareAnswerBaseUrl(url);
    }

    /** The base of the links to a user's page. */
    public static String getShareBaseUrl() {
        return getShareUserBaseUrl();
    }

    public static void setReadleaderApplyUrl(String url) {
        setReadLeaderApplyUrl(url);
    }

    public static String getCachedKey() {
        // Follows the same rule as getSecurityKey: null while the update flag is set.
        return getSecurityKey();
    }

    public static void setCachedKey(String key) {
        // A non-empty key also clears the update flag, making it readable through getCachedKey.
        setSecurityKey(key);
    }

    public static void setKeyUpdate(boolean update) {
        // Passing true hides the stored key from getCachedKey until a new non-empty key is set.
        setNeedUpdatePrivateKey(update);
    }

    public static void setReadTimeLimits(int min, int max) {
        // Forwards both bounds, which are written as two separate applies.
        setValidReadingThreshold(min, max);
    }

    public static void setFirstStoreEntryTarget(String target) {
        setBookStoreFirstShowTarget(target);
    }

    public static void setReadingLimit(int limit) {
        setLimitBooksOnDesk(limit);
    }

    public static void setMaxBookListItem(int limit) {
        setLimitBookListItems(limit);
    }

    public static void setForceUpdateVersion(String version) {
        setForceUpApp(version);
    }

    public static void setUpdateUrl(String url) {
        setUpAppUrl(url);
    }

    public static void setLatestVersion(String version) {
        setUpAppVersion(version);
    }

    /** The activity entries (invite, free reading) the server announces at start. */
    public static void setActivityEntryInfo(String json) {
        // Null is stored as an empty string, so getSearchHint then returns null.
        setInviteInfo(json);
    }

    /** The welfare hint shown on the desk. */
    public static SearchHint getSearchHint() {
        // Returns null when no gainFreeEntry object is saved or the stored JSON cannot be parsed.
        return getInviteGainFreeEntry();
    }

    public static long getAllDynamicsTime() {
        // Reads the same per-session key as getDynamicsAllUpdateTime, so
        // clearDynamicsAllUpdateTime resets this too.
        return getDynamicsAllUpdateTime();
    }

    public static void setAllDynamicsTime(long time) {
        setDynamicsAllUpdateTime(time);
    }

    public static long getMyDynamicsTime() {
        return getDynamicsFollowedUpdateTime();
    }

    public static void setMyDynamicsTime(long time) {
        setDynamicsFollowedUpdateTime(time);
    }

    /** How often a book was opened from the desk; the page-turn hint shows for the first ones. */
    public static int getOpenBookCount() {
        // Shares the key of getShowRightMoveToTurnOver, so both read the same counter, defaulting
        // to 0.
        return getShowRightMoveToTurnOver();
    }

    public static void setOpenBookCount(int count) {
        setShowRightMoveToTurnOver(count);
    }

    public static String getAppId() {
        // Not stored: the id comes straight from NEConfig on each call.
        return getNeId();
    }
}
