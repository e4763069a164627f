/*
 * Builds the binary protobuf body for a Varioqub config request. A single call fills a
 * RequestProto.Request from its arguments plus the app version, locale and SDK version, adds the
 * client features, logs the message and serializes it with MessageNano.
 */
package com.yandex.varioqub.config.network

import com.google.protobuf.nano.MessageNano
import com.yandex.varioqub.BuildConfig
import com.yandex.varioqub.config.internal.proto.RequestProto
import com.yandex.varioqub.config.utils.AndroidUtils
import com.yandex.varioqub.config.utils.VarioqubLogger

internal object RequestBodyFormer {

    private const val tag = "RequestBodyFormer"

    fun createRequestBody(
            identifier: String, userId: String, deviceId: String?,
            clientFeatures: Map<String, String>
    ): ByteArray {
        val request = RequestProto.Request().apply {
            this.id = identifier
            this.userId = userId
            this.version = AndroidUtils.versionName
            this.versionCode = AndroidUtils.versionCode
            this.sdkVersion = BuildConfig.VERSION_NAME
            this.platform = "android"
            this.language = AndroidUtils.locale
            this.deviceId = deviceId
        }
        // Each map entry becomes one ClientFeature with the same name and value, and an empty map
        // yields an empty array.
        request.clientFeatures = clientFeatures.map {
            RequestProto.ClientFeature().apply {
                name = it.key
                value = it.value
            }
        }.toTypedArray()
        // The logged text is the whole request, including the user and device ids.
        VarioqubLogger.d(tag, "Varioqub request formed - $request")
        return MessageNano.toByteArray(request)
    }
}
