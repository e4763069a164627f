/*
 * Always reports false, so every branch that checks this debug flag is skipped.
 */
package com.yandex.varioqub.config.utils

internal object BuildInfoProvider {
    fun isDebug(): Boolean {
        return false
    }
}
