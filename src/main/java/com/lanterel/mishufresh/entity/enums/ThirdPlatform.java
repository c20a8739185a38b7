package com.lanterel.mishufresh.entity.enums;

/**
 * Plain constants with no data; reordering them changes each ordinal() value.
 */
public enum ThirdPlatform {

    WEIXIN,  //微信
    QQ, //qq
    WEIXIN_FRIEND,//微信朋友圈
    WEIBO //微博
}
