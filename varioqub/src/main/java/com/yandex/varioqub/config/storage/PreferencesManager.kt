/*
 * Keeps library state across restarts in one private SharedPreferences file: the last fetch time,
 * the experiments string, an identifier, a notify flag, and two config maps, the fetched one and
 * the activated one, each stored as a JSON string through JsonUtils. Every read and write opens
 * the file through ContextHolder, so nothing here works before Varioqub.init.
 */
package com.yandex.varioqub.config.storage

import android.content.Context
import android.content.SharedPreferences
import com.yandex.varioqub.config.internal.ContextHolder
import com.yandex.varioqub.config.model.ConfigValue
import com.yandex.varioqub.config.utils.JsonUtils

internal object PreferencesManager {
    private const val PREFERENCES_NAME = "varioqub_config"
    private const val LAST_FETCHED_TIME_KEY = "last_fetched_time"
    private const val EXPERIMENTS_KEY = "experiments"
    private const val IDENTIFIER_KEY = "identifier"
    private const val FETCHED_CONFIG_KEY = "fetched_config"
    private const val ACTIVATED_CONFIG_KEY = "activated_config"
    private const val SHOULD_NOTIFY_ADAPTER_KEY = "should_notify_adapter"

    private val preferences: SharedPreferences
        get() = ContextHolder.context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE)

    /**
     * Gives 0 when nothing was saved, the same value the tests save to make the throttle interval
     * look long past.
     */
    fun getLastFetchedTime(): Long = preferences.getLong(LAST_FETCHED_TIME_KEY, 0L)

    fun saveLastFetchedTime(time: Long) =
        preferences.edit().putLong(LAST_FETCHED_TIME_KEY, time).apply()

    fun getExperiments(): String = preferences.getString(EXPERIMENTS_KEY, null) ?: ""

    fun saveExperiments(experiments: String) =
        preferences.edit().putString(EXPERIMENTS_KEY, experiments).apply()

    fun getIdentifier(): String = preferences.getString(IDENTIFIER_KEY, null) ?: ""

    fun saveIdentifier(identifier: String) =
        preferences.edit().putString(IDENTIFIER_KEY, identifier).apply()

    fun getFetchedConfig(): Map<String, ConfigValue> = getConfig(FETCHED_CONFIG_KEY)

    fun saveFetchedConfig(config: Map<String, ConfigValue>) = saveConfig(FETCHED_CONFIG_KEY, config)

    fun getActivatedConfig(): Map<String, ConfigValue> = getConfig(ACTIVATED_CONFIG_KEY)

    fun saveActivatedConfig(config: Map<String, ConfigValue>) =
        saveConfig(ACTIVATED_CONFIG_KEY, config)

    fun isShouldNotifyAdapter(): Boolean = preferences.getBoolean(SHOULD_NOTIFY_ADAPTER_KEY, false)

    fun saveShouldNotifyAdapter(shouldNotify: Boolean) =
        preferences.edit().putBoolean(SHOULD_NOTIFY_ADAPTER_KEY, shouldNotify).apply()

    private fun getConfig(key: String): Map<String, ConfigValue> =
        JsonUtils.jsonStringToConfigValuesMap(preferences.getString(key, null))

    private fun saveConfig(key: String, config: Map<String, ConfigValue>) =
        preferences.edit().putString(key, JsonUtils.configValuesMapToJsonString(config)).apply()
}
