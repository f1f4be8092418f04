// Stand-in for Play Games Services v2's achievements and leaderboards clients (see PlayGames.kt):
// with no Play Games player signed in, every call fails.
package com.google.android.gms.games

import android.content.Intent
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

private fun <T> notSignedIn(): Task<T> = Tasks.forException(IllegalStateException("No player is signed in."))

class AchievementsClient internal constructor() {
    val achievementsIntent: Task<Intent> get() = notSignedIn()
    fun increment(id: String, numSteps: Int) {}
    fun incrementImmediate(id: String, numSteps: Int): Task<Boolean> = notSignedIn()
    fun reveal(id: String) {}
    fun revealImmediate(id: String): Task<Void> = notSignedIn()
    fun unlock(id: String) {}
    fun unlockImmediate(id: String): Task<Void> = notSignedIn()
}

class LeaderboardsClient internal constructor() {
    val allLeaderboardsIntent: Task<Intent> get() = notSignedIn()
    fun submitScore(leaderboardId: String, score: Long) {}
    fun submitScoreImmediate(leaderboardId: String, score: Long): Task<Any> = notSignedIn()
}
