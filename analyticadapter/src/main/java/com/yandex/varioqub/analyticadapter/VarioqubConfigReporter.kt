/*
 * Declares calls that pass an implementer an experiments string and triggered test ids, or reset
 * them.
 */
package com.yandex.varioqub.analyticadapter

interface VarioqubConfigReporter {
    fun setExperiments(experiments: String)
    fun reportTriggeredTestId(testId: Long)
    fun resetTriggeredTestId()
    fun clear()
}
