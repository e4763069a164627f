/*
 * Receives an experiments string, a set of triggered test ids, and config-change reports carried
 * as ConfigData.
 */
package com.yandex.varioqub.analyticadapter

import com.yandex.varioqub.analyticadapter.data.ConfigData

interface VarioqubConfigReporter {

    fun setExperiments(experiments: String)

    fun setTriggeredTestIds(triggeredTestIds: Set<Long>)

    fun reportConfigChanged(configData: ConfigData)
}
