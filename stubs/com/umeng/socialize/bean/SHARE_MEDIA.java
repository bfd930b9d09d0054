// Stand-in for the UMeng share SDK (not served): the share/sign-in platforms,
// each with its app's package and Chinese display name (returned by toString()).
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    WEIXIN("com.tencent.mm", "微信"),
    WEIXIN_CIRCLE("com.tencent.mm", "微信朋友圈"),
    SINA("com.sina.weibo", "新浪微博"),
    QQ("com.tencent.mobileqq", "QQ"),
    QZONE("com.tencent.mobileqq", "QQ空间");

    private final String appPackage;
    private final String displayName;

    SHARE_MEDIA(String appPackage, String displayName) {
        this.appPackage = appPackage;
        this.displayName = displayName;
    }

    /** Package of the platform's app. */
    public String getAppPackage() {
        return appPackage;
    }

    public String getDisplayName() {
        return displayName;
    }

    @Override
    public String toString() {
        return displayName;
    }
}
