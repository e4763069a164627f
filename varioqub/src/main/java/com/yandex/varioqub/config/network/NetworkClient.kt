/*
 * Posts a protobuf payload over HTTP and returns the response bytes, turning failures into an
 * empty array instead of throwing. One OkHttpClient per instance serves every call, and each call
 * blocks, so it must run off the main thread.
 */
package com.yandex.varioqub.config.network

import androidx.annotation.WorkerThread
import com.yandex.varioqub.config.utils.ThreadUtils
import com.yandex.varioqub.config.utils.VarioqubLogger
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody

class NetworkClient {

    private val tag = "NetworkClient"

    private val httpClient = OkHttpClient()

    @WorkerThread
    internal fun request(url: String, payload: ByteArray): ByteArray {
        ThreadUtils.assertNotMainThread()
        VarioqubLogger.d(tag, "Network request to: $url. " +
                "Content length - ${payload.size}")
        try {
            val request = Request.Builder()
                    .post(RequestBody.create(MediaType.parse("application/x-protobuf"), payload))
                    .url(url)
                    .build()
            // use closes the response on every path, including the early return.
            httpClient.newCall(request).execute().use { response ->
                if (response.isSuccessful) {
                    // A successful response without a body also yields an empty array, which
                    // callers cannot tell apart from a failure.
                    return response.body()?.bytes() ?: ByteArray(0)
                } else {
                    VarioqubLogger.e(tag, "request for $url failed with code - ${response.code()}")
                }
            }
        } catch (exception: Throwable) {
            VarioqubLogger.e(tag, "request for $url failed : ", exception)
        }
        // Reached after a non-2xx code or any caught Throwable.
        return ByteArray(0)
    }
}
