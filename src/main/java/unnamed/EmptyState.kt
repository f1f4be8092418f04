/*
 * Provides one shared instance of BaseOptions with nothing added.
 */
package unnamed

internal object EmptyState : BaseOptions()
