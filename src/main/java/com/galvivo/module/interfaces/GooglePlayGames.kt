/*
 * Declares the Google Play Games module, registered under the Play Games provider name, covering
 * sign-in, achievements and leaderboards.
 */
package com.galvivo.module.interfaces

import com.galvivo.ResultAPI
import com.galvivo.module.HiveModule
import com.galvivo.module.HiveModuleName

interface GooglePlayGames : HiveModule {
    override fun getHiveModuleName(): String = HiveModuleName.AuthV4_Provider_Google_PlayGames
    val playGamesRedirectUri: String
    fun lastAuthenticated(): Boolean
    /**
     * Each achievement, leaderboard and show call takes a nullable listener, so a caller may omit
     * the result callback.
     */
    fun achievementsIncrement( incrementalAchievementId: String, value: Int, listener: ((ResultAPI) -> Unit)? )
    fun achievementsReveal( achievementId: String, listener: ((ResultAPI) -> Unit)? )
    fun achievementsUnlock( achievementId: String, listener: ((ResultAPI) -> Unit)? )
    val playGamesServerClientId: String
    /**
     * isAuthenticated and signIn report through two nullable strings rather than a ResultAPI.
     */
    fun isAuthenticated(listener: (String?, String?) -> Unit)
    fun isGpgPcEnvironment(): Boolean
    fun leaderboardsSubmitScore( leaderboardId: String, score: Long, listener: ((ResultAPI) -> Unit)? )
    fun showAchievements(listener: ((ResultAPI) -> Unit)?)
    fun showLeaderboards(listener: ((ResultAPI) -> Unit)?)
    fun signIn(listener: (String?, String?) -> Unit)
}
