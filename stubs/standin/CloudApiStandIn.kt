// Stand-in for the cloud servers that CloudClient calls (not a product's code): the testing API's
// device catalog, monitoring's timeSeries:query, billing, service usage and the resource manager's
// testIamPermissions, answered from a seed JSON file such as stubs/cloud-seed.json.
package standin

import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress

class CloudApiStandIn(seed: JsonObject, port: Int = 0) {
  private val state = seed.deepCopy()
  private val billingEnabled = mutableSetOf<String>()
  private val server = HttpServer.create(InetSocketAddress("localhost", port), 0)

  val url: String
    get() = "http://localhost:${server.address.port}"

  init {
    server.createContext("/") { exchange ->
      val (status, json) = answer(exchange)
      val body = json.toString().toByteArray()
      exchange.responseHeaders.add("Content-Type", "application/json")
      exchange.sendResponseHeaders(status, body.size.toLong())
      exchange.responseBody.use { it.write(body) }
    }
    server.start()
  }

  fun stop() = server.stop(0)

  /** This billing service answers unpaid: only a test's own call turns a project's billing on. */
  fun setBillingEnabled(project: String, enabled: Boolean) {
    if (enabled) billingEnabled += project else billingEnabled -= project
  }

  private fun error(status: Int, message: String) =
      status to JsonParser.parseString("""{"error":{"code":$status,"message":"$message"}}""")

  private fun answer(exchange: HttpExchange): Pair<Int, JsonElement> {
    val uri = exchange.requestURI
    // Only the presence of a Bearer header or a key= parameter is checked, never its value,
    // whereas the real Google APIs reject unknown credentials.
    val hasBearer = exchange.requestHeaders.getFirst("Authorization")?.startsWith("Bearer ") == true
    if (uri.path == "/v1/testEnvironmentCatalog/ANDROID") {
      if (!hasBearer && uri.query?.split('&')?.any { it.startsWith("key=") } != true) {
        return error(401, "No credentials")
      }
      return 200 to JsonObject().apply { add("androidDeviceCatalog", state["androidDeviceCatalog"]) }
    }
    if (!hasBearer) return error(401, "No bearer token")
    val match = Regex("/v[13]/projects/([^/:]+)(.*)").matchEntire(uri.path) ?: return error(404, "Not found")
    val projectId = match.groupValues[1]
    val project = state.getAsJsonObject("projects").getAsJsonObject(projectId)
        ?: return error(403, "No access to project $projectId")
    val request = exchange.requestBody.reader().readText().ifBlank { "{}" }.let(JsonParser::parseString).asJsonObject
    val services = project.getAsJsonArray("services")
    val rest = match.groupValues[2]
    return when {
      rest == "/timeSeries:query" -> 200 to queryTimeSeries(project, request["query"].asString)
      rest == "/billingInfo" -> 200 to JsonObject().apply { addProperty("billingEnabled", projectId in billingEnabled) }
      rest == ":testIamPermissions" -> {
        val granted = project.getAsJsonArray("permissions").map { it.asString }.toSet()
        val asked = request.getAsJsonArray("permissions").map { it.asString }
        200 to JsonObject().apply {
          asked.filter { it in granted }.takeIf { it.isNotEmpty() }
              ?.let { add("permissions", JsonArray().apply { it.forEach(::add) }) }
        }
      }
      rest.startsWith("/services/") && rest.endsWith(":enable") -> {
        val service = rest.removePrefix("/services/").removeSuffix(":enable")
        // Enabling answers with a finished operation at once, whereas the real Service Usage API
        // returns a long-running operation that may still be running.
        if (services.none { it.asString == service }) services.add(service)
        200 to JsonParser.parseString("""{"done":true}""")
      }
      rest.startsWith("/services/") -> {
        val service = rest.removePrefix("/services/")
        val enabled = services.any { it.asString == service }
        200 to JsonObject().apply { addProperty("state", if (enabled) "ENABLED" else "DISABLED") }
      }
      else -> error(404, "Not found")
    }
  }

  /** Answers the usage or limit that the query's metric and resource.service filter name. */
  private fun queryTimeSeries(project: JsonObject, query: String): JsonElement {
    // The query is searched for fixed substrings, not parsed as Monitoring Query Language as the
    // real timeSeries:query does.
    val field = if ("quota/limit'" in query) "limit" else if ("quota/allocation/usage'" in query) "usage" else null
    val service = Regex("resource\\.service==\"([^\"]*)\"").find(query)?.groupValues?.get(1)
    val value = project.getAsJsonObject("quota")?.getAsJsonObject(service ?: "")?.get(field ?: "")
        ?: return JsonObject()
    return JsonParser.parseString("""{"timeSeriesData":[{"pointData":[{"values":[{"int64Value":"$value"}]}]}]}""")
  }
}

/** Starts the stand-in: arguments are the port and the seed file. */
fun main(args: Array<String>) {
  val seed = JsonParser.parseString(File(args.getOrElse(1) { "stubs/cloud-seed.json" }).readText()).asJsonObject
  val standIn = CloudApiStandIn(seed, args.getOrElse(0) { "8080" }.toInt())
  println("Cloud API stand-in listening on ${standIn.url}")
}
