/*
 * Declares a marker annotation that is kept only in source, and pairs it with a companion that
 * holds the fully qualified JVM names of the module interfaces imported above. Each string is read
 * from the interface's Class object instead of being typed as a literal, so it follows the
 * interface's real package and simple name. The property names group the entries by prefix: base
 * services, analytics, authentication, purchase markets, promotion, push, social and plugin.
 * Callers use the strings as ordinary runtime values, which they can compare or pass along.
 */
package com.galvivo.module

import com.galvivo.module.interfaces.GoogleBase
import com.galvivo.module.interfaces.HiveAnalytics
import com.galvivo.module.interfaces.HiveAuth
import com.galvivo.module.interfaces.HiveAuthV4
import com.galvivo.module.interfaces.HiveChat
import com.galvivo.module.interfaces.HiveDataStore
import com.galvivo.module.interfaces.HiveHercules
import com.galvivo.module.interfaces.HiveIapV4
import com.galvivo.module.interfaces.HiveMatchMaking
import com.galvivo.module.interfaces.HivePromotion
import com.galvivo.module.interfaces.HiveSocial
import com.galvivo.module.interfaces.HiveSocialV4
import com.galvivo.module.interfaces.HiveUserEngagement
import com.galvivo.module.interfaces.agerange.GoogleAgeSignals
import com.galvivo.module.interfaces.analytics.ConsentMode
import com.galvivo.module.interfaces.analytics.ProviderAdjust
import com.galvivo.module.interfaces.analytics.ProviderAirbridge
import com.galvivo.module.interfaces.analytics.ProviderAppsFlyer
import com.galvivo.module.interfaces.analytics.ProviderFirebase
import com.galvivo.module.interfaces.analytics.ProviderSingular
import com.galvivo.module.interfaces.authv4.AdultConfirm
import com.galvivo.module.interfaces.authv4.DeviceManagement
import com.galvivo.module.interfaces.authv4.GoogleInAppUpdate
import com.galvivo.module.interfaces.authv4.GoogleRecaptcha
import com.galvivo.module.interfaces.authv4.IdentityVerification
import com.galvivo.module.interfaces.authv4.PlayGamesSidekick
import com.galvivo.module.interfaces.authv4.RealNameVerification
import com.galvivo.module.interfaces.authv4.provider.ProviderAnimateGo
import com.galvivo.module.interfaces.authv4.provider.ProviderAppleSignIn
import com.galvivo.module.interfaces.authv4.provider.ProviderDmm
import com.galvivo.module.interfaces.authv4.provider.ProviderFacebook
import com.galvivo.module.interfaces.authv4.provider.ProviderFacebookCloudGame
import com.galvivo.module.interfaces.authv4.provider.ProviderFuntap
import com.galvivo.module.interfaces.authv4.provider.ProviderGoogleCredentialSignIn
import com.galvivo.module.interfaces.authv4.provider.ProviderGooglePlayGames
import com.galvivo.module.interfaces.authv4.provider.ProviderGoogleSignIn
import com.galvivo.module.interfaces.authv4.provider.ProviderHiveMembership
import com.galvivo.module.interfaces.authv4.provider.ProviderHuawei
import com.galvivo.module.interfaces.authv4.provider.ProviderLine
import com.galvivo.module.interfaces.authv4.provider.ProviderOppo
import com.galvivo.module.interfaces.authv4.provider.ProviderQq
import com.galvivo.module.interfaces.authv4.provider.ProviderSteam
import com.galvivo.module.interfaces.authv4.provider.ProviderTelegram
import com.galvivo.module.interfaces.authv4.provider.ProviderVivo
import com.galvivo.module.interfaces.authv4.provider.ProviderVk
import com.galvivo.module.interfaces.authv4.provider.ProviderWeChat
import com.galvivo.module.interfaces.authv4.provider.ProviderWeverse
import com.galvivo.module.interfaces.authv4.provider.ProviderX
import com.galvivo.module.interfaces.authv4.provider.ProviderXiaomi
import com.galvivo.module.interfaces.iapv4.Repayment
import com.galvivo.module.interfaces.iapv4.market.MarketAmazon
import com.galvivo.module.interfaces.iapv4.market.MarketAnimateGo
import com.galvivo.module.interfaces.iapv4.market.MarketFacebookCloudGame
import com.galvivo.module.interfaces.iapv4.market.MarketGoogle
import com.galvivo.module.interfaces.iapv4.market.MarketHiveStore
import com.galvivo.module.interfaces.iapv4.market.MarketHuawei
import com.galvivo.module.interfaces.iapv4.market.MarketLebi
import com.galvivo.module.interfaces.iapv4.market.MarketOneStore
import com.galvivo.module.interfaces.iapv4.market.MarketOneStoreV4
import com.galvivo.module.interfaces.iapv4.market.MarketOppo
import com.galvivo.module.interfaces.iapv4.market.MarketSamsung
import com.galvivo.module.interfaces.iapv4.market.MarketVivo
import com.galvivo.module.interfaces.iapv4.market.MarketXiaomi
import com.galvivo.module.interfaces.plugin.C2s
import com.galvivo.module.interfaces.promotion.GoogleInAppReview
import com.galvivo.module.interfaces.push.AmazonAdm
import com.galvivo.module.interfaces.push.FacebookCloudGameA2u
import com.galvivo.module.interfaces.push.GoogleFcm

/**
 * With SOURCE retention the compiler drops this annotation, so class files and runtime reflection
 * never carry it, and only tools that read source can see it. AnnotationTarget.TYPE covers type
 * usages, such as a parameter typed as an annotated String, and does not cover class declarations.
 */
@Retention(AnnotationRetention.SOURCE)
@Target(AnnotationTarget.VALUE_PARAMETER, AnnotationTarget.TYPE)
annotation class HiveModuleName {
	/**
	 * The members are reached as HiveModuleName.Auth and so on. They are plain vals and not const,
	 * because Class.getName is not a compile-time constant, so none of them can serve as an
	 * annotation argument.
	 */
	companion object {

		/**
		 * Each value is the JVM name that Class.getName returns for the interface. For example,
		 * HiveAuth gives "com.galvivo.module.interfaces.HiveAuth", and ProviderAdjust gives
		 * "com.galvivo.module.interfaces.analytics.ProviderAdjust". Renaming or moving an interface
		 * changes its string, so any saved copy of the old string will no longer match.
		 */
		val Service_Google_Base: String = GoogleBase::class.java.name
		/**
		 * The package path carries over into the string, for example
		 * "com.galvivo.module.interfaces.agerange.GoogleAgeSignals".
		 */
		val AgeRange_Google_AgeSignals: String = GoogleAgeSignals::class.java.name
		/**
		 * The property name drops the Hive prefix, but the string keeps it:
		 * "com.galvivo.module.interfaces.HiveAnalytics".
		 */
		val Analytics: String = HiveAnalytics::class.java.name
		val Analytics_Consent_Mode: String = ConsentMode::class.java.name
		/**
		 * Every Analytics_Provider_ string starts with "com.galvivo.module.interfaces.analytics.".
		 * A check on that prefix also matches Analytics_Consent_Mode, but not Analytics, whose
		 * interface sits one package higher.
		 */
		val Analytics_Provider_Adjust: String = ProviderAdjust::class.java.name
		val Analytics_Provider_AppsFlyer: String = ProviderAppsFlyer::class.java.name
		val Analytics_Provider_Firebase: String = ProviderFirebase::class.java.name
		val Analytics_Provider_Singular: String = ProviderSingular::class.java.name
		val Analytics_Provider_Airbridge: String = ProviderAirbridge::class.java.name
		/**
		 * "com.galvivo.module.interfaces.HiveAuth" is a leading substring of the AuthV4 string on
		 * the next line, so telling the two apart needs a full equality check, not startsWith.
		 */
		val Auth: String = HiveAuth::class.java.name
		val AuthV4: String = HiveAuthV4::class.java.name
		/**
		 * Authentication features such as this one live directly in interfaces.authv4, while
		 * sign-in providers live one level deeper in interfaces.authv4.provider.
		 */
		val AuthV4_Adult_Confirm: String = AdultConfirm::class.java.name
		val AuthV4_Device_Management: String = DeviceManagement::class.java.name
		val AuthV4_Google_InAppUpdate: String = GoogleInAppUpdate::class.java.name
		val AuthV4_Google_Recaptcha: String = GoogleRecaptcha::class.java.name
		val AuthV4_Identity_Verification: String = IdentityVerification::class.java.name
		val AuthV4_PlayGames_Sidekick: String = PlayGamesSidekick::class.java.name
		val AuthV4_Real_Name_Verification: String = RealNameVerification::class.java.name
		/**
		 * AnimateGo appears twice, here and as an IapV4 market. The two strings differ because the
		 * packages differ: "…authv4.provider.ProviderAnimateGo" and
		 * "…iapv4.market.MarketAnimateGo".
		 */
		val AuthV4_Provider_AnimateGo: String = ProviderAnimateGo::class.java.name
		val AuthV4_Provider_Apple_SignIn: String = ProviderAppleSignIn::class.java.name
		val AuthV4_Provider_Dmm: String = ProviderDmm::class.java.name
		val AuthV4_Provider_Facebook: String = ProviderFacebook::class.java.name
		/**
		 * Facebook cloud game also has three entries, one each in authv4.provider, iapv4.market
		 * and push, and each one names a separate interface.
		 */
		val AuthV4_Provider_FacebookCloudGame: String = ProviderFacebookCloudGame::class.java.name
		val AuthV4_Provider_Funtap: String = ProviderFuntap::class.java.name
		val AuthV4_Provider_Google_PlayGames: String = ProviderGooglePlayGames::class.java.name
		val AuthV4_Provider_Google_SignIn: String = ProviderGoogleSignIn::class.java.name
		/**
		 * This entry and AuthV4_Provider_Google_SignIn point to two different interfaces,
		 * ProviderGoogleCredentialSignIn and ProviderGoogleSignIn, so their strings never match
		 * each other.
		 */
		val AuthV4_Provider_Google_Credential_SignIn: String = ProviderGoogleCredentialSignIn::class.java.name
		val AuthV4_Provider_Hive_Membership: String = ProviderHiveMembership::class.java.name
		val AuthV4_Provider_Huawei: String = ProviderHuawei::class.java.name
		val AuthV4_Provider_Line: String = ProviderLine::class.java.name
		val AuthV4_Provider_Oppo: String = ProviderOppo::class.java.name
		val AuthV4_Provider_Qq: String = ProviderQq::class.java.name
		val AuthV4_Provider_Steam: String = ProviderSteam::class.java.name
		val AuthV4_Provider_Telegram: String = ProviderTelegram::class.java.name
		val AuthV4_Provider_Vivo: String = ProviderVivo::class.java.name
		val AuthV4_Provider_Vk: String = ProviderVk::class.java.name
		val AuthV4_Provider_WeChat: String = ProviderWeChat::class.java.name
		val AuthV4_Provider_Weverse: String = ProviderWeverse::class.java.name
		/**
		 * The string for this entry is "com.galvivo.module.interfaces.authv4.provider.ProviderX".
		 */
		val AuthV4_Provider_X: String = ProviderX::class.java.name
		val AuthV4_Provider_Xiaomi: String = ProviderXiaomi::class.java.name
		/**
		 * Like Analytics, the base modules Chat, DataStore, MatchMaking and Hercules map to
		 * Hive-prefixed interfaces in the top-level interfaces package.
		 */
		val Chat: String = HiveChat::class.java.name
		val DataStore: String = HiveDataStore::class.java.name
		val MatchMaking: String = HiveMatchMaking::class.java.name
		val Hercules: String = HiveHercules::class.java.name
		/**
		 * The IapV4 entries have the same layout as AuthV4. HiveIapV4 is at the top level,
		 * Repayment is in interfaces.iapv4, and the markets are in interfaces.iapv4.market.
		 */
		val IapV4: String = HiveIapV4::class.java.name
		val IapV4_Repayment: String = Repayment::class.java.name
		val IapV4_Market_AnimateGo: String = MarketAnimateGo::class.java.name
		val IapV4_Market_Amazon: String = MarketAmazon::class.java.name
		val IapV4_Market_Facebook_CloudGame: String = MarketFacebookCloudGame::class.java.name
		val IapV4_Market_Google: String = MarketGoogle::class.java.name
		val IapV4_Market_HiveStore: String = MarketHiveStore::class.java.name
		val IapV4_Market_Huawei: String = MarketHuawei::class.java.name
		val IapV4_Market_Lebi: String = MarketLebi::class.java.name
		val IapV4_Market_OneStore: String = MarketOneStore::class.java.name
		/**
		 * The MarketOneStore string is a leading substring of this one ("…market.MarketOneStore"
		 * against "…market.MarketOneStoreV4"), so the two must be compared exactly.
		 */
		val IapV4_Market_OneStoreV4: String = MarketOneStoreV4::class.java.name
		val IapV4_Market_Oppo: String = MarketOppo::class.java.name
		val IapV4_Market_Samsung: String = MarketSamsung::class.java.name
		val IapV4_Market_Vivo: String = MarketVivo::class.java.name
		val IapV4_Market_Xiaomi: String = MarketXiaomi::class.java.name
		/**
		 * The Promotion string names HivePromotion at the top level. Promotion_Google_InAppReview
		 * resolves into interfaces.promotion instead.
		 */
		val Promotion: String = HivePromotion::class.java.name
		val Promotion_Google_InAppReview: String = GoogleInAppReview::class.java.name
		/**
		 * The push entries all come from interfaces.push, and no top-level push interface is
		 * listed beside them.
		 */
		val Push_Amazon_Adm: String = AmazonAdm::class.java.name
		val Push_FacebookCloudGame_A2u: String = FacebookCloudGameA2u::class.java.name
		val Push_Google_Fcm: String = GoogleFcm::class.java.name
		val UserEngagement: String = HiveUserEngagement::class.java.name
		val Social: String = HiveSocial::class.java.name
		/**
		 * "…interfaces.HiveSocial" is a leading substring of this string as well, so the same
		 * exact-match rule as for Auth and AuthV4 applies.
		 */
		val SocialV4: String = HiveSocialV4::class.java.name
		/**
		 * This string resolves to "com.galvivo.module.interfaces.plugin.C2s" and is the only entry
		 * taken from the plugin package.
		 */
		val Plugin_C2s: String = C2s::class.java.name
	}
}
