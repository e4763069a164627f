/*
 * Holds one config value as read through Varioqub.getString, along with its source and test id.
 */
package com.yandex.varioqub.config.model

/**
 * Source 1 is a default from the app's XML resource, 2 a value from the server. A test id of 0
 * means the value belongs to no test.
 */
class ConfigValue(
    private val value: String,
    private val source: Int,
    private val testId: Long
) {
    fun asString(): String = value

    fun getSourceType(): Int = source

    fun getTestId(): Long = testId

    companion object {
        /**
         * A default carries test id 0, so reading one never reports a test.
         */
        fun createInappDefault(value: String): ConfigValue = ConfigValue(value, 1, 0L)
    }
}
