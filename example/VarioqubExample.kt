package com.yandex.varioqub.example

import com.yandex.varioqub.analyticadapter.AdapterIdentifiersCallback
import com.yandex.varioqub.analyticadapter.VarioqubConfigAdapter
import com.yandex.varioqub.config.FetchError
import com.yandex.varioqub.config.OnFetchCompleteListener
import com.yandex.varioqub.config.Varioqub
import com.yandex.varioqub.config.VarioqubSettings
import com.yandex.varioqub.config.network.VarioqubUrlProvider
import com.yandex.varioqub.config.test.R
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/**
 * An app's part, through the public entry only, with Robolectric as its host and the test app's
 * resources. It needs the stand-in server of stubs/ on port 8080; the README runs it.
 */
@RunWith(RobolectricTestRunner::class)
class VarioqubExample {

    /**
     * Answers both ids at once with fixed strings, so the identifier lookup never fails here; the
     * other hooks only print what the library reports.
     */
    private val adapter = object : VarioqubConfigAdapter {
        override fun requestDeviceId(callback: AdapterIdentifiersCallback) = callback.onSuccess("example-device")

        override fun requestUserId(callback: AdapterIdentifiersCallback) = callback.onSuccess("example-user")

        override fun setExperiments(experiments: String) = println("adapter: experiments $experiments")

        override fun reportTriggeredTestId(testId: Long) = println("adapter: triggered test $testId")

        override fun resetTriggeredTestId() = println("adapter: triggered tests reset")

        override fun clear() {}
    }

    @Test
    fun run() {
        // init must come first, because setDefaults and fetchConfig read the storage, fetcher and
        // context that it sets, and they would throw before it.
        Varioqub.init(RuntimeEnvironment.getApplication(), VarioqubSettings("example-client", mapOf("plan" to "free")), adapter)
        Varioqub.setDefaults(R.xml.defaults)
        // The library fills %s with the client id, which gives client_id=example-client.
        VarioqubUrlProvider.initUrl("http://127.0.0.1:8080/v1/app?client_id=%s")

        val done = CountDownLatch(1)
        var failure: FetchError? = null
        Varioqub.fetchConfig(object : OnFetchCompleteListener {
            override fun onSuccess() {
                // Activating here means the values printed below come from this fetch and not only
                // from the defaults.
                Varioqub.activateConfig()
                done.countDown()
            }

            override fun onError(message: String, error: FetchError) {
                failure = error
                done.countDown()
            }
        })
        done.await(30, TimeUnit.SECONDS)
        check(failure == null) { "fetch failed: $failure" }

        for (key in listOf("greeting", "banner", "color", "unknown")) {
            // A key with neither a fetched nor a default value prints fallback; a fetched value
            // with a test id also reports that test to the adapter, which prints it.
            println("$key = ${Varioqub.getString(key, "fallback")}")
        }
        println("id = ${Varioqub.getId()}")
    }
}
