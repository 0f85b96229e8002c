/*
 * Calls cloud REST APIs over java.net.http with a bearer token and reads the JSON replies with
 * Gson. Each public function builds a URL and passes it to send, which issues a GET when there is
 * no body and a JSON POST otherwise. The reply then goes through json, which turns any non-2xx
 * status into an IOException. The billing, service usage and resource manager roots can be
 * redirected by a system property, while the monitoring endpoint is passed in by the caller.
 */
package com.google.services.firebase.directaccess.client.api

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.io.IOException
import java.net.URI
import java.net.http.HttpClient
import java.net.http.HttpRequest
import java.net.http.HttpResponse

/** Replaces the billing, service usage and resource manager roots, e.g. to point at a stand-in. */
private const val CLOUD_API_ROOT_PROPERTY = "da_cloud_api_root"

/**
 * The property is read on every call, so setting or clearing it takes effect at once. A trailing
 * slash is stripped so that the appended path does not double it.
 */
private fun root(default: String): String =
    (System.getProperty(CLOUD_API_ROOT_PROPERTY) ?: default).trimEnd('/')

private fun send(
    token: String,
    url: String,
    body: JsonObject?,
    httpClient: HttpClient,
    userProject: String? = null,
): HttpResponse<String> {
  val request = HttpRequest.newBuilder(URI.create(url)).header("Authorization", "Bearer $token")
  // The user-project header is sent only when a value is given.
  userProject?.let { request.header("X-Goog-User-Project", it) }
  if (body == null) request.GET()
  else request.header("Content-Type", "application/json").POST(HttpRequest.BodyPublishers.ofString(body.toString()))
  return httpClient.send(request.build(), HttpResponse.BodyHandlers.ofString())
}

private fun HttpResponse<String>.json(): JsonObject {
  // Any status outside 200..299 throws, naming the status and the URI. A blank 2xx body yields an
  // empty object.
  if (statusCode() !in 200..299) throw IOException("HTTP ${statusCode()} from ${uri()}")
  return if (body().isBlank()) JsonObject() else JsonParser.parseString(body()).asJsonObject
}

/**
 * Returns null when the array is absent or empty.
 */
private fun JsonObject.firstOf(name: String): JsonObject? =
    getAsJsonArray(name)?.firstOrNull()?.asJsonObject

/** Runs the MQL [queryString] against the monitoring [endpoint] and returns the first value. */
fun queryQuota(token: String, endpoint: String, project: String, queryString: String, httpClient: HttpClient): Long? {
  val body = JsonObject().apply { addProperty("query", queryString) }
  // Reads timeSeriesData[0].pointData[0].values[0].int64Value, and a missing or empty level
  // anywhere gives null. asLong also parses the value when it arrives as a numeric string.
  return send(token, "${endpoint.trimEnd('/')}/v3/projects/$project/timeSeries:query", body, httpClient)
      .json()
      .firstOf("timeSeriesData")
      ?.firstOf("pointData")
      ?.firstOf("values")
      ?.get("int64Value")
      ?.asLong
}

fun isBillingEnabled(token: String, cloudProject: String, httpClient: HttpClient): Boolean {
  val url = "${root("https://cloudbilling.googleapis.com")}/v1/projects/$cloudProject/billingInfo"
  // A reply without billingEnabled counts as false.
  return send(token, url, null, httpClient).json().get("billingEnabled")?.asBoolean ?: false
}

private fun serviceUrl(projectName: String, serviceEndpoint: String) =
    "${root("https://serviceusage.googleapis.com")}/v1/projects/$projectName/services/$serviceEndpoint"

/**
 * Only a state of exactly ENABLED counts as enabled.
 */
fun isServiceEnabled(token: String, projectName: String, serviceEndpoint: String, httpClient: HttpClient): Boolean =
    send(token, serviceUrl(projectName, serviceEndpoint), null, httpClient).json().get("state")?.asString == "ENABLED"

fun enableService(token: String, projectName: String, serviceEndpoint: String, httpClient: HttpClient) {
  // Posts an empty JSON object. The reply is parsed only so that a failed status throws.
  send(token, serviceUrl(projectName, serviceEndpoint) + ":enable", JsonObject(), httpClient).json()
}

/** Returns the [permissions] granted on [projectName], or null when the call fails. */
fun testIamPermissions(
    token: String,
    projectName: String,
    permissions: Collection<String>,
    applyUserProject: Boolean,
    httpClient: HttpClient,
): List<String>? {
  val url = "${root("https://cloudresourcemanager.googleapis.com")}/v1/projects/$projectName:testIamPermissions"
  val body = JsonObject().apply { add("permissions", JsonArray().apply { permissions.forEach(::add) }) }
  val response = send(token, url, body, httpClient, projectName.takeIf { applyUserProject })
  // Unlike the other calls, a failed status returns null here, but a failed send still throws.
  if (response.statusCode() !in 200..299) return null
  // A reply without the permissions array means none were granted, so the result is an empty list,
  // not null.
  return response.json().getAsJsonArray("permissions")?.map { it.asString } ?: emptyList()
}
