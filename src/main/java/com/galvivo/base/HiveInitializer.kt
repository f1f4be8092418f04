/*
 * Runs at app startup through androidx.startup, after the core initializer, to set the SDK
 * version, hook up the lifecycle listeners and register the auth and social modules. It then
 * checks for a stored referrer. If none is saved, a background coroutine asks for one and, when
 * the answer is not blank, stores it, sets both send flags to false and writes the properties.
 */
package com.galvivo.base

import android.content.Context
import android.util.Log
import androidx.startup.Initializer
import com.galvivo.core.Configuration
import com.galvivo.core.HiveCoreInitializer
import com.galvivo.HiveActivity
import com.galvivo.HiveSdkLifecycle
import com.galvivo.analytics.AnalyticsReferrerSender
import com.galvivo.auth.AuthImpl
import com.galvivo.authv4.AuthV4Impl
import com.galvivo.module.HiveModuleManager
import com.galvivo.social.SocialHiveImpl
import com.galvivo.socialv4.SocialV4Impl
import com.galvivo.standalone.HiveLifecycle
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * # Description
 * a hive library automatic initializer
 */
class HiveInitializer : Initializer<HiveInitializer> {
	private val TAG = HiveInitializer::class.java.simpleName

	/**
	 * Declaring the core initializer as a dependency makes androidx.startup run it before this
	 * create.
	 */
	override fun dependencies(): List<Class<out Initializer<*>>> {
		return listOf(HiveCoreInitializer::class.java)
	}

	override fun create(context: Context): HiveInitializer {
		// init a  library
		Configuration.sdkVersion = "4.22.0.4"

		// regi lifecycle listener
		HiveSdkLifecycle.apply {
			HiveActivity.registerHiveActivityLifecycleListeners(this)
			HiveLifecycle.registerHiveLifecycleListeners(this)
		}

		// regi hive module
		HiveModuleManager.apply {
			discover(AuthImpl)
			discover(AuthV4Impl)
			discover(SocialHiveImpl)
			discover(SocialV4Impl)
		}

		Log.i(TAG, "$TAG  initialization successful")

		// 1. 저장된 referrer 가 있는지 확인
		val referrer = Property.INSTANCE.getValue("auth.referrer")
		// Null and blank values both count as missing, so an empty saved value triggers another
		// lookup.
		if (referrer.isNullOrBlank()) {
			Log.d(TAG, "No referrer yet. Call playServiceReferrerStart()")
			// 2. referrer ID 얻기
			CoroutineScope(Dispatchers.IO).launch {
				AnalyticsReferrerSender.playServiceReferrerStart(context) { referrer ->
					// 3. referrer ID 저장하기 property 에 저장하기
					if (referrer.isNullOrBlank().not()) {
						Log.d(TAG, "Save referrer.")
						Property.INSTANCE.setValue("auth.referrer", referrer!!)
						// Resetting the flags marks the new referrer as not yet sent by either
						// send path.
						Property.INSTANCE.setValue("auth.is_sent_referrer", "false")
						Property.INSTANCE.setValue("auth.is_sent_referrer_to_third_party", "false")
						// The values set above persist only after this write.
						Property.INSTANCE.writeProperties()
					}
				}
			}
		} else {
			Log.d(TAG, "Already have referrer.")
		}

		return this
	}
}
