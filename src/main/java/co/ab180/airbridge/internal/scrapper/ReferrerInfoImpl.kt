/*
 * Gathers install-referrer data from Google Play, ONE store, Galaxy Store, Huawei AppGallery and
 * Meta behind the ReferrerInfo interface. Each public get method moves to the IO dispatcher, calls
 * a private fetch helper and logs the referrer when one comes back. The helpers map each client's
 * details into ReferrerInfo models, and all but the Meta helper turn exceptions into null. Google,
 * Huawei and Galaxy clients are wrapped in ClientHolder factories, the ONE store client is held
 * directly, and close releases all four.
 */
package co.ab180.airbridge.internal.scrapper

import android.content.Context
import android.net.Uri
import co.ab180.airbridge.internal.Logger
import co.ab180.airbridge.internal.common.ClientHolder
import co.ab180.airbridge.internal.referrer.galaxy.client.GalaxyReferrerClient
import co.ab180.airbridge.internal.referrer.google.client.GoogleReferrerClient
import co.ab180.airbridge.internal.referrer.huawei.client.HuaweiReferrerClient
import co.ab180.airbridge.internal.referrer.meta.client.MetaReferrerClient
import co.ab180.airbridge.internal.referrer.onestore.client.OneStoreClient
import co.ab180.dependencies.org.koin.java.KoinJavaComponent
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class ReferrerInfoImpl : ReferrerInfo {
    /**
     * Resolved lazily through Koin on first read, so the ClientHolder factory lambdas and the
     * OneStoreClient constructor are what trigger the lookup.
     */
    private val context: Context by KoinJavaComponent.inject(Context::class.java)
    private val googleClient = ClientHolder { GoogleReferrerClient(context) }
    /**
     * Unlike the holder-wrapped clients, this one is built during construction, so Koin must
     * already be able to supply a Context when this class is created.
     */
    private val oneStoreClient = OneStoreClient(context)
    private val huaweiClient = ClientHolder { HuaweiReferrerClient(context) }
    private val galaxyClient = ClientHolder { GalaxyReferrerClient(context) }

    override suspend fun getMetaInstallReferrer(appsecret: String?): ReferrerInfo.MetaReferrer? {
        return withContext(Dispatchers.IO) {
            fetchMetaReferrer(appsecret)?.also {
                Logger.d("Meta install referrer received : ${it.referrer}")
            }
        }
    }

    private suspend fun fetchMetaReferrer(appsecret: String?): ReferrerInfo.MetaReferrer? {
        return withContext(Dispatchers.IO) {
            // A null secret skips the Meta query and yields null, while a failed query yields a
            // MetaReferrer instead, so callers can tell "not configured" from "failed".
            if (appsecret != null) {
                try {
                    MetaReferrerClient(context, appsecret).fetch().let {
                        ReferrerInfo.MetaReferrer(
                            it.referrer,
                            it.clickTimestamp,
                            it.installBeginTimestamp
                        )
                    }
                } catch (e: Exception) {
                    // Only the error field is set here; the exception message may itself be null.
                    ReferrerInfo.MetaReferrer(
                        error = e.message
                    )
                }
            } else {
                null
            }
        }
    }

    override suspend fun getOneStoreInstallReferrer(): ReferrerInfo.OneStoreReferrer? {
        return withContext(Dispatchers.IO) {
            fetchOneStoreReferrer(oneStoreClient)?.also {
                Logger.d("One store install referrer received : ${it.referrer}")
            }
        }
    }

    private suspend fun fetchOneStoreReferrer(oneStoreClient: OneStoreClient): ReferrerInfo.OneStoreReferrer? {
        return withContext(Dispatchers.IO) {
            try {
                // use closes the client when fetchReferrer returns or throws, before the result is
                // mapped.
                oneStoreClient.use {
                    it.fetchReferrer()
                }?.let {
                    val referrer = it.referrer
                    val source = it.source

                    // Both referrer and source are required; if either is missing the whole result
                    // is dropped as null, even when timestamps exist.
                    if (referrer == null || source == null) {
                        return@let null
                    }

                    ReferrerInfo.OneStoreReferrer(
                        referrer,
                        source,
                        it.clickTimestamp,
                        it.installTimestamp
                    )
                }
            } catch (e: Exception) {
                null
            }
        }
    }

    override suspend fun getGalaxyStoreInstallReferrer(): ReferrerInfo.GalaxyStoreReferrer? {
        return withContext(Dispatchers.IO) {
            fetchGalaxyStoreReferrer()?.also {
                Logger.d("Galaxy store install referrer received : ${it.referrer}")
            }
        }
    }

    private suspend fun fetchGalaxyStoreReferrer(): ReferrerInfo.GalaxyStoreReferrer? {
        return withContext(Dispatchers.IO) {
            try {
                galaxyClient.get()?.let { referrerDetails ->
                    val referrer = referrerDetails.referrer ?: return@let null
                    ReferrerInfo.GalaxyStoreReferrer(
                        referrer,
                        referrerDetails.clickTimestamp,
                        referrerDetails.installTimestamp
                    )
                }
            } catch (e: Exception) {
                null
            }
        }
    }

    override suspend fun getGoogleInstallReferrer(): ReferrerInfo.GoogleReferrer? {
        return withContext(Dispatchers.IO) {
            fetchGoogleReferrer()?.also {
                Logger.d("Google install referrer received : ${it.referrer}")
            }
        }
    }

    private suspend fun fetchGoogleReferrer(): ReferrerInfo.GoogleReferrer? {
        return withContext(Dispatchers.IO) {
            try {
                googleClient.get()?.let { googleReferrerDetails ->
                    val referrer = googleReferrerDetails.referrer ?: return@let null
                    ReferrerInfo.GoogleReferrer(
                        referrer,
                        googleReferrerDetails.referrerClickTimestamp,
                        googleReferrerDetails.installBeginTimestamp,
                        googleReferrerDetails.referrerClickTimestampSeconds,
                        googleReferrerDetails.installBeginTimestampSeconds,
                        googleReferrerDetails.googlePlayInstant,
                        googleReferrerDetails.installVersion
                    )
                }
            } catch (e: Exception) {
                null
            }
        }
    }

    override suspend fun getHuaweiInstallReferrer(): ReferrerInfo.HuaweiReferrer? {
        return withContext(Dispatchers.IO) {
            fetchHuaweiReferrer()?.also {
                Logger.d("Huawei install referrer received : ${it.referrer}")
            }
        }
    }

    private suspend fun fetchHuaweiReferrer(): ReferrerInfo.HuaweiReferrer? {
        return withContext(Dispatchers.IO) {
            // The content-resolver path runs only when the AIDL path yields null, which covers a
            // failed bind, a missing referrer or a thrown exception.
            fetchHuaweiReferrerByAidl() ?: fetchHuaweiReferrerByResolver()
        }
    }

    private suspend fun fetchHuaweiReferrerByAidl(): ReferrerInfo.HuaweiReferrer? {
        return withContext(Dispatchers.IO) {
            try {
                huaweiClient.get()?.let { referrerDetail ->
                    val referrer = referrerDetail.referrer ?: return@let null
                    // The install-begin time is passed before the click time, matching the column
                    // order read in the resolver path.
                    ReferrerInfo.HuaweiReferrer(
                        referrer,
                        (referrerDetail.installBeginTimestamp ?: 0L) / 1000L,
                        (referrerDetail.referrerClickTimestamp ?: 0L) / 1000L
                    )
                }
            } catch (e: Exception) {
                null
            }
        }
    }

    private suspend fun fetchHuaweiReferrerByResolver(): ReferrerInfo.HuaweiReferrer? {
        return withContext(Dispatchers.IO) {
            val uri = Uri.parse("content://com.huawei.appmarket.commondata/item/5")
            // The package name is the only selection argument, so the provider is asked about this
            // app alone.
            val args = arrayOf(context.packageName)
            try {
                // The app market's content provider returns the referrer row for this package
                context.contentResolver.query(uri, null, null, args, null)?.use { cursor ->
                    cursor.moveToFirst()

                    // Columns 0 to 2 are read as referrer, install-begin time and click time; the
                    // times are parsed from strings and used without the division by 1000 applied
                    // in the AIDL path, and text that is not a number throws and gives null.
                    ReferrerInfo.HuaweiReferrer(
                        cursor.getString(0),
                        cursor.getString(1)?.toLong() ?: 0L,
                        cursor.getString(2)?.toLong() ?: 0L
                    )
                }
            } catch (e: Exception) {
                null
            }
        }
    }

    /**
     * The Meta client is created per call and not held, so it is not closed here.
     */
    override fun close() {
        googleClient.close()
        oneStoreClient.close()
        huaweiClient.close()
        galaxyClient.close()
    }
}
