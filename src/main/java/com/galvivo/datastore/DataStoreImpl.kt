/*
 * Provides a key-value store backed by network calls and reports each outcome through a listener
 * the caller supplies. Each launched request runs on one shared background scope and first calls
 * checkParams. It calls DataStoreNetwork only if those checks pass, turns the response into a
 * ResultAPI with resultApi, and hands the result and any parsed data to the listener on the main
 * dispatcher. The single-key set checks its key synchronously before forwarding to the map-based
 * set. Two helpers turn the callback-based metadata lookup into suspending calls that checkParams
 * awaits one after another.
 */
package com.galvivo.datastore

import com.galvivo.Configuration
import com.galvivo.DataStore
import com.galvivo.ResultAPI
import com.galvivo.configuration.ConfigurationImpl
import com.galvivo.logger.LoggerImpl
import com.galvivo.module.ModuleCheckName
import com.galvivo.module.interfaces.HiveDataStore
import com.galvivo.standalone.HiveLifecycle
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.resume
import kotlinx.coroutines.suspendCancellableCoroutine

internal object DataStoreImpl : HiveDataStore {
	/**
	 * SupervisorJob keeps one failed request coroutine from cancelling the scope, so later
	 * launches still run.
	 */
	private val ioDispatcher: CoroutineContext = Dispatchers.IO + SupervisorJob()
	private val scope = CoroutineScope(ioDispatcher)

	override fun getVersionInfo(): Map<String, String> =
		hashMapOf<String, String>().apply {
			put(ModuleCheckName.hive_Datastore, "26.6.0")
		}

	override fun set(key: String?, value: String?, listener: DataStore.DataStoreSetListener) {
		LoggerImpl.i("[DataStore] set(key)")
		// A null or blank key is rejected at once on the caller's thread without launching
		// anything, and a null value is stored as an empty string.
		if (key.isNullOrBlank()) {
			val result = ResultAPI(-1, ResultAPI.Code.DataStoreInvalidParam, "key is empty.")
			listener.onDataStoreSet(result)
			LoggerImpl.d(result.toString())
		} else {
			set(
				data = mapOf(key to (value ?: "")),
				listener = listener,
			)
		}
	}

	override fun set(data: Map<String, String>, listener: DataStore.DataStoreSetListener) {
		LoggerImpl.i("[DataStore] set(data)")

		scope.launch {
			var result: ResultAPI = checkParams("set(data)")

			if (result.isSuccess) {
				val resp = DataStoreNetwork.insert(data).response
				result = with(DataStoreNetwork) { resp.resultApi() }
			}

			withContext(Dispatchers.Main) {
				listener.onDataStoreSet(result)
				LoggerImpl.d(result.toString())
			}
		}
	}

	override fun get(key: String?, listener: DataStore.DataStoreGetListener) {
		LoggerImpl.i("[DataStore] get")

		scope.launch {
			var result: ResultAPI = checkParams("get")
			var info: String = "" // default empty

			// The key check runs after checkParams and overwrites its result, so a blank key
			// reports DataStoreInvalidParam even when the SDK is not set up.
			if (key.isNullOrBlank()){
				result = ResultAPI(-1, ResultAPI.Code.DataStoreInvalidParam, "key is empty.")
			}

			if (result.isSuccess && !key.isNullOrBlank()) {
				val resp = DataStoreNetwork.get(key).response
				result = with(DataStoreNetwork) { resp.resultApi() }
				if (result.isSuccess)
					// Only the entry named by key is read from the response JSON. Null data or a
					// parse failure leaves info as an empty string.
					info = resp.data?.let { jsonInfo -> runCatching { jsonInfo.optString(key) }.getOrDefault("") } ?: ""
			}

			withContext(Dispatchers.Main) {
				listener.onDataStoreGet(result, info)
				LoggerImpl.d(result.toString())
			}
		}
	}

	override fun getMyData(listener: DataStore.DataStoreMyDataListener) {
		LoggerImpl.i("[DataStore] getMyData")
		scope.launch {
			var result: ResultAPI = checkParams("getMyData")
			val info: MutableMap<String, String> = mutableMapOf()

			if (result.isSuccess) {
				val resp = DataStoreNetwork.getUserKey().response
				result = with(DataStoreNetwork) { resp.resultApi() }
				if (result.isSuccess)
					// Every top-level key of the returned JSON object is copied into info. If the
					// request fails, info is delivered empty.
					resp.data?.let { jsonInfo -> jsonInfo.keys().forEach {
						key-> runCatching { info[key] = jsonInfo.optString(key) ?: "" }
					}}
			}

			withContext(Dispatchers.Main) {
				listener.onDataStoreMyData(result, info)
				LoggerImpl.d(result.toString())
			}
		}
	}
	override fun getUsersData(key: String?, listener: DataStore.DataStoreUsersDataListener) {
		LoggerImpl.i("[DataStore] getUsersData")
		scope.launch {
			var result: ResultAPI = checkParams("getUsersData")
			val info: MutableMap<Long, String> = mutableMapOf()
			if (key.isNullOrBlank()){
				result = ResultAPI(-1, ResultAPI.Code.DataStoreInvalidParam, "key is empty.")
			}
			if (result.isSuccess && !key.isNullOrBlank()) {
				val resp = DataStoreNetwork.getDataKey(key).response
				result = with(DataStoreNetwork) { resp.resultApi() }
				if (result.isSuccess)
					resp.data?.let { jsonInfo -> jsonInfo.keys().forEach {
						// Each key must parse as a Long. A key like "123" becomes 123L, while a
						// non-numeric key throws inside runCatching and is skipped, so the map can
						// hold fewer entries than the JSON.
						key-> runCatching { info[key.toLong()] = jsonInfo.optString(key) ?: "" }
					}
				}
			}

			withContext(Dispatchers.Main) {
				listener.onDataStoreUsersData(result, key, info)
				LoggerImpl.d(result.toString())
			}
		}
	}

	/**
	 * The checks run in a fixed order and the first failure is returned, so an SDK that is both
	 * not set up and signed out reports -7, not -9. The two metadata failures share code -13 and
	 * differ only in their Code value.
	 */
	private suspend fun checkParams(apiName: String): ResultAPI {
		LoggerImpl.i("[DataStore] checkParams: $apiName")
		// check if sdkSetup() called
		if (!HiveLifecycle.isSdkSetup())
			return ResultAPI(-7, ResultAPI.Code.DataStoreNotInitialized)
		// check if sdkSignOut() called
		if (HiveLifecycle.isSignOut())
			return ResultAPI(-9, ResultAPI.Code.DataStoreNeedSignIn)
		// check if data_store meta data is enabled
		if (!isDataStoreEnable())
			return ResultAPI(-13, ResultAPI.Code.DataStoreDisabled)
		// check if data_store_key meta data is not blank
		if (getPublicKey().isBlank())
			return ResultAPI(-13, ResultAPI.Code.DataStoreNotExistPublicKey)

		return ResultAPI(0, ResultAPI.Code.Success)
	}

	/**
	 * Only the exact strings "true", "TRUE" or "1" enable the store, so "True" or an empty string
	 * counts as disabled. The result argument is ignored, so a failed lookup is judged only by its
	 * data.
	 */
	private suspend fun isDataStoreEnable(): Boolean = suspendCancellableCoroutine { cont ->
		ConfigurationImpl.getMetaData("data_store", false, object : Configuration.GetMetaDataListener {
			override fun onGetMetaData(result: ResultAPI, data: String) {
				val isEnable = when(data) {
					"true", "TRUE", "1" -> true
					else -> false
				}
				// Resuming only while the continuation is active means a repeated or late callback
				// has no effect.
				if (cont.isActive)
					cont.resume(isEnable)
			}
		})
	}

	/**
	 * Returns the raw data_store_key metadata string, and checkParams treats a blank value as a
	 * missing key.
	 */
	internal suspend fun getPublicKey(): String = suspendCancellableCoroutine { cont ->
		ConfigurationImpl.getMetaData("data_store_key", false, object : Configuration.GetMetaDataListener {
			override fun onGetMetaData(result: ResultAPI, data: String) {
				if (cont.isActive)
					cont.resume(data)
			}
		})
	}
}
