/*
 * Builds a shipment timeline for an OrderExpress and shows it through an ExpTraCtt.View. startWith
 * gives the view the list held by erList once, then appends local status records to it and calls
 * rouseList. When only the courier name and tracking number are present, it also queries OrderApi
 * and splices the returned records into erList at traceLocation, followed by another rouseList.
 */
package com.lanterel.mishufresh.core.express.presenters

import com.alibaba.sdk.android.ams.common.util.StringUtil
import com.lanterel.mishufresh.R
import com.lanterel.mishufresh.core.express.ERList
import com.lanterel.mishufresh.core.express.OrderExpress
import com.lanterel.mishufresh.core.express.interfaces.ExpTraCtt
import com.lanterel.mishufresh.entity.http.ExpressTrace
import com.lanterel.mishufresh.entity.http.HttpEntity
import com.lanterel.mishufresh.http.api.OrderApi
import com.lanterel.mishufresh.http.subscriber.DefaultSubscriber

class ExpTraPresenter(val view: ExpTraCtt.View) :ExpTraCtt.Presenter{
    private val erList = ERList()
    /**
     * Index at which fetched courier records are inserted into erList: 0 puts them first, and it
     * becomes 1 once the completion record is added.
     */
    private var traceLocation : Int = 0
    private fun newTraceRecord(time : Long,text:String):ExpressTrace.Record{
        val record = ExpressTrace.Record()
        record.remark = text
        // Record.time is an Int, so the Long timestamp is narrowed with toInt().
        record.time = time.toInt()
        return record
    }

    private fun isPPNotEmpty(oe:OrderExpress):Boolean{
        return !StringUtil.isEmpty(oe.exPerson) && !StringUtil.isEmpty(oe.exPhone)
    }

    private fun isNINotEmpty(oe : OrderExpress ):Boolean{
        return !StringUtil.isEmpty(oe.exName) && !StringUtil.isEmpty(oe.exId)
    }

    override fun startWith(oe: OrderExpress) {
        // The view gets erList.traceList before any record is added, so each later add, followed
        // by rouseList, shows through that same list.
        view.bindList(erList.traceList)
        var orderStatus = oe.orderStatus

        // Each step removes the first entry, so later checks match only higher statuses: status 1
        // gives only the soon record, status 2 adds the shipped record, and status 3 adds all
        // three and sets traceLocation to 1; other statuses add nothing.
        val statusList = mutableListOf(1, 2, 3)
        // Only shippingType 1 builds a timeline; for any other type nothing is added and rouseList
        // is not called.
        if(oe.shippingType == 1) {
            if(statusList.contains(orderStatus)) {
                val record = newTraceRecord(oe.createTime,view.getString(R.string.delivery_soon))
                erList.add(record)
                statusList.removeAt(0)
            }

            if(statusList.contains(orderStatus)) {
                // Person and phone are checked first; that record carries contact details, and
                // only the name-and-number branch requests a courier trace.
                if (isPPNotEmpty(oe)) {
                    val record = newTraceRecord(oe.exTime,String.format("订单已发货，%s %s 电话：%s，记得保持电话畅通哦！",oe.exName,oe.exPerson,oe.exPhone))
                    erList.add(record)
                } else if (isNINotEmpty(oe)) {
                    val record = newTraceRecord(oe.exTime,String.format("订单已发货，%s 物流单号：%s，记得保持电话畅通哦！",oe.exName,oe.exId))
                    erList.add(record)
                    requestExpressTraceList(oe.exName, oe.exId)
                }
                // Removed even when neither branch added a record, so a status 3 order still
                // reaches the completion step.
                statusList.removeAt(0)
            }

            if(statusList.contains(orderStatus)) {
                val record = newTraceRecord(oe.finishTime,view.getString(R.string.delivery_complete))
                erList.add(record)
                traceLocation = 1
            }
            view.rouseList()

        }
    }

    private fun onGetExpressTraceList(expressTraceList: List<ExpressTrace.Record>) {
        erList.addAll(traceLocation,expressTraceList)
        view.rouseList()
    }

    private fun requestExpressTraceList(expressName:String, expressNumber:String) {
        OrderApi.expressQuery(expressName, expressNumber)
                .subscribe(object : DefaultSubscriber<HttpEntity<*>>() {
                    override fun onNext(httpEntity: HttpEntity<*>) {
                        if (httpEntity.isSuccess) {
                            val traceList = ArrayList<ExpressTrace.Record>()
                            // A null or empty traceList leaves erList unchanged; failures go to
                            // view.showMessage instead.
                            if ((httpEntity.d as ExpressTrace).traceList != null)
                                traceList.addAll((httpEntity.d as ExpressTrace).traceList)
                            if (traceList.size > 0) {
                                onGetExpressTraceList(traceList)
                            }
                        } else {
                            view.showMessage(httpEntity.errorMessage)
                        }
                    }
                })
    }
}
