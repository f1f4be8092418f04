/*
 * When invoked, it opens the owner's join dialog with the lounge name, or an empty name if it is
 * null.
 */
package unnamed

import com.navercorp.nng.android.sdk.api.entity.community.Board
import com.navercorp.nng.android.sdk.api.entity.community.SimpleLounge
import kotlin.jvm.internal.Ref

class LoungeNameLambda(
	val owner: FeedListFragment,
	val lounge: SimpleLounge,
	val callback: BoardCallback,
	val board: Board,
	val blocked: Ref.BooleanRef
) : Function0<Unit> {
	override fun invoke() {
		val name = lounge.loungeName ?: ""
		owner.showJoinDialog(name, BoardCallbackLambda(callback, board, blocked))
	}
}
