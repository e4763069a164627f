/*
 * Holds fixed defaults: a fetch throttle interval chosen by the debug flag, a service URL template
 * and an identifier wait time.
 */
package com.yandex.varioqub.config.utils

internal object Constants {
    val DEFAULT_FETCH_THROTTLE_INTERVAL_MS: Long =
        if (BuildInfoProvider.isDebug()) 4000L else 43200L
    const val VARIOQUB_DEFAULT_URL: String = "https://uaas.yandex.ru/v1/app?client_id=%s"
    const val IDENTIFIERS_WAIT_TIME_SEC: Long = 10
}
