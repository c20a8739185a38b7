/*
 * Plain Gson model of a user's distribution summary: balance, income, level with its start and
 * expiry, team size and flags. Unlike most bodies here it does not extend DataBody.
 */
package com.lanterel.mishufresh.entity.http;

import com.google.gson.annotations.SerializedName;

public class DistributeInfo {

    @SerializedName("sub_num")
    private int sub_num;

    /**
     * No annotation, so Gson reads this from a key spelled exactly v_today_invite_num.
     */
    private int v_today_invite_num;

    @SerializedName("wallet")
    private int wallet;//余额
    @SerializedName("virtual_money")
    private int virtual_money;//总收入
    @SerializedName("mlm_total")
    private int mlm_total;//可升级任务:个
    @SerializedName("level")
    private int level;//骑手等级 1-普通骑手 2-初级骑手 3-中级骑手 4-高级骑手
    @SerializedName("uid")
    private long uid;
    @SerializedName("level_start")
    private long level_start;
    @SerializedName("level_expire")
    private long level_expire;
    @SerializedName("team_num")
    private int team_num;//团队人数
    @SerializedName("mlm_status")
    private int mlm_status;//是否需要显示免保险页面id

    public int getSub_num() {
        return sub_num;
    }

    public int getV_today_invite_num() {
        return v_today_invite_num;
    }

    public int getWallet() {
        return wallet;
    }

    public int getVirtual_money() {
        return virtual_money;
    }

    public int getMlm_total() {
        return mlm_total;
    }

    public int getLevel() {
        return level;
    }

    /**
     * The only setter, letting client code change the level after parsing.
     */
    public void setLevel(int level) {
        this.level = level;
    }

    public long getUid() {
        return uid;
    }

    public long getLevel_start() {
        return level_start;
    }

    /**
     * Returns 0 for a zero or negative expiry, otherwise the stored value minus one: 500 gives
     * 499.
     */
    public long getLevel_expire() {
        if(level_expire<=0){
            return 0;
        }
        return level_expire - 1;
    }

    public int getTeam_num() {
        return team_num;
    }

    public int getMlm_status() {
        return mlm_status;
    }
}
