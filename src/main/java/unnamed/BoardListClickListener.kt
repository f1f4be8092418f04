/*
 * Handles a tap on a board name in a list by finding the BoardItem whose name equals the tapped
 * text and showing that name in the holder's name view. For each writable board with the same
 * name, it sends a click log with the current lounge id and the board id. A board that needs
 * membership, for a user whose join status is not "JOIN", gets a registration dialog instead. Any
 * other matching board has its name and id stored in the name view's tag, and the adapter is
 * refreshed.
 */
package unnamed

import android.view.View
import android.widget.TextView

class BoardListClickListener(
    val boardItems: ArrayList<BoardItem>,
    val fragment: ActivityOwner,
    val boardHolder: BoardHolder
) : View.OnClickListener {
    override fun onClick(v: View) {
        // Only TextView clicks do anything; the tapped text is compared with each item's name.
        if (v is TextView) {
            boardItems.forEachIndexed { _, boardItem ->
                if (boardItem.name == v.text) {
                    boardHolder.boardNameView.apply {
                        text = v.text.toString()
                        fragment.getWriteableBoards()?.forEach {
                            if (it.board?.boardName == boardItem.name) {
                                val boardId = it.board?.boardId ?: 0
                                val params = HashMap<String, Any>()
                                params["lounge_id"] = AppContextHolder.logger.currentLounge().id
                                params["board_id"] = boardId
                                val scene = BoardListScene.BOARD_LIST_SELECT
                                val log = ClickLog()
                                log.fields["action_id"] = "click"
                                log.fields["scene_id"] = scene.sceneId
                                log.fields["classifier"] = "sdk_board_list_item"
                                log.params.putAll(params)
                                log.send(2)
                                if (it.board?.memberWriteBoard == true) {
                                    // Writing to this board requires lounge membership
                                    if (ActivityHolder.loginUser?.joinStatus != "JOIN") {
                                        LoginUtils.showRegistrationDialog(
                                            "라운지에 가입해야 글을 쓸 수 있는 게시판입니다. 가입하시겠습니까?",
                                            JoinLoungeListener(
                                                boardHolder,
                                                it,
                                                fragment
                                            ),
                                            JoinCancelListener(
                                                boardHolder,
                                                fragment
                                            )
                                        )
                                        return@forEach
                                    }
                                }
                                // The name view's tag must already hold a BoardContent; any other
                                // tag makes this cast throw.
                                val content = tag as FeedWriteFragment.BoardContent
                                content.apply {
                                    boardName = it.board?.boardName
                                    this.boardId = it.board?.boardId ?: -1
                                }
                                tag = content
                                fragment.getAdapter()?.notifyDataSetChanged()
                            }
                        }
                    }
                }
            }
            // This runs after every TextView click, even when no item matched.
            fragment.getAdapter()?.notifyDataSetChanged()
        }
    }
}
