/*
 * Stand-in for the UMeng social SDK's platform enum (not served by any registry), with the
 * platforms the app names.
 */
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    QQ, WEIXIN, SINA, QZONE, WEIXIN_CIRCLE
}
