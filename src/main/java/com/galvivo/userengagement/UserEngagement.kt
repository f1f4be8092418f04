/*
 * Queues incoming engagement URIs and dispatches them one at a time to the SDK modules (auth,
 * social, promotion, IAP, coupon), reporting each step to a single registered listener. processUri
 * parses and enqueues an event and schedules handleEvents on the main looper; handleEvents pops
 * the head and either reports a "game" event directly or routes a "hive" event through
 * handleInterwork to a handle* method. A handler that opens asynchronous UI returns true and calls
 * handleEvents again from its callback, so events run strictly one after another. Processing needs
 * setEngagementReady(true), a signed-in user and a listener, and the queue and both flags are
 * shared object state.
 */
package com.galvivo.userengagement

import android.os.Handler
import android.os.Looper
import com.galvivo.core.HiveKeys
import com.galvivo.core.put
import com.galvivo.core.putCheck
import com.galvivo.Auth
import com.galvivo.AuthV4
import com.galvivo.IAPV4
import com.galvivo.Promotion
import com.galvivo.ResultAPI
import com.galvivo.SocialHive
import com.galvivo.SocialV4
import com.galvivo.logger.LoggerImpl
import com.galvivo.module.HiveModuleManager
import com.galvivo.module.interfaces.HiveAuth
import com.galvivo.module.interfaces.HiveAuthV4
import com.galvivo.module.interfaces.HiveIapV4
import com.galvivo.module.interfaces.HivePromotion
import com.galvivo.module.interfaces.HiveSocial
import com.galvivo.module.interfaces.HiveSocialV4
import com.galvivo.module.interfaces.HiveUserEngagement
import com.galvivo.module.interfaces.HiveUserEngagement.InterworkApi
import com.galvivo.module.interfaces.HiveUserEngagement.InterworkTarget
import com.galvivo.standalone.HiveLifecycle
import java.util.Locale
import org.json.JSONException
import org.json.JSONObject

/**
 * Singleton, so the queue, the flags and the listener are shared by every caller in the process.
 */
object UserEngagement {
    /**
     * Pending events. The head is processed next; processUri puts priority schemes at index 0 and
     * others at the end, and handleEvents removes from index 0.
     */
    private val userEngagementEvents = ArrayList<UserEngagementEvent>()
    /**
     * Receives every BEGIN/START/END/FINISH notification. When it is null, all notifications are
     * silently dropped, and setEngagementReady(true) refuses to enable processing.
     */
    var engagementListener: HiveUserEngagement.UserEngagementListener? = null
    /**
     * True between the EVENT_TYPE BEGIN and FINISH notifications of one draining run, so a run
     * reports BEGIN and FINISH once each no matter how many events it handles.
     */
    internal var isRunningHandleEvent = false
        private set
    /**
     * Gate for handleEvents, set only by setEngagementReady; IAP purchase handling also clears it,
     * which pauses the queue until the app enables it again.
     */
    internal var isReadyToProcess = false
        private set

    /**
     * Thin wrapper that builds a coupon request for the given code and consumes it with the extra
     * info; the result arrives only through the listener.
     */
    fun consumeCoupon(couponCode: String, additionalInfo: String, listener: UserEngagementCoupon.CouponListener) {
        UserEngagementCoupon(couponCode, listener).consume(additionalInfo)
    }

    /**
     * Processes the head of the queue and keeps going until the queue is empty or a handler leaves
     * an asynchronous view open. Synchronously handled events recurse straight back into this
     * method, so one call can drain several events; asynchronous handlers resume by calling it
     * from their callbacks.
     */
    internal fun handleEvents() {
        // Nothing is dequeued unless processing is enabled and a user is signed in; queued events
        // stay put until both hold.
        if (isReadyToProcess && HiveLifecycle.isSignIn()) {
            // A non-empty queue continues or starts a run; an empty queue ends it in the else
            // branch below.
            if (userEngagementEvents.isNotEmpty()) {

                // Only the first event of a run sends BEGIN; later recursive calls see the flag
                // already set.
                if (!isRunningHandleEvent) {
                    engagementListener?.onEngagement(
                            ResultAPI(),
                            HiveUserEngagement.EventType.EVENT_TYPE,
                            HiveUserEngagement.EventState.BEGIN,
                            null)
                    isRunningHandleEvent = true
                }

                // Removing the head before dispatch guarantees that a handler failure or a
                // recursive call never handles the same event twice.
                LoggerImpl.w("[Promotion::UserEngagementImpl::handleEvents]")
                val userEngagementEvent = userEngagementEvents[0]
                userEngagementEvents.removeAt(0)
                LoggerImpl.w("[Promotion::UserEngagementImpl::handleEvents] Event : ${userEngagementEvent.toJson()}")

                // Host decides the route: "hive" goes to the module handlers, "game" is only
                // reported to the listener, and any other host is logged and skipped.
                val host = userEngagementEvent.host
                if (host == "hive") {
                    // A hive event without a path, or one whose handler returns false, is dropped
                    // and the next event is tried at once; true means the handler now owns the
                    // resume.
                    if (userEngagementEvent.path != null) {
                        if (handleInterwork(userEngagementEvent)) {
                            return
                        }
                    }
                    handleEvents()
                    return
                } else if (host == "game") {
                    // Reports a game-defined action back to the app as START immediately followed
                    // by END, with no SDK work in between.
                    val eventProcessLog = JSONObject()

                    val api = userEngagementEvent.path
                    val host = userEngagementEvent.host
                    val scheme = userEngagementEvent.scheme
                    val path = userEngagementEvent.path
                    val query = userEngagementEvent.query

                    // For v1 accounts the log also carries host and path; for other account types
                    // only api (the path), scheme and param are sent.
                    val vidType = HiveLifecycle.account.vidType
                    eventProcessLog.put(HiveKeys.KEY_api, api)
                    if (vidType == "v1") {
                        eventProcessLog.put("host", host)
                        eventProcessLog.put("path", path)
                    }
                    eventProcessLog.put("scheme", scheme)
                    // param is the raw query string of the URI, not the parsed map.
                    eventProcessLog.putCheck("param", query)

                    // Both notifications reuse the same JSON object and a default ResultAPI, so
                    // the listener sees identical payloads for START and END.
                    engagementListener?.onEngagement(ResultAPI(), HiveUserEngagement.EventType.EVENT, HiveUserEngagement.EventState.START, eventProcessLog)
                    engagementListener?.onEngagement(ResultAPI(), HiveUserEngagement.EventType.EVENT, HiveUserEngagement.EventState.END, eventProcessLog)
                    handleEvents()
                    return
                }
                // Unknown hosts are consumed without any notification to the listener.
                LoggerImpl.w("[Promotion::UserEngagementImpl::handleEvents] Unknown host..")
                handleEvents()
                return
            } else {
                // Queue drained: close the run with FINISH if one was open, so an idle call with
                // an empty queue reports nothing.
                if (isRunningHandleEvent) {
                    engagementListener?.onEngagement(
                            ResultAPI(),
                            HiveUserEngagement.EventType.EVENT_TYPE,
                            HiveUserEngagement.EventState.FINISH,
                            null)
                    isRunningHandleEvent = false
                }
                return
            }
        }

        // Reached when processing was disabled mid-run, for example after an IAP purchase clears
        // the gate; the open run is closed with FINISH while the remaining events stay queued.
        // When signed out, the flag is left as is.
        if (isReadyToProcess.not() && HiveLifecycle.isSignIn() && isRunningHandleEvent) {
            engagementListener?.onEngagement(
                    ResultAPI(),
                    HiveUserEngagement.EventType.EVENT_TYPE,
                    HiveUserEngagement.EventState.FINISH,
                    null)
            isRunningHandleEvent = false
        }
    }

    /**
     * Parses a URI into an event and queues it. Returns false when parsing throws or validation
     * fails; true only means the event was queued, not that it will succeed, since handling runs
     * later on the main thread.
     */
    fun processUri(uri: String): Boolean {
        var isValidUri = true
        try {
            // Any Throwable from parsing or logging is caught below and turns into a false result
            // instead of propagating.
            val userEngagementEvent = UserEngagementEvent(uri)
            LoggerImpl.v(userEngagementEvent.toJson().toString())

            if (userEngagementEvent.validationResult == UserEngagementEvent.ValidationResult.OK) {
                val scheme = userEngagementEvent.scheme
                // Events with these three schemes jump ahead of everything already queued, so two
                // such URIs arriving back to back run newest first; all other schemes keep arrival
                // order.
                if (scheme == "interwork" || scheme == "httpsrwork" || scheme == "intent") {
                    userEngagementEvents.add(0, userEngagementEvent)
                } else {
                    userEngagementEvents.add(userEngagementEvent)
                }
                // Each accepted URI schedules its own delayed drain on the main looper, so several
                // URIs give several calls; extra calls are harmless because each call only moves
                // the head and the BEGIN flag prevents duplicate BEGIN notifications.
                Handler(Looper.getMainLooper()).postDelayed({ UserEngagement.handleEvents() }, 500)
            } else {
                isValidUri = false
            }
        } catch (throwable: Throwable) {
            // Exceptions are swallowed; the caller only learns that the URI was not accepted.
            isValidUri = false
        }

        return isValidUri
    }

    /**
     * Enables or disables queue processing. Enabling checks, in order, already enabled, signed in
     * and listener present, and returns the first failing code; disabling always succeeds and does
     * not itself send FINISH.
     */
    fun setEngagementReady(isReady: Boolean): ResultAPI {
        if (isReady) {
            LoggerImpl.w("[UserEngagement] Try to enable")

            // A second enable attempt does not drain the queue again; it only reports the code.
            if (isReadyToProcess) {
                LoggerImpl.w("[UserEngagement] Already set enabled")
                return ResultAPI(ResultAPI.Code.UserEngagementAlreadySetReady, "Already set enabled")
            } else if (HiveLifecycle.isSignIn()) {
                LoggerImpl.d("[UserEngagement] Logged in OK.")
                (HiveModuleManager.getHiveModule(HivePromotion::class.java.name) as? HivePromotion)?.setAcquisitionAchieved()
            } else {
                LoggerImpl.w("[UserEngagement] NOT logged in.")
                return ResultAPI(ResultAPI.Code.UserEngagementNotLogined, "NOT logged in")
            }

            // Without a listener the flag stays false, so events keep queuing but nothing is
            // dispatched.
            if (engagementListener != null) {
                LoggerImpl.d("[UserEngagement] listener registered OK")
            } else {
                LoggerImpl.d("[UserEngagement] listener NOT registered")
                return ResultAPI(ResultAPI.Code.UserEngagementListenerNotRegistered, "listener NOT registered")
            }

            // The flag must be set before draining because handleEvents checks it first.
            isReadyToProcess = true
            // Drains anything queued while processing was disabled, synchronously on the caller's
            // thread.
            handleEvents()
            LoggerImpl.w("[UserEngagement] set true")
            return ResultAPI(ResultAPI.Code.Success, "set true")
        } else {
            // Only clears the gate; a run in progress is closed with FINISH on the next
            // handleEvents call while a user is signed in.
            LoggerImpl.w("[UserEngagement] Try to disable")
            isReadyToProcess = false
            LoggerImpl.w("[UserEngagement] set false")
            return ResultAPI(ResultAPI.Code.Success, "set false")
        }
    }

    /**
     * Maps the event path to an interwork API and dispatches by its target module. Returns false
     * for a null event, an unknown path or a target without a branch, which makes handleEvents
     * skip to the next event.
     */
    private fun handleInterwork(userEngagementEvent: UserEngagementEvent?): Boolean {
        if (null == userEngagementEvent) return false

        // Both a null path and an unrecognised path end here with false.
        val api = userEngagementEvent.path?.let { InterworkApi.getInterworkApi(it) } ?: return false

        val result = when (api.interworkTarget) {
            InterworkTarget.AUTH -> handleAuth(api, userEngagementEvent)
            InterworkTarget.SOCIAL -> handleSocial(api, userEngagementEvent)
            InterworkTarget.PROMOTION -> handlePromotion(api, userEngagementEvent)
            InterworkTarget.USERENGAGEMENT -> handleUserEngagement(api, userEngagementEvent)
            InterworkTarget.IAP -> handleIAP(api, userEngagementEvent)
            else -> false
        }

        return result
    }

    /**
     * Handles inquiry, my-inquiry, profile and community views. The view used depends on the
     * account's vidType (v0, v1 or v4); the v1 and v4 branches report START and END, while the v0
     * branches only resume the queue from the dialog callback. Returns true when a view was
     * started and false when the event should be skipped.
     */
    private fun handleSocial(api: InterworkApi, userEngagementEvent: UserEngagementEvent): Boolean {
        // var because the v1 inquiry callback replaces it with a smaller payload.
        var callbackJson = makeEngagementStartCallback(userEngagementEvent)
        val scheme = userEngagementEvent.scheme
        val queryParameters = userEngagementEvent.hashMapQuery
        val account = HiveLifecycle.account
        val vidType = account.vidType
        // Clears any parameters left over from an earlier view before this event sets its own.
        UserEngagementEvent.clearQueryParameters()

        when (api) {
            // Both spellings of the API name take this branch.
            InterworkApi.SOCIALINQUERY, InterworkApi.SOCIALINQUIRY -> {
                LoggerImpl.d("[Promotion::UserEngagementImpl::handleSocial] SOCIALINQUERY")

                // v1 inquiry needs a non-blank vid, otherwise the event is skipped before any
                // notification is sent.
                if (vidType == "v1") {
                    val vid = account.vid

                    if (!vid.isNullOrBlank()) {
                        onEngagementStart(HiveUserEngagement.EventType.SOCIAL_INQUIRY_VIEW, callbackJson)
                        // The query map is published while the dialog is open and cleared in its
                        // callback.
                        UserEngagementEvent.setQueryParameters(queryParameters)

                        val social = HiveModuleManager.getHiveModule(HiveSocial::class.java.name) as? HiveSocial
                                ?: return false

                        // The callback fires when the dialog closes; only then is END reported and
                        // the queue resumed.
                        social.showHiveDialog(SocialHive.HiveDialogType.INQUIRY, vid, null, object : SocialHive.ShowHiveDialogListener {
                            override fun onShowHiveDialog(result: ResultAPI) {
                                // The END payload for v1 inquiry holds just scheme and type
                                // "inquiry", not the query parameters sent with START.
                                callbackJson = JSONObject()
                                callbackJson.putCheck("scheme", scheme)
                                callbackJson.putCheck("type", "inquiry")
                                UserEngagementEvent.clearQueryParameters()
                                onEngagementEnd(result, HiveUserEngagement.EventType.SOCIAL_INQUIRY_VIEW, callbackJson)
                                handleEvents()
                            }
                        })
                    } else {
                        return false
                    }
                } else if (vidType == "v4") {
                    // v4 inquiry needs no vid check; START is sent before the module lookup, so a
                    // missing AuthV4 module leaves a START without END.
                    onEngagementStart(HiveUserEngagement.EventType.SOCIAL_INQUIRY_VIEW, callbackJson)
                    UserEngagementEvent.setQueryParameters(queryParameters)

                    val auth = HiveModuleManager.getHiveModule(HiveAuthV4::class.java.name) as? HiveAuthV4
                            ?: return false
                    auth.showInquiry(object : AuthV4.AuthV4ShowInquiryListener {
                        override fun onAuthV4ShowInquiry(result: ResultAPI) {
                            UserEngagementEvent.clearQueryParameters()
                            onEngagementEnd(result, HiveUserEngagement.EventType.SOCIAL_INQUIRY_VIEW, null)
                            handleEvents()
                        }
                    })
                } else if (vidType == "v0") {
                    // v0 sends no START or END and returns true even when the social module is
                    // absent.
                    val social = HiveModuleManager.getHiveModule(HiveSocial::class.java.name) as? HiveSocial
                    social?.showHiveDialog("inquiry", object : SocialHive.ShowHiveDialogDataListener {
                        override fun onShowHiveDialogWithData(result: ResultAPI, jsonData: JSONObject?) {
                            handleEvents()
                        }
                    })
                    // The explicit returns in each branch decide the result before the shared
                    // return true.
                    return true
                } else {
                    return false
                }
                return true
            }

            // Unlike inquiry, my-inquiry and profile require a signed-in user first.
            InterworkApi.SOCIALMYINQUIRY -> {
                LoggerImpl.i("[Promotion::UserEngagementImpl::handleSocial] SOCIALMYINQUIRY")
                // Signed-out users skip the event with no notification.
                if (HiveLifecycle.isSignOut()) {
                    LoggerImpl.d("[Promotion::UserEngagementImpl::handleSocial] SOCIALMYINQUIRY : User is not logged in.")
                    return false
                }

                // Same v4/v1/v0 split as inquiry; v1 also needs a non-null vid, but START is sent
                // before that check.
                if (vidType == "v4") {
                    onEngagementStart(HiveUserEngagement.EventType.SOCIAL_MYINQUIRY_VIEW, callbackJson)
                    UserEngagementEvent.setQueryParameters(queryParameters)
                    LoggerImpl.i("[Promotion::UserEngagementImpl::handleSocial] SOCIALMYINQUIRY : Call AuthV4.showMyInquiry()")

                    val auth = HiveModuleManager.getHiveModule(HiveAuthV4::class.java.name) as? HiveAuthV4
                            ?: return false
                    auth.showMyInquiry(object : AuthV4.AuthV4ShowMyInquiryListener {
                        override fun onAuthV4ShowMyInquiry(result: ResultAPI) {
                            UserEngagementEvent.clearQueryParameters()
                            onEngagementEnd(result, HiveUserEngagement.EventType.SOCIAL_MYINQUIRY_VIEW, null)
                            handleEvents()
                        }
                    })
                } else if (vidType == "v1") {
                    // For v1, START and the parameters are published before vid is checked.
                    onEngagementStart(HiveUserEngagement.EventType.SOCIAL_MYINQUIRY_VIEW, callbackJson)
                    UserEngagementEvent.setQueryParameters(queryParameters)

                    val vid = account.vid
                    // Only a null vid is rejected here; a blank vid still opens the dialog.
                    if (vid != null) {
                        LoggerImpl.i("[Promotion::UserEngagementImpl::handleSocial] SOCIALMYINQUIRY : Call SocialHive.showHiveDialog(SocialDialogType.MYINQUIRY)")

                        val social = HiveModuleManager.getHiveModule(HiveSocial::class.java.name) as? HiveSocial
                                ?: return false
                        social.showHiveDialog(SocialHive.HiveDialogType.MYINQUIRY, vid, null, object : SocialHive.ShowHiveDialogListener {
                            override fun onShowHiveDialog(result: ResultAPI) {
                                UserEngagementEvent.clearQueryParameters()
                                this@UserEngagement.onEngagementEnd(result, HiveUserEngagement.EventType.SOCIAL_MYINQUIRY_VIEW, null)
                                handleEvents()
                            }
                        })
                    }
                } else if (vidType == "v0") {
                    // v0 requires a uid and, like inquiry, sends no START or END.
                    if (account.uid != null) {
                        LoggerImpl.i("[Promotion::UserEngagementImpl::handleSocial] SOCIALMYINQUIRY : Call showHiveDialog(\"myinquiry\", ..")
                        val social = HiveModuleManager.getHiveModule(HiveSocial::class.java.name) as? HiveSocial
                        social?.showHiveDialog("myinquiry", object : SocialHive.ShowHiveDialogDataListener {
                            override fun onShowHiveDialogWithData(result: ResultAPI, jsonData: JSONObject?) {
                                handleEvents()
                            }
                        })
                    }
                } else {
                    LoggerImpl.d("[Promotion::UserEngagementImpl::handleSocial] SOCIALMYINQUIRY : vidType type is unknown : $vidType")
                    return false
                }
                return true
            }

            // Profile view uses the same account-type split; the module is looked up before START,
            // so a missing module skips the event silently.
            InterworkApi.SOCIALPROFILE -> {

                LoggerImpl.i("[Promotion::UserEngagementImpl::handleSocial] SOCIALPROFILE")
                if (HiveLifecycle.isSignOut()) {
                    LoggerImpl.d("[Promotion::UserEngagementImpl::handleSocial] SOCIALPROFILE : User is not logged in.")
                    return false
                }

                // AuthV4 needs the vid as a number, parsed just below.
                if (vidType == "v4") {

                    val auth = HiveModuleManager.getHiveModule(HiveAuthV4::class.java.name) as? HiveAuthV4
                            ?: return false
                    onEngagementStart(HiveUserEngagement.EventType.SOCIAL_PROFILE_VIEW, callbackJson)
                    UserEngagementEvent.setQueryParameters(queryParameters)

                    val vid = account.vid
                    if (vid != null) {
                        LoggerImpl.i("[Promotion::UserEngagementImpl::handleSocial] SOCIALPROFILE : Call AuthV4.showProfile()")
                        // toLong throws for a non-numeric vid; the catch only logs it.
                        try {
                            auth.showProfile(vid.toLong(), object : AuthV4.AuthV4ShowProfileListener {
                                override fun onAuthV4ShowProfile(result: ResultAPI) {
                                    UserEngagementEvent.clearQueryParameters()
                                    onEngagementEnd(result, HiveUserEngagement.EventType.SOCIAL_PROFILE_VIEW, null)
                                    handleEvents()
                                }
                            })
                        } catch (throwable: Throwable) {
                            LoggerImpl.d("[Promotion::UserEngagementImpl::handleSocial] SOCIALPROFILE : Failed call AuthV4.showProfile() \n ${throwable.message}")
                        }
                    }
                } else if (vidType == "v1") {

                    val social = HiveModuleManager.getHiveModule(HiveSocial::class.java.name) as? HiveSocial
                            ?: return false

                    onEngagementStart(HiveUserEngagement.EventType.SOCIAL_PROFILE_VIEW, callbackJson)
                    UserEngagementEvent.setQueryParameters(queryParameters)
                    val vid = account.vid
                    if (vid != null) {
                        LoggerImpl.i("[Promotion::UserEngagementImpl::handleSocial] SOCIALPROFILE : Call SocialHive.showHiveDialog(SocialDialogType.USER)")
                        social.showHiveDialog(SocialHive.HiveDialogType.USER, vid, null, object : SocialHive.ShowHiveDialogListener {
                            override fun onShowHiveDialog(result: ResultAPI) {
                                UserEngagementEvent.clearQueryParameters()
                                onEngagementEnd(result, HiveUserEngagement.EventType.SOCIAL_PROFILE_VIEW, null)
                                handleEvents()
                            }
                        })
                    }
                } else if (vidType == "v0") {
                    if (account.uid != null) {
                        LoggerImpl.i("[Promotion::UserEngagementImpl::handleSocial] SOCIALPROFILE : Call SocialHive.showHiveDialog(\"user\", ..)")
                        val social = HiveModuleManager.getHiveModule(HiveSocial::class.java.name) as? HiveSocial
                        social?.showHiveDialog("user", object : SocialHive.ShowHiveDialogDataListener {
                            override fun onShowHiveDialogWithData(result: ResultAPI, jsonData: JSONObject?) {
                                handleEvents()
                            }
                        })
                    }
                } else {
                    LoggerImpl.d("[Promotion::UserEngagementImpl::handleSocial] SOCIALPROFILE : vidType type is unknown : $vidType")
                    return false
                }
                return true
            }

            // Two API names map to the same community view, which works for every account type and
            // does not check sign-in.
            InterworkApi.SOCIALCOMMUNITY,
            InterworkApi.COMMUNITYSHOW -> {
                LoggerImpl.d("[Promotion::UserEngagementImpl::handleSocial] COMMUNITYSHOW")

                // url may be null and is passed through to the community call as is.
                val url = queryParameters["url"]
                val viewTypeString = queryParameters["viewType"]
                // Only the exact value "frame" gives a framed view; a missing or any other value
                // gives full screen.
                val viewType = when (viewTypeString) {
                    "frame" -> SocialV4.ViewType.Frame
                    else -> SocialV4.ViewType.FullScreen
                }

                LoggerImpl.d("[Promotion::UserEngagementImpl::handleSocial] COMMUNITYSHOW viewType : ${viewType}")

                // A missing SocialV4 module skips the event before any notification.
                val socialV4 = HiveModuleManager.getHiveModule(HiveSocialV4::class.java.name) as? HiveSocialV4
                        ?: return false

                // Unlike the other social branches, this one has no early return and reaches the
                // shared return true at the end.
                onEngagementStart(HiveUserEngagement.EventType.COMMUNITY_VIEW, callbackJson)
                UserEngagementEvent.setQueryParameters(queryParameters)

                // The listener fires when the community view closes, which ends the event and
                // resumes the queue.
                socialV4.showCommunity(SocialV4.ProviderType.HIVE, viewType, url, object : SocialV4.SocialV4ShowCommunityListener {
                    override fun onShowCommunity(result: ResultAPI) {
                        UserEngagementEvent.clearQueryParameters()
                        onEngagementEnd(result, HiveUserEngagement.EventType.COMMUNITY_VIEW, null)
                        handleEvents()
                    }
                })
            }

            else -> {
                LoggerImpl.d("[Auth::handleSocial] default")
                return false
            }
        }

        // Reached by branches that do not return early; true tells handleEvents to wait for the
        // callback.
        return true
    }

    /**
     * Handles offerwall, companion and custom promotion views through the promotion module.
     * Returns false when that module is missing, when required parameters are missing or when the
     * API is not handled here.
     */
    private fun handlePromotion(api: InterworkApi, userEngagementEvent: UserEngagementEvent): Boolean {
        val callbackJson = makeEngagementStartCallback(userEngagementEvent)
        val queryParameters = userEngagementEvent.hashMapQuery
        val scheme = userEngagementEvent.scheme

        // Without the promotion module no notification is sent and the event is skipped.
        val promotion = HiveModuleManager.getHiveModule(HivePromotion::class.java.name) as? HivePromotion
                ?: return false

        when (api) {
            // Both names open the offerwall.
            InterworkApi.OFFERWALLSHOW,
            InterworkApi.PROMOTIONOFFERWALL -> {
                LoggerImpl.d("[Promotion::UserEngagementImpl::handlePromotion] OFFERWALLSHOW")

                // If a news view is already showing, it is first asked to show the offerwall
                // itself; when it does, the event counts as handled with no START or END, and the
                // queue goes on at once.
                if (promotion.newsV2IsShow()) {
                    if (promotion.newsV2ShowOfferwall()) {
                        LoggerImpl.d("[Promotion::UserEngagementImpl::handlePromotion] OFFERWALLSHOW - handle news showOfferwall")
                        handleEvents()
                        return true
                    } else {
                        // If the news view cannot show the offerwall, it is closed and the
                        // standalone offerwall below is opened instead.
                        promotion.newsV2Finish()
                    }
                }

                // START is sent with the query parameters, and END follows only from the listener
                // below.
                onEngagementStart(HiveUserEngagement.EventType.OFFERWALL_VIEW, callbackJson)
                UserEngagementEvent.setQueryParameters(queryParameters)
                promotion.showOfferwall(object : Promotion.PromotionViewListener {
                    // The listener can fire more than once: OPENED reports an intermediate END
                    // only for SDK v1 initialization and does not resume the queue; CLOSED reports
                    // END and resumes; any other result type is ignored.
                    override fun onPromotionView(result: ResultAPI, promotionEventType: Promotion.PromotionViewResultType) {
                        val callbackJson = JSONObject()
                        callbackJson.putCheck("scheme", scheme)
                        when (promotionEventType) {
                            Promotion.PromotionViewResultType.OPENED -> {
                                if (HiveLifecycle.isInitializeSdkV1()) {
                                    callbackJson.putCheck("state", "open")
                                    callbackJson.putCheck("type", "offerwall")
                                    onEngagementEnd(result, HiveUserEngagement.EventType.OFFERWALL_VIEW, callbackJson)
                                }
                            }
                            // Only closing the view clears the parameters and lets the next event
                            // run.
                            Promotion.PromotionViewResultType.CLOSED -> {
                                UserEngagementEvent.clearQueryParameters()
                                // state code reported to the listener: -14 when the offerwall is enabled, -15 otherwise
                                val offerwallState = when (promotion.getOfferwallState()) {
                                    Promotion.OfferwallState.ENABLED -> {
                                        -14
                                    }
                                    else -> {
                                        -15
                                    }
                                }
                                // A state code is added only on close; with the two values above,
                                // an enabled offerwall reports -14.
                                callbackJson.putCheck("offerwallState", offerwallState)
                                callbackJson.putCheck("state", "close")
                                callbackJson.putCheck("type", "offerwall")
                                onEngagementEnd(result, HiveUserEngagement.EventType.OFFERWALL_VIEW, callbackJson)
                                handleEvents()
                            }
                            else -> {
                            }
                        }
                    }
                })
            }

            // Forwards cid and tid to the companion request; the query map is not published for
            // this view.
            InterworkApi.PROMOTIONCOMPANION -> {
                val cid = queryParameters["cid"]
                val tid = queryParameters["tid"]

                val companionParam = JSONObject()
                // Null or blank values are sent as empty strings.
                companionParam.putCheck("cid", if (cid.isNullOrBlank()) "" else cid)
                companionParam.putCheck("tid", if (tid.isNullOrBlank()) "" else tid)

                onEngagementStart(HiveUserEngagement.EventType.COMPANION, callbackJson)
                // The trailing lambda runs with the request result; its END payload holds only the
                // original cid, which may be null or blank.
                promotion.requestCompanion(companionParam) {
                    val companionParam = JSONObject().putCheck("cid", cid)
                    this@UserEngagement.onEngagementEnd(it, HiveUserEngagement.EventType.COMPANION, companionParam)
                    handleEvents()
                }
            }

            // Opens a custom promotion view of the requested type; a missing type skips the event
            // before any notification.
            InterworkApi.PROMOTIONSHOW -> {
                LoggerImpl.d("[Promotion::UserEngagementImpl::handlePromotion] PROMOTIONSHOW")

                val type = queryParameters["type"] ?: return false

                // Asks the promotion module to close any open dialog before this view is shown.
                promotion.needDialogClosed(ResultAPI())
                onEngagementStart(HiveUserEngagement.EventType.PROMOTION_VIEW, callbackJson)
                UserEngagementEvent.setQueryParameters(queryParameters)
                // Same open/close handling as the offerwall, with type "customView" and no state
                // code.
                promotion.showCustomContents(Promotion.PromotionCustomType.VIEW, type, true, object : Promotion.PromotionViewListener {
                    override fun onPromotionView(result: ResultAPI, promotionEventType: Promotion.PromotionViewResultType) {
                        val callbackJson = JSONObject()
                        callbackJson.putCheck("scheme", scheme)
                        when (promotionEventType) {
                            Promotion.PromotionViewResultType.OPENED -> {
                                if (HiveLifecycle.isInitializeSdkV1()) {
                                    callbackJson.putCheck("state", "open")
                                    callbackJson.putCheck("type", "customView")
                                    onEngagementEnd(result, HiveUserEngagement.EventType.PROMOTION_VIEW, callbackJson)
                                }
                            }
                            Promotion.PromotionViewResultType.CLOSED -> {
                                UserEngagementEvent.clearQueryParameters()
                                callbackJson.putCheck("state", "close")
                                callbackJson.putCheck("type", "customView")
                                onEngagementEnd(result, HiveUserEngagement.EventType.PROMOTION_VIEW, callbackJson)
                                handleEvents()
                            }
                            else -> {
                            }
                        }
                    }
                })
            }

            else -> {
                LoggerImpl.d("[Promotion::UserEngagementImpl::handlePromotion] default")
                return false
            }
        }
        return true
    }

    /**
     * Handles the login interwork API for v1 accounts only. Returns false for v4 or unknown
     * account types, for a signed-in user with a non-blank uid, or when the auth module is
     * missing.
     */
    private fun handleAuth(api: InterworkApi, userEngagementEvent: UserEngagementEvent): Boolean {
        val lifecycle = HiveLifecycle
        val account = lifecycle.account

        val callbackJson = makeEngagementStartCallback(userEngagementEvent)
        val queryParameters = userEngagementEvent.hashMapQuery
        val scheme = userEngagementEvent.scheme

        val auth = HiveModuleManager.getHiveModule(HiveAuth::class.java.name) as? HiveAuth
                ?: return false

        when (api) {
            InterworkApi.AUTHLOGIN -> {
                LoggerImpl.d("[Promotion::UserEngagementImpl::handleAuth] AUTHLOGIN")

                // Only v1 accounts can be sent to the account login screen from a URI.
                if (account.vidType == "v1") {

                    if (lifecycle.isSignIn()) {
                        val uid = account.uid
                        // A signed-in user with a non-blank uid has a real account, so only guests
                        // may continue.
                        if (uid != null && uid.isNotBlank()) {
                            LoggerImpl.d("[Promotion::UserEngagementImpl::handleAuth] AUTHLOGIN : Only guest user is acceptable.")
                            return false
                        }
                    }

                    // START goes out before login is requested; END and the resume come from the
                    // login listener.
                    onEngagementStart(HiveUserEngagement.EventType.AUTH_LOGIN_VIEW, callbackJson)
                    UserEngagementEvent.setQueryParameters(queryParameters)
                    auth.login(Auth.LoginType.ACCOUNT, object : Auth.AuthLoginListener {
                        override fun onAuthLogin(result: ResultAPI, loginType: Auth.LoginType?, currentAccount: Auth.Account?, usedAccount: Auth.Account?) {
                            val callbackJson = JSONObject()
                            callbackJson.putCheck("scheme", scheme)
                            // A null or failed result sends END with just the scheme; the account
                            // details are added only on success.
                            if (result?.isSuccess == true) {
                                // The SDK initialization mode picks the payload shape: v1 gets a
                                // lowercased type and bare vids, otherwise enum names and full
                                // account JSON.
                                if (HiveLifecycle.isInitializeSdkV1()) {
                                    // Locale.ROOT keeps lowercasing independent of the device
                                    // language.
                                    callbackJson.putCheck("type", loginType?.name?.lowercase(Locale.ROOT))
                                    callbackJson.putCheck("currentVid", currentAccount?.vid)
                                    callbackJson.putCheck("usedVid", usedAccount?.vid)
                                } else {
                                    callbackJson.putCheck("loginType", loginType?.name)
                                    callbackJson.putCheck("currentAccount", currentAccount?.toJSON())
                                    callbackJson.putCheck("usedAccount", usedAccount?.toJSON())
                                }
                            }
                            // Parameters are cleared before END is reported so the listener sees
                            // the cleared state.
                            UserEngagementEvent.clearQueryParameters()
                            this@UserEngagement.onEngagementEnd(result ?: ResultAPI(), HiveUserEngagement.EventType.AUTH_LOGIN_VIEW, callbackJson)
                            handleEvents()
                        }
                    })
                } else if (account.vidType == "v4") {
                    // v4 accounts are not supported here, so the event is skipped with no
                    // notification.
                    LoggerImpl.d("[Promotion::UserEngagementImpl::handleAuth] AUTHLOGIN : Not Supprot On AuthV4")
                    return false
                } else {
                    LoggerImpl.d("[Promotion::UserEngagementImpl::handleAuth] AUTHLOGIN : vidType type is unknown : ${account.vidType}")
                    return false
                }
            }

            else -> {
                LoggerImpl.d("[Promotion::UserEngagementImpl::handleAuth] default")
                return false
            }
        }

        return true
    }

    /**
     * Handles purchase, store-update and promote APIs through the IAP v4 module. Purchase ends by
     * disabling processing, so the app must call setEngagementReady(true) again before later
     * events run; the other two finish synchronously and resume the queue. A missing IAP module
     * skips the event.
     */
    private fun handleIAP(api: InterworkApi, userEngagementEvent: UserEngagementEvent): Boolean {
        val callbackJson = makeEngagementStartCallback(userEngagementEvent)
        val queryParameters = userEngagementEvent.hashMapQuery
        val iap = HiveModuleManager.getHiveModule(HiveIapV4::class.java.name) as? HiveIapV4 ?: return false

        when (api) {
            // START is always sent, and every path reports END.
            InterworkApi.IAPPURCHASE -> {
                val marketPid = queryParameters["marketpid"]
                val promotion = HiveModuleManager.getHiveModule(HivePromotion::class.java.name) as? HivePromotion
                // Additional info comes from the promotion module when it exists, else an empty
                // string.
                val additionalInfo = promotion?.getAdditionalInfo() ?: ""

                val eventType = HiveUserEngagement.EventType.IAP_PURCHASE

                this@UserEngagement.onEngagementStart(eventType, callbackJson)

                if (marketPid != null) {
                    // Buys one unit of the product given by marketpid.
                    iap.purchase(marketPid, additionalInfo, 1, object : IAPV4.IAPV4PurchaseListener {
                        override fun onIAPV4Purchase(result: ResultAPI, iapV4Receipt: IAPV4.IAPV4Receipt?) {
                            val resultJsonObject = JSONObject()
                            try {
                                // A missing receipt is stored as JSONObject.NULL so the key is
                                // still present.
                                resultJsonObject.put("iapV4Receipt", iapV4Receipt?.toJSON() ?: JSONObject.NULL)
                                this@UserEngagement.onEngagementEnd(result, eventType, resultJsonObject)
                            } catch (e: JSONException) {
                                e.printStackTrace()
                            }

                            // Turning the gate off before handleEvents makes that call send FINISH
                            // and leave the rest of the queue waiting until the app enables
                            // processing again.
                            isReadyToProcess = false
                            handleEvents()
                        }
                    })
                } else {
                    // Without marketpid END carries an INVALID_PARAM result, and processing is
                    // disabled just like after a real purchase.
                    val resultJsonObject = JSONObject()
                    var invalidResultApi: ResultAPI? = null
                    try {
                        // With org.json, putting null removes the key, so this payload stays
                        // empty.
                        resultJsonObject.put("iapV4Receipt", null)
                        invalidResultApi = ResultAPI(ResultAPI.INVALID_PARAM, ResultAPI.Code.UserEngagementEmptyMarketPid, "marketpid is null")
                        this@UserEngagement.onEngagementEnd(invalidResultApi, eventType, resultJsonObject)
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }

                    // Same pause as the purchase callback, keeping both outcomes consistent.
                    isReadyToProcess = false
                    handleEvents()
                }
            }

            // Only notifies the app that the store was updated: START with no payload, then END at
            // once, then the next event.
            InterworkApi.IAPUPDATED -> {

                val eventType = HiveUserEngagement.EventType.IAP_UPDATED
                this@UserEngagement.onEngagementStart(eventType)
                this@UserEngagement.onEngagementEnd(ResultAPI(), eventType, null)

                handleEvents()
            }

            // Records marketpid as the product to buy through the promote flow; no purchase is
            // started and processing stays enabled.
            InterworkApi.IAPPROMOTE -> {
                val marketPid = queryParameters["marketpid"]
                val eventType = HiveUserEngagement.EventType.IAP_PROMOTE

                this@UserEngagement.onEngagementStart(eventType, callbackJson)
                if (marketPid != null) {
                    iap.setPromotePurchaseMarketPid(marketPid)
                    this@UserEngagement.onEngagementEnd(ResultAPI(), eventType, null)
                } else {
                    // The failure result here carries the empty-marketpid code but not
                    // INVALID_PARAM, unlike the purchase branch.
                    this@UserEngagement.onEngagementEnd(ResultAPI(ResultAPI.Code.UserEngagementEmptyMarketPid, "marketpid is null"), eventType, null)
                }

                handleEvents()
            }

            else -> return false
        }

        return true
    }

    /**
     * Handles the coupon interwork API. START is sent before any check, so each failure still
     * reports END before returning false and letting handleEvents move on.
     */
    private fun handleUserEngagement(api: InterworkApi, userEngagementEvent: UserEngagementEvent): Boolean {
        val callbackJson = makeEngagementStartCallback(userEngagementEvent)
        val queryParameters = userEngagementEvent.hashMapQuery
        val scheme = userEngagementEvent.scheme

        when (api) {
            // Consumes the coupon named by the couponid query parameter.
            InterworkApi.PROMOTIONCOUPON -> {
                LoggerImpl.d("[Promotion::UserEngagementImpl::handleUserEngagement] PROMOTIONCOUPON")
                val couponId = queryParameters["couponid"]
                val eventType = HiveUserEngagement.EventType.COUPON
                // START comes before the standalone and couponid checks so that each outcome can
                // be paired with an END.
                onEngagementStart(eventType, callbackJson)

                // Standalone mode cannot consume coupons; END is sent with a default result, and
                // false skips to the next event.
                if (HiveLifecycle.isStandAlone()) {
                    LoggerImpl.d("[Promotion] Can't consume coupon for C2S user.")
                    onEngagementEnd(ResultAPI(), eventType, null)
                    return false
                }

                // With a couponid, the parameters are published and the consume request runs
                // asynchronously through consumeCoupon.
                if (couponId != null) {
                    UserEngagementEvent.setQueryParameters(queryParameters)
                    val promotion = HiveModuleManager.getHiveModule(HivePromotion::class.java.name) as? HivePromotion
                    val additionalInfo = promotion?.getAdditionalInfo() ?: ""
                    // The callback reports the server's code and message in the END payload and
                    // resumes the queue.
                    this@UserEngagement.consumeCoupon(couponId, additionalInfo, object : UserEngagementCoupon.CouponListener {
                        override fun onCouponConsume(result: ResultAPI, resultCode: Int, resultMessage: String) {
                            val callbackJson = JSONObject()
                            callbackJson.putCheck("scheme", scheme)
                            try {
                                callbackJson.put("code", resultCode)
                                callbackJson.put("message", resultMessage)
                            } catch (e: JSONException) {
                                e.printStackTrace()
                            }
                            UserEngagementEvent.clearQueryParameters()
                            onEngagementEnd(result, eventType, callbackJson)
                            handleEvents()
                        }
                    })
                } else {
                    // A missing couponid gives END with INVALID_PARAM and skips the event.
                    onEngagementEnd(ResultAPI(ResultAPI.INVALID_PARAM, ResultAPI.Code.UserEngagementEmptyCouponId, "couponid is null"), eventType, null)
                    return false
                }
            }

            else -> {
                LoggerImpl.d("[Promotion::UserEngagementImpl::handleUserEngagement] default")
                return false
            }
        }

        return true
    }

    /**
     * Builds the START payload for an interwork event. v1 accounts get the scheme plus each
     * non-empty query parameter as its own key; other types get scheme, api (the path) and param
     * (the raw query string). For example, with query "type=a&x=" a v1 payload has scheme and type
     * only, because x is empty.
     */
    private fun makeEngagementStartCallback(userEngagementEvent: UserEngagementEvent): JSONObject {
        val queryParameters = userEngagementEvent.hashMapQuery
        val scheme = userEngagementEvent.scheme
        val paramString = userEngagementEvent.query
        val apiString = userEngagementEvent.path
        var callbackJson = JSONObject()

        try {
            val vidType = HiveLifecycle.account.vidType
            // scheme is put first, so it survives if a later put throws.
            callbackJson.putCheck("scheme", scheme)
            // For v1, a query key named "scheme" would overwrite the scheme entry set just above.
            if (vidType == "v1") {
                for ((key, value) in queryParameters) {
                    if (value != null && value.isNotEmpty()) {
                        callbackJson.putCheck(key, value)
                    }
                }
            } else {
                // The raw query string is kept unparsed for non-v1 accounts.
                callbackJson.putCheck("api", apiString)
                callbackJson.putCheck("param", paramString)
            }
        } catch (throwable: Throwable) {
            // Errors are logged and the partly filled object is still returned, so callers always
            // get a non-null payload.
            LoggerImpl.w("[PromotionImpl] makeEngagementStartCallback exception : $throwable")
        }
        // A new object is built on every call, so each handler gets its own payload.
        return callbackJson
    }

    /**
     * Sends START with a default ResultAPI; it does nothing when no listener is registered.
     */
    private fun onEngagementStart(engagementEventType: HiveUserEngagement.EventType, param: JSONObject) {
        engagementListener?.onEngagement(ResultAPI(), engagementEventType, HiveUserEngagement.EventState.START, param)
    }

    private fun onEngagementStart(engagementEventType: HiveUserEngagement.EventType) {
        engagementListener?.onEngagement(ResultAPI(), engagementEventType, HiveUserEngagement.EventState.START, null)
    }

    /**
     * Sends END with the handler's result and an optional payload; it does nothing when no
     * listener is registered.
     */
    private fun onEngagementEnd(result: ResultAPI, engagementEventType: HiveUserEngagement.EventType, resultJsonObject: JSONObject?) {
        engagementListener?.onEngagement(result, engagementEventType, HiveUserEngagement.EventState.END, resultJsonObject)
    }
}
