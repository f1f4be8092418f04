package com.veldevik

import android.content.Context
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.PlayStoreStandIn
import com.android.billingclient.api.PurchasesUpdatedListener
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject

/**
 * Puts the Play Store stand-in in the host's place: Robolectric has no Play Store, so the client
 * that Play Billing's builder makes connects to the stand-in, with the builder's context and
 * purchases listener. robolectric.properties registers it for the start and the tests (registering
 * it instruments the builder's class alone: the whole library instrumented breaks its own builders).
 */
@Implements(BillingClient.Builder::class, isInAndroidSdk = false)
class ShadowBillingClientBuilder {
    @RealObject
    private lateinit var builder: BillingClient.Builder

    /** The builder's field of type [T] (the library names its fields by position only). */
    private inline fun <reified T> field(): T? = BillingClient.Builder::class.java.declaredFields
        .first { it.type == T::class.java }.apply { isAccessible = true }.get(builder) as T?

    @Implementation
    protected fun build(): BillingClient = PlayStoreStandIn(field<Context>()!!, field<PurchasesUpdatedListener>())
}
