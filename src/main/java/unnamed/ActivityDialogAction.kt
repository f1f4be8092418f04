/*
 * Fetches the category API for the owner's parent activity and calls it with a dialog result
 * callback, returning null when none exists.
 */
package unnamed

class ActivityDialogAction(val owner: ActivityOwner, val mode: Int) : () -> Unit? {
    override fun invoke(): Unit? {
        val api = NngCategoryProvider().fetchCategory(owner.getParentActivity()) ?: return null
        val callback = DialogResultCallback(owner, mode)
        val exceptionHandler = ApiErrorHandler()
        api.call(callback, exceptionHandler)
        return Unit
    }
}
