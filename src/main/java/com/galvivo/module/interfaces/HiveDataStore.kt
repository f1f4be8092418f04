package com.galvivo.module.interfaces

import com.galvivo.DataStore
import com.galvivo.module.HiveModule

interface HiveDataStore : HiveModule {
    override val hiveModuleName: String get() = HiveDataStore::class.java.name

    fun getVersionInfo(): Map<String, String>
    fun set(key: String?, value: String?, listener: DataStore.DataStoreSetListener)
    fun set(data: Map<String, String>, listener: DataStore.DataStoreSetListener)
    fun get(key: String?, listener: DataStore.DataStoreGetListener)
    fun getMyData(listener: DataStore.DataStoreMyDataListener)
    fun getUsersData(key: String?, listener: DataStore.DataStoreUsersDataListener)
}
