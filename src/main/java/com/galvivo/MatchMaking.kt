/*
 * MatchMaking is a static facade that passes each matchmaking call to a HiveMatchMaking module,
 * looked up once from HiveModuleManager. When no such module is available, it calls the caller's
 * listener straight away with a CommonLibraryMissing result and an empty data object. Results come
 * back through three listener shapes: single-player MatchMakingData, group MatchMakingGroupData,
 * or a bare ResultAPI. The nested data classes parse server JSON with opt* accessors, so missing
 * keys fall back to defaults, and rebuild a flat JSON view in toJson. IMatchMakingData fills the
 * shared request and matching fields first; subclasses then read their own fields and, only when
 * the status is "matched", the player or team results.
 */
package com.galvivo

import com.galvivo.base.DataModel
import com.galvivo.module.HiveModuleManager
import com.galvivo.module.interfaces.HiveMatchMaking
import org.json.JSONArray
import org.json.JSONObject

object MatchMaking {
    /**
     * The lookup runs on first access, and Kotlin's lazy caches its result for the object's
     * lifetime, including a null result, so a module registered after that first access is never
     * seen here.
     */
    private val matchMaking by lazy inside@{
        // The labelled return exits only the lazy lambda, making the cached value null when the
        // manager has nothing under this class name.
        val module = HiveModuleManager.getHiveModule(HiveMatchMaking::class.java.name) ?: return@inside null
        // A module registered under the name that does not implement HiveMatchMaking is treated
        // the same as a missing one, so every public call takes the fallback path.
        when (module) {
            is HiveMatchMaking -> module
            else -> null
        }
    }

    /**
     * 그룹을 생성한다.
     */
    @JvmStatic
    fun createGroup(matchId: Int, point: Int, extraData: String?, listener: MatchMakingGroupDataListener) {
        // When the module is absent, the safe call yields null and the Elvis branch calls the
        // listener at once, on the calling thread, with the library-missing error and a
        // default-constructed MatchMakingGroupData.
        matchMaking?.createGroup(matchId, point, extraData, listener) ?: listener.onMatchMakingGroupData(
            getLibraryMissingError(),
            MatchMakingGroupData()
        )
    }

    @JvmStatic
    fun deleteGroupMatching(matchId: Int, listener: MatchMakingGroupDataListener) {
        matchMaking?.deleteGroupMatching(matchId, listener)
            ?: listener.onMatchMakingGroupData(getLibraryMissingError(), MatchMakingGroupData())
    }

    /**
     * 큐에서 제외한다.
     */
    @JvmStatic
    fun deleteRequesting(matchId: Int, listener: MatchMakingResultListener) {
        // Result-only listeners receive just the error, since there is no data object to pass.
        matchMaking?.deleteRequesting(matchId, listener) ?: listener.onMatchMakingResult(getLibraryMissingError())
    }

    /**
     * 그룹 정보를 얻는다
     * @param groupCode 그룹 식별코드
     */
    @JvmStatic
    fun getGroupInfoByGroupCode(groupCode: String, listener: MatchMakingGroupDataListener) {
        matchMaking?.getGroupInfoByGroupCode(groupCode, listener) ?: listener.onMatchMakingGroupData(
            getLibraryMissingError(),
            MatchMakingGroupData()
        )
    }

    /**
     * 참가한 그룹 정보를 얻는다
     */
    @JvmStatic
    fun getGroupInfoByUser(matchId: Int, listener: MatchMakingGroupDataListener) {
        matchMaking?.getGroupInfoByUser(matchId, listener) ?: listener.onMatchMakingGroupData(
            getLibraryMissingError(),
            MatchMakingGroupData()
        )
    }

    /**
     * A new ResultAPI is built on every call, and every fallback in this object uses it, so
     * changing it changes what all callers see when the module is missing.
     */
    private fun getLibraryMissingError(): ResultAPI {
        return ResultAPI(-13, ResultAPI.Code.CommonLibraryMissing, "MatchMaking library missing.")
    }

    /**
     * 현재 요청중인 상태를 얻는다
     */
    @JvmStatic
    fun getRequestingStatus(matchId: Int, listener: MatchMakingDataListener) {
        // Single-player status queries fall back with an empty MatchMakingData, whose matchingType
        // stays "unknown" and whose result lists stay null.
        matchMaking?.getRequestingStatus(matchId, listener) ?: listener.onMatchMakingData(
            getLibraryMissingError(),
            MatchMakingData()
        )
    }

    /**
     * 그룹 매치메이킹에 참가한다.
     */
    @JvmStatic
    fun joinGroup(matchId: Int, groupCode: String, point: Int, extraData: String?, listener: MatchMakingGroupDataListener) {
        matchMaking?.joinGroup(matchId, groupCode, point, extraData, listener) ?: listener.onMatchMakingGroupData(
            getLibraryMissingError(),
            MatchMakingGroupData()
        )
    }

    /**
     * 강퇴한다
     */
    @JvmStatic
    fun kickGroupUser(matchId: Int, targetPlayerId: Long, listener: MatchMakingGroupDataListener) {
        matchMaking?.kickGroupUser(matchId, targetPlayerId, listener) ?: listener.onMatchMakingGroupData(
            getLibraryMissingError(),
            MatchMakingGroupData()
        )
    }

    /**
     * 그룹 매치메이킹에서 탈퇴한다.
     */
    @JvmStatic
    fun leaveGroup(matchId: Int, listener: MatchMakingResultListener) {
        matchMaking?.leaveGroup(matchId, listener) ?: listener.onMatchMakingResult(getLibraryMissingError())
    }

    /**
     * 그룹을 큐에 등록한다.
     */
    @JvmStatic
    fun requestGroupMatching(matchId: Int, listener: MatchMakingGroupDataListener) {
        matchMaking?.requestGroupMatching(matchId, listener) ?: listener.onMatchMakingGroupData(
            getLibraryMissingError(),
            MatchMakingGroupData()
        )
    }

    /**
     * 매치메이킹을 위해 큐에 등록한다.
     */
    @JvmStatic
    fun requestMatchMaking(matchId: Int, point: Int, extraData: String?, listener: MatchMakingDataListener) {
        matchMaking?.requestMatchMaking(matchId, point, extraData, listener) ?: listener.onMatchMakingData(
            getLibraryMissingError(),
            MatchMakingData()
        )
    }

    /**
     * 정보를 갱신한다.
     */
    @JvmStatic
    fun updateGroupUser(matchId: Int, ready: Boolean, point: Int, extraData: String?, listener: MatchMakingGroupDataListener) {
        matchMaking?.updateGroupUser(matchId, ready, point, extraData, listener) ?: listener.onMatchMakingGroupData(
            getLibraryMissingError(),
            MatchMakingGroupData()
        )
    }

    /**
     * A null array gives an empty list rather than null. Each element becomes one entry, even if
     * it is not an object: optJSONObject then returns null and the entry keeps its defaults, so
     * [{"playerId":7}, 5] yields two members, the second with playerId 0.
     */
    private fun createMatchMemberInfoList(jArr: JSONArray?): ArrayList<MatchMemberInfo> {
        return if (jArr != null) {
            val array = ArrayList<MatchMemberInfo>()
            val len = jArr.length()
            for (i in 0 until len) {
                array.add(MatchMemberInfo(jArr.optJSONObject(i)))
            }
            array
        } else {
            ArrayList()
        }
    }

    /**
     * Same rules as the member list: null gives an empty list, and each non-object element gives a
     * default entry, so the output length always equals the array length.
     */
    private fun createMatchingPlayerInfoList(jArr: JSONArray?): ArrayList<MatchingResultPlayerInfo> {
        return if (jArr != null) {
            val array = ArrayList<MatchingResultPlayerInfo>()
            val len = jArr.length()
            for (i in 0 until len) {
                array.add(MatchingResultPlayerInfo(jArr.optJSONObject(i)))
            }
            array
        } else {
            ArrayList()
        }
    }

    /**
     * Used for both single and group results; each team object is parsed by
     * MatchingResultTeamInfo, which in turn builds its own player list through
     * createMatchingPlayerInfoList.
     */
    private fun createMatchingTeamInfoList(jArr: JSONArray?): ArrayList<MatchingResultTeamInfo> {
        return if (jArr != null) {
            val array = ArrayList<MatchingResultTeamInfo>()
            val len = jArr.length()
            for (i in 0 until len) {
                array.add(MatchingResultTeamInfo(jArr.optJSONObject(i)))
            }
            array
        } else {
            ArrayList()
        }
    }

    interface MatchMakingDataListener {
        fun onMatchMakingData(result: ResultAPI, data: MatchMakingData)
    }

    interface MatchMakingGroupDataListener {
        fun onMatchMakingGroupData(result: ResultAPI, data: MatchMakingGroupData)
    }

    interface MatchMakingResultListener {
        fun onMatchMakingResult(result: ResultAPI)
    }

    /**
     * The fields store the lowercase value string, not the enum constant, so comparisons elsewhere
     * must use .value.
     */
    enum class MatchingType(val value: String) {
        PLAYER("player"),
        TEAM("team"),
        UNKNOWN("unknown")
    }

    /**
     * Holds the request and matching fields shared by single and group results; subclass
     * constructors rely on it having parsed matchingStatus before they run.
     */
    open class IMatchMakingData : DataModel {
        var requestGameIndex = 0
        var requestMatchId  = 0
        var requestStatus  = ""
        var requestTimeUtc  = ""
        var matchingStatus  = ""
        var matchingId  = ""
        /**
         * Only subclass constructors change this, and only once a match has been parsed.
         */
        var matchingType  = MatchingType.UNKNOWN.value

        constructor() : super()
        /**
         * Reads nested objects: matchInfo gives gameIndex and matchId, requestingInfo gives
         * requestTimeUtc, and matchingInfo gives status and matchingId. A missing object leaves
         * its fields at their defaults; a null argument leaves every field at its default.
         */
        constructor(iMatchMakingData: JSONObject?) {
            iMatchMakingData?.let {
                it.optJSONObject("matchInfo")?.let { jObj ->
                    requestGameIndex = jObj.optInt("gameIndex", 0)
                    requestMatchId = jObj.optInt("matchId", 0)
                }
                // requestingStatus sits at the top level of the JSON, not inside requestingInfo,
                // and optString returns an empty string when it is absent.
                requestStatus = it.optString("requestingStatus")
                it.optJSONObject("requestingInfo")?.let { jObj ->
                    requestTimeUtc = jObj.optString("requestTimeUtc")
                }
                it.optJSONObject("matchingInfo")?.let { jObj ->
                    matchingStatus = jObj.optString("status")
                    matchingId = jObj.optString("matchingId")
                }
            }
        }

        /**
         * Output keys differ from the input layout (flat requestGameIndex instead of
         * matchInfo.gameIndex), so passing this JSON back to the constructor does not restore the
         * object. A put that throws stops the remaining puts, and the partly filled object is
         * still returned.
         */
        open fun toJson(): JSONObject {
            return JSONObject().apply {
                runCatching {
                    put("requestGameIndex", requestGameIndex)
                    put("requestMatchId", requestMatchId)
                    put("requestStatus", requestStatus)
                    put("requestTimeUtc", requestTimeUtc)
                    put("matchingStatus", matchingStatus)
                    put("matchingId", matchingId)
                    put("matchingType", matchingType)
                }
            }
        }
    }

    class MatchMakingData : IMatchMakingData {
        var requestPlayerId = 0L
        var requestPoint  = 0
        var requestExtraData  = ""
        var matchingPlayerInfoList:  kotlin.collections.ArrayList<MatchingResultPlayerInfo>? = null
        var matchingTeamInfoList:  kotlin.collections.ArrayList<MatchingResultTeamInfo>? = null

        constructor() : super()
        /**
         * The super constructor runs first, so matchingStatus is already set when the "matched"
         * check below reads it.
         */
        constructor(matchingData: JSONObject?) : super(matchingData) {
            matchingData?.let {
                // optLong returns 0 when playerId is missing or not numeric.
                requestPlayerId = it.optLong("playerId")
                it.optJSONObject("requestingInfo")?.let { jObj ->
                    requestPoint = jObj.optInt("point", 0)
                    requestExtraData = jObj.optString("extraData")
                }
                // Only the exact status "matched" loads results. privateInfos is checked before
                // teamInfos, so if both are present only the player list is filled and the type is
                // "player"; if neither is present, both lists stay null and the type stays
                // "unknown".
                if (matchingStatus == "matched") {
                    it.optJSONObject("matchingInfo")?.let { jObj ->
                        if (jObj.has("privateInfos")) {
                            // If the key exists but is not an array, optJSONArray gives null,
                            // producing an empty list while matchingType is still set to "player".
                            matchingPlayerInfoList = createMatchingPlayerInfoList(jObj.optJSONArray("privateInfos"))
                            matchingType = MatchingType.PLAYER.value
                        } else if (jObj.has("teamInfos")) {
                            matchingTeamInfoList = createMatchingTeamInfoList(jObj.optJSONArray("teamInfos"))
                            matchingType = MatchingType.TEAM.value
                        }
                    }
                }
            }
        }

        /**
         * Appends to the base JSON. Each list key is written only when its list is non-null, so an
         * unmatched result has neither key.
         */
        override fun toJson(): JSONObject {
            return super.toJson().apply {
                runCatching {
                    put("requestPlayerId", requestPlayerId)
                    put("requestPoint", requestPoint)
                    put("requestExtraData", requestExtraData)
                    matchingPlayerInfoList?.let { pInfos ->
                        val pInfoArr = JSONArray()
                        for (pInfo in pInfos) {
                            // The per-entry runCatching lets one failing player be dropped while
                            // the rest of the array is still written.
                            runCatching {
                                pInfoArr.put(JSONObject().apply {
                                    put("playerId", pInfo.playerId)
                                    put("point", pInfo.point)
                                    put("extraData", pInfo.extraData)
                                })
                            }
                        }
                        put("matchingPlayerInfoList", pInfoArr)
                    }
                    matchingTeamInfoList?.let { tInfos ->
                        val tInfoArr = JSONArray()
                        for (tInfo in tInfos) {
                            // Team entries are not wrapped individually, so a failure while
                            // building one team stops the outer block, and matchingTeamInfoList is
                            // not written at all.
                            tInfoArr.put(JSONObject().apply {
                                put("teamIndex", tInfo.teamIndex)
                                val pInfoArr = JSONArray()
                                for (pInfo in tInfo.playerInfos) {
                                    runCatching {
                                        pInfoArr.put(JSONObject().apply {
                                            put("playerId", pInfo.playerId)
                                            put("point", pInfo.point)
                                            put("extraData", pInfo.extraData)
                                        })
                                    }
                                }
                                put("playerInfos", pInfoArr)
                            })
                        }
                        put("matchingTeamInfoList", tInfoArr)
                    }
                }
            }
        }
    }

    class MatchMakingGroupData : IMatchMakingData {
        var groupCode = ""
        var ownerPlayerId = 0L
        var memberInfoList:  kotlin.collections.ArrayList<MatchMemberInfo>? = null
        var matchingTeamInfoList:  kotlin.collections.ArrayList<MatchingResultTeamInfo>? = null

        constructor() : super()
        /**
         * Unlike MatchMakingData, this constructor ignores requestingInfo point and extraData and
         * reads group fields from the top level.
         */
        constructor(matchingGroup: JSONObject?) : super(matchingGroup) {
            matchingGroup?.let {
                groupCode = it.optString("groupCode")
                ownerPlayerId = it.optLong("ownerPlayerId")
                // Always set to a list, empty when memberInfos is absent, so after parsing
                // non-null JSON this field is never null.
                memberInfoList = createMatchMemberInfoList(it.optJSONArray("memberInfos"))
                // Groups only look for teamInfos; privateInfos is ignored, so matchingType here
                // ends up as either "team" or "unknown".
                if (matchingStatus == "matched") {
                    it.optJSONObject("matchingInfo")?.let { jObj ->
                        if (jObj.has("teamInfos")) {
                            matchingTeamInfoList = createMatchingTeamInfoList(jObj.optJSONArray("teamInfos"))
                            matchingType = MatchingType.TEAM.value
                        }
                    }
                }
            }
        }

        /**
         * Member entries carry the ready flag on top of the player fields; as in MatchMakingData,
         * a failing member is skipped while a failing team aborts the rest of the block.
         */
        override fun toJson(): JSONObject {
            return super.toJson().apply {
                runCatching {
                    put("groupCode", groupCode)
                    put("ownerPlayerId", ownerPlayerId)
                    memberInfoList?.let { mInfos ->
                        val mInfoArr = JSONArray()
                        for (mInfo in mInfos) {
                            runCatching {
                                mInfoArr.put(JSONObject().apply {
                                    put("playerId", mInfo.playerId)
                                    put("ready", mInfo.ready)
                                    put("point", mInfo.point)
                                    put("extraData", mInfo.extraData)
                                })
                            }
                        }
                        put("memberInfoList", mInfoArr)
                    }
                    matchingTeamInfoList?.let { tInfos ->
                        val tInfoArr = JSONArray()
                        for (tInfo in tInfos) {
                            tInfoArr.put(JSONObject().apply {
                                put("teamIndex", tInfo.teamIndex)
                                val pInfoArr = JSONArray()
                                for (pInfo in tInfo.playerInfos) {
                                    runCatching {
                                        pInfoArr.put(JSONObject().apply {
                                            put("playerId", pInfo.playerId)
                                            put("point", pInfo.point)
                                            put("extraData", pInfo.extraData)
                                        })
                                    }
                                }
                                put("playerInfos", pInfoArr)
                            })
                        }
                        put("matchingTeamInfoList", tInfoArr)
                    }
                }
            }
        }
    }

    data class MatchMemberInfo(
        var playerId: Long = 0L,
        var ready: Boolean = false,
        var point: Int = 0,
        var extraData: String = ""
    ) {
        /**
         * Delegates to the all-defaults primary constructor and then overwrites the fields from
         * JSON; a null object keeps playerId 0, ready false, point 0 and extraData empty.
         */
        constructor(memberInfo: JSONObject?) : this() {
            memberInfo?.let {
                playerId = it.optLong("playerId")
                // optBoolean returns false when ready is missing or not a boolean.
                ready = it.optBoolean("ready")
                point = it.optInt("point", 0)
                extraData = it.optString("extraData")
            }
        }
    }

    data class MatchingResultPlayerInfo(
        var playerId: Long = 0L,
        var point: Int = 0,
        var extraData: String = ""
    ) {
        /**
         * The same default-then-overwrite pattern as MatchMemberInfo, without the ready flag.
         */
        constructor(pInfo: JSONObject?) : this() {
            pInfo?.let {
                playerId = it.optLong("playerId")
                point = it.optInt("point", 0)
                extraData = it.optString("extraData")
            }
        }
    }

    /**
     * teamIndex defaults to -1 here and in the JSON constructor, so a team parsed without an index
     * reads as -1 rather than 0.
     */
    data class MatchingResultTeamInfo(
        var teamIndex: Int = -1,
        var playerInfos: kotlin.collections.ArrayList<MatchingResultPlayerInfo> = ArrayList()
    ) {
        constructor(tInfo: JSONObject?) : this() {
            tInfo?.let {
                teamIndex = it.optInt("teamIndex", -1)
                // Replaces the default list with a new one, which is empty when playerInfos is
                // missing or not an array.
                playerInfos = createMatchingPlayerInfoList(it.optJSONArray("playerInfos"))
            }
        }
    }
}
