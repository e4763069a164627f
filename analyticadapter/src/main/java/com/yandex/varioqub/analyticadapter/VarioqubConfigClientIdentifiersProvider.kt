/*
 * Supplies the device id and the user id that each config fetch sends to the server, one request
 * per id.
 */
package com.yandex.varioqub.analyticadapter

/**
 * Each id arrives through its callback, on success or as an error message.
 */
interface VarioqubConfigClientIdentifiersProvider {
    fun requestDeviceId(callback: AdapterIdentifiersCallback)
    fun requestUserId(callback: AdapterIdentifiersCallback)
}
