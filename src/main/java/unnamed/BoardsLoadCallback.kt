/*
 * Stores the loaded boards on the fragment, then selects the page index given at construction,
 * passing true.
 */
package unnamed

import com.navercorp.nng.android.sdk.api.entity.community.Boards

class BoardsLoadCallback(val target: FeedListFragment, val pageIndex: Int) : ActivityHolder<Boards>(0) {

    override fun onSuccess(result: Boards) {
        target.setBoards(result)
        target.onBoardSelected(pageIndex, true)
    }
}
