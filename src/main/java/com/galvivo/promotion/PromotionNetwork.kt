/*
 * Builds and sends the promotion server requests and parses their JSON replies into plain holder
 * classes. Most request methods create a typed Protocol and fill the user and game blocks through
 * setBasePostBody, which draws them from putPromotionBasePostData. They then add their own
 * promotion object under KEY_promotion and either pass the reply to a callback or, for the
 * WorkerThread and suspend methods, return it. navigation, increaseCount and cpi instead set flat
 * parameters one by one. The nested classes each wrap a JSONObject, copy fields out of it once in
 * init, and print that JSON from toString. The shared mutable additionalInfo goes into every game
 * block and into the navigation parameters.
 */
package com.galvivo.promotion

import android.graphics.Point
import android.text.TextUtils
import androidx.annotation.WorkerThread
import com.galvivo.HiveActivity
import com.galvivo.Promotion
import com.galvivo.Promotion.AppInvitationData
import com.galvivo.Promotion.AppInvitationSenderInfo
import com.galvivo.Promotion.PromotionBanner
import com.galvivo.Promotion.PromotionWebviewType
import com.galvivo.analytics.AnalyticsImpl
import com.galvivo.analytics.AnalyticsReferrerSender
import com.galvivo.base.Android
import com.galvivo.core.Configuration
import com.galvivo.core.HiveKeys
import com.galvivo.core.Product
import com.galvivo.core.configuration.HiveInterfaceType
import com.galvivo.core.optBooleanOrNull
import com.galvivo.core.optStringOrNull
import com.galvivo.core.put
import com.galvivo.core.putCI
import com.galvivo.logger.LoggerImpl
import com.galvivo.protocol.Protocol
import com.galvivo.protocol.promotionv2.Banner
import com.galvivo.protocol.promotionv2.Cpi
import com.galvivo.protocol.promotionv2.IncreaseCount
import com.galvivo.protocol.promotionv2.Init
import com.galvivo.protocol.promotionv2.Login
import com.galvivo.protocol.promotionv2.MoreGames
import com.galvivo.protocol.promotionv2.MoreGamesClick
import com.galvivo.protocol.promotionv2.NewsLogClickBanner
import com.galvivo.protocol.promotionv2.NewsLogOpenBanner
import com.galvivo.protocol.promotionv2.Review
import com.galvivo.protocol.promotionv2.ReviewClick
import com.galvivo.protocol.promotionv2.UaSenderInfo
import com.galvivo.protocol.promotionv2.UaUser
import com.galvivo.protocol.promotionv2.newsv2.BannerList
import com.galvivo.protocol.promotionv2.newsv2.Navigation
import com.galvivo.standalone.HiveLifecycle
import com.galvivo.standalone.HiveLifecycle.HiveAccount
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import java.util.Locale
import java.util.Objects

@Suppress("MemberVisibilityCanBePrivate")
object PromotionNetwork {

    /**
     * Shared across all requests. It is read each time a body is built, so a new value only
     * affects requests built after the assignment. Its default is an empty string.
     */
    var additionalInfo = ""
    /**
     * Used only by putPromotionBasePostData, which sends it as the user vid when account.vid is
     * null or blank.
     */
    val notDefinedVidValue = "-703" //vid 가 없을 때 대신 넣는 임의의 값

    /**
     * The value string is sent as KEY_api_name by increaseCount.
     */
    enum class IncreaseCountSupportType(val value: String) {
        NEWS("news")
    }

    // <editor-fold desc="메뉴">
    class Menu(private val jsonObject: JSONObject) {
        /**
         * Each field starts at a default and keeps it when the key is missing, because every read
         * uses opt calls. For example, a menu object with no "order" key leaves order at 0, and
         * one with no "icon" object leaves icon null.
         */
        var id = 0
        var order = 0
        var title = ""
        var promotionType = ""
        var bannerType = ""
        var lastBannerUpdated = 0
        var icon: Icon? = null
        var contents: Contents? = null

        override fun toString(): String {
            return jsonObject.toString(4)
        }

        init {
            this.id = jsonObject.optInt("id")
            this.order = jsonObject.optInt("order")
            this.title = jsonObject.optString("title")
            this.promotionType = jsonObject.optString("promotion_type")
            this.bannerType = jsonObject.optString("banner_type")
            // Read as an Int. A missing or non-numeric value gives 0.
            this.lastBannerUpdated = jsonObject.optInt("last_banner_updated")

            val iconObj = jsonObject.optJSONObject("icon")
            if (iconObj != null) icon = Icon(iconObj)

            val contentsObj = jsonObject.optJSONObject("contents")
            if (contentsObj != null) contents = Contents(contentsObj)
        }

        class Icon(private val jsonObject: JSONObject) {
            var onLightDark = ""
            var offLight = ""
            var offDark = ""

            override fun toString(): String {
                return jsonObject.toString(4)
            }

            init {
                this.onLightDark = jsonObject.optString("on_light_dark")
                this.offLight = jsonObject.optString("off_light")
                this.offDark = jsonObject.optString("off_dark")
            }
        }

        class Contents(private val jsonObject: JSONObject) {
            var area = ""
            var link = ""
            var accept = ""

            override fun toString(): String {
                return jsonObject.toString(4)
            }

            init {
                this.area = jsonObject.optString("area")
                this.link = jsonObject.optString("link")
                this.accept = jsonObject.optString("accept")
            }
        }
    }
    // </editor-fold>
    // <editor-fold desc="배찌">
    class Badge(private val jsonObj: JSONObject) {
        /**
         * The three values are read with throwing getters in order, so the first missing or
         * mistyped key stops the rest. For example, an object with type_badge but no startdate
         * keeps startDate and expire at -1. The exception is only logged, and construction still
         * succeeds.
         */
        var typeBadge = ""
        var startDate = -1
        var expire = -1

        override fun toString(): String {
            return jsonObj.toString(4)
        }

        init {
            try {
                typeBadge = jsonObj.getString("type_badge")
                startDate = jsonObj.getInt("startdate")
                expire = jsonObj.getInt("expire_second")
            } catch (e: Exception) {
                LoggerImpl.w(Promotion.TAG,"[PromotionNetwork] Badge Exception: $e")
            }
        }
    }
    // </editor-fold>
    // <editor-fold desc="배너 관련">
    open class WebViewInfo(private val jsonObj: JSONObject) {
        /**
         * The open base for webview entries built from the init reply. originJson holds the same
         * JSONObject reference that was passed in. Missing scalar keys fall back to empty strings
         * or 0. Each nested object (badge, appearance, banner_detail, web_banner) is built only
         * when its key holds a JSON object, and otherwise stays null. groupId and isAdvGroup may
         * be null, and the newsLog request methods send JSONObject.NULL for them in that case.
         */
        var originJson = jsonObj
        var url = ""
        var typeWebView = ""
        var contentKey = ""
        var style = ""
        var pid = 0
        var state = 0
        var badge: Badge? = null
        var appearance: ViewAppearance? = null
        var bannerDetail: BannerDetail? = null
        var webBanner: WebBanner? = null
        var groupId: String? = null
        var isAdvGroup: Boolean? = null

        override fun toString(): String {
            return jsonObj.toString(4)
        }

        init {
            url = jsonObj.optString("url")
            typeWebView = jsonObj.optString("type_webview")
            contentKey = jsonObj.optString("content_key")
            pid = jsonObj.optInt("pid")
            state = jsonObj.optInt("state")
            style = jsonObj.optString("style")

            val badgeObj = jsonObj.optJSONObject("badge")
            if (badgeObj != null) badge = Badge(badgeObj)

            val appearanceObj = jsonObj.optJSONObject("appearance")
            if (appearanceObj != null) appearance = ViewAppearance(appearanceObj)

            val bannerDetailObj = jsonObj.optJSONObject("banner_detail")
            if (bannerDetailObj != null) bannerDetail = BannerDetail(bannerDetailObj)

            val webBannerObj = jsonObj.optJSONObject("web_banner")
            if (webBannerObj != null) webBanner = WebBanner(webBannerObj)

            // Uses the core optStringOrNull and optBooleanOrNull extensions, so these two fields
            // can be null, unlike the other scalar fields here.
            groupId = jsonObj.optStringOrNull("group_id")
            isAdvGroup = jsonObj.optBooleanOrNull("is_adv_group")
        }
    }

    /*
        "web_banner": {
            "use": 0
        }
     */
    class WebBanner(private val jsonObj: JSONObject) {
        /**
         * When "use" is missing or is not a number, optInt leaves this at 0.
         */
        var use = 0

        override fun toString(): String {
            return jsonObj.toString(4)
        }

        init {
            use = jsonObj.optInt("use")
        }
    }

    /**
     * rawdata is the compact string form of the wrapped JSON. The two image fields are set in
     * their initializers through optString, which gives an empty string when a key is missing.
     * That happens before init runs, so these two never depend on the try block below.
     */
    class BannerDetail(private val jsonObj: JSONObject) {
        var rawdata = jsonObj.toString()
        var bucketNumber = 0
        var imageUrl: String? = null
        var portImageUrl: String? = jsonObj.optString("port_image")
        var landImageUrl: String? = jsonObj.optString("land_image")
        var interworkUrl: String? = null
        var bannerLink: String? = null
        var typeLink: String? = null
        var eventPeriod: EventPeriod? = null

        override fun toString(): String {
            return jsonObj.toString(4)
        }

        init {
            // image, interwork_url, link and type_link use throwing getters in that order. The
            // first missing key ends the block, and every later field stays null. For example, a
            // detail without interwork_url still has imageUrl and bucketNumber set but leaves
            // bannerLink, typeLink and eventPeriod null. bucketNumber is read first with optInt,
            // so it is always set, defaulting to 0.
            try {
                bucketNumber = jsonObj.optInt("bucket_number")
                imageUrl = jsonObj.getString("image")
                interworkUrl = jsonObj.getString("interwork_url")
                bannerLink = jsonObj.getString("link")
                typeLink = jsonObj.getString("type_link")

                jsonObj.optJSONObject("event_period")?.run {
                    eventPeriod = EventPeriod(this)
                }
            } catch (e: JSONException) {
                e.printStackTrace()
            }
        }

        /**
         * Only a visiable value of exactly "y" fills the other three fields. Any other value, or a
         * missing key, which falls back to "n", leaves them null. periodText passes null as the
         * fallback, so it stays null when "text" is missing, while message and time fall back
         * through optString to empty strings.
         */
        class EventPeriod(jsonObj: JSONObject) {
            var visiable = "n"
            var periodText: String? = null
            var message: String? = null
            var time: String? = null
            init {
                try {
                    visiable = jsonObj.optString("visiable","n")
                    if ("y" == visiable) {
                        periodText = jsonObj.optString("text",null)
                        message = jsonObj.optString("message")
                        time = jsonObj.optString("time")
                    }
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
            }
        }
    }

    /*
        "appearance": { "type": "status_nav", "frame_color": "#FFFFFF", "navbar_color": "#FFFFFF",
        "navbar_button_inactive_color": "#999999" },
     */
    class ViewAppearance(private val jsonObj: JSONObject) {
        /**
         * type is read with a throwing getter before the colour reads. A missing "type" therefore
         * skips all three colour reads, and the hard-coded defaults remain. When type is present,
         * each colour falls back to the same default as its field initializer, so the result does
         * not depend on which path ran.
         */
        var type = ""
        var frameColor = "#ff9030"
        var navbarColor = "#ba9d81"
        var navbarButtonInactiveColor = "#f9f9f9"

        override fun toString(): String {
            return jsonObj.toString(4)
        }

        init {
            try {
                type = jsonObj.getString("type")

                frameColor = jsonObj.optString("frame_color","#ff9030")
                navbarColor = jsonObj.optString("navbar_color","#ba9d81")
                navbarButtonInactiveColor = jsonObj.optString("navbar_button_inactive_color","#f9f9f9")
            } catch (e: Exception) {
                LoggerImpl.w(Promotion.TAG,"[PromotionNetwork] ViewAppearance Exception: $e")
            }
        }
    }
    // </editor-fold>

    // <editor-fold desc="network : more games">
    //more games
    fun moreGames(callback: (response: MoreGames) -> Unit) {

        // Sends only the base body. setBasePostBody fills KEY_promotion with JSONObject.NULL
        // because no promotion object is set here.
        val protocol = Protocol<MoreGames>()

        setBasePostBody(protocol)
        protocol.request { rsp -> callback.invoke(rsp) }
    }

    //more games click
    fun moreGamesClick(userSelected: String, callback: (response: MoreGamesClick) -> Unit) {

        // The selected button string is sent as KEY_type_button inside the promotion object. If
        // the put fails, the exception is logged and an empty promotion object is still sent.
        val protocol = Protocol<MoreGamesClick>()

        val jtask = JSONObject()
        try {
            jtask.put(HiveKeys.KEY_type_button, userSelected)
        } catch (e: Exception) {
            LoggerImpl.w(Promotion.TAG,"[PromotionNetwork] moreGamesClick Exception: $e")
        }

        setBasePostBody(protocol)
        protocol.setParam(HiveKeys.KEY_promotion, jtask)

        protocol.request{ rsp -> callback.invoke(rsp) }
    }
    // </editor-fold>

    //badge
    fun badge(callback: (response: com.galvivo.protocol.promotionv2.Badge) -> Unit) {

        // Turns the stored per-content click records into a click_info array. Each record is filed
        // under dashboard_nav_id for news and notice webviews and under content_key otherwise,
        // with the other key set to an empty string. For example, key "12" with type_webview
        // "news" becomes dashboard_nav_id "12" and content_key "". Entries whose value is not a
        // JSON object are skipped.
        val protocol = Protocol<com.galvivo.protocol.promotionv2.Badge>()
        val mainData = JSONObject()
        try {
            val clickArray = JSONArray()

            PromotionBadgeManager.getTimeContentsRequested().let {
                for (key in it.keys())
                    it.optJSONObject(key)?.run {
                        // news, notice 는 dashboard_nav_id 에, 그 외에는 content_key 에 키를 넣는다
                        if(optString("type_webview") == "news" || optString("type_webview") == "notice") {
                            // The keys are added to the record object taken from
                            // getTimeContentsRequested, and that same object is what goes into the
                            // array.
                            this.put(HiveKeys.KEY_dashboard_nav_id, key)
                            this.put(HiveKeys.KEY_content_key, "")
                        } else {
                            this.put(HiveKeys.KEY_dashboard_nav_id, "")
                            this.put(HiveKeys.KEY_content_key, key)
                        }
                        clickArray.put(this)
                    }
            }
            // If an exception is thrown before this line, the log records it and mainData is sent
            // without click_info.
            mainData.put("click_info", clickArray)
        } catch (e: Exception) {
            LoggerImpl.w(Promotion.TAG,"[PromotionNetwork] badge Exception: $e")
        }

        setBasePostBody(protocol)
        protocol.setParam(HiveKeys.KEY_promotion, mainData)

        protocol.request{ response -> callback.invoke(response) }
    }

    //search
    @WorkerThread
    fun navigation(): Navigation {

        // Unlike the callback methods, this builds flat parameters and does not call
        // setBasePostBody. It runs request() synchronously and returns its result, so it must stay
        // off the main thread. Any exception while reading configuration or account values is only
        // logged, and the request is still sent with whatever parameters were already set.
        val protocol = Protocol<Navigation>()

        try {
            val account = HiveLifecycle.account
            account.oauthToken?.let { protocol.setOauthToken(it) }

            protocol.setParam(HiveKeys.KEY_appid,				Configuration.appId)
            protocol.setParam(HiveKeys.KEY_game_language, 		Configuration.gameLanguage)
            protocol.setParam(HiveKeys.KEY_language, 			Android.language)
            protocol.setParam(HiveKeys.KEY_hive_country,		Configuration.hiveCountry)
            protocol.setParam(HiveKeys.KEY_device_country, 		Android.country)
            protocol.setParam(HiveKeys.KEY_server_id,			Configuration.serverId)
            protocol.setParam(HiveKeys.KEY_analytics_id,		Configuration.analyticsId)
            protocol.setParam(HiveKeys.KEY_sdk_version,         Configuration.sdkVersion)
            protocol.setParam(HiveKeys.KEY_app_version,			Product.buildVersion)
            // Both version keys receive Product.buildVersion. The base body, by contrast, uses
            // Android.appVersion for both.
            protocol.setParam(HiveKeys.KEY_app_version_display,	Product.buildVersion)
            protocol.setParam(HiveKeys.KEY_age_gate_u13,		Configuration.ageGateU13)
            // The theme is sent as its value in lower case, with Locale.US so that the case
            // mapping does not follow the device locale.
            protocol.setParam(HiveKeys.KEY_hive_theme,			Configuration.hiveTheme.value.lowercase(Locale.US))
            protocol.setParam(HiveKeys.KEY_timezone,			Configuration.timezone)

            protocol.setParam(HiveKeys.KEY_did,                 account.did)
            protocol.setParam(HiveKeys.KEY_vid,			        account.vid)
            protocol.setParam(HiveKeys.KEY_vid_type,	        account.vidType)
            protocol.setParam(HiveKeys.KEY_player_token,		account.vidSession)
            protocol.setParam(HiveKeys.KEY_uid,         		account.uid)

            protocol.setParam(HiveKeys.KEY_additionalinfo,      additionalInfo)
        } catch (e: Exception) {
            LoggerImpl.w(Promotion.TAG,"[PromotionNetwork] navigation Exception: $e")
        }

        return protocol.request()
    }

    //banner
    fun banner(typeCamp: String, typeBanner: String, callback: (response: Banner, list: ArrayList<PromotionBanner>) -> Unit) {

        // The callback always receives a list. The list is empty when the reply is not successful
        // or has no banner array. Array elements that are not JSON objects are skipped, and each
        // remaining element becomes a PromotionBanner in array order.
        val protocol = Protocol<Banner>()

        val promotionJson = JSONObject()
        try {
            promotionJson.put(HiveKeys.KEY_type_camp,		typeCamp)
            promotionJson.put(HiveKeys.KEY_type_banner,	typeBanner)
        } catch (e: Exception) {
            LoggerImpl.w(Promotion.TAG,"[PromotionNetwork] banner Exception: $e")
        }

        setBasePostBody(protocol)
        protocol.setParam(HiveKeys.KEY_promotion, promotionJson)
        protocol.request{ response ->

            val bannerEntries = arrayListOf<PromotionBanner>()
            if (response.response.isSuccess) {
                response.response.bannerJsonArray?.run {
                    for (index in 0 until this.length())
                        this.optJSONObject(index)?.run {
                            bannerEntries.add(PromotionBanner(this))
                        }
                }
            }

            callback.invoke(response, bannerEntries)
        }
    }

    //bannerList
    @WorkerThread
    fun bannerList(campaignType: String, bannerType: String): BannerList {

        // Same promotion body as banner, but it blocks and returns the BannerList reply unparsed,
        // leaving the reading of banners to the caller.
        val protocol = Protocol<BannerList>()

        val promotionJson = JSONObject()
        try {
            promotionJson.put(HiveKeys.KEY_type_camp, campaignType)
            promotionJson.put(HiveKeys.KEY_type_banner, bannerType)
        } catch (e: Exception) {
            LoggerImpl.w(Promotion.TAG, "[PromotionNetwork] bannerList Exception: $e")
        }

        setBasePostBody(protocol)
        protocol.setParam(HiveKeys.KEY_promotion, promotionJson)
        return protocol.request()
    }

    //init
    fun init(contentKey: String?, webViewType: PromotionWebviewType, forced: Boolean,
             forPreDownload: Boolean = false, argDeeplinkJsonObj: JSONObject? = null,
             callback: (response: Init, count: Int, clickCount: ArrayList<WebViewInfo>) -> Unit) {

        // contentKey may be null and is put as it is. pid is always sent as 0. forced becomes the
        // strings "on" or "off". The do-not-show-again pid list is looked up by webview type and
        // content key. Unlike banner, the callback builds the WebViewInfo list without checking
        // isSuccess, so a reply with a webview array is parsed whatever its status. The count
        // comes straight from the reply.
        val protocol = Protocol<Init>()

        val promotionJson = JSONObject()
        try {
            promotionJson.put(HiveKeys.KEY_content_key,		    contentKey)
            promotionJson.put(HiveKeys.KEY_pid,					0)
            promotionJson.put(HiveKeys.KEY_type_webview,    		webViewType.value)
            promotionJson.put(HiveKeys.KEY_forced,					if (forced) "on" else "off")
            promotionJson.put(HiveKeys.KEY_is_image_download,		forPreDownload)
            promotionJson.put(HiveKeys.KEY_deeplink,				argDeeplinkJsonObj)
            promotionJson.put(HiveKeys.KEY_dont_show_again_click_pid,PromotionDialog.getDontShowAgainPidListFromType(webViewType.value, contentKey))
            promotionJson.put(HiveKeys.KEY_pid_open_info,			PromotionDialog.getPidOpenInfo())

            // 배너 계열 타입에서만 크로스 프로모션 노출 여부를 보낸다
            when(webViewType) {
                PromotionWebviewType.BANNER,
                PromotionWebviewType.BANNER_DETAIL,
                PromotionWebviewType.SPOT -> {
                    promotionJson.put(HiveKeys.KEY_show_cross_promotion,  Configuration.crossPromotionBannerShowing)
                }
                else -> {}
            }

        } catch (e: Exception) {
            LoggerImpl.w(Promotion.TAG,"[PromotionNetwork] init Exception: $e")
        }

        setBasePostBody(protocol)
        protocol.setParam(HiveKeys.KEY_promotion, promotionJson)
        protocol.request { response ->

            val webViewInfoList = arrayListOf<WebViewInfo>()
            response.response.webViewInfoJsonArray?.run {
                for (index in 0 until this.length())
                    this.optJSONObject(index)?.run {
                        webViewInfoList.add(WebViewInfo(this))
                    }
            }

            callback.invoke(response, response.response.count, webViewInfoList)
        }
    }

    //increaseCount
    fun increaseCount(supportType: IncreaseCountSupportType) {
        // Skips the request entirely unless the interface type is V4, with only a debug log. vid
        // and did are added only when they are not blank or empty, and the token is set when
        // present. The reply is only logged.
        val protocol = Protocol<IncreaseCount>()
        val account = HiveLifecycle.account

        if (Configuration.hiveInterfaceType != HiveInterfaceType.V4) {
            LoggerImpl.d("[PromotionNetwork] increaseCount, request cancelled. (HiveSDK is not v4)")
            return
        }

        try {
            protocol.setParam(HiveKeys.KEY_api_name, supportType.value)
            protocol.setParam(HiveKeys.KEY_appid,	 Configuration.appId)

            if(!account.vid.isNullOrBlank())
                protocol.setParam(HiveKeys.KEY_vid, account.vid)
            if(!HiveLifecycle.did.isNullOrEmpty())
                protocol.setParam(HiveKeys.KEY_did, HiveLifecycle.did)
            account.oauthToken?.run { protocol.setOauthToken(this) }
        } catch (e: Exception) {
            LoggerImpl.w(Promotion.TAG,"[PromotionNetwork] increaseCount Exception: $e")
        }

        protocol.request { response ->
            if (response.response.isSuccess)
                LoggerImpl.d("[PromotionNetwork] increaseCount, success")
            else
                LoggerImpl.d("[PromotionNetwork] increaseCount, failed : ${response.response}")
        }
    }

    //cpi
    suspend fun cpi(authType: String?, account: HiveAccount?, isAgreementDetermineBaseAccount: Boolean): Cpi {

        // Builds flat parameters without the base body. account may be null, and then the token is
        // not set and vid, player token and uid are passed as null. The limit-ad-tracking flag is
        // sent as 1 or 0. The agreement base is sent as "account" or "device".
        val protocol = Protocol<Cpi>()
        try {
            account?.oauthToken?.let { protocol.setOauthToken(it) }

            protocol.setParam(HiveKeys.KEY_appid,       Configuration.appId)

            protocol.setParam(HiveKeys.KEY_did,         HiveLifecycle.did)
            protocol.setParam(HiveKeys.KEY_vid_type,    authType)
            protocol.setParam(HiveKeys.KEY_vid,         account?.vid)
            protocol.setParam(HiveKeys.KEY_player_token,account?.vidSession)
            protocol.setParam(HiveKeys.KEY_uid,         account?.uid)
            protocol.setParam(HiveKeys.KEY_device,		Android.deviceModel)
            protocol.setParam(HiveKeys.KEY_os_version,	Android.OSVersion)
            protocol.setParam(HiveKeys.KEY_referrer, 		    AnalyticsReferrerSender.referrer)
            protocol.setParam(HiveKeys.KEY_game_language,		Configuration.gameLanguage)
            protocol.setParam(HiveKeys.KEY_device_language,		Android.language)
            protocol.setParam(HiveKeys.KEY_hive_country,		Configuration.hiveCountry)

            protocol.setParam(HiveKeys.KEY_advertising_id,		Android.advertisingId)
            protocol.setParam(HiveKeys.KEY_is_limit_ad_tracking,	if (Android.isLimitAdTracking) 1 else 0)

            protocol.setParam(HiveKeys.KEY_agreement_determine_base, if (isAgreementDetermineBaseAccount) "account" else "device")

            // This inner try keeps a failure in the deferred deeplink lookup from skipping the
            // outer catch path. All parameters above are already set, so the request still goes
            // out, just without KEY_deferred_link.
            try {
                if (!TextUtils.isEmpty(PromotionImpl.getDeferredDeeplinkInfo())) {
                    LoggerImpl.dL("CPI action, defer : ${PromotionImpl.getDeferredDeeplinkInfo()}")
                    LoggerImpl.dR("CPI action, defer")
                    protocol.setParam(HiveKeys.KEY_deferred_link, PromotionImpl.getDeferredDeeplinkInfo())

                } else LoggerImpl.w("CPI action, defer empty")

            } catch (e: Exception) { LoggerImpl.w("CPI action, exception: $e") }

        } catch (e: Exception) {
            LoggerImpl.w(Promotion.TAG,"[PromotionNetwork] cpi Exception: $e")
        }

        // This is the only suspend request here. It returns the typed reply from request() instead
        // of taking a callback.
        return protocol.request()
    }

    //uaSenderInfo
    fun uaSenderInfo(callback: (response: UaSenderInfo, info: AppInvitationSenderInfo) -> Unit) {

        // appindex and receiver_vid are set as top-level parameters after the base body. The
        // callback always receives an AppInvitationSenderInfo. On success it carries result_code,
        // plus sender_vid when a "result" object exists. It carries -1 when the request fails or
        // when parsing the content throws, for example because result_code is missing.
        val protocol = Protocol<UaSenderInfo>()

        setBasePostBody(protocol)

        protocol.setParam("appindex",		Configuration.appindex)
        protocol.setParam("receiver_vid", HiveLifecycle.account.vid)

        protocol.request { response ->
            if (response.response.isSuccess) {
                val info = try {
                    if (response.response.contentJSONObject.has("result"))
                        AppInvitationSenderInfo(
                            response.response.contentJSONObject.getInt("result_code"),
                            Objects.requireNonNull(response.response.contentJSONObject.getJSONObject("result").getString("sender_vid"))
                        )
                    else
                        AppInvitationSenderInfo(response.response.contentJSONObject.getInt("result_code"))
                } catch (e: Exception) {
                    LoggerImpl.w(Promotion.TAG,"[PromotionNetwork] uaSenderInfo Exception: $e")
                    AppInvitationSenderInfo(-1)
                }
                callback.invoke(response, info)
            } else callback.invoke(response, AppInvitationSenderInfo(-1))
        }
    }

    //uaUser
    fun uaUser(inviteUserInfo: String?, callback: (response: UaUser, data: AppInvitationData?) -> Unit) {

        // invite_user_info is added only when it is neither null nor blank. Otherwise an empty
        // promotion object is sent. On success, the whole content JSON is passed to
        // AppInvitationData as a string. If that construction throws, the callback receives null
        // data, just as it does on failure.
        val protocol = Protocol<UaUser>()

        val promotionJson = JSONObject()
        runCatching {
            if (!inviteUserInfo.isNullOrBlank())
                promotionJson.put(HiveKeys.KEY_invite_user_info,	inviteUserInfo)
        }.onFailure {
            LoggerImpl.w(Promotion.TAG,"[PromotionNetwork] moreGamesClick Exception: $it")
        }

        setBasePostBody(protocol)
        protocol.setParam(HiveKeys.KEY_promotion, promotionJson)
        protocol.request { response ->

            response.response.run {
                if (isSuccess) {
                    var data: AppInvitationData? = null
                    try {
                        data = AppInvitationData(Objects.requireNonNull(contentJSONObject.toString()))
                    } catch (e: Exception) {
                        e.printStackTrace()
                        LoggerImpl.w(Promotion.TAG,"[PromotionNetwork] uaUser Exception: $e")
                    }
                    callback.invoke(response, data)

                } else callback.invoke(response, null)
            }
        }
    }

    //review
    fun review(callback: (response: Review) -> Unit) {
        // Sends only the base body, with KEY_promotion left as JSONObject.NULL by setBasePostBody.
        val protocol = Protocol<Review>()
        setBasePostBody(protocol)

        protocol.request { response -> callback.invoke(response) }
    }

    //reviewClick
    fun reviewClick(userSelected: String, callback: (response: ReviewClick) -> Unit) {

        // The analytics event below is sent right after the request is queued. It does not wait
        // for the reply, so it is sent whether the server call succeeds or fails.
        val protocol = Protocol<ReviewClick>()

        val jtask = JSONObject()
        try {
            jtask.put(HiveKeys.KEY_type_button, userSelected)
        } catch (e: Exception) {
            LoggerImpl.w(Promotion.TAG,"[PromotionNetwork] reviewClick Exception: $e")
        }

        setBasePostBody(protocol)
        protocol.setParam(HiveKeys.KEY_promotion, jtask)

        protocol.request { response -> callback.invoke(response) }
        AnalyticsImpl.sendReviewClick(userSelected)
    }

    //newsLogClickAPI
    fun newsLogClickAPI(pid: Int, callback: (response: NewsLogClickBanner) -> Unit) {
        // The overload for callers with only a pid. group_id and is_adv_group are always sent as
        // explicit JSON nulls, and no bucket_number is sent.
        val protocol = Protocol<NewsLogClickBanner>()

        val promotionJson = JSONObject()
        try {
            promotionJson.put(HiveKeys.KEY_pid, pid)
            promotionJson.put(HiveKeys.KEY_group_id, JSONObject.NULL)
            promotionJson.put(HiveKeys.KEY_is_adv_group, JSONObject.NULL)
        } catch (e: Exception) {
            LoggerImpl.w(Promotion.TAG, "[PromotionNetwork] newsLogClickAPI Exception: $e")
        }

        setBasePostBody(protocol)
        protocol.setParam(HiveKeys.KEY_promotion, promotionJson)

        protocol.request { response -> callback.invoke(response) }
    }

    /**
     * Takes pid, bucket number, group id and adv-group flag from a WebViewInfo parsed by init.
     * When bannerDetail is null, the bucket number passed to put is null. groupId and isAdvGroup
     * fall back to JSONObject.NULL.
     */
    fun newsLogClickAPI(webviewInfo: WebViewInfo, callback: (response: NewsLogClickBanner) -> Unit) {
        val protocol = Protocol<NewsLogClickBanner>()

        val promotionJson = JSONObject()
        try {
            with(webviewInfo) {
                promotionJson.put(HiveKeys.KEY_pid, pid)
                promotionJson.put(HiveKeys.KEY_bucket_number, bannerDetail?.bucketNumber)
                promotionJson.put(HiveKeys.KEY_group_id, groupId ?: JSONObject.NULL)
                promotionJson.put(HiveKeys.KEY_is_adv_group, isAdvGroup ?: JSONObject.NULL)
            }
        } catch (e: Exception) {
            LoggerImpl.w(Promotion.TAG,"[PromotionNetwork] newsLogClickAPI Exception: $e")
        }

        setBasePostBody(protocol)
        protocol.setParam(HiveKeys.KEY_promotion, promotionJson)

        protocol.request { response -> callback.invoke(response) }
    }

    /**
     * Builds the same promotion object as the WebViewInfo overload of newsLogClickAPI, but sends
     * it as an open log. These two methods must be changed together to keep their bodies matching.
     */
    fun newsLogOpenAPI(webviewInfo: WebViewInfo, callback: (response: NewsLogOpenBanner) -> Unit) {
        val protocol = Protocol<NewsLogOpenBanner>()

        val promotionJson = JSONObject()
        try {
            promotionJson.put(HiveKeys.KEY_pid, webviewInfo.pid)
            promotionJson.put(HiveKeys.KEY_bucket_number, webviewInfo.bannerDetail?.bucketNumber)
            promotionJson.put(HiveKeys.KEY_group_id, webviewInfo.groupId ?: JSONObject.NULL)
            promotionJson.put(HiveKeys.KEY_is_adv_group, webviewInfo.isAdvGroup ?: JSONObject.NULL)
        } catch (e: Exception) {
            LoggerImpl.w(Promotion.TAG,"[PromotionNetwork] newsLogOpenAPI Exception: $e")
        }

        setBasePostBody(protocol)
        protocol.setParam(HiveKeys.KEY_promotion, promotionJson)

        protocol.request{ rsp -> callback.invoke(rsp) }
    }

    //login
    fun login(isAgreementDetermineBaseAccount: Boolean) {

        // The reply is ignored, so failures are not reported to the caller. Unlike the other
        // promotion puts here, this one is outside any try block.
        val protocol = Protocol<Login>()

        setBasePostBody(protocol)

        val promotionJson = JSONObject()
        promotionJson.put(HiveKeys.KEY_agreement_determine_base, if (isAgreementDetermineBaseAccount) "account" else "device")
        protocol.setParam(HiveKeys.KEY_promotion, promotionJson)

        protocol.request { _ -> }
    }

    /**
     * Sets the token when the account has one, then copies the user and game objects out of a
     * fresh base body. If putPromotionBasePostData failed before adding them, optJSONObject
     * returns null for both and those nulls are passed to setParam. KEY_promotion becomes
     * JSONObject.NULL only when it is still unset, so the call order against a caller's own
     * KEY_promotion does not matter.
     */
    private fun setBasePostBody(protocol: Protocol<*>) {
        LoggerImpl.d("[PromotionNetwork] setBasePostBody")

        protocol.also { p ->
            HiveLifecycle.account.oauthToken?.run { p.setOauthToken(this) }

            val baseBody = putPromotionBasePostData(JSONObject())

            p.setParam(HiveKeys.KEY_user, baseBody.optJSONObject(HiveKeys.KEY_user.value))
            p.setParam(HiveKeys.KEY_game, baseBody.optJSONObject(HiveKeys.KEY_game.value))

            // promotion 값이 없으면 JSONObject.NULL 로 채운다.
            with(HiveKeys.KEY_promotion) { if (p.isNull(this)) p.setParam(this, JSONObject.NULL) }
        }
    }

    /**
     * Writes user and game objects, plus a JSONObject.NULL promotion, into the given json and
     * returns that same object. Any exception is logged, and the json is returned with whatever
     * keys were added before the failure.
     */
    internal fun putPromotionBasePostData(json: JSONObject): JSONObject {
        LoggerImpl.d("[PromotionNetwork] putPromotionBasePostData")

        try {
            with(HiveLifecycle) {

                val argVid: String? = if (account.vid.isNullOrBlank()) notDefinedVidValue else account.vid
                val argVidType: String? = account.vidType
                val argVidSession: String? = account.vidSession
                val argDeviceId: String? = did

                // The display size comes from the most recent activity and is sent below as
                // decimal strings. For example, a 1080 by 2400 display gives width "1080" and
                // height "2400".
                val displaySize: Point = Android.getDisplaySize(HiveActivity.recentActivity)

                val userJson = JSONObject().putCI().apply {
                    this.put(HiveKeys.KEY_vid,           argVid)
                    this.put(HiveKeys.KEY_vid_type,      argVidType)
                    this.put(HiveKeys.KEY_player_token,  argVidSession)
                    this.put(HiveKeys.KEY_uid,           account.uid)
                    // For a C2S guest the uid session is sent as JSON null, otherwise as the
                    // account value.
                    this.put(HiveKeys.KEY_uid_session,   if (isC2SGuest) JSONObject.NULL else account.uidSession)
                    this.put(HiveKeys.KEY_world,         Configuration.serverId)
                    this.put(HiveKeys.KEY_did,           argDeviceId)
                    this.put(HiveKeys.KEY_mac,           JSONObject.NULL)
                    this.put(HiveKeys.KEY_advertising_id,        Android.advertisingId)
                    this.put(HiveKeys.KEY_is_limit_ad_tracking,  if (Android.isLimitAdTracking) 1 else 0)
                    // The language key carries the game language, not the device language that
                    // navigation and cpi send separately.
                    this.put(HiveKeys.KEY_language,      Configuration.gameLanguage)
                    this.put(HiveKeys.KEY_country,       Android.country)
                    this.put(HiveKeys.KEY_width,         displaySize.x.toString())
                    this.put(HiveKeys.KEY_height,        displaySize.y.toString())
                    this.put(HiveKeys.KEY_device,	      Android.deviceModel)
                    this.put(HiveKeys.KEY_os_version,    Android.OSVersion)
                }

                val gameJson = JSONObject().apply {
                    this.put(HiveKeys.KEY_appid,                   Configuration.appId)
                    this.put(HiveKeys.KEY_app_version,             Android.appVersion)
                    this.put(HiveKeys.KEY_app_version_display,     Android.appVersion) //app_version_display는 app_version과 같은 값을 넣는다.
                    this.put(HiveKeys.KEY_app_versioncode,		    Android.appVersionCode)
                    this.put(HiveKeys.KEY_lib_version,             JSONObject.NULL)
                    this.put(HiveKeys.KEY_sdk_version,             Configuration.sdkVersion)
                    this.put(HiveKeys.KEY_additionalinfo,          additionalInfo)
                }

                json.put(HiveKeys.KEY_user,    userJson)
                json.put(HiveKeys.KEY_game ,   gameJson)

                // setBasePostBody reads only the user and game entries from this json. This
                // promotion entry matters only to other callers of the method.
                json.put(HiveKeys.KEY_promotion, JSONObject.NULL)
            }

        } catch (e: Exception) {
            LoggerImpl.w(Promotion.TAG,"[PromotionNetwork] putPromotionBasePostData Exception : $e")
        }

        return json
    }
}
