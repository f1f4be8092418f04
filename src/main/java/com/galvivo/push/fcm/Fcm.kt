/*
 * Obtains a Firebase Cloud Messaging token from sender IDs supplied by the push server, stores it,
 * and then registers it. The init block stores the context that the later steps read, so it has to
 * run before initialize. initialize asks PushNetwork for sender IDs, removes duplicates and sorts
 * them, and builds a named FirebaseApp from the first ID. It then requests a token asynchronously.
 * Only a non-blank token causes the sender IDs and token to be saved before registerToken is
 * called. The FirebaseApp is cached in a field, so each Fcm instance initializes it at most once.
 */
package com.galvivo.push.fcm

import android.content.Context

import com.google.firebase.FirebaseApp
import com.google.firebase.FirebaseOptions
import com.google.firebase.messaging.FirebaseMessaging
import com.galvivo.Push
import com.galvivo.base.Property
import com.galvivo.logger.LoggerImpl
import com.galvivo.push.BaseRemotePush
import com.galvivo.push.PushConfig
import com.galvivo.push.PushImpl
import com.galvivo.push.PushKeys
import com.galvivo.push.PushNetwork
import com.galvivo.standalone.HiveLifecycle

import java.util.Arrays
import java.util.HashSet

class Fcm(context: Context, remotePushType: PushImpl.RemotePushType) : BaseRemotePush(context, remotePushType) {
    /**
     * Stays null until getFirebaseApp first runs, which happens only inside initialize's success
     * path.
     */
    private var firebaseApp: FirebaseApp? = null

    // The app is created once; later calls reuse it regardless of senderId.
    @Throws(IllegalStateException::class)
    private fun getFirebaseApp(senderId: String? = null): FirebaseApp {
        var app = firebaseApp
        if (app == null) {
            val optionsBuilder = FirebaseOptions.Builder()

            optionsBuilder.setGcmSenderId(senderId)
            optionsBuilder.setApplicationId("YOUR_FIREBASE_APPLICATION_ID")
            optionsBuilder.setProjectId("YOUR_FIREBASE_PROJECT_ID")
            optionsBuilder.setApiKey("YOUR_FIREBASE_API_KEY")

            // A dedicated app name keeps this instance apart from the default FirebaseApp.
            // Firebase throws IllegalStateException if a name is initialized twice, and the cache
            // above avoids that within one instance.
            app = FirebaseApp.initializeApp(getBaseRemotePushContext(), optionsBuilder.build(), "hivesdkfcm")
            firebaseApp = app
        }

        return app
    }

    // Only the first sender ID is used.
    private fun getFlatSenderIds(senderIds: Array<String>?): String {
        if (senderIds == null || senderIds.isEmpty()) {
            throw IllegalArgumentException("No senderIds")
        }

        return senderIds[0]
    }

    override fun initialize(cachedAccount: HiveLifecycle.HiveAccount?) {
        super.initialize(cachedAccount)

        PushNetwork.senderId { sender, senderIds ->
            if (!sender.response.isFailure && !senderIds.isNullOrEmpty()) {
                LoggerImpl.i(Push.TAG, "[FCM initialize] <PushNetwork.senderId> success")
                try {
                    // The stored token and saved sender IDs are read only to be logged below.
                    val currentRegistrationId = Property.INSTANCE.getValue(PushKeys.REGID_FCM)
                    val prefSenderIds = PushConfig.loadSenderIDs(getBaseRemotePushContext())
                    val newSenderIds = senderIds.toTypedArray()
                    val uniqueSenderIDs: Array<String>

                    try {
                        // HashSet removes duplicates but loses order. The sort on the next
                        // statement makes the chosen ID deterministic. For example,
                        // ["300","100","300"] becomes {100,300} and then sorts to ["100","300"].
                        uniqueSenderIDs = HashSet(listOf(*newSenderIds)).toTypedArray()
                        LoggerImpl.i(Push.TAG, "[FCM initialize] set unique SenderIDs : " + uniqueSenderIDs.contentToString())
                    } catch (e: Exception) {
                        LoggerImpl.w(Push.TAG, "Wrong SenderIDs : $e")
                        throw e
                    }
                    Arrays.sort(uniqueSenderIDs)

                    LoggerImpl.i(Push.TAG, "[FCM initialize] - RegistrationId : $currentRegistrationId")
                    LoggerImpl.i(Push.TAG, "[FCM initialize] - old senderIDs : " + prefSenderIds.contentToString())
                    LoggerImpl.i(Push.TAG, "[FCM initialize] - new senderIDs : " + uniqueSenderIDs.contentToString())

                    if (uniqueSenderIDs.isEmpty()) {
                        registerToken(null, "initialize")
                    } else {
                        LoggerImpl.i(Push.TAG, "[FCM initialize] : regist")

                        val flatSenderIds = getFlatSenderIds(uniqueSenderIDs)
                        try {
                            // The token arrives later in the listener, so initialize returns
                            // before anything is saved. Errors thrown while building the app are
                            // caught by the handler below.
                            getFirebaseApp(flatSenderIds).get(FirebaseMessaging::class.java).token.addOnCompleteListener { task ->
                                if (task.isSuccessful) {
                                    val token = task.result
                                    LoggerImpl.i(Push.TAG, "[FCM initialize] - FirebaseMessaging token : $token")

                                    // A blank token stops here, so no sender IDs are saved and
                                    // registerToken is not called.
                                    if (token.isBlank()) {
                                        LoggerImpl.w(Push.TAG, "[FCM initialize] - failed to FirebaseMessaging getToken. : is Blank")
                                        return@addOnCompleteListener
                                    }

                                    // Sender IDs are saved only once a usable token has been
                                    // obtained.
                                    PushConfig.saveSenderIDs(getBaseRemotePushContext(), uniqueSenderIDs)
                                    Property.INSTANCE.setValue(PushKeys.REGID_FCM, token)
                                    // Writes the token that was set in memory on the previous line
                                    // to storage.
                                    Property.INSTANCE.writeProperties()
                                    registerToken(null, "initialize")
                                } else {
                                    // runCatching guards the logging of task.exception itself.
                                    runCatching {
                                        LoggerImpl.w(Push.TAG, "[FCM initialize] - failed to FCM initialize : " + task.exception)
                                    }.getOrElse { e ->
                                        LoggerImpl.w(Push.TAG, "[FCM initialize] - failed to FCM initialize throw : $e")
                                    }
                                }
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                            LoggerImpl.w(Push.TAG, "[FCM initialize] - failed to FirebaseMessaging getToken. : $e")
                        }
                    }
                } catch (e: Exception) {
                    // Catches the rethrow from the duplicate-removal step and any failure while
                    // reading stored values.
                    LoggerImpl.w(Push.TAG, "[FCM initialize] - failed to FCM initialize : $e")
                }
            } else {
                // On a server failure or an empty ID list, no token is requested and nothing is
                // registered.
                LoggerImpl.w(Push.TAG, "[FCM initialize] <PushNetwork.senderId> failed - " + sender.response.reason)
            }
        }
    }

    init {
        // Set at construction so push counts as enabled before initialize is ever called.
        isEnablePush = true
        setBaseRemotePushContext(context)

        LoggerImpl.d(Push.TAG, "FCM enable.")
    }
}
