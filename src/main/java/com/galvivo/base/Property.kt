package com.galvivo.base

import android.content.Context
import com.galvivo.core.Configuration
import com.galvivo.core.HiveCoreInitializer
import com.galvivo.core.Logger
import com.galvivo.core.PropertyManager
import com.galvivo.core.configuration.HiveZoneType
import com.galvivo.ui.Resource
import java.io.ByteArrayInputStream
import java.io.File
import java.util.Objects
import java.util.Properties

/**
 * Hive 에서 사용하는 설정 정보 파일에 접근합니다.
 *
 * @property isPrefixFileName 파일명에 Zone Prefix 붙일지 여부, default : true
 * @property propertiesFileName key-value 데이터 저장, 적용하는 프로퍼티 파일명
 * @constructor
 */
internal open class Property(val propertiesFileName: String) {

    companion object {
        /**
         * 기존 Hive SDK 가 사용하는 프로퍼티 파일명.
         */
        private const val sdkFileName = "hivesdkv4config.dat"

        /**
         * [sdkFileName] 을 사용하는 [Property] 인스턴스 입니다. lazy delegation 으로 생성됩니다.
         */
        val INSTANCE: Property by lazy<Property> { Property(sdkFileName) }
    }

    enum class PropertySaveOption {
        /**
         * value 값이 넘어왔지만 Null 일때, 아무처리 하지 않음
         */
        NotSave,

        /**
         * value 값이 넘어왔지만 Null 일때, 빈 문자열로 저장
         */
        SaveEmptyString
    }

    /**
     * 프로퍼티 파일명에 zone prefix 를 붙일지 여부, default : true
     */
    var isPrefixFileName: Boolean = true

    private lateinit var properties: com.galvivo.core.Property

    /**
     * zone 정보가 변경되었을 때, properties 를 reload 해야 하기 때문에 zone 체크 위함
     */
    private var lastZoneType: HiveZoneType? = null

    /**
     * properties 가 아직 로드되지 않았거나 zone 정보가 변경되었을 때, properties 를 다시 로드
     */
    private fun checkZoneAndLoad() {
        // Reloads when nothing is loaded yet or when Configuration.zone differs from the zone of
        // the last load. The file name carries the zone prefix, so a zone change means a different
        // file.
        if ((isPropertiesInitialized() && lastZoneType == Configuration.zone).not()) {
            lastZoneType = Configuration.zone
            // Reloading with no Context relies on PropertyManager and
            // HiveCoreInitializer.initContext already being set up. Both migrations run again on
            // every reload.
            properties = loadProperties(null)
        }
    }

    private fun isPropertiesInitialized(): Boolean = this::properties.isInitialized

    @Synchronized
    open fun loadProperties(context: Context? = null): com.galvivo.core.Property {
        // With the prefix on and the default instance, the file is "<zone
        // value>_hivesdkv4config.dat".
        val filePath = if (isPrefixFileName) "${Configuration.zone.value}_${propertiesFileName}" else propertiesFileName
        val p: com.galvivo.core.Property =
            context?.let {
                // Stores the application context rather than the one passed in. migration() reads
                // filesDir from this field.
                HiveCoreInitializer.initContext = context.applicationContext
                PropertyManager.getInstance(context, filePath)
            } ?: run {
                PropertyManager.getInstance(filePath)
            }
        // Legacy-file migration runs before the did migration, so a did brought in from the old
        // file can still be moved to hlc.did.
        return migrationDid(
            migration(p, filePath)
        )
    }

    /**
     * 구식 프로퍼티 파일(zone_Hivev2Prop.dat)이 있으면 복호화해서 값을 현재 프로퍼티로 옮기고,
     * 저장에 성공하면 구식 파일을 삭제합니다.
     *
     * @param property
     * @param fileName
     */
    private fun migration(property: com.galvivo.core.Property, fileName: String): com.galvivo.core.Property {
        val context = HiveCoreInitializer.initContext
        val path = if (fileName.endsWith(sdkFileName)) {
            "${Configuration.zone.value}_Hivev2Prop.dat"
        } else {
            fileName
        }
        if (Resource.isExistFile(context, path)) {
            val props = Properties()
            try {
                val oldPropertiesFile = File(context.filesDir, path)
                val pData = Resource.readFile(oldPropertiesFile)?.let {
                    String(it, Charsets.UTF_8)
                }
                // A blank or unreadable old file is left on disk, and the property is returned
                // unchanged.
                if (pData.isNullOrBlank()) return property
                Logger.d("[Property Migration] : $path")
                // The key is the MD5 of the Android ID. When no ID is returned, the MD5 of the old
                // file path is used instead.
                val key = Crypto.createHash(
                    com.galvivo.core.Crypto.HashType.MD5,
                    (Android.internalGetAndroidId() ?: path).toByteArray(Charsets.UTF_8)
                )
                val decrypt = Crypto.decryptAES(com.galvivo.core.Crypto.HashType.MD5, key, pData)
                props.load(ByteArrayInputStream(Objects.requireNonNull(decrypt.toByteArray(Charsets.UTF_8))))
                for (k in props.stringPropertyNames()) {
                    val v = props.getProperty(k)
                    // Blank values are skipped, so they never replace a value already present in
                    // the current file.
                    if (!v.isNullOrBlank()) {
                        property.set(k, v)
                        Logger.d("[Property Migration] [$path]: $k")
                    }
                }
                // The old file is deleted only after write() succeeds. If the write fails, the
                // file stays and the next load tries the migration again.
                return if (property.write()) {
                    props.clear()
                    oldPropertiesFile.delete()
                    Logger.d("[Property Migration] Complete.")
                    property
                } else {
                    Logger.e("[Property Migration] Failed.")
                    property
                }
            } catch (e: Exception) {
                Logger.e("[Property] migration() \ne: $e")
                return property
            }
        }
        return property
    }

    /**
     * did 저장 마이그레이션
     *
     * [sdkFileName] 프로퍼티 파일의 hlc.did 가 비어 있으면
     * authv4.did, 없으면 auth.did 값을 hlc.did 로 옮기고 이전 키를 삭제합니다.
     *
     * @param property
     * @return
     */
    private fun migrationDid(property: com.galvivo.core.Property): com.galvivo.core.Property {
        if (property.fileName.endsWith(sdkFileName)) {
            val currentSdkDid = property.get("hlc.did")
            if (currentSdkDid.isNullOrBlank()) {
                Logger.d("[Property] migrationDid")
                val v4PrevStageDid = property.get("authv4.did")
                val v2PrevStageDid = property.get("auth.did")
                // authv4.did takes priority over auth.did. Only the key that was copied is
                // removed, so auth.did stays when authv4.did was used.
                if (v4PrevStageDid.isNullOrBlank().not()) {
                    property.set("hlc.did", v4PrevStageDid!!)
                    property.remove("authv4.did")
                    property.write()
                } else if (v2PrevStageDid.isNullOrBlank().not()) {
                    property.set("hlc.did", v2PrevStageDid!!)
                    property.remove("auth.did")
                    property.write()
                }
            }
        }
        return property
    }

    /**
     * 프로퍼티 파일 삭제
     */
    @Synchronized
    fun deletePropertyFile(): Boolean {
        checkZoneAndLoad()
        if (!properties.delete()) {
            return false
        }
        // Clearing lastZoneType forces the next access to load the file again instead of using the
        // deleted one.
        lastZoneType = null
        return true
    }

    /**
     * 프로퍼티 파일로부터 name 에 해당하는 값을 읽음. null 일경우에는 default 값으로 대체
     *
     * @param name
     * @param defValue
     */
    @Synchronized
    fun getValue(name: String, defValue: String): String {
        checkZoneAndLoad()
        return properties.get(name) ?: defValue
    }

    @Synchronized
    fun getValue(name: String): String? {
        checkZoneAndLoad()
        return properties.get(name)
    }

    /**
     * 프로퍼티 파일에 name-value 값을 설정
     *
     * @param name
     * @param value
     * @param saveOption value 가 null 일 때의 처리 방식
     */
    @Synchronized
    fun setValue(
        name: String,
        value: String?,
        saveOption: PropertySaveOption = PropertySaveOption.SaveEmptyString
    ): Boolean {
        checkZoneAndLoad()
        // With NotSave, a null value returns false and leaves any stored value untouched. With
        // SaveEmptyString, it stores "".
        if (value == null) {
            when(saveOption) {
                PropertySaveOption.NotSave -> {
                    return false
                }
                PropertySaveOption.SaveEmptyString -> {
                    properties.set(name, "")
                }
            }
        } else {
            properties.set(name, value)
        }
        // Nothing here calls write(); persisting is left to writeProperties().
        return true
    }

    @Synchronized
    fun removeValue(name: String): Boolean {
        checkZoneAndLoad()
        properties.remove(name)
        // Returns true whether or not the name was present.
        return true
    }

    /**
     * 프로퍼티 파일에 데이터 저장
     */
    @Synchronized
    fun writeProperties(): Boolean {
        checkZoneAndLoad()
        return properties.write()
    }
}
