package com.yandex.varioqub.config.network

import com.yandex.varioqub.config.utils.Constants

object VarioqubUrlProvider {

    private var testUrl: String? = null

    fun createFetchUrl(apiKey: String): String {
        // A set testUrl replaces the default; without a %s in it, apiKey is dropped.
        val url = testUrl ?: Constants.VARIOQUB_DEFAULT_URL
        return String.format(url, apiKey)
    }

    fun initUrl(url: String?) {
        testUrl = url
    }
}
