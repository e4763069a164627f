/*
 * Holds config values in two maps, with server values taking priority over defaults. The last
 * activated server config is loaded from PreferencesManager on the first read or write, and
 * setServerValues both replaces and persists it.
 */
package com.yandex.varioqub.config.storage

import com.yandex.varioqub.config.model.ConfigValue
import java.util.HashMap
import java.util.concurrent.atomic.AtomicBoolean

class Storage {

    @Volatile
    private var defaultValues: Map<String, ConfigValue> = HashMap<String, ConfigValue>()
    @Volatile
    private var serverValues: Map<String, ConfigValue> = emptyMap()
    private var isInited = AtomicBoolean(false)

    fun getValue(key: String): ConfigValue? {
        initIfNeeded()
        // For a key in both maps the server value wins, and null means the key is in neither.
        return serverValues[key] ?: defaultValues[key]
    }

    fun setDefaults(defaultsMap: Map<String, ConfigValue>) {
        defaultValues = defaultsMap
    }

    @Synchronized
    fun setServerValues(valuesMap: Map<String, ConfigValue>) {
        initIfNeeded()
        serverValues = valuesMap
        PreferencesManager.saveActivatedConfig(valuesMap)
    }

    @Synchronized
    private fun initIfNeeded() {
        // compareAndSet lets only the first caller load the persisted config; the lock makes
        // readers and setServerValues wait until it is done.
        if (isInited.compareAndSet(false, true)) {
            serverValues = PreferencesManager.getActivatedConfig()
        }
    }
}
