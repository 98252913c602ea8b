package com.umeng.socialize.bean;

/**
 * Stand-in for the UMeng social SDK (a sign-in service): the platforms the app signs in with.
 */
public enum SHARE_MEDIA {
    /**
     * Only two platforms, unlike UMeng's enum, which lists many more.
     */
    QQ, WEIXIN
}
