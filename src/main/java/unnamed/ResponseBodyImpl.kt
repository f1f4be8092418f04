/*
 * Serves a given source with a fixed length; contentType parses the media type on every call,
 * giving null if it is absent or parsing throws IllegalArgumentException.
 */
package unnamed

internal class ResponseBodyImpl(
  private val mediaType: String?,
  private val length: Long,
  private val bodySource: SourceBuffer
) : ResponseBody() {
  override fun contentLength(): Long = length

  override fun contentType(): MediaType? = mediaType?.let {
    try {
      MediaType.parse(it)
    } catch (e: IllegalArgumentException) {
      null
    }
  }

  override fun source(): BufferedSource = bodySource
}
