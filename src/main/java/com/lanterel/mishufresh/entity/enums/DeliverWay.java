/*
 * Fixed set of three delivery options, each carrying a Chinese display label returned by getDesc.
 */
package com.lanterel.mishufresh.entity.enums;

import java.io.Serializable;

public enum  DeliverWay implements Serializable{
    VISIT("送货上门"),
    SELF_MENTION("自提"),
    NEXT_DAY("次日达");
    private String desc;
    DeliverWay(String desc){
        this.desc = desc;
    }

    public String getDesc() {
        return desc;
    }
}
