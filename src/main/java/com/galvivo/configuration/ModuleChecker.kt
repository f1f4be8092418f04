/*
 * Collects version strings for the SDK's own modules and for AndroidX and kotlinx libraries, then
 * either formats them as log text or copies the hive entries into a JSON object.
 * getAppReferLibsVersionInfo merges three sources in order: fixed core, protocol and ui versions,
 * then each module's getVersionInfo(), then versions read from META-INF resource files through the
 * context's class loader. A later put overwrites an earlier one with the same key. Both public
 * methods rebuild this map on every call and walk it in sorted key order.
 */
package com.galvivo.configuration

import com.galvivo.Configuration
import com.galvivo.logger.LoggerImpl
import com.galvivo.module.HiveModuleManager
import com.galvivo.module.HiveModuleName
import com.galvivo.module.ModuleCheckName
import org.json.JSONObject

/**
 * META-INF 로 부터 여러 라이브러리의 버전 정보를 가저오는 객체
 *
 */
internal object ModuleChecker {
    // 외부 모듈과 의존성을 가지는 hive 모듈에 대한 각각 작성된 getVersionInfo() 사용됨
    private fun getAppReferLibsVersionInfo(): Map<String, String> {
        LoggerImpl.d("ModuleChecker, getAppReferLibsVersionInfo")
        val versionInfo = HashMap<String, String>()
        versionInfo.putAll(getCoreLevelLibsVersionInfo())
        // Reflects over every declared field of HiveModuleName.Companion and reads each one as a
        // module name. A field that isn't a String, or a lookup that throws, is caught by
        // runCatching and only logged, so the remaining fields are still processed. When
        // getHiveModule returns null, orEmpty() adds nothing.
        HiveModuleName.Companion::class.java.declaredFields.forEach { field ->
            field.isAccessible = true
            runCatching {
                val moduleName = field.get(HiveModuleName.Companion) as String
                versionInfo.putAll(HiveModuleManager.getHiveModule(moduleName)?.getVersionInfo().orEmpty())
            }.onFailure {
                LoggerImpl.w("ModuleChecker, getAppReferLibsVersionInfo failure: $it")
            }
        }
        versionInfo.putAll(getAndroidSupportLibsVersionInfo())
        return versionInfo
    }

    private fun getAndroidSupportLibsVersionInfo(): Map<String, String> {
        LoggerImpl.d("ModuleChecker, getAndroidSupportLibsVersionInfo")
        // An entry is added only when its resource file can be read, so a missing library leaves
        // its key out instead of storing null.
        return hashMapOf<String, String>().apply {
            getMetaInfoFileVersion("META-INF/androidx.appcompat_appcompat.version")?.let {
                put(ModuleCheckName.androidx_Appcompat, it)
            }
            getMetaInfoFileVersion("META-INF/androidx.cardview_cardview.version")?.let {
                put(ModuleCheckName.androidx_Cardview, it)
            }
            getMetaInfoFileVersion("META-INF/androidx.browser_browser.version")?.let {
                put(ModuleCheckName.androidx_Browser, it)
            }
            getMetaInfoFileVersion("META-INF/androidx.core_core.version")?.let {
                put(ModuleCheckName.androidx_Core, it)
            }
            getMetaInfoFileVersion("META-INF/androidx.emoji2_emoji2.version")?.let {
                put(ModuleCheckName.androidx_Emoji2, it)
            }
            getMetaInfoFileVersion("META-INF/androidx.startup_startup-runtime.version")?.let {
                put(ModuleCheckName.androidx_Startup, it)
            }
            getMetaInfoFileVersion("META-INF/androidx.recyclerview_recyclerview.version")?.let {
                put(ModuleCheckName.androidx_Recyclerview, it)
            }
            getMetaInfoFileVersion("META-INF/kotlinx_coroutines_core.version")?.let {
                put(ModuleCheckName.kotlinx_Coroutines_Core, it)
            }
            getMetaInfoFileVersion("META-INF/kotlinx_coroutines_android.version")?.let {
                put(ModuleCheckName.kotlinx_Coroutines_Android, it)
            }
            getMetaInfoFileVersion("META-INF/androidx.lifecycle_lifecycle-runtime-ktx.version")?.let {
                put(ModuleCheckName.androidx_Lifecycle_Runtime, it)
            }
            getMetaInfoFileVersion("META-INF/androidx.lifecycle_lifecycle-viewmodel-ktx.version")?.let {
                put(ModuleCheckName.androidx_Lifecycle_Viewmodel, it)
            }
            getMetaInfoFileVersion("META-INF/androidx.lifecycle_lifecycle-livedata-ktx.version")?.let {
                put(ModuleCheckName.androidx_Lifecycle_Livedata, it)
            }
        }
    }

    /**
     * hive core, protocol, ui 모듈의 버전 정보
     *
     * @return
     */
    private fun getCoreLevelLibsVersionInfo(): Map<String, String> {
        // These values are fixed strings, not read from META-INF, so they appear in the result
        // even when no resource file is found.
        return mutableMapOf(
            ModuleCheckName.hive_Core to "26.6.0",
            ModuleCheckName.hive_Protocol to "26.6.0",
            ModuleCheckName.hive_Ui to "26.6.0"
        )
    }

    /**
     * getMetaInfoFileVersion
     * 버전이 명시 된 해당 경로의 버전을 읽어옴. 파일이 없다면 로그 출력 하지 않음
     *
     * @param fileName META-INF의 하위 경로 정보
     *
     */
    private fun getMetaInfoFileVersion(fileName: String): String? {
        // getResourceAsStream returns null for a missing resource, and calling bufferedReader on
        // that null throws. runCatching turns the exception into a null result, so nothing is
        // logged. trim() strips the trailing newline that a version file may hold.
        return runCatching {
            Configuration.context.classLoader.getResourceAsStream(fileName).bufferedReader().use { buffer ->
                buffer.readText().trim()
            }
        }.getOrNull()
    }

    fun getLogHiveModuleVersionInfo(): String {
        LoggerImpl.d("ModuleChecker, getLogHiveModuleVersionInfo")
        val versionInfo = HashMap<String, String>()
        versionInfo.putAll(getAppReferLibsVersionInfo())
        var strHive = "=== using HiveSDK module ===\n"
        var strHive2 = "=== using External Libs ===\n"
        // Sorting by natural String order lists both sections alphabetically by key, one "key :
        // value" line per entry.
        versionInfo.toSortedMap(compareBy<String> { it }).forEach {
            // Keys starting with "hive-" go under the HiveSDK header; all others go under
            // External Libs.
            if ( it.key.startsWith("hive-") ) {
                strHive += "${it.key} : ${it.value}\n"
            } else {
                strHive2 += "${it.key} : ${it.value}\n"
            }
        }
        // The HiveSDK section always comes first, and both headers are present even when their
        // sections have no entries, because each header is set before the loop.
        return strHive + strHive2
    }

    fun includeJsonDataHiveModuleVersionInfo(jsonData: JSONObject) {
        LoggerImpl.d("ModuleChecker, includeJsonDataHiveModuleVersionInfo")
        val versionInfo = HashMap<String, String>()
        // This uses the same merged map as the log text, but unlike the log text, entries from
        // external libraries are dropped here.
        versionInfo.putAll(getAppReferLibsVersionInfo())
        versionInfo.toSortedMap(compareBy<String> { it }).forEach {
            // A put that throws is ignored, so the remaining keys are still added. Only keys
            // starting with "hive-" reach jsonData.
            runCatching {
                if (it.key.startsWith("hive-")) {jsonData.put(it.key, it.value)}
            }
        }
    }
}
