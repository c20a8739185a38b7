package com.lanterel.mishufresh.entity;

import com.google.gson.annotations.SerializedName;
import com.lanterel.mishufresh.entity.http.HttpEntity;

/**
 * 用户: the body of user/refresh and the userinfo of a login. key is the session key; it is
 * moved out of the user right after login, so the stored user holds an empty key.
 */
public class User extends HttpEntity.DataBody implements Cloneable {
    @SerializedName("uid")
    private int uid;
    @SerializedName("key")
    private String key;
    @SerializedName("phone")
    private String phone;
    @SerializedName("nickname")
    private String nickname;
    @SerializedName("avatar")
    private String avatar;
    @SerializedName("sex")
    private int sex;
    // "yyyy-MM-dd", "0000-00-00" when unset
    @SerializedName("birthday")
    private String birthday;
    /**
     * 用户等级, 3 is VIP plus. The same key as UserAsset.
     */
    @SerializedName("user_level")
    private int vipLevel;
    /**
     * vip到期时间 in unix seconds, 0 for a user who never bought VIP.
     */
    @SerializedName("vip_expire")
    private int vipExpire;
    @SerializedName("vip_dis_total")
    private int vipDiscountTotal;

    @Override
    public User clone() {
        try {
            return (User) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }

    public int getUid() {
        return uid;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getPhone() {
        return phone;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public int getVipLevel() {
        return vipLevel;
    }

    public void setVipLevel(int vipLevel) {
        this.vipLevel = vipLevel;
    }

    public int getVipExpire() {
        return vipExpire;
    }

    public void setVipExpire(int vipExpire) {
        this.vipExpire = vipExpire;
    }

    public int getVipDiscountTotal() {
        return vipDiscountTotal;
    }

    public void setVipDiscountTotal(int vipDiscountTotal) {
        this.vipDiscountTotal = vipDiscountTotal;
    }
}
