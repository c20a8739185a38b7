/*
 * Describes one upgrade option (is_sale, level, title, description, pay_money and a start/expiry
 * pair), read from JSON under its annotated keys and passed between Android components as a
 * Parcelable. The Parcel constructor and writeToParcel mirror each other field by field.
 */
package com.lanterel.mishufresh.entity.http;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class MLUpgradeOption implements Parcelable {

    @SerializedName("is_sale")
    private int is_sale;

    @SerializedName("level")
    private int level;

    @SerializedName("title")
    private String title;

    @SerializedName("description")
    private String description;

    @SerializedName("pay_money")
    private int pay_money;

    /**
     * level_start is returned unchanged, unlike level_expire below.
     */
    @SerializedName("level_start")
    private long level_start;

    @SerializedName("level_expire")
    private long level_expire;

    /**
     * The read order must stay int, int, string, string, int, long, long, the same as in
     * writeToParcel; any mismatch shifts values into the wrong fields.
     */
    protected MLUpgradeOption(Parcel in) {
        is_sale = in.readInt();
        level = in.readInt();
        title = in.readString();
        description = in.readString();
        pay_money = in.readInt();
        level_start = in.readLong();
        level_expire = in.readLong();
    }

    /**
     * Android looks up this static CREATOR to rebuild objects from a Parcel.
     */
    public static final Creator<MLUpgradeOption> CREATOR = new Creator<MLUpgradeOption>() {
        @Override
        public MLUpgradeOption createFromParcel(Parcel in) {
            return new MLUpgradeOption(in);
        }

        @Override
        public MLUpgradeOption[] newArray(int size) {
            return new MLUpgradeOption[size];
        }
    };

    /**
     * No file descriptors are flattened, so the content flags are 0.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(is_sale);
        parcel.writeInt(level);
        parcel.writeString(title);
        parcel.writeString(description);
        parcel.writeInt(pay_money);
        parcel.writeLong(level_start);
        parcel.writeLong(level_expire);
    }

    public int getIs_sale() {
        return is_sale;
    }

    public void setIs_sale(int is_sale) {
        this.is_sale = is_sale;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getPay_money() {
        return pay_money;
    }

    public void setPay_money(int pay_money) {
        this.pay_money = pay_money;
    }

    public long getLevel_start() {
        return level_start;
    }

    public void setLevel_start(long level_start) {
        this.level_start = level_start;
    }

    /**
     * Returns 0 for a stored value of 0 or below and one less for anything else, so a stored 86400
     * comes back as 86399.
     */
    public long getLevel_expire() {
        if (level_expire <= 0) {
            return 0;
        }
        return level_expire - 1;
    }

    public void setLevel_expire(long level_expire) {
        this.level_expire = level_expire;
    }
}
