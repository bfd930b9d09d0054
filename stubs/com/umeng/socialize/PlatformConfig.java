// Stand-in for the UMeng share SDK (not served): keeps the platforms' app keys.
package com.umeng.socialize;

public class PlatformConfig {

    private static String weixinId;
    private static String weixinSecret;
    private static String qqZoneId;
    private static String qqZoneKey;
    private static String sinaKey;
    private static String sinaSecret;
    private static String sinaRedirectUrl;

    private PlatformConfig() {
    }

    /**
     * Stored only; UMeng's shares and sign-ins use these keys.
     */
    public static void setWeixin(String id, String secret) {
        weixinId = id;
        weixinSecret = secret;
    }

    public static void setQQZone(String id, String key) {
        qqZoneId = id;
        qqZoneKey = key;
    }

    public static void setSinaWeibo(String key, String secret, String redirectUrl) {
        sinaKey = key;
        sinaSecret = secret;
        sinaRedirectUrl = redirectUrl;
    }
}
