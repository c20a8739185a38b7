/*
 * Coupon record that Gson fills from the JSON keys named in SerializedName, and that appears as a
 * row in a multi-type list adapter. When selectionMode is set, getItemType picks a normal or
 * disabled row from show_status; otherwise it uses status. The same coupon can therefore look
 * usable in one list and disabled in another. Serializable lets whole coupons be passed with Java
 * serialization.
 */
package com.lanterel.mishufresh.entity;

import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

//优惠券
public class Coupon implements Serializable, MultiItemEntity {
    /**
     * Status values; the code here only compares status with 1, which equals NORMAL.
     */
    public final static int INVALID = -1;
    public final static int EXPIRE = 0;
    public final static int NORMAL = 1;

    /**
     * The values 1 to 3 overlap the status values, so a number has meaning only together with the
     * field it was read from.
     */
    public final static int ENOUGH_SUBTRACT = 1;
    public final static int ENOUGH_DISCOUNT = 2;
    public final static int FREE_IN_PRICE = 3;

    /**
     * Row types returned by getItemType; a multi-type adapter maps each value to a layout.
     */
    public final static int ITEM_NORMAL = 1;
    public final static int ITEM_DISABLE = 2;

    /**
     * Gson writes these fields by reflection from the keys named above, so the setters run only
     * when app code calls them. A key absent from the JSON leaves its field at 0 or null.
     */
    @SerializedName("id")
    private int id;
    @SerializedName("status")
    private int status;
    @SerializedName("pull_time")
    private int pull_time;
    @SerializedName("coupons_id")
    private int coupons_id;
    @SerializedName("title")
    private String title;
    @SerializedName("discount_scale")
    private int discount_scale;
    @SerializedName("discount_do")
    private int discount_do;
    @SerializedName("discount_max")
    private int discount_max;
    /**
     * start_time, end_time and pull_time are ints while create_time and update_time are strings,
     * so the two groups need different handling.
     */
    @SerializedName("start_time")
    private int start_time;
    @SerializedName("end_time")
    private int end_time;
    @SerializedName("desc")
    private String desc;
    @SerializedName("pull_once")
    private int pull_once;
    @SerializedName("pull_max")
    private int pull_max;
    @SerializedName("num")
    private int num;
    @SerializedName("type")
    private int type;
    @SerializedName("for_goods")
    private String for_goods;
    @SerializedName("auto")
    private int auto;
    @SerializedName("background_img")
    private String background_img;
    @SerializedName("good_solid_scope")
    private String good_solid_scope;
    @SerializedName("jump_to")
    private String jump_to;
    @SerializedName("is_pull")
    private int is_pull;
    @SerializedName("show_status")
    private int show_status;

    /**
     * Set only from JSON, from its setter, or by the longer constructor.
     */
    @SerializedName("v_is_get")
    private int v_is_get;

    @SerializedName("update_time")
    private String update_time;
    @SerializedName("create_time")
    private String create_time;

    /**
     * Not annotated and set by the caller; it switches getItemType between show_status and status.
     * Gson still reads and writes it under its field name because it is not transient.
     */
    public boolean selectionMode;

    public void setId(int id) {
        this.id = id;
    }

    public void setPull_time(int pull_time) {
        this.pull_time = pull_time;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setCoupons_id(int coupons_id) {
        this.coupons_id = coupons_id;
    }

    public void setTitle(String title) {
        this.title = title;
    }


    public void setBackground_img(String background_img) {
        this.background_img = background_img;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getGood_solid_scope() {
        return good_solid_scope;
    }

    public void setGood_solid_scope(String good_solid_scope) {
        this.good_solid_scope = good_solid_scope;
    }

    public void setDiscount_scale(int discount_scale) {
        this.discount_scale = discount_scale;
    }

    public void setDiscount_do(int discount_do) {
        this.discount_do = discount_do;
    }

    public void setDiscount_max(int discount_max) {
        this.discount_max = discount_max;
    }

    public void setJump_to(String jump_to) {
        this.jump_to = jump_to;
    }

    public void setStart_time(int start_time) {
        this.start_time = start_time;
    }

    public void setEnd_time(int end_time) {
        this.end_time = end_time;
    }

    public void setCreate_time(String create_time) {
        this.create_time = create_time;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setNum(int num) {
        this.num = num;
    }

    public void setPull_once(int pull_once) {
        this.pull_once = pull_once;
    }

    public void setPull_max(int pull_max) {
        this.pull_max = pull_max;
    }

    public void setAuto(int auto) {
        this.auto = auto;
    }

    public void setUpdate_time(String update_time) {
        this.update_time = update_time;
    }

    public int getIs_pull() {
        return is_pull;
    }

    public void setIs_pull(int is_pull) {
        this.is_pull = is_pull;
    }

    public void setFor_goods(String for_goods) {
        this.for_goods = for_goods;
    }


    public String getBackground_img() {
        return background_img;
    }

    public int getId() {
        return id;
    }

    public int getStatus() {
        return status;
    }

    public int getPull_time() {
        return pull_time;
    }

    public int getCoupons_id() {
        return coupons_id;
    }

    public String getTitle() {
        return title;
    }

    public int getType() {
        return type;
    }

    public String getFor_goods() {
        return for_goods;
    }

    public int getDiscount_scale() {
        return discount_scale;
    }

    public int getDiscount_do() {
        return discount_do;
    }

    public int getDiscount_max() {
        return discount_max;
    }

    public int getStart_time() {
        return start_time;
    }

    public int getEnd_time() {
        return end_time;
    }

    public String getDesc() {
        return desc;
    }

    public String getCreate_time() {
        return create_time;
    }

    public int getNum() {
        return num;
    }

    public int getPull_once() {
        return pull_once;
    }

    public int getPull_max() {
        return pull_max;
    }

    public int getAuto() {
        return auto;
    }

    public String getUpdate_time() {
        return update_time;
    }

    /**
     * Gson uses this constructor when building from JSON, and so do callers that fill the fields
     * through setters.
     */
    public Coupon() {

    }

    /**
     * Parameter order differs from field order (create_time sits between end_time and desc), and
     * many neighbouring parameters are ints, so swapped arguments still compile. jump_to,
     * background_img, good_solid_scope, is_pull and v_is_get keep their defaults of 0 or null.
     */
    public Coupon(int id, int status, int pull_time, int coupons_id, String title, int type,
                  String for_goods, int discount_scale, int discount_do, int discount_max,
                  int start_time, int end_time, String create_time, String desc, int num,
                  int pull_once, int pull_max, int auto, String update_time, int show_status) {
        this.id = id;
        this.status = status;
        this.pull_time = pull_time;
        this.coupons_id = coupons_id;
        this.title = title;
        this.type = type;
        this.for_goods = for_goods;
        this.discount_scale = discount_scale;
        this.discount_do = discount_do;
        this.discount_max = discount_max;
        this.start_time = start_time;
        this.end_time = end_time;
        this.create_time = create_time;
        this.desc = desc;
        this.num = num;
        this.pull_once = pull_once;
        this.pull_max = pull_max;
        this.auto = auto;
        this.update_time = update_time;
        this.show_status = show_status;
    }

    /**
     * Delegates to the 20-argument form and then sets v_is_get; with v_is_get of 0 it builds the
     * same coupon as that form.
     */
    public Coupon(int id, int status, int pull_time, int coupons_id, String title, int type,
                  String for_goods, int discount_scale, int discount_do, int discount_max,
                  int start_time, int end_time, String create_time, String desc, int num,
                  int pull_once, int pull_max, int auto, String update_time, int show_status, int v_is_get) {
        this(id, status, pull_time, coupons_id, title, type, for_goods, discount_scale, discount_do,
                discount_max, start_time, end_time, create_time, desc, num, pull_once, pull_max,
                auto, update_time, show_status);
        this.v_is_get = v_is_get;
    }

    public int getShow_status() {
        return show_status;
    }

    public void setShow_status(int show_status) {
        this.show_status = show_status;
    }

    public String getJump_to() {
        return jump_to;
    }

    public int getV_is_get() {
        return v_is_get;
    }

    public void setV_is_get(int v_is_get) {
        this.v_is_get = v_is_get;
    }

    /**
     * Example: with selectionMode true, show_status 1 gives ITEM_NORMAL (1) and show_status 0
     * gives ITEM_DISABLE (2). With selectionMode false, status EXPIRE (0) or INVALID (-1) also
     * gives ITEM_DISABLE, as does any value other than 1.
     */
    @Override
    public int getItemType() {
        if(selectionMode){
            return show_status == 1 ? ITEM_NORMAL : ITEM_DISABLE;
        }else
            return status == 1 ? ITEM_NORMAL : ITEM_DISABLE;
    }
}
