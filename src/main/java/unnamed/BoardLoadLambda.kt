/*
 * Handles a finished board load: it clears the error view, stores the board info, sets the title
 * text, clears the loading flag, then asks the fragment to load articles for its board.
 */
package unnamed

import com.navercorp.nng.android.sdk.api.entity.community.BoardInfo
import kotlin.jvm.internal.Lambda

class BoardLoadLambda(
    val boardPage: FeedListFragment,
) : Lambda<Unit>(3), Function3<String, BoardInfo, Boolean, Unit> {

    override fun invoke(`p1`: String, `p2`: BoardInfo, `p3`: Boolean) {
        boardPage.showError(false, null)
        boardPage.currentBoardInfo = `p2`
        boardPage.titleView.setText(`p1`)
        boardPage.onBoardLoading.set(false)
        boardPage.loadArticles(boardPage.boardId, true)
    }
}
