// Example: CloudClient's jobs against one endpoint, such as the stand-in in stubs/.
package example

import com.google.services.firebase.directaccess.client.CloudClient

private const val SERVICE = "testing.googleapis.com"

/** Arguments: the endpoint, the cloud project and an access token. */
fun main(args: Array<String>) {
  // Destructuring an Array needs at least three arguments. Fewer throw an index exception, and
  // extra ones are ignored.
  val (endpoint, project, token) = args
  val client = CloudClient({ token })
  // Each entry is a pair of a device model and one of its versions.
  client.getAvailableDevices(endpoint, project).forEach { (model, version) ->
    println("Device: ${model.name} (${model.id}), API ${version.versionId}, capacity ${version.deviceCapacity}")
  }
  // Prints the usage and limit pair, or null when the service has no quota data.
  println("Quota usage and limit: ${client.getQuotaUsageAndLimit(endpoint, SERVICE, project)}")
  println("Billing enabled: ${client.isBillingEnabled(project)}")
  println("$SERVICE enabled: ${client.isDeviceStreamingServiceEnabled(project, SERVICE)}")
  client.enableDeviceStreamingService(project, SERVICE)
  println("$SERVICE enabled after enabling: ${client.isDeviceStreamingServiceEnabled(project, SERVICE)}")
  // Only the granted subset of these comes back, or null when the call fails.
  val asked = listOf("serviceusage.services.get", "serviceusage.services.enable", "resourcemanager.projects.delete")
  println("Granted permissions: ${client.testIamPermissions(project, asked)}")
}
