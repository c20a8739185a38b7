/*
 * Keeps a private list of express trace records that starts empty when the builder is created.
 */
package com.lanterel.mishufresh.core.express;

import com.lanterel.mishufresh.entity.http.ExpressTrace;

import java.util.ArrayList;
import java.util.List;

public class ERBuilder {

    private List<ExpressTrace.Record> mTraceList = new ArrayList<>();

}
