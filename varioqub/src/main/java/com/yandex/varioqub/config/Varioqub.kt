/*
 * Holds all library state in one object: init stores the context, settings and adapter and builds
 * the storage and fetcher that every later call reads, so any call made before init throws.
 * fetchConfig queues the id lookup and then the fetch on one background thread, while
 * activateConfig and the getters run on the caller's thread.
 */
package com.yandex.varioqub.config

import android.content.Context
import androidx.annotation.XmlRes
import com.yandex.varioqub.analyticadapter.VarioqubConfigAdapter
import com.yandex.varioqub.config.internal.ConfigFetcher
import com.yandex.varioqub.config.internal.ContextHolder
import com.yandex.varioqub.config.internal.IdentifierProvider
import com.yandex.varioqub.config.storage.Storage
import com.yandex.varioqub.config.utils.Constants
import com.yandex.varioqub.config.utils.XmlParser
import java.util.concurrent.Executors

/**
 * The library's public entry: init first, then fetch, activate and read.
 */
object Varioqub {

    /**
     * fetchExperiments waits for the ids and the network, so fetches run here, one at a time.
     */
    private val fetchExecutor = Executors.newSingleThreadExecutor()

    private lateinit var settings: VarioqubSettings
    private lateinit var adapter: VarioqubConfigAdapter
    private lateinit var storage: Storage
    private lateinit var configFetcher: ConfigFetcher

    /**
     * Each call builds a new Storage and ConfigFetcher and drops the earlier ones; the tests call
     * it again to act as an app restart.
     */
    fun init(context: Context, settings: VarioqubSettings, adapter: VarioqubConfigAdapter) {
        ContextHolder.context = context.applicationContext
        this.settings = settings
        this.adapter = adapter
        storage = Storage()
        configFetcher = ConfigFetcher(Constants.DEFAULT_FETCH_THROTTLE_INTERVAL_MS, storage, adapter)
    }

    fun fetchConfig(listener: OnFetchCompleteListener?) {
        // These copies are taken now, so a queued fetch keeps the fetcher and settings from this
        // call even if init runs again before the fetch starts.
        val fetcher = configFetcher
        val settings = settings
        val identifierProvider = IdentifierProvider(adapter)
        fetchExecutor.execute {
            identifierProvider.requestIdentifiers()
            fetcher.fetchExperiments(settings, identifierProvider, listener)
        }
    }

    fun activateConfig() {
        configFetcher.activateConfig()
    }

    fun setDefaults(@XmlRes resourceId: Int) {
        storage.setDefaults(XmlParser.parseDefaultConfigValuesFromXml(ContextHolder.context, resourceId))
    }

    fun getString(key: String, defaultValue: String): String {
        val value = storage.getValue(key) ?: return defaultValue
        // A default has test id 0, so only server values that belong to a test report it, and they
        // report it on every read.
        if (value.getTestId() != 0L) {
            adapter.reportTriggeredTestId(value.getTestId())
        }
        return value.asString()
    }

    fun getId(): String = configFetcher.getId()
}
