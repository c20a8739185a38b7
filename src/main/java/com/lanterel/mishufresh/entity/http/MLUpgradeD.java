/*
 * Pairs one MLUpgradeInfo with a list of MLUpgradeOption entries.
 */
package com.lanterel.mishufresh.entity.http;

import java.util.List;

public class MLUpgradeD extends HttpEntity.DataBody {

    /**
     * Without annotations, Gson uses the keys "info" and "list"; either stays null if absent.
     */
    private MLUpgradeInfo info;
    private List<MLUpgradeOption> list;

    public MLUpgradeInfo getInfo() {
        return info;
    }

    public void setInfo(MLUpgradeInfo info) {
        this.info = info;
    }

    public List<MLUpgradeOption> getList() {
        return list;
    }

    public void setList(List<MLUpgradeOption> list) {
        this.list = list;
    }

}
