/*
 * Builds the absolute web-service URLs the app calls by joining a base address with a fixed API
 * path. The base comes from the system property oibazar.baseUrl when it is set, otherwise from the
 * build type: the staging address for debug builds and the production address for others. Every
 * public getter goes through getUrl, so the base is read again on each call.
 */
package br.com.teldalin.oibazar.ambient;

import br.com.teldalin.oibazar.BuildConfig;

public class AmbientConfigs {

    /* URL configurations */
    private static final String BASE_URL_DEV = "https://staging.portal.example/homologacao/";
    private static final String BASE_URL_PROD = "https://www.portal.example/";
    private static final String LOGIN_PATH = "api/getLogin";
    private static final String FORGOT_PASSWORD_PATH = "api/forgotPassword";
    private static final String GET_EDITION_LIST_PATH = "api/getEditionList";
    private static final String GET_ZONE_LIST_PATH = "api/getZoneList";
    private static final String GET_MAGAZINE_LIST_PATH = "api/getMagazineList";
    private static final String GET_MAGAZINE_PATH = "api/getMagazine";
    private static final String APPROVE_MAGAZINE_PATH = "api/approveMagazine";
    private static final String SEND_MAIL_MAGAZINE = "api/sendMailMagazine";

    /* Private methods */
    private static String getBaseUrl() {
        // Example: in a debug build with no property set, getLoginUrl yields the staging base
        // followed by api/getLogin.
        return System.getProperty("oibazar.baseUrl", BuildConfig.DEBUG ? BASE_URL_DEV : BASE_URL_PROD);
    }

    private static String getUrl(String append) {
        // Plain concatenation adds no separator, so the base must end with a slash and each path
        // must not start with one.
        return getBaseUrl().concat(append);
    }


    /* Public URL access methods */
    public static String getLoginUrl() { return getUrl(LOGIN_PATH); }

    public static String getForgotPasswordUrl() { return getUrl(FORGOT_PASSWORD_PATH); }

    public static String getEditionListUrl() { return getUrl(GET_EDITION_LIST_PATH); }

    public static String getZoneListUrl() { return getUrl(GET_ZONE_LIST_PATH); }

    public static String getMagazineListUrl() { return getUrl(GET_MAGAZINE_LIST_PATH); }

    public static String getMagazineUrl() { return getUrl(GET_MAGAZINE_PATH); }

    public static String getApproveMagazineUrl() { return getUrl(APPROVE_MAGAZINE_PATH); }

    public static String getSendMailMagazineUrl() { return getUrl(SEND_MAIL_MAGAZINE); }

}
