/*
 * Contract for a readiness check plus a suspending load of data by page and category.
 */
package unnamed

interface SuspendingDataService {
    fun isReady(): Boolean
    suspend fun loadData(page: Int, category: String): Any
}
