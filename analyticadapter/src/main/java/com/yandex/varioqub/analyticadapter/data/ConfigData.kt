/*
 * Read-only holder pairing the old and new config version strings with a Long load timestamp.
 */
package com.yandex.varioqub.analyticadapter.data

class ConfigData(
    val oldConfigVersion: String,
    val newConfigVersion: String,
    val configLoadTimestamp: Long
)
