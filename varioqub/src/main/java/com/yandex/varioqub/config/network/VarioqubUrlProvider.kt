package com.yandex.varioqub.config.network

object VarioqubUrlProvider {

    private var testUrl: String? = null

    fun createFetchUrl(uuid: String): String {
        // A set testUrl replaces the default; without a %s in it, uuid is dropped.
        val url = testUrl ?: "https://uaas.yandex.ru/v1/app?client_id=%s"
        return String.format(url, uuid)
    }

    fun initUrl(url: String?) {
        testUrl = url
    }
}
