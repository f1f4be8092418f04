/*
 * Two suspending remote calls, each returning an untyped result that may be null.
 */
package unnamed

interface RemoteService {
    suspend fun fetchToken(
        countryCode: String,
        request: String
    ): Any?

    suspend fun loadResponse(
        request: HashedKey
    ): Any?
}
