package com.yandex.varioqub.config.network

object VarioqubUrlProvider {

    private var testUrl: String? = null

    fun createFetchUrl(apiKey: String): String {
        // A set testUrl replaces the default; without a %s in it, apiKey is dropped.
        val url = testUrl ?: "https://uaas.yandex.ru/v1/app?client_id=%s"
        return String.format(url, apiKey)
    }

    fun initUrl(url: String?) {
        testUrl = url
    }
}
