/*
 * Resolves a store to its market implementation in two steps. A market type is first turned into a
 * module name, and that name is then looked up in a fixed table of store objects. Either way the
 * caller gets a new MarketModule wrapping the store object that was found, or null.
 */
package com.galvivo.iapv4

import com.galvivo.IAPV4
import com.galvivo.iapv4.facebook.FBCloudGame
import com.galvivo.iapv4.google.PlayStore
import com.galvivo.iapv4.huawei.Huawei
import com.galvivo.iapv4.lebi.LebiStore
import com.galvivo.iapv4.onestore.OneStore
import com.galvivo.iapv4.onestoreapi4.OneStoreApi4
import com.galvivo.iapv4.oppo.OppoStore
import com.galvivo.iapv4.samsung.GalaxyStore
import com.galvivo.iapv4.vivo.VivoStore
import com.galvivo.iapv4.xiaomi.XiaomiStore
import com.galvivo.module.HiveModuleName

/**
 * Hands IapV4Impl the market module of each store the build holds, by market type or by module
 * name; null for a store that has no module here.
 */
internal object IapV4Module {
    class MarketModule(val marketModuleInstance: BaseMarketAPI)

    /**
     * Built on first use. OneStoreV4 appears only in this table, so it is reached by name alone
     * and never through a market type.
     */
    private val modules: Map<String, BaseMarketAPI> by lazy {
        mapOf(
            HiveModuleName.IapV4_Market_Google to PlayStore,
            HiveModuleName.IapV4_Market_Lebi to LebiStore,
            HiveModuleName.IapV4_Market_OneStore to OneStore,
            HiveModuleName.IapV4_Market_OneStoreV4 to OneStoreApi4,
            HiveModuleName.IapV4_Market_Samsung to GalaxyStore,
            HiveModuleName.IapV4_Market_Huawei to Huawei,
            HiveModuleName.IapV4_Market_Oppo to OppoStore,
            HiveModuleName.IapV4_Market_Vivo to VivoStore,
            HiveModuleName.IapV4_Market_Xiaomi to XiaomiStore,
            HiveModuleName.IapV4_Market_Facebook_CloudGame to FBCloudGame,
        )
    }

    /**
     * Amazon maps to a name that has no entry in modules, so it yields null, the same as any type
     * this when does not list.
     */
    fun getMarket(type: IAPV4.IAPV4Type): MarketModule? = when (type) {
            IAPV4.IAPV4Type.GOOGLE_PLAYSTORE -> HiveModuleName.IapV4_Market_Google
            IAPV4.IAPV4Type.HIVE_LEBI -> HiveModuleName.IapV4_Market_Lebi
            IAPV4.IAPV4Type.ONESTORE -> HiveModuleName.IapV4_Market_OneStore
            IAPV4.IAPV4Type.AMAZON_APPSTORE -> HiveModuleName.IapV4_Market_Amazon
            IAPV4.IAPV4Type.SAMSUNG_GALAXYSTORE -> HiveModuleName.IapV4_Market_Samsung
            IAPV4.IAPV4Type.HUAWEI_APPGALLERY -> HiveModuleName.IapV4_Market_Huawei
            IAPV4.IAPV4Type.OPPO_APPMARKET -> HiveModuleName.IapV4_Market_Oppo
            IAPV4.IAPV4Type.VIVO_APPSTORE -> HiveModuleName.IapV4_Market_Vivo
            IAPV4.IAPV4Type.XIAOMI_APPSTORE -> HiveModuleName.IapV4_Market_Xiaomi
            IAPV4.IAPV4Type.FACEBOOK_CLOUD_GAME -> HiveModuleName.IapV4_Market_Facebook_CloudGame
            else -> null
        }?.let { getMarket(it) }

    /**
     * Each hit wraps the same store object in a new MarketModule, so two calls return different
     * wrappers around one instance.
     */
    fun getMarket(moduleName: String): MarketModule? = modules[moduleName]?.let { MarketModule(it) }
}
