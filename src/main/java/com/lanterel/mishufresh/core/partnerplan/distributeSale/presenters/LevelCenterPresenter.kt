/*
 * Loads the partner level-upgrade data from MlmApi and keeps it for LevelCenterContract.View. Each
 * load first clears dataLoaded, and only a success with non-null info and list stores both and
 * sets it again. getLevelGot and getLevelOptions read lateinit fields, so callers must check
 * isDataLoaded first or they may hit an uninitialized property. chargeLevelSuccess shows a medal
 * only when data was already loaded, then reloads.
 */
package com.lanterel.mishufresh.core.partnerplan.distributeSale.presenters

import com.lanterel.mishufresh.core.partnerplan.distributeSale.interfaces.LevelCenterContract
import com.lanterel.mishufresh.entity.http.HttpEntity
import com.lanterel.mishufresh.entity.http.MLUpgradeD
import com.lanterel.mishufresh.entity.http.MLUpgradeInfo
import com.lanterel.mishufresh.entity.http.MLUpgradeOption
import com.lanterel.mishufresh.http.api.MlmApi
import com.lanterel.mishufresh.http.subscriber.DefaultSubscriber

class LevelCenterPresenter(private val view: LevelCenterContract.View) {

    private var dataLoaded = false
    private lateinit var info: MLUpgradeInfo
    private lateinit var levelOptions: List<MLUpgradeOption>

    private fun getMLUpgradeD() {
        // Cleared before the request, so isDataLoaded reads false while a reload is running, even
        // though info and levelOptions still hold the previous values.
        dataLoaded = false
        MlmApi.upgrade()
                .subscribe(object : DefaultSubscriber<HttpEntity<*>>() {
                    override fun onNext(httpEntity: HttpEntity<*>?) {
                        if (httpEntity == null || !httpEntity.isSuccess) {
                            view.showMessage(httpEntity?.errorMessage ?: "")
                            return
                        }
                        val upgrade = httpEntity.d as MLUpgradeD?
                        when {
                            // Each missing piece gets its own message, and none of them sets
                            // dataLoaded.
                            upgrade == null -> view.showMessage("D IS NULL")
                            upgrade.info == null -> view.showMessage("D.INFO IS NULL")
                            upgrade.list == null -> view.showMessage("D.LIST IS NULL")
                            else -> {
                                info = upgrade.info
                                levelOptions = upgrade.list
                                dataLoaded = true
                                view.applyInfo(upgrade.info)
                            }
                        }
                    }

                    override fun onError(throwable: Throwable?) {
                        // The parent handling runs first, and then the throwable's message is
                        // shown, or an empty string when there is none.
                        super.onError(throwable)
                        view.showMessage(throwable?.message ?: "")
                    }
                })
    }

    fun start() {
        getMLUpgradeD()
    }

    fun isDataLoaded(): Boolean {
        return dataLoaded
    }

    fun getLevelGot(): MLUpgradeInfo {
        return info
    }

    fun getLevelOptions(): List<MLUpgradeOption> {
        return levelOptions
    }

    /**
     * The medal is shown from the pre-charge state, and the reload then brings in the upgraded
     * level info.
     */
    fun chargeLevelSuccess(level: Int) {
        if (dataLoaded) {
            view.showMedal(level)
        }
        getMLUpgradeD()
    }
}
