/*
 * Fetches an experiment config from the server, keeps it pending, and passes it to storage and the
 * analytics adapter only when activateConfig is called. fetchExperiments waits for user and device
 * identifiers, skips requests inside the throttle interval, posts a request carrying the last
 * server id, and parses the protobuf response into flag values keyed by name. After each attempt
 * that reaches the network, the fetch time, experiments, id, fetched flags and pending-notify flag
 * are written to PreferencesManager. initIfNeeded reloads them lazily, and every public method
 * calls it first.
 */
package com.yandex.varioqub.config.internal

import androidx.annotation.VisibleForTesting
import com.yandex.varioqub.analyticadapter.VarioqubConfigAdapter
import com.yandex.varioqub.config.FetchError
import com.yandex.varioqub.config.OnFetchCompleteListener
import com.yandex.varioqub.config.VarioqubSettings
import com.yandex.varioqub.config.internal.proto.ResponseProto
import com.yandex.varioqub.config.model.ConfigValue
import com.yandex.varioqub.config.network.NetworkClient
import com.yandex.varioqub.config.network.RequestBodyFormer
import com.yandex.varioqub.config.network.VarioqubUrlProvider
import com.yandex.varioqub.config.storage.PreferencesManager
import com.yandex.varioqub.config.storage.Storage
import com.yandex.varioqub.config.utils.Constants
import com.yandex.varioqub.config.utils.ThreadUtils
import com.yandex.varioqub.config.utils.VarioqubLogger
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean

/**
 * The primary constructor takes the network client as a parameter so tests can supply one; the
 * secondary constructor builds a default NetworkClient.
 */
internal class ConfigFetcher @VisibleForTesting constructor(
    private val networkClient: NetworkClient,
    private val throttleIntervalMs: Long,
    private val storage: Storage,
    private val varioqubConfigAdapter: VarioqubConfigAdapter
) {
    constructor(
        throttleIntervalMs: Long,
        storage: Storage,
        adapter: VarioqubConfigAdapter
    ) : this(
        NetworkClient(),
        throttleIntervalMs,
        storage,
        adapter
    )

    private val tag = "ConfigFetcher"

    /**
     * Wall-clock milliseconds of the last completed attempt, compared against throttleIntervalMs.
     */
    private var lastFetchTimeMs: Long = 0L

    /**
     * Flags from the last parsed response, keyed by flag name; they reach storage only through
     * activateConfig.
     */
    private var lastFetchedConfig = hashMapOf<String, ConfigValue>()

    private var identifier: String = ""

    private var experiments: String = ""

    private val isInited: AtomicBoolean = AtomicBoolean(false)

    /**
     * True while a changed experiments string has not yet been handed to the adapter; it is
     * persisted, so a pending change survives a restart.
     */
    private var shouldNotifyAdapter = false

    fun fetchExperiments(
        settings: VarioqubSettings,
        identifierProvider: IdentifierProvider,
        listener: OnFetchCompleteListener?
    ) {
        initIfNeeded()

        // Must run off the main thread because the identifier wait and the network request below
        // both block.
        ThreadUtils.assertNotMainThread()

        // Blocks for up to the identifier wait time; null means the wait timed out or an id came
        // back empty.
        val identifiers = identifierProvider.get(Constants.IDENTIFIERS_WAIT_TIME_SEC, TimeUnit.SECONDS)
        if (identifiers == null) {
            listener?.onError("identifiers is null", FetchError.IDENTIFIERS_NULL)
            return
        }

        // Identifiers are awaited before this check, so a throttled call can still block for the
        // full wait time.
        if (!isThrottleTimeExpired()) {
            VarioqubLogger.d(tag, "fetch request was throttled")
            listener?.onError("fetch request was throttled", FetchError.REQUEST_THROTTLED)
            return
        }

        val url = VarioqubUrlProvider.createFetchUrl(
            apiKey = settings.apiKey
        )

        // Sends the id from the previous response, or the one loaded from preferences, so the
        // server can relate this request to the earlier one.
        val body = RequestBodyFormer.createRequestBody(
            identifier = this.identifier,
            userId = identifiers.userId,
            deviceId = identifiers.deviceId,
            clientFeatures = settings.clientFeatures
        )

        val responseBytes = networkClient.request(url, body)
        // An empty byte array is treated as a failed request and is not parsed.
        if (responseBytes.isNotEmpty()) {
            try {
                val responseModel = ResponseProto.Response.parseFrom(responseBytes)
                VarioqubLogger.d(tag, "fetched config - $responseModel")
                // Cleared only once the response parsed, so a bad one keeps the fetched config.
                lastFetchedConfig.clear()

                // Must be computed before experiments is overwritten on the next line. A change
                // that no activation has passed on yet stays pending.
                this.shouldNotifyAdapter =
                    this.shouldNotifyAdapter || this.experiments != responseModel.experiments
                this.experiments = responseModel.experiments
                this.identifier = responseModel.id

                // Each flag keeps only the last entry of its values list; a later flag with the
                // same name overwrites an earlier one.
                responseModel.flags.forEach { flag ->
                    lastFetchedConfig[flag.name] = ConfigValue(
                        value = flag.values.last().value,
                        source = 2,
                        testId = flag.values.last().testid
                    )
                }

                listener?.onSuccess()
            } catch (th: Throwable) {
                VarioqubLogger.e(tag, "exception while fetch ", th)

                listener?.onError("exception while fetch ", FetchError.RESPONSE_PARSE_ERROR)
            }
        } else {
            VarioqubLogger.e(tag, "fetch failed with empty body")

            listener?.onError("fetch failed with empty body", FetchError.EMPTY_RESULT)
        }

        // Reached after success, parse failure and empty body alike, so each of these restarts the
        // throttle window; the early returns above skip it and leave the window unchanged.
        onFetchCompleted()
    }

    fun activateConfig() {
        initIfNeeded()
        if (this.shouldNotifyAdapter) {
            // The triggered test id is reset before the new experiments are set, and only when the
            // experiments changed since the last activation.
            varioqubConfigAdapter.resetTriggeredTestId()
            varioqubConfigAdapter.setExperiments(this.experiments)
            this.shouldNotifyAdapter = false
        }

        // Passes a copy, so the next fetch's clear() does not empty the map that storage holds.
        storage.setServerValues(valuesMap = HashMap(lastFetchedConfig))
    }

    fun getId(): String {
        initIfNeeded()

        return identifier
    }

    @Synchronized
    private fun initIfNeeded() {
        // compareAndSet makes the preference load happen once per instance; the lock makes a
        // caller on another thread wait until it is done.
        if (isInited.compareAndSet(false, true)) {
            lastFetchTimeMs = PreferencesManager.getLastFetchedTime()
            experiments = PreferencesManager.getExperiments()
            identifier = PreferencesManager.getIdentifier()
            lastFetchedConfig = HashMap(PreferencesManager.getFetchedConfig())
            shouldNotifyAdapter = PreferencesManager.isShouldNotifyAdapter()
        }
    }

    /**
     * With an interval of 60000 and the last fetch at 1000, a call at 61000 gives exactly 60000
     * and is throttled, while a call at 61001 passes.
     */
    private fun isThrottleTimeExpired(): Boolean =
        (System.currentTimeMillis() - lastFetchTimeMs) > throttleIntervalMs

    private fun onFetchCompleted() {
        lastFetchTimeMs = System.currentTimeMillis()
        PreferencesManager.saveLastFetchedTime(time = lastFetchTimeMs)
        PreferencesManager.saveExperiments(experiments = experiments)
        PreferencesManager.saveIdentifier(identifier = identifier)
        PreferencesManager.saveFetchedConfig(config = lastFetchedConfig)
        PreferencesManager.saveShouldNotifyAdapter(shouldNotifyAdapter)
    }
}
