package com.lanterel.mishufresh.entity.http;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * 物流跟踪: the body of other/expressQuery, the trace records of one waybill.
 */
public class ExpressTrace extends HttpEntity.DataBody {
    @SerializedName("trace_list")
    private List<Record> traceList;

    public List<Record> getTraceList() {
        return traceList;
    }

    /**
     * One step of the trace: its text and its time in unix seconds.
     */
    public static class Record {
        @SerializedName("remark")
        private String remark;
        @SerializedName("time")
        private int time;

        public String getRemark() {
            return remark;
        }

        public void setRemark(String remark) {
            this.remark = remark;
        }

        public int getTime() {
            return time;
        }

        public void setTime(int time) {
            this.time = time;
        }
    }
}
