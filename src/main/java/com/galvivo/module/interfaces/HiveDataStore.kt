/*
 * Contract for the data store module, named HiveModuleName.DataStore by default, which sets and
 * reads string values by key and answers through listener callbacks.
 */
package com.galvivo.module.interfaces

import com.galvivo.DataStore
import com.galvivo.module.HiveModule
import com.galvivo.module.HiveModuleName

interface HiveDataStore : HiveModule {
    override fun getHiveModuleName(): String = HiveModuleName.DataStore
    fun set(key: String?, value: String?, listener: DataStore.DataStoreSetListener)
    /**
     * Sets several pairs in one call; here keys and values are non-null, unlike the single-key
     * set.
     */
    fun set(data: Map<String, String>, listener: DataStore.DataStoreSetListener)
    fun get(key: String?, listener: DataStore.DataStoreGetListener)
    fun getMyData(listener: DataStore.DataStoreMyDataListener)
    fun getUsersData(key: String?, listener: DataStore.DataStoreUsersDataListener)
}
