/*
 * Passes tags, messages and throwables unchanged to android.util.Log, so all library logging goes
 * through one place.
 */
package com.yandex.varioqub.config.utils

import android.util.Log

internal object VarioqubLogger {
    fun d(tag: String, message: String) {
        Log.d(tag, message)
    }

    fun e(tag: String, message: String) {
        Log.e(tag, message)
    }

    fun e(tag: String, message: String, throwable: Throwable) {
        Log.e(tag, message, throwable)
    }
}
