package com.zalverel

import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.zalverel.host.AppHost
import org.junit.After
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File
import java.nio.file.Files

/**
 * Runs the app in its host against the stand-in site, as a user starts it. Robolectric keeps the
 * app's classes between tests, so their static state is cleared first, as a new process would
 * start empty.
 */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    private var running: AppHost? = null

    @Before
    fun newProcess() {
        AppHost.newProcess()
        com.android.billingclient.api.BillingClient.storePurchases.clear()
    }

    @After
    fun stop() {
        running?.close()
    }

    /** The host with the site's data, its config changed by [config] first. */
    fun host(config: JsonObject.() -> Unit = {}): AppHost {
        val data = Files.createTempDirectory("site").toFile()
        File("stubs/site/data").copyRecursively(data)
        val file = File(data, "config.json")
        file.writeText(JsonParser.parseString(file.readText()).asJsonObject.apply(config).toString())
        return AppHost(data).also { running = it }
    }

    /** The part of the config named [key], for changing it. */
    fun JsonObject.part(key: String): JsonObject = getAsJsonObject(key)
}
