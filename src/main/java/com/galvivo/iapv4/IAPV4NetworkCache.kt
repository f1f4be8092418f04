/*
 * Keeps a file-backed cache of IAPV4 market and product responses, so unchanged server data can be
 * reused and stale product data dropped. Each entry is keyed by a CachedSpec, which combines an
 * entry name with the market id, hive country and pid type. The compare methods take a fresh
 * server response, check it against the cached copy through the getters, and clear a market's
 * product entries through removeCachedProducts when its update date or contents changed. They then
 * write the new response back. Every change to the shared CacheProperty is followed by
 * writeProperties, so removals and updates are persisted together.
 */
package com.galvivo.iapv4

import com.galvivo.core.Configuration
import com.galvivo.core.similar
import com.galvivo.base.CacheProperty
import com.galvivo.base.Property
import com.galvivo.logger.LoggerImpl

import org.json.JSONArray
import org.json.JSONObject

object IAPV4NetworkCache {

    /**
     * Identifies one cache scope. marketId and hiveCountry default to the values current at
     * construction time, so a spec built earlier keeps its old market even after the selected
     * market changes.
     */
    class CachedSpec(
        val marketId: Int = IapV4Impl.selectedMarket,
        val hiveCountry: String = Configuration.hiveCountry,
        val pidType: String,
    ) {
        init {
            LoggerImpl.d("[HiveIAPV4NetworkCache] create CachedSpec: $this")
        }

        /**
         * Builds a new instance, so the init log runs again. compareMarketList uses this to
         * address a different market while keeping the same country and pid type.
         */
        fun copy(
            marketId: Int = this.marketId,
            hiveCountry: String = this.hiveCountry,
            pidType: String = this.pidType,
        ): CachedSpec {
            return CachedSpec(marketId, hiveCountry, pidType)
        }

        // The market list is keyed without a market id; every other entry is per market.
        fun toSpecString(name: String): String {
            return if ( name == CACHED_MARKETS ) CACHED_MARKETS + "_" + hiveCountry + "_" + pidType
            else name + "_" + marketId + "_" + hiveCountry + "_" + pidType
        }

        override fun toString(): String {
            return marketId.toString() + "_" + hiveCountry + "_" + pidType
        }
    }

    /**
     * The constant is inlined at compile time, so it can be used here even though it is declared
     * at the end of the object.
     */
    private var iapv4CacheProperty: CacheProperty = CacheProperty(iapv4CacheFileName)

    private const val CACHED_PRODUCT_PRODUCTS = "iapv4.cached_product_products"
    private const val CACHED_PRODUCT_UPDATE_DATE = "iapv4.cached_product_update_date"
    private const val CACHED_MARKET_PRODUCTS = "iapv4.cached_market_products"
    private const val CACHED_MARKETS = "iapv4.cached_markets"

    // Keeps the cached pid lists of markets whose update date is unchanged, otherwise drops their cached products.
    fun compareMarketList(cachedSpec: CachedSpec, responseMarketJsonArray: JSONArray?): JSONArray? {
        if ( responseMarketJsonArray == null ) {
            LoggerImpl.w("[HiveIAPV4NetworkCache] compareMarketList responseMarketJsonList is null")
            return null
        }

        val cachedMarkets = getCachedMarkets(cachedSpec)
        for (i in 0 until responseMarketJsonArray.length()) {
            cachedMarkets?.let { cachedArray ->
                runCatching {
                    val marketId = responseMarketJsonArray.getJSONObject(i).optInt("market_id")
                    val updateDate = responseMarketJsonArray.getJSONObject(i).optString("update_date")

                    for (j in 0 until cachedArray.length()) {
                        val cachedId = cachedArray.optJSONObject(j)?.optInt("market_id")
                        val cachedUpdateDate = cachedArray.optJSONObject(j)?.optString("update_date")

                        val subsPidList = cachedArray.optJSONObject(j)?.optJSONArray("market_pid_list") ?: JSONArray()
                        val subsSubscribePidList = cachedArray.optJSONObject(j)?.optJSONArray("market_subs_pid_list") ?: JSONArray()

                        if (cachedId != null && marketId == cachedId) {
                            if (updateDate.isBlank() || updateDate != cachedUpdateDate) {
                                removeCachedProducts(cachedSpec.copy(marketId = marketId))
                            } else {
                                responseMarketJsonArray.getJSONObject(i).put("market_pid_list", subsPidList)
                                responseMarketJsonArray.getJSONObject(i).put("market_subs_pid_list", subsSubscribePidList)
                            }
                        }
                    }
                }.onFailure {
                    LoggerImpl.w("[HiveIAPV4NetworkCache] compareMarketList exception: $it")
                }
            }
        }
        // The response replaces the stored market list even when some markets failed to merge.
        iapv4CacheProperty.setValue(cachedSpec.toSpecString(CACHED_MARKETS), responseMarketJsonArray.toString())
        iapv4CacheProperty.writeProperties()
        LoggerImpl.d("[HiveIAPV4NetworkCache] compared MarketList: $responseMarketJsonArray")

        return responseMarketJsonArray
    }

    /**
     * A null response clears this market's product entries and stores nothing. Otherwise the
     * response always overwrites the stored market products. Dependent entries are cleared first,
     * but only when similar returns exactly false.
     */
    fun compareMarketProducts(cachedSpec: CachedSpec, marketProductInfo: JSONObject?) {
        LoggerImpl.d("[HiveIAPV4NetworkCache] compareMarketProducts \nmarketProductInfo: ${marketProductInfo}\n")
        if (marketProductInfo == null) {
            removeCachedProducts(cachedSpec)
            return
        } else {
            val isSimilar = marketProductInfo.similar(getCachedMarketProducts(cachedSpec))
            LoggerImpl.d("[HiveIAPV4NetworkCache] compareMarketProducts isSimilar: $isSimilar")
            if (isSimilar == false) {
                removeCachedProducts(cachedSpec)
            }
        }
        iapv4CacheProperty.setValue(cachedSpec.toSpecString(CACHED_MARKET_PRODUCTS), marketProductInfo.toString())
        iapv4CacheProperty.writeProperties()
    }

    /**
     * The cached products are returned only when the response date is not blank, equals the cached
     * date, and a cached array exists. Otherwise the response is returned. It is stored only when
     * it has at least one element, so a null or empty response leaves the old cache in place. For
     * example, if response date "D2" differs from cached "D1", the response replaces both entries.
     */
    fun compareProductProducts(cachedSpec: CachedSpec, responseProducts: JSONArray?, responseUpdateDate: String): JSONArray? {
        LoggerImpl.d("[HiveIAPV4NetworkCache] compareProductProducts \nresponseProducts: ${responseProducts}\nresponseUpdateDate: $responseUpdateDate\n")

        var products: JSONArray? = getCachedProductProducts(cachedSpec)
        val updateDate: String? = getCachedProductUpdateDate(cachedSpec)

        if (responseUpdateDate.isBlank()
            || responseUpdateDate != updateDate
            || products == null) {
            products = responseProducts

            if ( products != null && products.length() > 0 ) {
                val productsSpec = cachedSpec.toSpecString(CACHED_PRODUCT_PRODUCTS)
                val updateDateSpec = cachedSpec.toSpecString(CACHED_PRODUCT_UPDATE_DATE)

                iapv4CacheProperty.setValue(productsSpec, products.toString())
                iapv4CacheProperty.setValue(updateDateSpec, responseUpdateDate)
                iapv4CacheProperty.writeProperties()
            }
        }

        return products
    }

    /**
     * An entry that cannot be parsed is deleted and persisted, and the method returns null.
     * getCachedMarkets and getCachedProductProducts handle parse failures the same way.
     */
    fun getCachedMarketProducts(cachedSpec: CachedSpec): JSONObject? {
        val spec = cachedSpec.toSpecString(CACHED_MARKET_PRODUCTS)
        return iapv4CacheProperty.getValue(spec)?.let { str ->
            runCatching { JSONObject(str) }
                .onFailure { LoggerImpl.w("[HiveIAPV4NetworkCache] getCachedMarketProducts exception: $it")
                    iapv4CacheProperty.removeValue(spec)
                    iapv4CacheProperty.writeProperties()
                }.getOrNull()
                .also {
                    LoggerImpl.d("[HiveIAPV4NetworkCache] getCachedMarketProducts: $it")
                }
        }
    }

    /**
     * Each call parses a fresh array from the stored string. Stripping the pid lists therefore
     * changes only the returned copy, not the stored entry.
     */
    fun getCachedMarketUpdateDate(cachedSpec: CachedSpec): JSONArray? {
        return runCatching {
            getCachedMarkets(cachedSpec)?.apply {
                (0 until length()).forEach { i ->
                    optJSONObject(i)?.apply {
                        remove("market_pid_list")
                        remove("market_subs_pid_list")
                    }
                }
            }
        }.onFailure {
            LoggerImpl.w("[HiveIAPV4NetworkCache] getCachedMarketUpdateDate  exception: $it")
        }.getOrNull().also {
            LoggerImpl.d("[HiveIAPV4NetworkCache] getCachedMarketUpdateDate: $it")
        }
    }

    fun getCachedMarkets(cachedSpec: CachedSpec): JSONArray? {
        val spec = cachedSpec.toSpecString(CACHED_MARKETS)
        return iapv4CacheProperty.getValue(spec)?.let { str ->
            runCatching { JSONArray(str) }
                .onFailure {
                    LoggerImpl.w("[HiveIAPV4NetworkCache] getCachedMarkets exception: $it")
                    iapv4CacheProperty.removeValue(spec)
                    iapv4CacheProperty.writeProperties()
                }.getOrNull()
                .also {
                    LoggerImpl.d("[HiveIAPV4NetworkCache] getCachedMarkets: $it")
                }
        }
    }

    fun getCachedProductProducts(cachedSpec: CachedSpec): JSONArray? {
        val spec = cachedSpec.toSpecString(CACHED_PRODUCT_PRODUCTS)
        return iapv4CacheProperty.getValue(spec)?.let { str ->
            runCatching { JSONArray(str) }
                .onFailure {
                    LoggerImpl.w("[HiveIAPV4NetworkCache] getCachedProductProducts exception: $it")
                    iapv4CacheProperty.removeValue(spec)
                    iapv4CacheProperty.writeProperties()
                }.getOrNull()
                .also {
                    LoggerImpl.d("[HiveIAPV4NetworkCache] getCachedProductProducts: $it")
                }
        }
    }

    /**
     * Returns the raw stored string without parsing it. It is null when no date has been stored
     * for this spec.
     */
    fun getCachedProductUpdateDate(cachedSpec: CachedSpec): String? {
        val spec = cachedSpec.toSpecString(CACHED_PRODUCT_UPDATE_DATE)
        return iapv4CacheProperty.getValue(spec).also {
            LoggerImpl.d("[HiveIAPV4NetworkCache] getCachedProductUpdateDate: $it")
        }
    }

    /**
     * Clears only the three per-market entries. The market list, whose key has no market id, is
     * left untouched.
     */
    fun removeCachedProducts(cachedSpec: CachedSpec) {
        LoggerImpl.d("[HiveIAPV4NetworkCache] removeCachedProducts")
        iapv4CacheProperty.removeValue(cachedSpec.toSpecString(CACHED_MARKET_PRODUCTS))
        iapv4CacheProperty.removeValue(cachedSpec.toSpecString(CACHED_PRODUCT_PRODUCTS))
        iapv4CacheProperty.removeValue(cachedSpec.toSpecString(CACHED_PRODUCT_UPDATE_DATE))
        iapv4CacheProperty.writeProperties()
    }

    private const val iapv4CacheFileName: String = "hiveiapv4cache.dat"

}
