/*
 * Wraps a mutable list of express trace records where every insertion goes to the front, so the
 * records added last come first.
 */
package com.lanterel.mishufresh.core.express;

import com.lanterel.mishufresh.entity.http.ExpressTrace;

import java.util.ArrayList;
import java.util.List;

public class ERList {

    private List<ExpressTrace.Record> mTraceList = new ArrayList<>();

    /**
     * Returns the backing list itself, so changes made through it show up in this object.
     */
    public List<ExpressTrace.Record> getTraceList() {
        return mTraceList;
    }

    public void add(ExpressTrace.Record record) {
        mTraceList.add(0, record);
    }

    public void addAll(List<ExpressTrace.Record> list) {
        // Prepends the whole batch ahead of the existing records and keeps the batch's own order.
        addAll(0, list);
    }

    public void addAll(int index, List<ExpressTrace.Record> list) {
        mTraceList.addAll(index, list);
    }

}
