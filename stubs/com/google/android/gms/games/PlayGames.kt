// Stand-in for Google Play Games Services v2 (play-services-games-v2), which the registry does not
// serve. A plain sign-in service on a device without Play Games: nobody is signed in, and signing
// in fails.
package com.google.android.gms.games

import android.app.Activity
import android.content.Context
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

object PlayGamesSdk {
    @JvmStatic
    fun initialize(context: Context) {}
}

class AuthenticationResult(val isAuthenticated: Boolean)

class Player(val playerId: String?, val displayName: String?)

class GamesSignInClient internal constructor() {
    val isAuthenticated: Task<AuthenticationResult> get() = Tasks.forResult(AuthenticationResult(false))

    fun signIn(): Task<AuthenticationResult> = Tasks.forResult(AuthenticationResult(false))

    fun requestServerSideAccess(serverClientId: String, forceRefreshToken: Boolean): Task<String> =
        Tasks.forException(IllegalStateException("No player is signed in."))
}

class PlayersClient internal constructor() {
    val currentPlayer: Task<Player> get() = Tasks.forException(IllegalStateException("No player is signed in."))
}

object PlayGames {
    @JvmStatic
    fun getGamesSignInClient(activity: Activity) = GamesSignInClient()

    @JvmStatic
    fun getPlayersClient(activity: Activity) = PlayersClient()

    @JvmStatic
    fun getAchievementsClient(activity: Activity) = AchievementsClient()

    @JvmStatic
    fun getLeaderboardsClient(activity: Activity) = LeaderboardsClient()
}
