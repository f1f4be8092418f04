/*
 * When a lounge is chosen, builds a name callback from it and fetches a category, and the success
 * and failure callbacks share that one name callback.
 */
package unnamed

import com.navercorp.nng.android.sdk.api.entity.community.Board
import com.navercorp.nng.android.sdk.api.entity.community.SimpleLounge

import kotlin.jvm.internal.Ref

class LoungeSelectLambda(val presenter: FeedListFragment, val view: BoardLoadLambda, val board: Board, val flag: Ref.BooleanRef) : (SimpleLounge) -> Unit {
    override fun invoke(lounge: SimpleLounge) {
        val f = LoungeNameLambda(presenter, lounge, view, board, flag)
        val provider = NngCategoryProvider()
        // With no current activity nothing is fetched and neither callback runs; a null result
        // from fetchCategory is skipped too.
        ActivityHolder.activity?.let { ctx ->
            provider.fetchCategory(ctx)?.call(LoungeSuccessCallback(presenter, f), LoungeFailureCallback(f))
        }
    }
}
