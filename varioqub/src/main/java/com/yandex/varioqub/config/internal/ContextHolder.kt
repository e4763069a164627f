/*
 * Gives internal code such as PreferencesManager a Context without passing one around.
 */
package com.yandex.varioqub.config.internal

import android.content.Context

/**
 * The application context, set by Varioqub.init before anything reads it.
 */
internal object ContextHolder {
    lateinit var context: Context
}
