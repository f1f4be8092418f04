/*
 * Declares four suspending loaders that turn a string, URI, stream or byte input into a nullable,
 * untyped result.
 */
package unnamed

import dramerex.r31
import android.net.Uri

interface AdLoader {

    suspend fun loadFromString(sdkConfig: r31, content: String): Any?

    suspend fun loadFromUri(sdkConfig: r31, uri: Uri): Any?

    suspend fun loadFromStream(path: String, stream: AdStream): Any?

    suspend fun loadFromBytes(path: String, bytes: AdBytes): Any?
}
