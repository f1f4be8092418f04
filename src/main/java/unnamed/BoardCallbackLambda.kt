/*
 * Defers a callback call as a no-argument function; invoke passes the board name, the inner board
 * and the flag value read at call time.
 */
package unnamed

import com.navercorp.nng.android.sdk.api.entity.community.Board
import kotlin.jvm.functions.Function0
import kotlin.jvm.internal.Lambda
import kotlin.jvm.internal.Ref

class BoardCallbackLambda(
    val callback: BoardCallback,
    val board: Board,
    val flag: Ref.BooleanRef
)
    : Function0<Unit>, Lambda<Unit>(0) {
    override fun invoke() {
        callback(
            board.board.boardName,
            board.board,
            flag.element
        )
    }
}
