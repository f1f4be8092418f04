/*
 * Declares the operations a helper carries out for AuthV4.Helper: sign-in, sign-out, account sync,
 * connect and disconnect, conflict display and resolution, account switch, player deletion, and
 * leaderboard and achievement calls. Each operation reports its outcome through an
 * AuthV4HelperListener.
 */
package com.galvivo.authv4.helper

import com.galvivo.AuthV4

/**
 * What AuthV4.Helper asks of a helper: AuthV4HelperPlayGames, or AuthV4HelperLegacy when the
 * configuration keeps the legacy Google support.
 */
interface AuthV4Helper {
    /**
     * The listener is nullable here and on the leaderboard and achievement calls, so a caller may
     * start these without taking a result.
     */
    fun signIn(listener: AuthV4.Helper.AuthV4HelperListener?)
    fun signOut(listener: AuthV4.Helper.AuthV4HelperListener)
    fun syncAccount(providerType: AuthV4.ProviderType, listener: AuthV4.Helper.AuthV4HelperListener)
    fun connect(providerType: AuthV4.ProviderType, listener: AuthV4.Helper.AuthV4HelperListener)
    fun disconnect(providerType: AuthV4.ProviderType, listener: AuthV4.Helper.AuthV4HelperListener)
    fun showConflict(listener: AuthV4.Helper.AuthV4HelperListener)
    /**
     * Same as the first showConflict, but the caller supplies the view data directly.
     */
    fun showConflict(conflictData: AuthV4.Helper.ConflictSingleViewInfo, listener: AuthV4.Helper.AuthV4HelperListener)
    fun resolveConflict(listener: AuthV4.Helper.AuthV4HelperListener)
    fun switchAccount(listener: AuthV4.Helper.AuthV4HelperListener)
    fun playerDelete(listener: AuthV4.Helper.AuthV4HelperListener)
    fun showLeaderboard(listener: AuthV4.Helper.AuthV4HelperListener?)
    fun showAchievements(listener: AuthV4.Helper.AuthV4HelperListener?)
    fun leaderboardsSubmitScore(leaderboardId: String, score: Long, listener: AuthV4.Helper.AuthV4HelperListener?)
    fun achievementsReveal(achievementId: String, listener: AuthV4.Helper.AuthV4HelperListener?)
    fun achievementsUnlock(achievementId: String, listener: AuthV4.Helper.AuthV4HelperListener?)
    fun achievementsIncrement(incrementalAchievementId: String, value: Int, listener: AuthV4.Helper.AuthV4HelperListener?)
}
