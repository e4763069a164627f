package com.yandex.varioqub.config

/**
 * apiKey is the client id that goes into the fetch URL.
 */
class VarioqubSettings(
    val apiKey: String,
    val clientFeatures: Map<String, String>
)
