package com.google.services.firebase.directaccess.client

import com.google.api.client.http.HttpRequestInitializer
import com.google.api.client.http.HttpTransport
import com.google.api.client.http.javanet.NetHttpTransport
import com.google.api.client.json.gson.GsonFactory
import com.google.api.services.testing.Testing
import com.google.api.services.testing.model.AndroidDeviceCatalog
import com.google.api.services.testing.model.AndroidModel
import com.google.api.services.testing.model.PerAndroidVersionInfo
import com.google.common.annotations.VisibleForTesting
import com.google.services.firebase.directaccess.client.api.isBillingEnabled
import com.google.services.firebase.directaccess.client.api.enableService
import com.google.services.firebase.directaccess.client.api.isServiceEnabled
import com.google.services.firebase.directaccess.client.api.queryQuota
import com.google.services.firebase.directaccess.client.api.testIamPermissions

import java.io.IOException
import java.net.http.HttpClient
import java.time.Instant
import java.time.ZoneId
import java.time.ZonedDateTime
import java.util.Calendar
import java.util.Locale
import java.util.TimeZone

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow

/**
 * A class which wraps [Testing] to provide some utility functions and report errors through
 * [errorFlow].
 *
 * @constructor sets up a new instance to call into the cloud service using a given [tokenProvider]
 * to obtain userAuth tokens, which is stored in an internal [requestInitializer]. This may
 * be overridden with an active [Testing] instance or alternate [HttpTransport].
 */
class CloudClient(private val tokenProvider: () -> String?,
    private val overrideTest: Testing? = null,
    private val overrideHttpTransport: HttpTransport? = null,
    private val httpClient: HttpClient = HttpClient.newHttpClient(),
) {

  /** Lazily initialized internal instance of [NetHttpTransport]. */
  private var myHttpTransport: HttpTransport? = null

  /** Lazily initialized internal instance of [Testing]. */
  private var myTest: Testing? = null

  /**
   * A private flow of a human-friendly error message, which callers of this module can read to
   * surface that error to the user.
   */
  private val _errorFlow = MutableStateFlow<String?>(null)
  val errorFlow: Flow<String?> = _errorFlow

  /** Request initializer that sets the AUTH header from the token provider. */
  private val requestInitializer = HttpRequestInitializer {
    // With no token the header is simply left unset and the request goes out unauthenticated,
    // unlike getToken(), which throws.
    tokenProvider()?.let { authToken -> it.headers.authorization = "Bearer $authToken" }
  }

  /** Resource query filter subclause that filters physical machine monthly quota usage resources. */
  private val queryFilterWithMonthlyQuotaMetric =
      "testing.googleapis.com/device_streaming".let { prefix ->
        """
            filter metric.quota_metric=="$prefix/monthly_blaze_physical_minutes"
                || metric.quota_metric=="$prefix/monthly_spark_physical_minutes"
            """
      }

  /**
   * Returns the active [HttpTransport] for this [CloudClient], or instantiate if it has not already
   * done so (possibly using the [overrideHttpTransport], if set).
   */
  private fun getMyHttpTransport(): HttpTransport =
      overrideHttpTransport
          ?: myHttpTransport
            ?: NetHttpTransport().also { myHttpTransport = it }

  /** @throws IOException if no token is available to form the request. */
  private fun getToken(): String = tokenProvider() ?: throw IOException("No access token available")

  /** @see getTest(endpoint) */
  fun getTest() = getTest(endpoint = null)

  /** Returns the active [Testing] instance for this [CloudClient], or instantiates it. */
  private fun getTest(endpoint: String?): Testing =
      overrideTest
          ?: myTest
            ?: Testing.Builder(getMyHttpTransport(), GsonFactory.getDefaultInstance(), requestInitializer)
                .setApplicationName("Android Studio")
                .apply {
                  // Defer to default for "null endpoint".
                  endpoint?.also { setRootUrl(it) }
                }
                .build()
                .also { myTest = it }

  /** Queries the test environment catalog for the [AndroidDeviceCatalog]. */
  fun getAndroidDeviceCatalogForEnvironment(
      endpoint: String,
      gcpProject: String?
  ): AndroidDeviceCatalog {
    // The endpoint only applies when the Testing instance is first built; later calls reuse the
    // cached instance whatever endpoint they pass.
    val catalog =
        getTest(endpoint).testEnvironmentCatalog().get("ANDROID").apply {
          projectId = gcpProject
          includeViewableModels = true
          // If a token is provided, send the project as the user project header. Otherwise
          // perform an anonymous API client request using an API key.
          if (tokenProvider() != null && gcpProject != null) {
            requestHeaders["X-Goog-User-Project"] = gcpProject
          } else {
            key = "YOUR_API_KEY"
          }
        }
    // Failures from execute() propagate to the caller; nothing here catches them.
    val androidDeviceCatalog = catalog.execute().androidDeviceCatalog

    // Report a catalog that lacks entries in any dimension.
    if (androidDeviceCatalog.versions.isEmpty() ||
        androidDeviceCatalog.models.isEmpty() ||
        androidDeviceCatalog.runtimeConfiguration.locales.isEmpty() ||
        androidDeviceCatalog.runtimeConfiguration.orientations.isEmpty()
    ) {
      // The catalog is still returned. Because errorFlow is a StateFlow, setting the same message
      // again emits nothing new, and nothing here clears it.
      _errorFlow.value = "Android device catalog is empty for some dimensions"
    }
    return androidDeviceCatalog
  }

  /** Runs the MQL [queryString] for [project] and returns the resulting value. */
  private fun queryQuota(endpoint: String, project: String, queryString: String): Long? {
    return queryQuota(getToken(), endpoint, project, queryString, httpClient)
  }

  /** Returns whether billing is enabled for [cloudProject]. */
  fun isBillingEnabled(cloudProject: String): Boolean {
    // getToken() throws IOException before any network call when no token is available; the same
    // applies in the other token-based methods.
    return isBillingEnabled(getToken(), cloudProject, httpClient)
  }

  /**
   * Returns a [Pair] of the monthly quota usage and limit for [serviceFilter] in [project], or
   * null if either is unavailable.
   */
  fun getQuotaUsageAndLimit(endpoint: String, serviceFilter: String, project: String): Pair<Long, Long>? {
    // Query usage since the start of the current month in PT, with the time range given by hour.
    val queryCalendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"))
    // The calendar is pinned to UTC so the fields below give the UTC wall time of the PT month
    // start.
    queryCalendar.timeInMillis = getTimestampAtMonthStartMidnightInPT(Instant.now())
    // Calendar.MONTH is zero-based, hence the +1. The fields are read in UTC, so PT midnight on
    // the 1st becomes 08:00 UTC in standard time or 07:00 in daylight time, giving e.g. d'Y/M/1
    // 8:00'.
    val queryTimeRange =
        String.format(
            Locale.US,
            "d'%d/%d/%d %d:00'",
            queryCalendar.get(Calendar.YEAR),
            queryCalendar.get(Calendar.MONTH) + 1,
            queryCalendar.get(Calendar.DAY_OF_MONTH),
            queryCalendar.get(Calendar.HOUR)
        )

    // Any failure, including a missing token, yields null rather than an exception.
    try {
      val usageQuota =
          queryQuota(
              endpoint,
              project,
              """
              fetch consumer_quota | metric 'serviceruntime.googleapis.com/quota/allocation/usage'
              | $queryFilterWithMonthlyQuotaMetric
              | ${queryFilterWithResourceService(serviceFilter)}
              | top 1, scale(end(), 'ms')
              | within $queryTimeRange
              """,
          )
              ?: return null
      // The limit is only queried once usage is non-null; either null short-circuits to null.
      val limitQuota =
          queryQuota(
              endpoint,
              project,
              """
              fetch consumer_quota
              | metric 'serviceruntime.googleapis.com/quota/limit'
              | $queryFilterWithMonthlyQuotaMetric
              | ${queryFilterWithResourceService(serviceFilter)}
              | top 1, scale(end(), 'ms')
              | within $queryTimeRange
              """
                  .trimIndent(),
          )
              ?: return null
      // The first value is usage and the second is the limit, both for the same month window.
      return usageQuota to limitQuota
    } catch (e: Exception) {
      return null
    }
  }

  private fun queryFilterWithResourceService(product: String): String {
    return "filter resource.service==\"$product\""
  }

  /**
   * Returns timestamp of PT mid-night at the beginning of the month of [instant] in milliseconds.
   */
  @VisibleForTesting
  fun getTimestampAtMonthStartMidnightInPT(instant: Instant): Long {
    // Get the PT timestamp at the beginning (mid-night) of the month of the given instant.
    val monthStartInPT =
        ZonedDateTime.ofInstant(instant, ZoneId.of("America/Los_Angeles"))
            .withDayOfMonth(1)
            .withHour(0)
            .withMinute(0)
            .withSecond(0)
            .withNano(0)
    // ZonedDateTime applies the PT offset in force on the 1st, so the result shifts by an hour
    // between standard and daylight months.
    return monthStartInPT.toInstant().toEpochMilli()
  }

  /**
   * Returns the physical [AndroidModel]s paired with each of their [PerAndroidVersionInfo] that
   * is available for streaming.
   */
  fun getAvailableDevices(
      endpoint: String,
      cloudProject: String?
  ): List<Pair<AndroidModel, PerAndroidVersionInfo>> =
      getAndroidDeviceCatalogForEnvironment(endpoint, cloudProject)
          .models
          .filter { it.form == "PHYSICAL" }.flatMap { model ->
            (model.perVersionInfo ?: emptyList())
                // Filter out Android versions below 8.0.
                // Also only list devices that support DeviceStreaming currently.
                .filter { version ->
                  val androidVersionNumber = version.versionId?.toIntOrNull()
                  // API level 26 is Android 8.0. A missing or non-numeric versionId is always
                  // excluded.
                  if (androidVersionNumber == null || androidVersionNumber < 26) {
                    false
                  } else {
                    // The system property bypasses only the streaming-support and capacity checks,
                    // never the version floor.
                    isUnfilteredDevices() ||
                        (version.directAccessVersionInfo?.directAccessSupported == true &&
                            version.deviceCapacity != "DEVICE_CAPACITY_NONE")
                  }
                }
                .map { model to it }
          }

  fun enableDeviceStreamingService(projectName: String, serviceEndpoint: String) {
    enableService(getToken(), projectName, serviceEndpoint, httpClient)
  }

  fun isDeviceStreamingServiceEnabled(projectName: String, serviceEndpoint: String): Boolean {
    return isServiceEnabled(getToken(), projectName, serviceEndpoint, httpClient)
  }

  private fun isUnfilteredDevices(): Boolean {
    // String?.toBoolean() is true only for "true" ignoring case, so an unset property means
    // filtering stays on.
    return System.getProperty("da_unfiltered_devices").toBoolean()
  }

  fun testIamPermissions(
      projectName: String,
      permissions: Collection<String>,
      applyUserProject: Boolean = true
  ): List<String>? {
    return testIamPermissions(
        getToken(),
        projectName,
        permissions,
        applyUserProject,
        httpClient
    )
  }
}
