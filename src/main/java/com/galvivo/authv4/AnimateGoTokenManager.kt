package com.galvivo.authv4

import android.os.Handler
import android.os.Looper
import com.galvivo.ResultAPI
import com.galvivo.core.HiveTime
import com.galvivo.logger.LoggerImpl

/**
 * AnimateGoTokenManager
 *
 * AnimateGo 토큰(accessToken, refreshToken 등)을 저장하고 갱신하는 토큰 매니저.
 *
 * 동시 갱신 요청 시 한 번만 네트워크 호출하고 나머지는 결과를 공유한다.
 */
object AnimateGoTokenManager {

    private val mainHandler = Handler(Looper.getMainLooper())

    // 스레드 안전을 위한 volatile
    @Volatile private var userCd: String? = null
    @Volatile private var accessToken: String? = null
    @Volatile private var refreshToken: String? = null
    @Volatile private var accessTokenExpiresAt: Long = 0L // epoch millis, 0 = 만료 정보 없음

    // 동시 갱신 요청 코얼레싱
    private val refreshLock = Any()
    private var pendingRefreshCallbacks: MutableList<(ResultAPI, String?) -> Unit>? = null

    // accessToken expireIn 기본 버퍼
    private const val DEFAULT_MARGIN_SEC = 10 * 60 // 10 minutes

    /**
     * 토큰 저장.
     */
    @Synchronized
    fun store(userCd: String, accessToken: String, refreshToken: String, accessTokenExpireInSec: Int) {
        val expiresAt = if (accessTokenExpireInSec > 0) {
            // For example, expireIn 3600 gives now + 3,600,000 ms. Multiplying by 1000L keeps the
            // math in Long, so large values do not overflow Int.
            HiveTime.getHiveTimeTimestamp().time + accessTokenExpireInSec * 1000L
        } else {
            0L // 만료 정보 없음 - 만료 임박 조건으로 처리
        }
        this.userCd = userCd
        this.accessToken = accessToken
        this.refreshToken = refreshToken
        this.accessTokenExpiresAt = expiresAt
        LoggerImpl.d("[AnimateGoTokenManager] store: expiresAt=$expiresAt (in=${accessTokenExpireInSec}s)")
    }

    /**
     * 저장된 토큰 폐기.
     */
    @Synchronized
    fun clear() {
        accessToken = null
        refreshToken = null
        accessTokenExpiresAt = 0L
        userCd = null
        LoggerImpl.d("[AnimateGoTokenManager] clear")
    }

    /** 저장된 유저 식별자. 없으면 null. */
    fun getUserCd(): String? = userCd

    fun getCurrentAccessToken(): String? = accessToken

    fun hasToken(): Boolean = !accessToken.isNullOrBlank() && !refreshToken.isNullOrBlank()

    /**
     * accessToken이 만료되었거나 만료 余裕 이내면 true.
     * @param marginSec 만료 판단 버퍼 초 (기본 600초)
     */
    fun isAccessTokenExpired(marginSec: Int = DEFAULT_MARGIN_SEC): Boolean {
        if (accessToken.isNullOrBlank()) return true
        // Zero means no expiry is known, which forces a refresh.
        if (accessTokenExpiresAt <= 0L) return true
        val now = HiveTime.getHiveTimeTimestamp().time
        // With the default 600 s margin, a token that expires in 9 minutes already counts as
        // expired, so it is refreshed early.
        return accessTokenExpiresAt - now - marginSec * 1000L < 0L
    }

    /**
     * refreshToken이 null이거나 비어 있으면 true.
     */
    fun isRefreshTokenExpired(): Boolean {
        if (refreshToken.isNullOrBlank()) return true
        return false
    }

    /**
     * accessToken을 요청한다.
     * - 현재 토큰이 유효하면 즉시 반환
     * - 만료 임박 시 갱신 후 반환
     * - 동시 요청 시 최초 1회만 네트워크 호출 및 결과 공유
     */
    fun getAccessToken(callback: (ResultAPI, String?) -> Unit) {
        // 유효한 토큰이면 즉시 반환
        if (!isAccessTokenExpired()) {
            LoggerImpl.d("[AnimateGoTokenManager] getAccessToken valid accessToken")
            postMain(callback, ResultAPI(), accessToken)
            return
        }

        if (!hasToken() || isRefreshTokenExpired()) {
            LoggerImpl.d("[AnimateGoTokenManager] getAccessToken invalid accessToken")
            postMain(
                callback,
                refreshRequired("AGO refresh token expired or missing"),
                null,
            )
            return
        }

        // Only the first caller creates the list and makes the network call. Later callers join
        // the list and return, and they are answered when that single refresh finishes.
        synchronized(refreshLock) {
            val callbacks = pendingRefreshCallbacks
            if (callbacks != null) {
                callbacks.add(callback)
                return
            }
            pendingRefreshCallbacks = mutableListOf(callback)
        }

        val tokenToRefresh = refreshToken ?: ""
        AuthV4Network.refreshAnimateGoToken(
            tokenToRefresh,
            { refreshResult -> onTokenRefreshed(tokenToRefresh, refreshResult) },
        )
    }

    private fun onTokenRefreshed(
        oldRefreshToken: String,
        result: AuthV4Network.AnimateGoTokenResult,
    ) {
        val callbacks: List<(ResultAPI, String?) -> Unit>
        // The list is taken and reset under the lock before any callback runs, so a getAccessToken
        // call that arrives after this point starts a new refresh.
        synchronized(refreshLock) {
            callbacks = pendingRefreshCallbacks.orEmpty()
            pendingRefreshCallbacks = null
        }

        // A failed refresh or a blank access token wipes every stored token, and every waiting
        // caller gets the same invalid-session result.
        if (!result.resultApi.isSuccess || result.accessToken.isBlank()) {
            LoggerImpl.w("[AnimateGoTokenManager] refresh failed: ${result.resultApi.errorMessage}. clear.")
            clear()
            val error = refreshRequired("AGO token refresh failed: ${result.resultApi.errorMessage}")
            callbacks.forEach { postMain(it, error, null) }
        } else {
            // A blank userId or refresh token in the response keeps the previously stored value.
            val resolvedUserCd = result.userId.ifBlank { userCd.orEmpty() }
            store(
                userCd = resolvedUserCd,
                accessToken = result.accessToken,
                refreshToken = result.refreshToken.ifBlank { oldRefreshToken },
                accessTokenExpireInSec = result.accessTokenExpireIn,
            )
            val token = getCurrentAccessToken()
            callbacks.forEach { postMain(it, ResultAPI(), token) }
        }
    }

    private fun refreshRequired(errorMessage: String): ResultAPI {
        return ResultAPI(
            -9,
            ResultAPI.Code.AuthV4InvalidSession,
            errorMessage,
        )
    }

    /**
     * Every result, including an immediate one, reaches the caller asynchronously on the main
     * thread.
     */
    private fun postMain(callback: (ResultAPI, String?) -> Unit, result: ResultAPI, token: String?) {
        mainHandler.post {
            callback(result, token)
        }
    }
}
