/*
 * Collects a user id and a device id from the analytics adapter's asynchronous callbacks and lets
 * a caller block, with a timeout, until both callbacks have answered.
 */
package com.yandex.varioqub.config.internal

import com.yandex.varioqub.analyticadapter.AdapterIdentifiersCallback
import com.yandex.varioqub.analyticadapter.VarioqubConfigAdapter
import com.yandex.varioqub.config.utils.VarioqubLogger
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

class IdentifierProvider(private val adapter: VarioqubConfigAdapter) {
    private val tag = "IdentifierProvider"
    /**
     * Set to two, one countdown per request on success or error, so the latch opens once both
     * callbacks have answered.
     */
    private val barrier = CountDownLatch(2)
    private var userId: String = ""
    private var deviceId: String = ""

    /**
     * Must run before get, otherwise get waits out its full timeout; the latch is never reset, so
     * calling this again does not reopen it.
     */
    fun requestIdentifiers() {
        adapter.requestDeviceId(object : AdapterIdentifiersCallback {
            override fun onSuccess(identifier: String) {
                deviceId = identifier
                barrier.countDown()
            }

            override fun onError(error: String) {
                barrier.countDown()
                VarioqubLogger.e(tag, error)
            }
        })
        adapter.requestUserId(object : AdapterIdentifiersCallback {
            override fun onSuccess(identifier: String) {
                userId = identifier
                barrier.countDown()
            }

            override fun onError(error: String) {
                barrier.countDown()
                VarioqubLogger.e(tag, error)
            }
        })
    }

    fun get(timeout: Long, timeUnit: TimeUnit): Identifiers? {
        // Returns null if the wait times out or if a failed callback left its id empty.
        if (barrier.await(timeout, timeUnit) && userId.isNotEmpty() && deviceId.isNotEmpty()) {
            return Identifiers(userId = userId, deviceId = deviceId)
        }
        return null
    }
}
