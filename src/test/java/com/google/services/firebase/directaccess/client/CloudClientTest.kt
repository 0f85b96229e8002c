package com.google.services.firebase.directaccess.client

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.io.File
import java.io.IOException
import java.time.Instant
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertNotNull
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertThrows
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import standin.CloudApiStandIn

class CloudClientTest {
  /**
   * The seed path is relative to the working directory.
   */
  private val seed = JsonParser.parseString(File("stubs/cloud-seed.json").readText()).asJsonObject
  private val standIns = mutableListOf<CloudApiStandIn>()
  private val client = CloudClient({ "token" })

  private fun start(seed: JsonObject = this.seed) = CloudApiStandIn(seed).also { standIns += it }.url

  @AfterEach
  fun tearDown() {
    standIns.forEach { it.stop() }
    System.clearProperty("da_unfiltered_devices")
    System.clearProperty("da_cloud_api_root")
  }

  @Test
  fun catalogReportsEmptyDimension() = runBlocking {
    // The seed has three models, and after a full catalog the first error value is null.
    assertEquals(3, client.getAndroidDeviceCatalogForEnvironment(start(), "demo-project").models.size)
    assertNull(client.errorFlow.first())

    // deepCopy keeps the shared seed intact while this copy gets an empty locale list.
    val emptyLocales = seed.deepCopy()
    emptyLocales.getAsJsonObject("androidDeviceCatalog").getAsJsonObject("runtimeConfiguration")
        .add("locales", JsonArray())
    val anonymous = CloudClient({ null })
    // Even a null token and a null project still get a catalog, and the empty dimension is
    // reported through errorFlow.
    anonymous.getAndroidDeviceCatalogForEnvironment(start(emptyLocales), null)
    assertEquals("Android device catalog is empty for some dimensions", anonymous.errorFlow.first())
  }

  @Test
  fun availableDevicesFilterVersionStreamingAndCapacity() {
    val endpoint = start()
    fun devices(client: CloudClient) =
        client.getAvailableDevices(endpoint, "demo-project").map { (model, version) -> "${model.id}/${version.versionId}" }
    // By default only husky/34 of the seed's devices is listed. With da_unfiltered_devices set, a
    // new client lists all three.
    assertEquals(listOf("husky/34"), devices(client))
    System.setProperty("da_unfiltered_devices", "true")
    assertEquals(listOf("husky/34", "husky/33", "oriole/32"), devices(CloudClient({ "token" })))
  }

  @Test
  fun quotaUsageAndLimit() {
    val endpoint = start()
    // The seed gives usage 120 and limit 500 for the testing service, and a service without data
    // gives null.
    assertEquals(120L to 500L, client.getQuotaUsageAndLimit(endpoint, "testing.googleapis.com", "demo-project"))
    assertNull(client.getQuotaUsageAndLimit(endpoint, "other.googleapis.com", "demo-project"))
  }

  @Test
  fun billingEnablementAndPermissions() {
    System.setProperty("da_cloud_api_root", start())
    assertFalse(client.isBillingEnabled("demo-project"))
    standIns[0].setBillingEnabled("demo-project", true)
    assertTrue(client.isBillingEnabled("demo-project"))

    assertFalse(client.isDeviceStreamingServiceEnabled("demo-project", "testing.googleapis.com"))
    client.enableDeviceStreamingService("demo-project", "testing.googleapis.com")
    assertTrue(client.isDeviceStreamingServiceEnabled("demo-project", "testing.googleapis.com"))

    val asked = listOf("serviceusage.services.enable", "resourcemanager.projects.delete")
    assertEquals(listOf("serviceusage.services.enable"), client.testIamPermissions("demo-project", asked))
    // When nothing asked for is granted, the result is an empty list, not null.
    assertEquals(emptyList<String>(), client.testIamPermissions("demo-project", asked.drop(1)))
    // An unknown project makes the permission test return null, while the billing call throws.
    assertNull(client.testIamPermissions("unknown-project", asked))
    assertThrows(IOException::class.java) { client.isBillingEnabled("unknown-project") }
  }

  @Test
  fun noTokenThrows() {
    System.setProperty("da_cloud_api_root", start())
    // With no token, the call fails with an IOException.
    assertThrows(IOException::class.java) { CloudClient({ null }).isBillingEnabled("demo-project") }
  }

  @Test
  fun monthStartInPacificTime() {
    // Daylight time puts Pacific midnight at 07:00 UTC.
    assertEquals(
        Instant.parse("2026-07-01T07:00:00Z").toEpochMilli(),
        client.getTimestampAtMonthStartMidnightInPT(Instant.parse("2026-07-15T12:00:00Z")),
    )
    // Standard time puts Pacific midnight at 08:00 UTC. A late instant in UTC is still within the
    // same month in Pacific time.
    assertEquals(
        Instant.parse("2026-01-01T08:00:00Z").toEpochMilli(),
        client.getTimestampAtMonthStartMidnightInPT(Instant.parse("2026-01-31T23:00:00Z")),
    )
  }
}
