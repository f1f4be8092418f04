package com.navercorp.nng.android.sdk.api.entity.community

import androidx.annotation.Keep

/** Boards of a lounge that a user may write to. */
@Keep
data class Boards(val boards: List<Board>)

@Keep
data class Board(val boardId: Int, val boardName: String)

/** Whether the user may read and write the board of a feed. */
@Keep
data class BoardAuthority(val readable: Boolean, val writable: Boolean)

@Keep
data class FeedId(private val feedId: Long) {
    fun getFeedId(): Long = feedId
}

@Keep
data class GameIdParam(val gameId: String)
