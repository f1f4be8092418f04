/*
 * Exposes promotion features (notices, offerwall, banners, badges, invitations, reviews,
 * engagement events) as one static entry point that forwards each call to a promotion module
 * resolved once from HiveModuleManager when the object is first used. Each forwarding method logs
 * its call, hands its arguments to that module when it is present, and otherwise takes a fixed
 * fallback: most listener methods call the listener at once with ResultAPI(-13,
 * CommonLibraryMissing, "HivePromotion"), while the rest log a warning or return a default value.
 * Nested enums carry the string values passed to the module, and each has a get lookup or a value
 * field. Nested model classes are filled from server JSON: AppInvitationData reads invite links
 * and then builds its AppInvitationCampaign and AppInvitationCampaignStage lists by re-parsing
 * each array element. Each model has a toJson that writes its own camelCase key layout, and
 * toString is built on that output.
 */
package com.galvivo

import com.galvivo.base.DataModel
import com.galvivo.core.StringUtil
import com.galvivo.logger.LoggerImpl
import com.galvivo.module.HiveModuleManager
import com.galvivo.module.interfaces.HivePromotion
import java.util.Objects
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import com.galvivo.core.Logger

/**
 * ## 기능
 * 프로모션 정보 보기
 *
 * ### 상세 기능
 * - 이벤트 / 공지사항
 * - 오퍼월
 * - 게임 내 배너
 * - 지인초대
 */
object Promotion {

    /** 사용 가능한 오퍼월 상태 */
    enum class OfferwallState(val value: String) {
        /** 사용 가능 */
        ENABLED("enabled"),
        /** 사용 불가능 */
        DISABLED("disabled"),
        /** 알 수 없음 */
        UNKNOWN("unknown")
    }

    /** 엔게이지먼트 이벤트 타입 */
    enum class EngagementEventType(val value: String) {
        /**
         * Each constant's value holds its string form, and names and values do not always match
         * (AUTH_LOGIN_VIEW carries "engagement_login"), so any code mapping text to a constant has
         * to compare value, not name.
         */
        EVENT_TYPE("engagement"),
        PROMOTION_VIEW("engagement_promotion_view"),
        OFFERWALL_VIEW("engagement_offerwall_view"),
        USERACQUISTION("engagement_useracquistion"),
        COUPON("engagement_coupon"),
        AUTH_LOGIN_VIEW("engagement_login"),
        SOCIAL_INQUIRY_VIEW("engagement_social_inquiry"),
        SOCIAL_MYINQUIRY_VIEW("engagement_social_myinquiry"),
        SOCIAL_PROFILE_VIEW("engagement_social_profile"),
        EVENT("engagement_event"),
        IAP_UPDATED("engagement_iapupdated"),
        IAP_PURCHASE("engagement_iappurchase"),
        IAP_PROMOTE("engagement_iappromote"),
        COMPANION("engagement_companion"),
        COMMUNITY_VIEW("engagement_community_view"),
        APPUPDATE_DOWNLOADED("engagement_appupdate_downloaded"),
    }

    /** 엔게이지먼트 이벤트 상태 */
    enum class EngagementEventState(val value: String) {
        /**
         * Only the value strings distinguish these states; no lookup from string to constant is
         * defined on this enum.
         */
        BEGIN("engagement_begin"),
        FINISH("engagement_finish"),
        START("engagement_start"),
        END("engagement_end")
    }

    /** 엔게이지먼트 리스너 */
    fun interface EngagementListener {
        /**
         * param is nullable, so an implementation has to handle a call that carries no extra data.
         */
        fun onEngagement(result: ResultAPI, engagementEventType: EngagementEventType,  engagementEventState: EngagementEventState, param: JSONObject?)
    }

    /**
     * UA(지인초대) ID 조회 콜백 타입
     */
    fun interface AppInvitationSenderInfoListener {
        /**
         * UA(지인초대) ID 조회 콜백
         */
        fun onAppInvitationSenderInfo(result: ResultAPI, appInvitationSenderInfo: AppInvitationSenderInfo?)
    }

    /**
     * getAppInvitationSenderInfo를 통해서 넘겨받은 데이터를 담고있는 모델
     * @property resultStatus 관련 타입
     * @property senderVid 초대한 유저의 vid
     */
    class AppInvitationSenderInfo(var resultStatus: Int, var senderVid: String) {
        /**
         * Result-only form: senderVid becomes an empty string, and toJson still writes it out
         * under "senderVid".
         */
        constructor(resultStatus: Int) : this(resultStatus, "")

        /**
         * Builds a fresh object on every call from the current field values. For example,
         * AppInvitationSenderInfo(1, "v") gives {"resultStatus":1,"senderVid":"v"}. A
         * JSONException is printed and the object built so far is returned, so callers never see
         * the exception.
         */
        fun toJson(): JSONObject {
            val jsonObject = JSONObject()
            try {
                jsonObject.put("resultStatus", resultStatus)
                jsonObject.put("senderVid", senderVid)
            }  catch (e: JSONException) {
                e.printStackTrace()
            }
            return jsonObject
        }

        override fun toString(): String {
            // toString reuses toJson, so it always reflects the current mutable fields, with a
            // fixed prefix and a trailing newline.
            val sb = StringBuffer("AppInvitationSenderInfo ")
            sb.append(toJson().toString())
            sb.append("\n")
            return sb.toString()
        }
    }

    /**
     * 콜백 타입
     */
    fun interface AppInvitationDataListener {
        /** UA 정보 받은 이후 콜백 */
        fun onAppInvitationData(result: ResultAPI, appInvitationData: AppInvitationData?)
    }

    /** 지인초대 데이터 모델 */
    class AppInvitationData {

        /**
         * Nullable even though both constructors assign it; toJson checks it for null before
         * hex-encoding.
         */
        var qrcode: ByteArray? = null
        var inviteCommonLink: String
        var inviteHivemsgLink: String
        var inviteFacebookLink: String
        var inviteMessage: String
        /**
         * Left null by the String constructor when the "each" array is absent, which is different
         * from an empty array: an empty array gives an empty list.
         */
        var eachCampaignList: ArrayList<AppInvitationCampaign>? = null
        /**
         * Null when "stage" is absent, mirroring eachCampaignList; toJson writes both null and
         * empty as [].
         */
        var stageCampaignList: ArrayList<AppInvitationCampaignStage>? = null

        /**
         * Direct form with no validation; every argument is stored as given, including the list
         * references themselves.
         */
        constructor(inviteCommonlink: String, inviteHivemsgLink: String, inviteFacebookLink: String,
                    inviteMessage: String, qrcode: ByteArray, eachCampaignList: ArrayList<AppInvitationCampaign>,
                    stageCampaignList: ArrayList<AppInvitationCampaignStage>) {

            this.qrcode = qrcode
            this.inviteCommonLink = inviteCommonlink
            this.inviteHivemsgLink = inviteHivemsgLink
            this.inviteFacebookLink = inviteFacebookLink
            this.inviteMessage = inviteMessage
            this.eachCampaignList = eachCampaignList
            this.stageCampaignList = stageCampaignList
        }

        /**
         * Parses server text. Blank input throws NullPointerException, malformed text makes the
         * JSONObject constructor throw JSONException, and a missing "invite_link" or "campaigns"
         * object also throws. The throws in the else branches let the compiler see that every
         * non-null property is assigned on each path that returns normally.
         */
        constructor(jsonUaDataInfo: String) {
            if (jsonUaDataInfo.isBlank()) {
                Logger.d("jsonCampaignInfo is null")
                throw NullPointerException()
            }
            val jsonUaData = JSONObject(jsonUaDataInfo)
            val jsonInviteLink = jsonUaData.optJSONObject("invite_link")

            if (jsonInviteLink != null) {
                // invite_message is read from the top-level object, not from inside invite_link; a
                // missing key gives "" through optString.
                this.inviteMessage = jsonUaData.optString("invite_message")
                // The "qrcode" string is converted by StringUtil.toHexByteArray, and toJson writes
                // it back through StringUtil.toHexString.
                this.qrcode = StringUtil.toHexByteArray(jsonInviteLink.optString("qrcode"))
                this.inviteCommonLink = jsonInviteLink.optString("common")
                this.inviteHivemsgLink = jsonInviteLink.optString("hivemsg")
                this.inviteFacebookLink = jsonInviteLink.optString("facebook")
            } else {
                Logger.d("Invalid invite_link")
                throw NullPointerException()
            }

            // The check for campaigns comes after the link fields are set, but a missing campaigns
            // object still throws, so no half-built instance escapes.
            val jsonCampaignData = jsonUaData.optJSONObject("campaigns")

            if (jsonCampaignData != null) {
                // Calling these helpers during construction works because they read none of this
                // instance's fields.
                this.eachCampaignList = createCampaignList(jsonCampaignData.optJSONArray("each"))
                this.stageCampaignList = createCampaignStageList(jsonCampaignData.optJSONArray("stage"))
            } else {
                Logger.d("Invalid campaigns")
                throw NullPointerException()
            }
        }

        /**
         * A null array logs and returns null. Otherwise each element is fetched with
         * getJSONObject, which throws JSONException if the element is not an object, then
         * serialized back to text and re-parsed by the AppInvitationCampaign String constructor.
         * For example, [{"title":"A","order":2}] gives one campaign with title A, order 2, and the
         * remaining fields at their opt defaults.
         */
        internal fun createCampaignList(jsonArrayEach: JSONArray?): ArrayList<AppInvitationCampaign>? {
            jsonArrayEach?.let {
                val returnArray = ArrayList<AppInvitationCampaign>()
                for (i in 0 until jsonArrayEach.length()) {
                    returnArray.add(AppInvitationCampaign(Objects.requireNonNull(jsonArrayEach.getJSONObject(i).toString())))
                }
                return returnArray
            } ?: run {
                Logger.d("Invalid campaign list")
                return null
            }
        }

        /**
         * Same flow as createCampaignList, but the stage constructor requires a "goal" object with
         * "count" and "total". An element without them throws JSONException, and that exception
         * propagates out of the AppInvitationData String constructor.
         */
        internal fun createCampaignStageList(jsonArrayStage: JSONArray?): ArrayList<AppInvitationCampaignStage>? {
            jsonArrayStage?.let {
                val returnArray = ArrayList<AppInvitationCampaignStage>()
                for (i in 0 until jsonArrayStage.length()) {
                    returnArray.add(AppInvitationCampaignStage(Objects.requireNonNull(jsonArrayStage.getJSONObject(i).toString())))
                }
                return returnArray
            } ?: run {
                Logger.d("Invalid campaign stage list")
                return null
            }
        }

        /**
         * The output is flat with camelCase keys such as inviteCommonLink, not the nested
         * invite_link/campaigns layout the String constructor reads, so it cannot be fed back into
         * that constructor.
         */
        fun toJson(): JSONObject {
            val jsonObject = JSONObject()
            try {
                jsonObject.put("inviteMessage", inviteMessage)
                jsonObject.put("inviteCommonLink", inviteCommonLink)
                jsonObject.put("inviteHivemsgLink", inviteHivemsgLink)
                jsonObject.put("inviteFacebookLink", inviteFacebookLink)
                // org.json removes a key when it is given a null value, so a null qrcode leaves
                // "qrcode" out of the result entirely.
                jsonObject.put("qrcode", qrcode?.let{ StringUtil.toHexString(it) })

                // Each campaign is written through its own toJson, so stage entries carry
                // goalCount and goalTotal through the override.
                val jsonArrayEach = JSONArray()
                // A null eachCampaignList is written as an empty array.
                eachCampaignList?.let { each ->
                    for (item in each) {
                        jsonArrayEach.put(item.toJson())
                    }
                }
                jsonObject.put("eachCampaignList", jsonArrayEach)

                val jsonArrayStage = JSONArray()
                // A null stageCampaignList is also written as an empty array.
                stageCampaignList?.let { stage ->
                    for (item in stage) {
                        jsonArrayStage.put(item.toJson())
                    }
                }
                jsonObject.put("stageCampaignList", jsonArrayStage)
            } catch (e: JSONException) {
                e.printStackTrace()
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return jsonObject
        }

        override fun toString(): String {
            // Like the other models, the text is the toJson output with a type prefix and a
            // trailing newline.
            val sb = StringBuffer("AppInvitationData ")
            sb.append(toJson().toString())
            sb.append("\n")
            return sb.toString()
        }
    }

    /**
     * UA 캠페인 데이터 모델
     */
    open class AppInvitationCampaign {

        var campaignId: String
        var title: String
        var description: String
        var imageUrl: String
        var order: Int
        /**
         * Nullable because optJSONObject yields null when "item" is missing or is not an object.
         */
        var item: JSONObject?
        var count: Int
        var limit: Int

        /**
         * Direct constructor. Note the parameter order puts campaignId last, unlike the field
         * order.
         */
        constructor(title: String, description: String, imageUrl: String, order: Int, item: JSONObject, count: Int, limit: Int, campaignId: String) {
            this.title = title
            this.description = description
            this.imageUrl = imageUrl
            this.order = order
            this.item = item
            this.count = count
            this.limit = limit
            this.campaignId = campaignId
        }

        /**
         * Blank text throws NullPointerException. Missing keys fall back to opt defaults: "" for
         * strings, 0 for ints, null for item. Note that "img" maps to imageUrl and "campaign_id"
         * maps to campaignId. For example, {"title":"T","limit":3} gives title T, limit 3, count 0
         * and description "".
         */
        constructor(jsonCampaignInfo: String) {

            if (jsonCampaignInfo.isBlank()) {
                Logger.d("jsonCampaignInfo is blank")
                throw NullPointerException()
            }
            val jsonCampaign = JSONObject(jsonCampaignInfo)
            title = jsonCampaign.optString("title")
            description = jsonCampaign.optString("description")
            imageUrl = jsonCampaign.optString("img")
            order = jsonCampaign.optInt("order")
            item = jsonCampaign.optJSONObject("item")
            count = jsonCampaign.optInt("count")
            limit = jsonCampaign.optInt("limit")
            campaignId = jsonCampaign.optString("campaign_id")
        }

        /**
         * 캠페인 정보를 JSON으로 변환
         */
        open fun toJson(): JSONObject {

            // Output keys differ from the input keys ("imageUrl" instead of "img", "campaignId"
            // instead of "campaign_id"), and a null item drops the "item" key, because org.json
            // removes keys put with null.
            val jsonObject = JSONObject()
            try {
                jsonObject.put("title", title)
                jsonObject.put("description", description)
                jsonObject.put("imageUrl", imageUrl)
                jsonObject.put("order", order)
                jsonObject.put("item", item)
                jsonObject.put("count", count)
                jsonObject.put("limit", limit)
                jsonObject.put("campaignId", campaignId)

            } catch (e: JSONException) {
                e.printStackTrace()
            }
            return jsonObject
        }

        override fun toString(): String {
            // Stage instances inherit this toString, so they also print the "Campaign " prefix,
            // but include goal fields because toJson dispatches to the override.
            val sb = StringBuffer("Campaign ")
            sb.append(toJson().toString())
            sb.append("\n")
            return sb.toString()
        }
    }

    /**
     * Extends a campaign with goal progress read from a nested "goal" object.
     */
    class AppInvitationCampaignStage : AppInvitationCampaign {

        /**
         * These start at 0 and are only filled in after the superclass constructor has finished
         * parsing the common fields.
         */
        var goalCount = 0
        var goalTotal = 0

        @Throws(JSONException::class)
        constructor(jsonCampaignInfo: String) : super(jsonCampaignInfo) {
            // The same text is parsed a second time here, because the superclass does not keep its
            // JSONObject. getJSONObject and getInt throw JSONException when "goal", "count" or
            // "total" is missing. For example, {"goal":{"count":1,"total":5}} gives goalCount 1
            // and goalTotal 5.
            val goalData = JSONObject(jsonCampaignInfo).getJSONObject("goal")
            goalCount = goalData.getInt("count")
            goalTotal = goalData.getInt("total")
        }

        /**
         * Direct form: the superclass stores the common fields, then the goal values are set.
         */
        constructor(title: String, description: String, imageUrl: String, order: Int, item: JSONObject, count: Int, limit: Int, campaignId: String, goalCount: Int, goalTotal: Int) : super(title, description, imageUrl, order, item, count, limit, campaignId) {
            this.goalCount = goalCount
            this.goalTotal = goalTotal
        }

        override fun toJson(): JSONObject {
            // Starts from the superclass object so every common key is present, then adds the two
            // goal keys to it.
            val jsonObject = super.toJson()
            try {
                jsonObject.put("goalCount", goalCount)
                jsonObject.put("goalTotal", goalTotal)
            } catch (e: JSONException) {
                e.printStackTrace()
            }

            return jsonObject
        }
    }

    //-------------------------------------------------------------
    // Badge
    //-------------------------------------------------------------

    /** 배지 대상과 각 대상의 요청 시간 키 값 */
    enum class PromotionBadgeTarget(val value: String, val promotionKey: String) {
        /** 뉴스(이벤트) */
        NEWS("news", TIME_REQUESTED_NEWS),
        /** 공지사항 */
        NOTICE("notice", TIME_REQUESTED_NOTICE),
        /** 커스텀 뷰 */
        CUSTOMVIEW("customview", TIME_REQUESTED_CUSTOMVIEW),
        /** 커스텀 게시판 */
        CUSTOMBOARD("customboard", TIME_REQUESTED_CUSTOMBOARD)
    }

    /**
     * 배지 정보를 전달하기 위한 콜백 타입
     */
    fun interface PromotionBadgeInfoListener {
        /**
         * badgeInfoList is null in the missing-module fallback of getBadgeInfo.
         */
        fun onReceiveInfo(result: ResultAPI, badgeInfoList: ArrayList<PromotionBadge>?)
    }

    /**
     * newbadge 데이터 클래스
     * @property target 대상
     * @property contentsKey 컨텐츠 키
     * @property badgeType 배지 유형
     */
    class PromotionBadge(var target: PromotionBadgeTarget, var contentsKey: String, var badgeType: String) : DataModel()


    //-------------------------------------------------------------
    // Banner
    //-------------------------------------------------------------

    /**
     * 캠페인 타입
     **/
    enum class PromotionCampaignType(val value: String){
        EVENT("event"),
        NOTICE("notice"),
        ALL("all"),
        CROSS("cross");
        companion object {
            /**
             * Exact, case-sensitive match on value that returns null when nothing matches. For
             * example, get("event") gives EVENT, while get("Event") gives null.
             */
            fun get(value: String): PromotionCampaignType? {
                PromotionCampaignType.values().forEach { if (value == it.value) return it }
                return null
            }
        }
    }

    /**
     * 배너 유형이 정의 된 enum 타입
     */
    enum class PromotionBannerType(val value: String) {
        /** 대형 배너 */
        GREAT("great"),
        /** 소형 배너 */
        SMALL("small"),
        /** 롤링 배너 */
        ROLLING("rolling");

        companion object {
            /**
             * Same linear, case-sensitive scan as PromotionCampaignType.get; an unknown string
             * gives null rather than an exception.
             */
            fun get(value: String):PromotionBannerType? {
                PromotionBannerType.values().forEach { if (value == it.value) return it }
                return null
            }
        }
    }

    /**
     * 배너 정보를 전달하기 위한 콜백 타입
     */
    fun interface PromotionBannerInfoListener {
        /**
         * bannerInfoList is null when the module is missing; each list element is a
         * PromotionBanner.
         */
        fun onReceiveInfo(result: ResultAPI, bannerInfoList: ArrayList<PromotionBanner>?)
    }

    /**
     * 배너 데이터 클래스
     */
    class PromotionBanner : DataModel {
        /** image url */
        var imageUrl: String = ""
        /** 배너 링크의 대상 URL */
        var linkUrl: String = ""
        /** 노출 시작 시간 */
        var displayStartDate: String = ""
        /** 노출 종료 시간 */
        var displayEndDate: String = ""
        /** linkUrl의 구분 값 */
        var typeLink: String = ""
        /** 배너 유형 */
        var typeBanner: String = ""
        /** 캠페인 유형 */
        var typeCampaign: String = ""
        /** 연동 데이터 */
        var interworkData: String = ""
        /**PID */
        var pid: Int = 0
        /** 배너 노출 시작 - UTC timestamp 형태 */
        var utcStartDate: Long = 0
        /** 배너 노출 종료 - UTC timestamp 형태 */
        var utcEndDate: Long = 0
        /** 원본 json 데이터 */
        var originBannerJsonObj: JSONObject? = null

        /**
         * json 형태의 파라미터를 갖는 PromotionBanner를 초기화한다.
         * @param bannerJsonObj
         */
        constructor(bannerJsonObj: JSONObject) {
            // pid falls back to 0 when it is missing or not a number. The optString reads below
            // give "" for missing keys, so every string field is non-null.
            pid = bannerJsonObj.optInt("pid", 0)
            imageUrl = bannerJsonObj.optString("image")
            linkUrl = bannerJsonObj.optString("link")
            displayStartDate = bannerJsonObj.optString("start_date")
            displayEndDate = bannerJsonObj.optString("end_date")

            // optLong gives 0 for a missing key, so 0 is what triggers reading the alternate
            // "start_unixtimstamp" key. For example, {"start_unixtimstamp":100} yields 0 here and
            // then 100. A real value of 0 under the first key also falls through to the second
            // key.
            val startUnixTimestamp = bannerJsonObj.optLong("start_unixtimestamp")
            utcStartDate = if (startUnixTimestamp != 0L) startUnixTimestamp else bannerJsonObj.optLong("start_unixtimstamp")

            // Same two-key rule for the end time; if neither key is present, utcEndDate stays 0.
            val endUnixTimestamp = bannerJsonObj.optLong("end_unixtimestamp")
            utcEndDate = if (endUnixTimestamp != 0L) endUnixTimestamp else bannerJsonObj.optLong("end_unixtimstamp")

            typeLink = bannerJsonObj.optString("type_link")
            typeBanner = bannerJsonObj.optString("type_banner")
            // The campaign type comes from the short key "type_camp"; it is kept as the raw string
            // and not converted with PromotionCampaignType.get.
            typeCampaign = bannerJsonObj.optString("type_camp")
            interworkData = bannerJsonObj.optString("interwork_data")

            // 원본 보존용
            originBannerJsonObj = bannerJsonObj
        }

        /**
         * Leaves every field at its declared default: empty strings, zeros, and a null
         * originBannerJsonObj.
         */
        constructor() {

        }
    }

    //-------------------------------------------------------------
    // Promotion
    //-------------------------------------------------------------

    /**
     * 웹뷰 유형
     */
    enum class PromotionWebviewType(val value: String) {
        ALL("all"),
        NEWS("news"),
        NOTICE("notice"),
        BANNER("banner"),
        SPOT("spot"),
        CUSTOM_BOARD("custom_board"),
        CUSTOM_VIEW("custom_view"),
        OFFERWALL("offerwall"),
        UA("ua"),
        DIRECT("direct"),
        COMPANION("companion"),
        BANNER_DETAIL("banner_detail");

        /**
         * Linear scan over values() with an exact match; the result is null for any string not
         * listed, including case variants.
         */
        companion object {
            fun get(value: String): PromotionWebviewType? {
                PromotionWebviewType.values().forEach { if (value == it.value) return it }
                return null
            }
        }
    }

    /** 프로모션 타입 */
    enum class PromotionViewType(val value: String) {
        /** 레거시 배너 */
        BANNERLEGACY("bannerlegacy"),
        /** 배너 */
        BANNER("banner"),
        /** 뉴스 */
        NEWS("news"),
        /** 공지사항 */
        NOTICE("notice");

        companion object {
            /**
             * Returns null for unmatched text. For example, get("banner") gives BANNER and
             * get("bannerLegacy") gives null.
             */
            fun get(value: String):PromotionViewType? {
                PromotionViewType.values().forEach { if (value == it.value) return it }
                return null
            }
        }
    }

    /** 프로모션 리스너 */
    fun interface PromotionViewListener {
        /**
         * 프로모션 동작 후 결과를 전달하기 위한 콜백
         */
        fun onPromotionView(result: ResultAPI, promotionEventType: PromotionViewResultType)
    }

    /** 프로모션 결과 타입 */
    enum class PromotionViewResultType {
        /**
         * The missing-module fallbacks in the show methods report CLOSED, so a listener sees
         * CLOSED without OPENED having come first.
         */
        OPENED,
        CLOSED,
        START_PLAYBACK,
        FINISH_PLAYBACK,
        NEED_TO_EXIT,
        GOBACK
    }

    /** ua(지인초대) 콜백 */
    fun interface PromotionShareListener {

        /**
         * 프로모션 동작 후 결과를 전달하기 위한 콜백
         */
        fun onPromotionShare(result: ResultAPI)
    }


    /**
     * The value strings here are what the lookup below matches; the enum itself is what
     * showCustomContents and getViewInfo pass on.
     */
    enum class PromotionCustomType(val value: String){
        VIEW("view"),
        BOARD("board"),
        SPOT("spot"),
        DIRECT("direct");
        companion object {
            /**
             * Case-sensitive match on value; unmatched text gives null.
             */
            fun get(value: String): PromotionCustomType? {
                PromotionCustomType.values().forEach { if (value == it.value) return it }
                return null
            }
        }
    }

    /** PromotionViewInfo를 받기 위한 콜백 타입 */
    fun interface PromotionViewInfoListener{
        /**
         * viewInfo is null in the getViewInfo fallback.
         */
        fun onReceiveInfo(result: ResultAPI, viewInfo: ArrayList<PromotionViewInfo>?)
    }

    fun interface PromotionViewInfoWithJSONListener{
        /**
         * Delivers data as a raw, nullable JSONObject instead of PromotionViewInfo models.
         */
        fun onReceiveInfo(result: ResultAPI, viewData: JSONObject?)
    }

    /** 커스텀 뷰 정보 데이터 모델 */
    class PromotionViewInfo : DataModel {
        /**
         * Both fields are set only by the constructor and have no defaults.
         */
        var url: String
        var postString:String

        /**
         *
         * @param url getViewInfo 리스트 중 url값
         * @param postString getViewInfo 리스트 중 PostString값
         */
        constructor(url: String, postString : String){
            this.url = url
            this.postString = postString
        }
    }

    @JvmStatic
    val TAG = "Promotion"
    /**
     * These four keys are the promotionKey values of PromotionBadgeTarget; each enum constant
     * refers to one of them.
     */
    private const val TIME_REQUESTED_CUSTOMVIEW = "promotion.time_requested_customview"
    private const val TIME_REQUESTED_CUSTOMBOARD = "promotion.time_requested_customboard"
    private const val TIME_REQUESTED_NEWS = "promotion.time_requested_new"
    private const val TIME_REQUESTED_NOTICE = "promotion.time_requested_notice"

    /**
     * Resolved once when the object is initialized. The safe cast yields null if nothing is
     * registered under that class name or the module has another type, and a null here sends every
     * method into its fallback branch for the whole process.
     */
    private val hivePromotion = HiveModuleManager.getHiveModule(HivePromotion::class.java.name) as? HivePromotion

    /**
     * 지인 초대 시에 추가로 저장된 데이터를 반환하는 메서드
     */
    @JvmStatic
    fun getAppInvitationData(listener: AppInvitationDataListener) {
        // The listener is formatted with %s, so its toString appears in the call log.
        LoggerImpl.apiCalledLog(TAG, String.format("listener = %s", listener))
        if (hivePromotion != null) {
            // Once the module is present, delivering the callback is left to it.
            hivePromotion!!.getAppInvitationData(listener)
        } else {
            // Error code -13 with CommonLibraryMissing is the same fallback result used by most
            // listener methods below, and the data argument is null.
            listener.onAppInvitationData(
                ResultAPI(
                    -13,
                    ResultAPI.Code.CommonLibraryMissing,
                    "HivePromotion"
                ), null
            )
        }
        // The return log runs on both branches; on the fallback path the listener has already been
        // called by this point.
        LoggerImpl.apiReturnLog(TAG, "")
    }

    /**
     * 지인초대 매핑 결과를 조회한다.
     */
    @JvmStatic
    fun getAppInvitationSenderInfo(listener: AppInvitationSenderInfoListener) {
        // Same forward-or-fallback pattern as getAppInvitationData, delivered to an
        // AppInvitationSenderInfoListener.
        LoggerImpl.apiCalledLog(TAG, String.format("listener = %s", listener))
        if (hivePromotion != null) {
            hivePromotion!!.getAppInvitationSenderInfo(listener)
        } else {
            // The fallback reports the missing module with null sender info, not an
            // AppInvitationSenderInfo carrying a status.
            listener.onAppInvitationSenderInfo(
                ResultAPI(
                    -13,
                    ResultAPI.Code.CommonLibraryMissing,
                    "HivePromotion"
                ), null
            )
        }
        LoggerImpl.apiReturnLog(TAG, "")
    }

    /**
     * 배지 정보를 전달하기 위한 메서드
     */
    @JvmStatic
    fun getBadgeInfo(listener: PromotionBadgeInfoListener) {
        // Forwards badge lookups; only the listener reaches the call log.
        LoggerImpl.apiCalledLog(TAG, String.format("listener = %s", listener))
        if (hivePromotion != null) {
            hivePromotion!!.getBadgeInfo(listener)
        } else {
            // The fallback gives the listener a null list, not an empty one.
            listener.onReceiveInfo(
                ResultAPI(
                    -13,
                    ResultAPI.Code.CommonLibraryMissing,
                    "HivePromotion"
                ), null
            )
        }
        LoggerImpl.apiReturnLog(TAG, "")
    }

    /**
     * 배너 정보를 전달하기 위한 메서드
     *
     * @param campaignType 캠페인 유형 [PromotionCampaignType]
     * @param bannerType 배너 유형 [PromotionBannerType]
     */
    @JvmStatic
    fun getBannerInfo(
        campaignType: PromotionCampaignType,
        bannerType: PromotionBannerType,
        listener: PromotionBannerInfoListener) {
        // Only the listener is logged; campaignType and bannerType are passed on without appearing
        // in the log.
        LoggerImpl.apiCalledLog(TAG, String.format("listener = %s", listener))
        if (hivePromotion != null) {
            // The enum arguments are passed on as is; any mapping to their string values is left
            // to the module.
            hivePromotion!!.getBannerInfo(campaignType, bannerType, listener)
        } else {
            listener.onReceiveInfo(
                ResultAPI(
                    -13,
                    ResultAPI.Code.CommonLibraryMissing,
                    "HivePromotion"
                ), null
            )
        }
        LoggerImpl.apiReturnLog(TAG, "")
    }

    /**
     * 배너 정보를 전달하기 위한 메서드
     *
     * @param campaignType 캠페인 유형 문자열
     * @param bannerType 배너 유형 문자열
     */
    @JvmStatic
    fun getBannerInfoString(
        campaignType: String,
        bannerType: String,
        listener: PromotionBannerInfoListener
    ) {
        // String variant of getBannerInfo for callers holding raw text such as "event" and
        // "great"; nothing here checks the strings against the enums.
        LoggerImpl.apiCalledLog(TAG, String.format("listener = %s", listener))
        if (hivePromotion != null) {
            // No PromotionCampaignType.get or PromotionBannerType.get conversion happens here; the
            // strings go to the module unchanged.
            hivePromotion!!.getBannerInfoString(campaignType, bannerType, listener)
        } else {
            listener.onReceiveInfo(
                ResultAPI(
                    -13,
                    ResultAPI.Code.CommonLibraryMissing,
                    "HivePromotion"
                ), null
            )
        }
        LoggerImpl.apiReturnLog(TAG, "")
    }

    /**
     * 오퍼월 상태, 프로모션 모듈이 없으면 UNKNOWN
     */
    @JvmStatic
    val offerwallState: OfferwallState
        get() {
            // A custom getter with no backing field, so the module is asked again on each read.
            LoggerImpl.apiCalledLog(TAG, "")
            // A missing module gives UNKNOWN instead of an error result.
            val offerwallState = hivePromotion?.getOfferwallState() ?: OfferwallState.UNKNOWN
            // The state's value string, such as "enabled", is what appears in the return log.
            LoggerImpl.apiReturnLog(TAG, offerwallState.value)
            return offerwallState
        }

    /**
     * PromotionViewInfo를 받기 위한 메서드
     */
    @JvmStatic
    fun getViewInfo(
        promotionCustomType: PromotionCustomType,
        contentKey: String,
        listener: PromotionViewInfoListener){
        // Only the listener is logged; promotionCustomType and contentKey do not appear in the
        // log.
        LoggerImpl.apiCalledLog(TAG, String.format("listener = %s", listener))
        if (hivePromotion != null) {
            // Passes the custom type and content key straight to the module.
            hivePromotion!!.getViewInfo(promotionCustomType, contentKey, listener)
        } else {
            listener.onReceiveInfo(
                ResultAPI(
                    -13,
                    ResultAPI.Code.CommonLibraryMissing,
                    "HivePromotion"
                ), null
            )
        }
        LoggerImpl.apiReturnLog(TAG, "")
    }

    /**
     * 전달 받은 uri를 처리한다.
     */
    @JvmStatic
    fun processURI(uri: String): Boolean {
        // The whole uri is written to the call log.
        LoggerImpl.apiCalledLog(TAG, String.format("uri = %s", uri))
        // Returns false when the module is missing, the same value as a uri the module does not
        // handle.
        val result = hivePromotion?.processUri(uri) ?: false
        LoggerImpl.apiReturnLog(TAG, "return : $result")
        return result
    }

    /**
     * 추가 정보 설정
     */
    @JvmStatic
    fun setAdditionalInfo(additionalInfo: String){
        // additionalInfo is not written to the log.
        LoggerImpl.apiCalledLog(TAG, String.format(""))
        if (hivePromotion != null) {
            hivePromotion!!.setAdditionalInfo(additionalInfo)
        } else {
            // No result reaches the caller on this path; only this warning records that the info
            // was dropped.
            LoggerImpl.w("Promotion Library Missing.")
        }
        LoggerImpl.apiReturnLog(TAG, "")
    }

    /**
     * 엔게이지먼트 데이터 리스너 등록
     */
    @JvmStatic
    fun setEngagementListener(listener: EngagementListener){
        // Registration only; the engagement callbacks themselves come from the module.
        LoggerImpl.apiCalledLog(TAG, String.format("listener = %s", listener))
        if (hivePromotion != null) {
            hivePromotion!!.setEngagementListener(listener)
        } else {
            // When the module is missing, the listener is never called, unlike the listener
            // methods that report CommonLibraryMissing.
            LoggerImpl.w("Promotion Library Missing.")
        }
    }

    /**
     * 엔게이지먼트 데이터 전송 준비 상태를 알려주는 메서드
     */
    @JvmStatic
    fun setEngagementReady(bReady: Boolean): ResultAPI{
        // Returns its result synchronously instead of through a listener.
        LoggerImpl.apiCalledLog(TAG, String.format("bReady = %s", bReady))
        // On a missing module, the same CommonLibraryMissing result is returned directly to the
        // caller.
        val result = hivePromotion?.setEngagementReady(bReady) ?: ResultAPI(
            -13,
            ResultAPI.Code.CommonLibraryMissing,
            "HivePromotion"
        )
        LoggerImpl.apiReturnLog(TAG, "result : $result")
        return result
    }

    /**
     * 커스텀 컨텐츠를 웹뷰로 실행하는 메서드
     */
    @JvmStatic
    fun showCustomContents(
        promotionCustomType: PromotionCustomType,
        contentsKey: String,
        listener: PromotionViewListener
    ) {
        // Only the listener is logged, not the type or key.
        LoggerImpl.apiCalledLog(TAG, String.format("listener = %s", listener))
        if (hivePromotion != null) {
            // The literal true is the only argument that differs from
            // showCustomContentsOnGameWindow, which passes false.
            hivePromotion!!.showCustomContents(
                promotionCustomType,
                contentsKey,
                true,
                listener
            )
        } else {
            // The fallback reports CLOSED together with the error result.
            listener.onPromotionView(
                ResultAPI(
                    -13,
                    ResultAPI.Code.CommonLibraryMissing,
                    "HivePromotion"
                ), PromotionViewResultType.CLOSED
            )
        }
        LoggerImpl.apiReturnLog(TAG, "")
    }

    /**
     * 커스텀 컨텐츠를 웹뷰로 실행하는 메서드
     * [showCustomContents]와 동일하지만 게임 창에서 실행
     */
    @JvmStatic
    fun showCustomContentsOnGameWindow(
        promotionCustomType: PromotionCustomType,
        contentsKey: String,
        listener: PromotionViewListener
    ) {
        LoggerImpl.apiCalledLog(TAG, String.format("listener = %s", listener))
        if (hivePromotion != null) {
            // false selects the game-window variant; the other arguments match showCustomContents.
            hivePromotion!!.showCustomContents(
                promotionCustomType,
                contentsKey,
                false,
                listener
            )
        } else {
            listener.onPromotionView(
                ResultAPI(
                    -13,
                    ResultAPI.Code.CommonLibraryMissing,
                    "HivePromotion"
                ), PromotionViewResultType.CLOSED
            )
        }
        LoggerImpl.apiReturnLog(TAG, "")
    }

    /**
     * Native Exit Promotion 화면을 실행하는 메서드
     */
    @JvmStatic
    fun showExit(listener: PromotionViewListener) {
        LoggerImpl.apiCalledLog(TAG, String.format("listener = %s", listener))
        if (hivePromotion != null) {
            // Forwards with only the listener; the screen content is chosen by the module.
            hivePromotion!!.showExit(listener)
        } else {
            // The same CLOSED fallback as the other show methods.
            listener.onPromotionView(
                ResultAPI(
                    -13,
                    ResultAPI.Code.CommonLibraryMissing,
                    "HivePromotion"
                ), PromotionViewResultType.CLOSED
            )
        }
        LoggerImpl.apiReturnLog(TAG, "")
    }

    /**
     * request the native in-app review
     */
    @JvmStatic
    fun showNativeReview() {
        // No listener, so a missing module is visible only through the warning below.
        LoggerImpl.apiCalledLog(TAG, "")
        if (hivePromotion != null) {
            hivePromotion!!.showNativeReview()
        } else {
            LoggerImpl.w("Promotion Library Missing.")
        }
        LoggerImpl.apiReturnLog(TAG, "")
    }

    /**
     * 공지사항을 띄웁니다.
     *
     * @param menu news, notice , main  등.
     */
    @JvmStatic
    fun showNews(menu: String, giftPidList: ArrayList<Int>? = null, listener: PromotionViewListener) {
        // menu is passed as a format argument, so a '%' inside menu is logged as is.
        LoggerImpl.apiCalledLog(TAG, String.format("menu = %s, listener = %s", menu, listener))
        // giftPidList defaults to null; @JvmStatic without @JvmOverloads means Java callers must
        // pass all three arguments.
        if (hivePromotion != null) {
            hivePromotion!!.showNews(menu, giftPidList, listener)
        } else {
            listener.onPromotionView(
                ResultAPI(
                    -13,
                    ResultAPI.Code.CommonLibraryMissing,
                    "HivePromotion"
                ), PromotionViewResultType.CLOSED
            )
        }
        LoggerImpl.apiReturnLog(TAG, "")
    }

    /**
     * 오퍼월 웹뷰를 실행하는 메서드
     */
    @JvmStatic
    fun showOfferwall(listener: PromotionViewListener) {
        // Forwards the offerwall request; offerwallState can be read first to check availability.
        LoggerImpl.apiCalledLog(TAG, String.format("listener = %s", listener))
        if (hivePromotion != null) {
            hivePromotion!!.showOfferwall(listener)
        } else {
            listener.onPromotionView(
                ResultAPI(
                    -13,
                    ResultAPI.Code.CommonLibraryMissing,
                    "HivePromotion"
                ), PromotionViewResultType.CLOSED
            )
        }
        LoggerImpl.apiReturnLog(TAG, "")
    }

    /**
     * 프로모션 웹뷰를 실행하는 메서드
     */
    @JvmStatic
    fun showPromotion(promotionType: PromotionViewType, isForced: Boolean, listener: PromotionViewListener) {
        // promotionType and isForced are not logged; they go to the module unchanged.
        LoggerImpl.apiCalledLog(TAG, String.format("listener = %s", listener))
        if (hivePromotion != null) {
            // The menu argument is always empty; no caller value reaches it.
            hivePromotion!!.showPromotion(promotionType, isForced, "", listener)
        } else {
            listener.onPromotionView(
                ResultAPI(
                    -13,
                    ResultAPI.Code.CommonLibraryMissing,
                    "HivePromotion"
                ), PromotionViewResultType.CLOSED
            )
        }
        LoggerImpl.apiReturnLog(TAG, "")
    }

    /**
     * 리뷰 화면을 실행하는 메서드
     */
    @JvmStatic
    fun showReview(listener: PromotionViewListener) {
        // Unlike most show methods, this call log omits the listener.
        LoggerImpl.apiCalledLog(TAG, "")
        if (hivePromotion != null) {
            hivePromotion!!.showReview(listener)
        } else {
            listener.onPromotionView(
                ResultAPI(
                    -13,
                    ResultAPI.Code.CommonLibraryMissing,
                    "HivePromotion"
                ), PromotionViewResultType.CLOSED
            )
        }
        LoggerImpl.apiReturnLog(TAG, "")
    }

    /**
     * 지인 초대 기능 ua 관련 기능을 호출하는 메서드
     */
    @JvmStatic
    fun showUAShare(
        inviteMessage: String,
        inviteLink: String,
        listener: PromotionShareListener
    ) {
        // inviteMessage and inviteLink are not logged.
        LoggerImpl.apiCalledLog(TAG, String.format("listener = %s", listener))
        if (hivePromotion != null) {
            // The literal true is always passed as the third argument; callers cannot choose it.
            hivePromotion!!.showUAShare(inviteMessage, inviteLink, true, listener)
        } else {
            // The share listener receives only the error result, since it has no data parameter.
            listener.onPromotionShare(
                ResultAPI(
                    -13,
                    ResultAPI.Code.CommonLibraryMissing,
                    "HivePromotion"
                )
            )
        }
        LoggerImpl.apiReturnLog(TAG, "")
    }

    /**
     * 프로모션 데이터 갱신 요청
     */
    @JvmStatic
    fun updatePromotionData(){
        // Fire-and-forget: there is no callback, and a missing module only logs a warning.
        LoggerImpl.apiCalledLog(TAG, "")
        if (hivePromotion != null) {
            hivePromotion!!.updatePromotionData()
        } else {
            LoggerImpl.w("Promotion Library Missing.")
        }
        LoggerImpl.apiReturnLog(TAG, "")
    }
}
