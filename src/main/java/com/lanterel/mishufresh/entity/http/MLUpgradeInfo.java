/*
 * Holds level data for a uid and can travel between Android components as a Parcelable. The Parcel
 * constructor and writeToParcel must handle the fields in the same order and types, and CREATOR
 * rebuilds objects through that constructor. Fields carry no annotations, so Gson matches JSON
 * keys to the field names as written. getLevel_expire adjusts the stored expiry before returning
 * it, while every other accessor passes its value through unchanged.
 */
package com.lanterel.mishufresh.entity.http;

import android.os.Parcel;
import android.os.Parcelable;

public class MLUpgradeInfo implements Parcelable {

    private long uid;
    private long parent_uid;
    private int level;
    private long level_start;
    private long level_expire;
    private int in_parent_team;
    private int wallet;
    private int mlm_total;
    private int push_money;
    private int team_num;
    private int mlm_status;
    private String create_time;
    private String update_time;

    /**
     * Reads in the exact order writeToParcel writes: two longs, an int, two longs, six ints, then
     * two strings. Adding a field means changing both places at the same position, or later values
     * shift into the wrong fields.
     */
    protected MLUpgradeInfo(Parcel in) {
        uid = in.readLong();
        parent_uid = in.readLong();
        level = in.readInt();
        level_start = in.readLong();
        level_expire = in.readLong();
        in_parent_team = in.readInt();
        wallet = in.readInt();
        mlm_total = in.readInt();
        push_money = in.readInt();
        team_num = in.readInt();
        mlm_status = in.readInt();
        create_time = in.readString();
        update_time = in.readString();
    }

    /**
     * Android requires this public static CREATOR field to unparcel the type; newArray only
     * allocates an empty array of the given size.
     */
    public static final Creator<MLUpgradeInfo> CREATOR = new Creator<MLUpgradeInfo>() {
        @Override
        public MLUpgradeInfo createFromParcel(Parcel in) {
            return new MLUpgradeInfo(in);
        }

        @Override
        public MLUpgradeInfo[] newArray(int size) {
            return new MLUpgradeInfo[size];
        }
    };

    /**
     * Returns 0 because no file descriptors are written into the parcel.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeLong(uid);
        parcel.writeLong(parent_uid);
        parcel.writeInt(level);
        parcel.writeLong(level_start);
        parcel.writeLong(level_expire);
        parcel.writeInt(in_parent_team);
        parcel.writeInt(wallet);
        parcel.writeInt(mlm_total);
        parcel.writeInt(push_money);
        parcel.writeInt(team_num);
        parcel.writeInt(mlm_status);
        parcel.writeString(create_time);
        parcel.writeString(update_time);
    }

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public long getParent_uid() {
        return parent_uid;
    }

    public void setParent_uid(long parent_uid) {
        this.parent_uid = parent_uid;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public long getLevel_start() {
        return level_start;
    }

    public void setLevel_start(long level_start) {
        this.level_start = level_start;
    }

    /**
     * Returns 0 for zero or negative values and one less than the stored value otherwise, so 1000
     * gives 999 and -5 gives 0. The guard also keeps Long.MIN_VALUE from wrapping around when 1 is
     * subtracted.
     */
    public long getLevel_expire() {
        if (level_expire <= 0) {
            return 0;
        }
        return level_expire -1;
    }

    /**
     * Stores the raw value; a following getLevel_expire call returns it minus one.
     */
    public void setLevel_expire(long level_expire) {
        this.level_expire = level_expire;
    }

    public int getIn_parent_team() {
        return in_parent_team;
    }

    public void setIn_parent_team(int in_parent_team) {
        this.in_parent_team = in_parent_team;
    }

    public int getWallet() {
        return wallet;
    }

    public void setWallet(int wallet) {
        this.wallet = wallet;
    }

    public int getMlm_total() {
        return mlm_total;
    }

    public void setMlm_total(int mlm_total) {
        this.mlm_total = mlm_total;
    }

    public int getPush_money() {
        return push_money;
    }

    public void setPush_money(int push_money) {
        this.push_money = push_money;
    }

    public int getTeam_num() {
        return team_num;
    }

    public void setTeam_num(int team_num) {
        this.team_num = team_num;
    }

    public int getMlm_status() {
        return mlm_status;
    }

    public void setMlm_status(int mlm_status) {
        this.mlm_status = mlm_status;
    }

    public String getCreate_time() {
        return create_time;
    }

    public void setCreate_time(String create_time) {
        this.create_time = create_time;
    }

    public String getUpdate_time() {
        return update_time;
    }

    public void setUpdate_time(String update_time) {
        this.update_time = update_time;
    }
}
