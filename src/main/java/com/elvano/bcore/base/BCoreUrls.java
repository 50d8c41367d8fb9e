/*
 * Picks the set of server hosts for the SDK from stored config, decodes them from Base64 once, and
 * builds request URLs from them. Every getter that needs the host list calls init() first. init
 * fills mURLS only while it is null or empty, so the choice made on the first such call holds for
 * the life of the singleton. init also sets the shared BCoreHttp.mTimeout and the isForeign flag
 * by region. setLastUrl records the base of a GetOrderId URL, and the order, other and notify
 * getters build on that base, returning null until it is set.
 */
package com.elvano.bcore.base;

import android.text.TextUtils;

import com.elvano.android.framework.util.LogUtils;
import com.elvano.bcore.module.config.ConfigHandler;
import com.elvano.bcore.utils.EncryptUtils;

import java.util.Arrays;
import java.util.Random;

public class BCoreUrls {
    /**
     * Chooses the host row when several hosts are used: default picks row 0 or 1 at random,
     * URL_TYPE_JH row 0, URL_TYPE_DH row 1. It must be set before the first init-calling getter,
     * because later changes are ignored once mURLS is filled.
     */
    public int mUrlType = URL_TYPE_DEFAULT;
    public static final int URL_TYPE_DEFAULT = 0; // 默认
    public static final int URL_TYPE_DH = 1;
    public static final int URL_TYPE_JH = 2;

    private static final String URL_TYPE_DEBUG = "0";
    private static final String URL_TYPE_CHINA = "1";
    private static final String URL_TYPE_FOREIGN = "2";
    private static final String URL_TYPE_FOREIGN_TW = "3";
    private static final String GAME_TYPE_ONLINE = "1";
    /**
     * Each table holds two rows of two Base64-encoded host names, decoded only through decodeUrls.
     */
    private static final String[][] URLS_FOREIGN = { { "c3VwZXJzZGstdXMuZ3RhcmNhZGUuY29t",
                                                       "c3VwZXJzZGstdHcuZ3RhcmNhZGUuY29t" },
                                                     { "c3VwZXJzZGstdHcuZ3RhcmNhZGUuY29t",
                                                       "c3VwZXJzZGstdXMuZ3RhcmNhZGUuY29t" } };

    private static final String[][] URLS_CHINA = { { "c3VwZXJzZGsuc3VwZXJzZGsuY24=",
                                                     "c3VwZXJzZGstZHUuc3VwZXJzZGsuY24=" },
                                                   { "c3VwZXJzZGstZHUuc3VwZXJzZGsuY24=",
                                                     "c3VwZXJzZGsuc3VwZXJzZGsuY24=" } };

    private static final String[][] URLS_DEBUG = { { "cWFzdXBlcnNkay5ndGFyY2FkZS5jb20=",
                                                     "cWFzdXBlcnNkay5ndGFyY2FkZS5jb20=" },
                                                   { "cWFzdXBlcnNkay5ndGFyY2FkZS5jb20=",
                                                     "cWFzdXBlcnNkay5ndGFyY2FkZS5jb20=" } };

    public final String STRING_HTTP = "http://";
    public final String STRING_HTTPS = "https://";

    public final String CLIENT_VERIFY = "/Api/ClientVerify";
    public final String GET_ORDER_ID = "/Api/GetOrderId";
    public final String OTHER = "/Api/Other";
    public final String ORDER = "/Api/Order";
    public final String NOTIFY = "/Api/Notify/";
    public final String USER_AGGMENT = "/policy";

    /**
     * The holder class below creates the instance when getInstance first touches it, so only one
     * BCoreUrls is ever built.
     */
    public static synchronized BCoreUrls getInstance() {
        return InstanceImpl.mInstance;
    }

    private boolean isForeign = false;

    /**
     * Decoded host names without scheme or path, filled lazily by init.
     */
    private String[] mURLS;

    private String mURL;

    private BCoreUrls() {
    }

    /**
     * The config value "sp_url_type" defaults to "1", so a missing setting selects the China
     * table. "2" and "3" select the foreign table, "0" the debug table, and any other value also
     * falls to China.
     */
    private void init() {
        if (mURLS == null || mURLS.length <= 0) {
            BCoreLog.d("init url start");

            String urlType = ConfigHandler.getInstance().getConfigInfo("sp_url_type", URL_TYPE_CHINA);

            if (URL_TYPE_FOREIGN.equals(urlType)) {
                // In single-host mode only one decoded host is kept. Foreign uses entry [0][0] and
                // foreign TW entry [0][1].
                if (isOnlyURL()) {
                    mURLS = decodeUrls(new String[] { URLS_FOREIGN[0][0] });
                } else {
                    mURLS = decodeUrls(URLS_FOREIGN[0]);
                }
                BCoreHttp.mTimeout = URL_TIMEOUT_FOREIGN;
                isForeign = true;
            } else if (URL_TYPE_FOREIGN_TW.equals(urlType)) {
                if (isOnlyURL()) {
                    mURLS = decodeUrls(new String[] { URLS_FOREIGN[0][1] });
                } else {
                    mURLS = decodeUrls(URLS_FOREIGN[1]);
                }
                BCoreHttp.mTimeout = URL_TIMEOUT_FOREIGN;
                isForeign = true;
            } else if (URL_TYPE_DEBUG.equals(urlType)) {
                // Debug and China use row onlyType, column 0, in single-host mode.
                if (isOnlyURL()) {
                    mURLS = decodeUrls(new String[] { URLS_DEBUG[onlyType][0] });
                } else {
                    int index = -1;
                    if (mUrlType == URL_TYPE_DEFAULT) {
                        Random random = new Random();
                        index = random.nextInt(2);
                    } else if (mUrlType == URL_TYPE_JH) {
                        index = 0;
                    }

                    else if (mUrlType == URL_TYPE_DH) {
                        index = 1;
                    }
                    mURLS = decodeUrls(URLS_DEBUG[index]);
                }
                if (mURLS != null) {
                    LogUtils.d("debug urls:" + Arrays.toString(mURLS));
                }
                // The debug and China branches use the 5000 timeout. Both foreign branches above
                // use 10000.
                BCoreHttp.mTimeout = URL_TIMEOUT_DEFAULT;
                isForeign = false;
            } else {
                if (isOnlyURL()) {
                    mURLS = decodeUrls(new String[] { URLS_CHINA[onlyType][0] });
                } else {
                    int index = -1;
                    if (mUrlType == URL_TYPE_DEFAULT) {
                        Random random = new Random();
                        index = random.nextInt(2);
                    } else if (mUrlType == URL_TYPE_JH) {
                        index = 0;
                    }

                    else if (mUrlType == URL_TYPE_DH) {
                        index = 1;
                    }
                    mURLS = decodeUrls(URLS_CHINA[index]);
                }
                if (mURLS != null) {
                    LogUtils.d("china urls:" + Arrays.toString(mURLS));
                }
                isForeign = false;
                BCoreHttp.mTimeout = URL_TIMEOUT_DEFAULT;
            }

            BCoreLog.v(isForeign + ": " + mURLS);
            BCoreLog.d("init url end");
        }
    }

    /**
     * Reads config on each call. It returns false only when "game_type" is "1" and "pay_mode" is
     * not "2". With both keys missing, the defaults "1" and "1" give false, so several hosts are
     * used.
     */
    public boolean isOnlyURL() {
        boolean res = true;
        String type = ConfigHandler.getInstance().getConfigInfo("game_type", GAME_TYPE_ONLINE);
        if (!GAME_TYPE_ONLINE.equals(type)) {
            BCoreLog.v("单域名");
        } else {
            String config = ConfigHandler.getInstance().getConfigInfo("pay_mode", "1");
            if ("2".equals(config)) {
                BCoreLog.v("单域名");
            } else {
                res = false;
            }
        }
        return res;
    }

    private static final int URL_TIMEOUT_FOREIGN = 10000;
    private static final int URL_TIMEOUT_DEFAULT = 5000;

    /**
     * Row of URLS_DEBUG or URLS_CHINA used in single-host mode. It starts at 0.
     */
    private int onlyType = 0;

    public boolean isForeign() {
        init();
        return isForeign;
    }

    public String[] getUrls() {
        init();
        return mURLS;
    }

    public String[] getLoginVerifyUrls() {
        init();
        return spliceUrls(mURLS, STRING_HTTPS, CLIENT_VERIFY);
    }

    public String[] getOrderIDUrls() {
        init();
        return spliceUrls(mURLS, STRING_HTTPS, GET_ORDER_ID);
    }

    public String[] getOtherUrls() {
        init();
        return spliceUrls(mURLS, STRING_HTTPS, OTHER);
    }

    public String[] getOrderUrls() {
        init();
        return spliceUrls(mURLS, STRING_HTTPS, ORDER);
    }

    public String[] getHttpUrls() {
        init();
        return spliceUrls(mURLS, STRING_HTTPS, null);
    }

    public String[] getHttpsUrls() {
        init();
        return spliceUrls(mURLS, STRING_HTTPS, null);
    }

    /**
     * Does not call init, and returns null until setLastUrl has stored a base.
     */
    public String getlastUrl() {
        return mURL;
    }

    public void setLastUrl(final String url) {
        if (url != null && url.contains(GET_ORDER_ID)) {
            int i = url.indexOf(GET_ORDER_ID);
            if (i > -1) {
                mURL = url.substring(0, i);
            }
        }
    }

    public String getOtherUrl() {
        return TextUtils.isEmpty(mURL) ? null : mURL + OTHER;
    }

    public String getOrderUrl() {
        return TextUtils.isEmpty(mURL) ? null : mURL + ORDER;
    }

    public String getNotifyUrl() {
        return TextUtils.isEmpty(mURL) ? null : mURL + NOTIFY;
    }

    /**
     * Does not call init, so it returns null until a getter that calls init has run.
     */
    public String getFirstUrl() {
        return mURLS != null && mURLS.length > 0 ? mURLS[0] : null;
    }

    private String[] spliceUrls(String[] params, String front, String end) {
        if (front == null) {
            front = "";
        }
        if (end == null) {
            end = "";
        }
        int len = params.length;
        String[] res = new String[len];
        for (int i = 0; i < len; ++i) {
            res[i] = front + params[i] + end;
        }
        return res;
    }

    /**
     * A null input gives null. Otherwise each entry is decoded in place order by
     * EncryptUtils.deBase64fromString.
     */
    private String[] decodeUrls(String[] params) {
        String[] res = null;
        if (params != null) {
            int len = params.length;
            res = new String[len];
            for (int i = 0; i < len; ++i) {
                res[i] = EncryptUtils.deBase64fromString(params[i]);
            }
        }
        return res;
    }

    private static class InstanceImpl {
        private static final BCoreUrls mInstance = new BCoreUrls();
    }

    /**
     * 获取用户协议地址
     */
    public String[] getUserAgreementUrls() {
        init();
        return spliceUrls(mURLS, STRING_HTTPS, USER_AGGMENT);
    }

}
