/*
 * Holds request paths, the two base hosts they are appended to, and two complete URLs. The paths
 * carry no host, so callers choose the HTTP or HTTPS base; NEConfig.https() always returns true.
 */
package com.netease.loginapi;

public interface ApiUrls {
    String UPDATE_CONFIG_PATH = "/interfaces/updateConfig.do";
    String QRCODE_NOTIFY_PATH = "/services/qrcodenotify";
    String HTTP_REG_HOST = "http://login.example";
    String HTTPS_REG_HOST = "https://login.example";
    String INIT_SDK_PATH = "/services/initSdk";
    String SAFE_LOGIN_MOB_PATH = "/services/safeUserLoginForMob";
    String YD_LOGIN1_PATH = "/interfaces/yd/login1.do";
    String YD_LOGIN2_PATH = "/interfaces/yd/login2.do";
    String SET_MOB_PASS_PATH = "/interfaces/mob/setMobPass.do";
    String CHECK_TOKEN_PATH = "/interfaces/mob/checkToken.do";
    String SAFE_REMOVE_MOB_TOKEN_PATH = "/services/safeRemoveMobToken";
    String REG_CLIENT_PATH = "/reg/regClient.jsp";
    String QUERY_LOGIN_INFO_PATH = "/interfaces/shareLogin/queryLoginInfo.do";
    String EXCHANGE_TOKEN_PATH = "/interfaces/shareLogin/exchageToken.do";
    String CHECK_MOB_TOKEN_PATH = "/services/checkMobToken";
    /**
     * This is a complete URL over HTTP rather than a path, so it does not use the host constants.
     */
    String SHARE_LOGIN_VIEW_URL = "http://login.example/sharelg/view.do";

    String SHARE_LOGIN_UP_PATH = "/interfaces/shareLogin/up.do";
    String INIT_MOB_APP_PATH = "/services/initMobApp";
    String YD_PWD_LOGIN_PATH = "/interfaces/yd/pwdlogin.do";
    String YD_CHECK_TOKEN_PATH = "/interfaces/yd/checkToken.do";
    String EXCHANGE_MOB_LOGIN_TOKEN_PATH = "/outerLogin/oauth2/exchageMobLoginToken.do";
    String EXCHANGE_ALIPAY_TOKEN_PATH = "/outerLogin/oauth2/exchageAlipayOauthToken.do";

    /**
     * The LEGACY_ paths hold the same strings as the YD_ paths above, so both names reach the same
     * endpoints.
     */
    String LEGACY_YD_LOGIN1_PATH = "/interfaces/yd/login1.do";
    String LEGACY_YD_LOGIN2_PATH = "/interfaces/yd/login2.do";
    String LEGACY_YD_PWD_LOGIN_PATH = "/interfaces/yd/pwdlogin.do";
    String LEGACY_YD_CHECK_TOKEN_PATH = "/interfaces/yd/checkToken.do";


    String EXCHANGE_TICKET_BY_MOB_TOKEN_PATH = "/interfaces/mobileapp/exchangeTicketByMobToken.do";
    /**
     * Built from HTTPS_REG_HOST when the constant is initialised, so it is always an HTTPS URL on
     * the same host.
     */
    String TICKET_LOGIN_URL = HTTPS_REG_HOST + "/services/ticketlogin";
}
