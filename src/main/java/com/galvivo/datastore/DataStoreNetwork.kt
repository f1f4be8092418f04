/*
 * Builds data-store requests and turns their responses into ResultAPI values. Each request method
 * wraps its request type in a Protocol, fills the shared identity fields through setBasePostBody,
 * adds its own parameters, then awaits request(). The shared fields are read from
 * HiveLifecycle.account and Configuration at call time. The resultApi extension maps the success
 * flag, HTTP status and message code of a response to a ResultAPI.
 */
package com.galvivo.datastore

import com.galvivo.ResultAPI
import com.galvivo.core.Configuration
import com.galvivo.core.HiveKeys
import com.galvivo.core.putCheck
import com.galvivo.protocol.Protocol
import com.galvivo.protocol.datastore.DataStore
import com.galvivo.protocol.datastore.Get
import com.galvivo.protocol.datastore.GetDataKey
import com.galvivo.protocol.datastore.GetUserKey
import com.galvivo.protocol.datastore.Insert
import com.galvivo.standalone.HiveLifecycle
import org.json.JSONObject

object DataStoreNetwork {
    /**
     * Sets the public key and the identity fields that every data-store call sends, then returns
     * the same protocol it was given.
     */
    private suspend fun <T : DataStore> setBasePostBody(
        protocol: Protocol<T>
    ): Protocol<T> {
        protocol.protocol.publicKey = DataStoreImpl.getPublicKey()
        with(HiveLifecycle.account) {
            // The player id and the token use the vid values and fall back to the uid ones when
            // vid or vidSession is null.
            protocol.setParam(
                HiveKeys.KEY_player_id,
                vid ?: uid
            )
            protocol.setParam(HiveKeys.KEY_vid_type, vidType)
            protocol.setParam(HiveKeys.KEY_app_id, Configuration.appId)
            protocol.setParam(HiveKeys.KEY_did, did)
            protocol.setParam(
                HiveKeys.KEY_token,
                vidSession ?: uidSession
            )
            // The OAuth token is sent only when the account has one.
            oauthToken?.let {
                protocol.setOauthToken(it)
            }
        }
        return protocol
    }

    suspend fun get(key: String): Get {
        val protocol = Protocol {
            Get()
        }
        setBasePostBody(protocol)
        protocol.setParam(HiveKeys.KEY_data_key, key)
        return protocol.request()
    }

    suspend fun getDataKey(key: String): GetDataKey {
        val protocol = Protocol {
            GetDataKey()
        }
        setBasePostBody(protocol)
        protocol.setParam(HiveKeys.KEY_data_key, key)
        return protocol.request()
    }

    suspend fun getUserKey(): GetUserKey {
        val protocol = Protocol {
            GetUserKey()
        }
        setBasePostBody(protocol)
        return protocol.request()
    }

    suspend fun insert(data: Map<String, String>): Insert {
        val obj = JSONObject()
        // Each map entry becomes one field of the JSON object that is sent as the data parameter.
        data.forEach {
            obj.putCheck(it.key, it.value)
        }

        val protocol = Protocol {
            Insert()
        }
        setBasePostBody(protocol)
        protocol.setParam(HiveKeys.KEY_data, obj)
        return protocol.request()
    }

    fun DataStore.DataStoreResponse.resultApi(): ResultAPI {
        if (isSuccess) {
            return ResultAPI()
        }
        // All failure results below share this API code and differ only in their result code and
        // message.
        val apiCode = -8
        // A non-200 status takes precedence over msgCode, so status 500 with msg "x" gives the
        // message "(500) x".
        if (httpStatusCode != 200) {
            return ResultAPI(
                apiCode,
                ResultAPI.Code.DataStoreResponseError,
                "($httpStatusCode) $msg"
            )
        }
        return when (msgCode) {
            11 -> ResultAPI(
                apiCode,
                ResultAPI.Code.DataStoreNotExistKey,
                msg
            )
            12 -> ResultAPI(
                apiCode,
                ResultAPI.Code.DataStoreNotExistColumn,
                msg
            )
            13 -> ResultAPI(
                apiCode,
                ResultAPI.Code.DataStoreGameIsBeingInspected,
                msg
            )
            // A msgCode of 0 counts as success even when isSuccess is false.
            0 -> ResultAPI()
            else -> ResultAPI(
                apiCode,
                ResultAPI.Code.DataStoreResponseError,
                msg
            )
        }
    }
}
