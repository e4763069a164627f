/*
 * Throws if called on the main thread, but only when the debug flag is set, which
 * BuildInfoProvider keeps false.
 */
package com.yandex.varioqub.config.utils

import android.os.Looper

internal object ThreadUtils {
    fun assertNotMainThread() {
        if (BuildInfoProvider.isDebug()) {
            if (Looper.getMainLooper() == Looper.myLooper()) {
                throw IllegalStateException("Cannot run on main thread")
            }
        }
    }
}
