/*
 * Tests Varioqub end to end under Robolectric against a real local HttpServer: each test sets the
 * status and body the server answers with and runs fetches through the public API. It then checks
 * the values read, the adapter's calls in order, the fetch errors and the request the server
 * captured. setUp starts a new server and initializes the library before every test, and fetch
 * turns the asynchronous fetch into a blocking call.
 */
package com.yandex.varioqub.config

import com.google.protobuf.nano.MessageNano
import com.sun.net.httpserver.HttpServer
import com.yandex.varioqub.analyticadapter.AdapterIdentifiersCallback
import com.yandex.varioqub.analyticadapter.VarioqubConfigAdapter
import com.yandex.varioqub.config.internal.proto.RequestProto
import com.yandex.varioqub.config.internal.proto.ResponseProto
import com.yandex.varioqub.config.network.VarioqubUrlProvider
import com.yandex.varioqub.config.storage.PreferencesManager
import com.yandex.varioqub.config.test.R
import java.net.InetSocketAddress
import java.util.concurrent.CountDownLatch
import java.util.concurrent.ExecutorService
import java.util.concurrent.TimeUnit
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class VarioqubTest {

    private class TestAdapter : VarioqubConfigAdapter {
        /**
         * Setting this to empty makes requestDeviceId fail through onError.
         */
        var deviceId = "device-1"
        val calls = mutableListOf<String>()

        override fun setExperiments(experiments: String) {
            calls += "setExperiments $experiments"
        }

        override fun reportTriggeredTestId(testId: Long) {
            calls += "report $testId"
        }

        override fun resetTriggeredTestId() {
            calls += "reset"
        }

        override fun clear() {}

        override fun requestDeviceId(callback: AdapterIdentifiersCallback) {
            if (deviceId.isEmpty()) callback.onError("no device id") else callback.onSuccess(deviceId)
        }

        override fun requestUserId(callback: AdapterIdentifiersCallback) {
            callback.onSuccess("user-1")
        }
    }

    private val adapter = TestAdapter()
    private lateinit var server: HttpServer
    /**
     * These fields are volatile because the server's handler thread writes query and body and
     * reads status and answer, which the test thread sets.
     */
    @Volatile private var status = 200
    @Volatile private var answer = ByteArray(0)
    @Volatile private var query = ""
    @Volatile private var body = ByteArray(0)

    @Before
    fun setUp() {
        // Port 0 lets the OS pick a free port, which is read back into the URL below.
        server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        server.createContext("/v1/app") { exchange ->
            query = exchange.requestURI.query
            body = exchange.requestBody.readBytes()
            // A length of -1 tells HttpServer there is no body; it is used when answer is empty.
            exchange.sendResponseHeaders(status, if (answer.isEmpty()) -1 else answer.size.toLong())
            exchange.responseBody.use { it.write(answer) }
        }
        server.start()
        VarioqubUrlProvider.initUrl("http://127.0.0.1:${server.address.port}/v1/app?client_id=%s")
        initVarioqub()
    }

    @After
    fun tearDown() {
        server.stop(0)
        VarioqubUrlProvider.initUrl(null)
    }

    private fun initVarioqub() {
        Varioqub.init(RuntimeEnvironment.getApplication(), VarioqubSettings("client-1", mapOf("plan" to "pro")), adapter)
        Varioqub.setDefaults(R.xml.defaults)
    }

    /**
     * Fetches and waits for the listener, then for the fetch to save its state, which comes after:
     * null on success, else the error.
     */
    private fun fetch(): FetchError? {
        val done = CountDownLatch(1)
        // This is written on the fetch thread; the CountDownLatch makes the write visible once
        // await returns.
        var result: FetchError? = null
        Varioqub.fetchConfig(object : OnFetchCompleteListener {
            override fun onSuccess() = done.countDown()

            override fun onError(message: String, error: FetchError) {
                result = error
                done.countDown()
            }
        })
        done.await(20, TimeUnit.SECONDS)
        // fetchExecutor is private, so it is reached by reflection; an empty task submitted to it
        // finishes only after the fetch task ahead of it, since the executor runs one task at a
        // time in order.
        val executor = Varioqub::class.java.getDeclaredField("fetchExecutor")
        executor.isAccessible = true
        (executor.get(null) as ExecutorService).submit {}.get()
        return result
    }

    /** A restart once the throttle interval is over. */
    private fun restartAfterThrottle() {
        // A last fetch time of 0 puts the throttle interval in the past, so the next fetch is not
        // refused as REQUEST_THROTTLED.
        PreferencesManager.saveLastFetchedTime(time = 0)
        initVarioqub()
    }

    /** The server gives greeting two values, the last with test 7. */
    private fun fetchGreeting() {
        answer = MessageNano.toByteArray(ResponseProto.Response().apply {
            id = "id-7"
            experiments = "7"
            flags = arrayOf(ResponseProto.Flag().apply {
                name = "greeting"
                values = arrayOf(
                    ResponseProto.Value().apply { value = "earlier"; testid = 5 },
                    ResponseProto.Value().apply { value = "hi"; testid = 7 }
                )
            })
        })
        assertNull(fetch())
    }

    private fun fetchAndActivateGreeting() {
        fetchGreeting()
        Varioqub.activateConfig()
    }

    @Test
    fun fetchActivateAndRead() {
        fetchAndActivateGreeting()

        // hi is the last of greeting's two values; color has no fetched value and falls back to
        // the XML default; unknown has neither.
        assertEquals("hi", Varioqub.getString("greeting", "fallback"))
        assertEquals("blue", Varioqub.getString("color", "fallback"))
        assertEquals("fallback", Varioqub.getString("unknown", "fallback"))
        // reset and setExperiments come before any read, and report 7 comes from reading greeting;
        // the default color, with test id 0, reports nothing, and test 5 never appears.
        assertEquals(listOf("reset", "setExperiments 7", "report 7"), adapter.calls)
        assertEquals("id-7", Varioqub.getId())

        assertEquals("client_id=client-1", query)
        val request = RequestProto.Request.parseFrom(body)
        assertEquals("user-1", request.userId)
        assertEquals("device-1", request.deviceId)
        assertEquals("plan=pro", request.clientFeatures.joinToString { "${it.name}=${it.value}" })
        assertEquals("1.2.3", request.version)
        // These come from the app environment, since VarioqubSettings carries only the client id
        // and the features.
        assertEquals("42", request.versionCode)
        assertEquals("en", request.language)
    }

    @Test
    fun fetchErrors() {
        adapter.deviceId = ""
        assertEquals(FetchError.IDENTIFIERS_NULL, fetch())

        adapter.deviceId = "device-1"
        // The failed id lookup did not start the throttle, because this fetch right after it still
        // succeeds.
        fetchGreeting()
        restartAfterThrottle()
        answer = "not a response".toByteArray()
        // These bytes are no protobuf message: the first byte, 'n' (110), reads as field 13 with
        // wire type 6, which protobuf does not define.
        assertEquals(FetchError.RESPONSE_PARSE_ERROR, fetch())
        // The failed parse still counted as a fetch, so an immediate retry is throttled.
        assertEquals(FetchError.REQUEST_THROTTLED, fetch())

        // The config fetched before the bad answer is still the one activated.
        Varioqub.activateConfig()
        assertEquals("hi", Varioqub.getString("greeting", "fallback"))
    }

    @Test
    fun changedExperimentsStayPendingOverASecondFetch() {
        fetchGreeting()
        restartAfterThrottle()
        fetchGreeting()
        Varioqub.activateConfig()
        // Two fetches and one activation give one reset and one setExperiments; with no reads,
        // nothing is reported.
        assertEquals(listOf("reset", "setExperiments 7"), adapter.calls)
    }

    @Test
    fun serverErrorGivesEmptyResult() {
        status = 500
        // answer is still empty, so the 500 comes without a body.
        assertEquals(FetchError.EMPTY_RESULT, fetch())
    }

    @Test
    fun activatedValuesAndIdSurviveRestart() {
        fetchAndActivateGreeting()

        // init replaces Storage and ConfigFetcher with new objects, yet the reads below still see
        // the activated greeting and the id.
        initVarioqub()

        assertEquals("hi", Varioqub.getString("greeting", "fallback"))
        assertEquals("id-7", Varioqub.getId())
    }

    @Test
    fun defaultsSkipEmptyKeysAndValuesAndKeepTheLastRepeat() {
        // No fetch runs here, so each value is an XML default or the fallback; the empty key finds
        // no default.
        assertEquals("fallback", Varioqub.getString("", "fallback"))
        assertEquals("hello", Varioqub.getString("greeting", "fallback"))
        assertEquals("blue", Varioqub.getString("color", "fallback"))
        assertEquals("fallback", Varioqub.getString("size", "fallback"))
    }
}
