/*
 * Reads the app's version name and code and the device language from the context held by
 * ContextHolder, choosing between current and deprecated platform calls by comparing the running
 * SDK level. Each getter queries the package manager or resources again on every access, and
 * nothing is cached.
 */
package com.yandex.varioqub.config.utils

import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.os.Build
import com.yandex.varioqub.config.internal.ContextHolder

internal object AndroidUtils {
    val versionName: String
        get() {
            // A null version name from the package info becomes an empty string.
            return packageInfo.versionName ?: ""
        }

    val versionCode: String
        get() {
            // From API 28 the long version code is used, and earlier levels read the int field;
            // both are returned as decimal text.
            return if (isApiAchieved(Build.VERSION_CODES.P)) {
                packageInfo.longVersionCode.toString()
            } else {
                @Suppress("DEPRECATION")
                packageInfo.versionCode.toString()
            }
        }

    val locale: String
        get() {
            val ctx = ContextHolder.context
            return if (isApiAchieved(Build.VERSION_CODES.N)) {
                // Only the first locale in the list, which has the highest priority, is used, and
                // only its language code without the region.
                ctx.resources.configuration.locales[0].language
            } else {
                @Suppress("DEPRECATION")
                ctx.resources.configuration.locale.language
            }
        }

    private val packageInfo: PackageInfo
        get() {
            val ctx = ContextHolder.context
            return if (isApiAchieved(Build.VERSION_CODES.TIRAMISU)) {
                ctx.packageManager.getPackageInfo(ctx.packageName, PackageManager.PackageInfoFlags.of(0L))
            } else {
                @Suppress("DEPRECATION")
                ctx.packageManager.getPackageInfo(ctx.packageName, 0)
            }
        }

    fun isApiAchieved(levelOfApi: Int): Boolean {
        return Build.VERSION.SDK_INT >= levelOfApi
    }
}
