package com.galvivo

import com.galvivo.module.HiveModuleManager
import com.galvivo.module.interfaces.HiveDataStore
import kotlin.jvm.JvmStatic

/**
 * 저장소
 */
object DataStore {

    /**
     *  DataStore 모듈을 lazy 하게 초기화
     */
    private val dataStoreLazy = lazy { resolveDataStore() }

    /**
     * 데이터 스토어 조회 리스너
     */
    fun interface DataStoreGetListener {

        /**
         * 조회 결과
         * @param result [ResultAPI]
         * @param data 조회값
         */
        fun onDataStoreGet(result: ResultAPI, data: String?)
    }

    /**
     *  내 데이터 조회 리스너
     */
    fun interface DataStoreMyDataListener {

        /**
         * 조회 결과
         * @param result [ResultAPI]
         * @param myData 조회값
         */
        fun onDataStoreMyData(result: ResultAPI, myData: Map<String, String>)
    }

    /**
     * 사용자 데이터 조회 리스너
     */
    fun interface DataStoreUsersDataListener {

        /**
         * 조회 결과
         * @param result [ResultAPI]
         * @param key 요청 데이터 키
         * @param usersData 조회값
         */
        fun onDataStoreUsersData(result: ResultAPI, key: String?, usersData: Map<Long, String>)
    }

    /**
     * 데이터 스토어 입력 리스너
     */
    fun interface DataStoreSetListener {

        /**
         * 입력 결과
         * @param result [ResultAPI]
         */
        fun onDataStoreSet(result: ResultAPI)
    }

    /**
     * 데이터 스토어 모듈을 초기화 한다.
     *
     * @hide
     * @return 데이터 스토어 모듈
     */
    private fun resolveDataStore(): HiveDataStore? {
        // Runs once through dataStoreLazy. A null result is cached as well, so a module registered
        // after the first call is never picked up.
        return findDataStoreModule()
    }

    /**
     * 등록된 데이터 스토어 모듈을 반환 한다.
     * 등록된 모듈이 없으면 null 을 반환 한다.
     *
     * @hide
     * @return 모듈
     */
    private fun findDataStoreModule(): HiveDataStore? {
        // The lookup uses the interface's fully qualified name. Anything registered under that
        // name that is not a HiveDataStore counts as missing.
        val module = HiveModuleManager.getHiveModule(HiveDataStore::class.java.name)
        if (module is HiveDataStore) {
            return module
        }

        return null
    }

    /**
     * HiveDataStore 모듈 가져오기
     */
    private fun getDataStore(): HiveDataStore? = dataStoreLazy.value

    /**
     * Data Store 모듈 누락 에러를 생성
     */
    private fun getLibraryMissingError() =
        ResultAPI(-13, ResultAPI.Code.CommonLibraryMissing, "DataStore library missing.")

    /**
     * 데이터 입력
     * @param key 입력 키
     * @param value 입력 값
     * @param listener
     */
    @JvmStatic
    fun set(
        key: String?,
        value: String?,
        listener: DataStoreSetListener
    ) {
        // Without a module, the listener is still called, synchronously, with the -13
        // CommonLibraryMissing result, so callers get a callback either way.
        getDataStore()?.set(key, value, listener) ?: run {

            listener.onDataStoreSet(getLibraryMissingError())
        }
    }

    /**
     * 데이터 입력
     * @param data 입력 데이터
     * @param listener
     */
    @JvmStatic
    fun set(
        data: Map<String, String?>,
        listener: DataStoreSetListener
    ) {
        // This has the same missing-module fallback as the single-key set.
        getDataStore()?.set(data.mapValues { it.value ?: "" }, listener) ?: run {

            listener.onDataStoreSet(getLibraryMissingError())
        }
    }

    /**
     * 데이터 조회
     * @param key 요청 데이터 키
     * @param listener
     */
    @JvmStatic
    fun get(
        key: String?,
        listener: DataStoreGetListener
    ) {
        getDataStore()?.get(key, listener) ?: run {

            // On the missing-library path the value passed to the listener is null.
            listener.onDataStoreGet(getLibraryMissingError(), null)
        }
    }

    /**
     * 내 데이터를 조회
     * @param listener
     */
    @JvmStatic
    fun getMyData(
        listener: DataStoreMyDataListener
    ) {
        getDataStore()?.getMyData(listener) ?: run {

            // On failure the listener gets an empty map, never null.
            listener.onDataStoreMyData(getLibraryMissingError(), mapOf())
        }
    }

    /**
     * 사용자들의 데이터를 조회
     * @param key 요청 데이터 키
     * @param listener
     */
    @JvmStatic
    fun getUsersData(
        key: String?,
        listener: DataStoreUsersDataListener
    ) {
        getDataStore()?.getUsersData(key, listener) ?: run {

            // The requested key is echoed back even on failure, so a listener shared by several
            // requests can tell them apart.
            listener.onDataStoreUsersData(getLibraryMissingError(), key, mapOf())
        }
    }
}
