/*
 * Helpers for an Android game SDK: device and app identifiers, locale-to-language-code mapping,
 * reflection-based conversion between objects and JSON or maps, hex serialization, a shared thread
 * pool with main-thread timeouts, and device checks for permissions, emulators and root. Getters
 * that expose hardware identifiers all pass through getAgeGateU13, which reads the hwIds map and
 * falls back to Configuration.getAgeGateU13(). The advertising-ID fields can only be written
 * through updateAdvertisingId and are gated the same way when read. Several properties pair an
 * explicit getX() function with a @get:JvmName-renamed property getter so the two JVM signatures
 * don't clash.
 */
package com.galvivo.base

import android.app.Activity
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.pm.PackageManager
import android.graphics.Point
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import androidx.core.app.ActivityCompat
import com.galvivo.HiveActivity
import com.galvivo.core.Configuration
import com.galvivo.core.Logger
import com.galvivo.core.Platform
import com.galvivo.core.Product
import com.galvivo.module.HiveModuleManager
import com.galvivo.module.interfaces.GoogleBase
import com.galvivo.standalone.HiveLifecycle
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.ObjectInputStream
import java.io.ObjectOutputStream
import java.lang.reflect.InvocationTargetException
import java.math.BigInteger
import java.util.ArrayList
import java.util.HashMap
import java.util.Locale
import java.util.concurrent.Callable
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.Future
import kotlin.reflect.KProperty1
import kotlin.reflect.KVisibility
import kotlin.reflect.full.memberProperties
import kotlin.system.exitProcess
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

object Android {
    // AgeGate대응 및 HW기기ID사용
    fun getHwIds() = hwIds
    /**
     * Per-identifier permissions read by getAgeGateU13: a key mapped to true lets its getter
     * return the real value, a key mapped to false blocks it, and an absent key defers to
     * Configuration.getAgeGateU13(). The JvmName gives the property getter the JVM name hwIdsValue
     * so it can sit beside getHwIds().
     */
    @get:JvmName("hwIdsValue")
    val hwIds = HashMap<String, Boolean>();

    /**
     * Bound to the main looper, so the timeout check posted by executeAsync always runs on the
     * main thread.
     */
    private val mUiThreadHandler = Handler(Looper.getMainLooper())

    /**
     * Kept only for existing callers; this getter, like the other deprecated members below, yields
     * null no matter what the device reports.
     */
    @Deprecated("4.15.0")
    val mobileNetworkCode: String?
        get() {
            return null
        }

    @Deprecated("4.15.0")
    val mobileCountryCode: String?
        get() {
            return null
        }

    /**
     * Returns true when the identifier named by hwIdsKey must be withheld. A null or blank key
     * uses the global setting.
     */
    private fun getAgeGateU13(hwIdsKey: String?): Boolean {
        if (hwIdsKey == null || hwIdsKey.isBlank()) {
            // params값이 비정상인 경우엔 기존처럼 동작
            return Configuration.getAgeGateU13()
        }

        // Example: hwIds = {"androidId": true} gives false for "androidId" (the ID is released),
        // {"androidId": false} gives true, and a key with no entry falls back to the global flag.
        if (hwIds.containsKey(hwIdsKey)) {
            // hwIdsKey를 검색해서 true이면 사용해도 되고(false리턴), false면 리턴
            val contains = hwIds.get(hwIdsKey)
            // Only an explicit true entry releases the value; a false entry yields true, so the
            // caller returns null.
            return if( contains != null && contains == true) false else true
        } else {
            // hwIdsKey를 검색해서 없으면 기존처럼 동작
            return Configuration.getAgeGateU13()
        }
    }

    /**
     * Fixed pool created once in init with NUMBER_OF_CORES threads; reassigning NUMBER_OF_CORES
     * afterwards does not resize it.
     */
    private var mExecutorService: ExecutorService
    var NUMBER_OF_CORES = Runtime.getRuntime().availableProcessors()

    init {
        mExecutorService = Executors.newFixedThreadPool(NUMBER_OF_CORES)
    }

    /** Submits the task to the executor and cancels it on the main thread once the timeout has passed. */
    fun <T> executeAsync(callable: Callable<T>, maxTimeout: Long, onTimeout: Runnable?): Future<T>? {
        // The timer fires at 95% of the requested time, e.g. 1000 ms becomes 950 ms, so the task
        // is cancelled slightly before the caller's own deadline.
        @Suppress("NAME_SHADOWING")
        val maxTimeout = (0.95 * maxTimeout).toLong() // decrease timeout by 5%
        val future: Future<T>
        try {
            // If the pool rejects the task, or submit throws, the method returns null and no timer
            // is posted.
            future = getExecutorService().submit(callable)
        } catch (e: Exception) {
            return null
        }
        // Runs on the main thread after the shortened delay. It cancels with interruption and
        // calls onTimeout only if the task has neither finished nor been cancelled by then, so a
        // task that completes in time never triggers onTimeout.
        mUiThreadHandler.postDelayed({
            if (!future.isDone && !future.isCancelled) {
                future.cancel(true)
                onTimeout?.run()
            }
        }, maxTimeout)
        return future
    }

    fun getAppVersion(): String = appVersion
    /**
     * Empty string when Product has no build version.
     */
    @get:JvmName("appVersionValue")
    val appVersion: String
        get() = Product.getBuildVersion() ?: ""

    fun getMobileDeviceNumber(): String? = mobileDeviceNumber
    /**
     * Null when the age gate withholds "mdn"; otherwise the platform's number.
     */
    @get:JvmName("mobileDeviceNumberValue")
    val mobileDeviceNumber: String?
        get() {
            if (getAgeGateU13(HW_IDS_MDN))
                return null
            return internalGetMobileDeviceNumber()
        }

    @Deprecated("4.15.0")
    val deviceID: String?
        get() = null

    @Deprecated("4.15.0")
    fun getNetworkCountryIso(context: Context): String? {
        return null
    }

    val macAddress: String
        @Deprecated("")
        get() = Platform.getMacAddress() ?: ""

    val CPUType: String?
        get() = Platform.getCpuType()

    fun getDeviceModel(): String? = deviceModel
    @get:JvmName("deviceModelValue")
    val deviceModel: String?
        get() {
            if (getAgeGateU13(HW_IDS_DEVICE_MODEL))
                return null
            return Platform.getDeviceModel()
        }

    fun getCountry(): String? = country
    @get:JvmName("countryValue")
    val country: String?
        get() = Platform.getCountry()

    fun getLanguage(): String? = language
    @get:JvmName("languageValue")
    val language: String?
        get() = Platform.getLanguage()

    /**
     * 언어/국가 언어에 따른 언어코드 별도 조합 및 예외처리
     */
    fun getLanguageAddScriptCode(argLanguage:String?) : String? {
        // Looks up keys in order: "<language>-<script>", then "<language>_<COUNTRY>", then the
        // bare language. Keys are lowercased, except the country part, which stays uppercase to
        // match entries such as "zh_TW". A table value of "exception" marks a bare code that needs
        // the second table. Any miss returns argLanguage unchanged, e.g. "nl" gives "nl".
        var currentLanguage = argLanguage
        val jsonData = "{\"ko\":\"ko\",\"en\":\"en\",\"ja\":\"ja\",\"zh-hans\":\"zh-hans\",\"zh-hant\":\"zh-hant\",\"ru\":\"ru\",\"de\":\"de\",\"fr\":\"fr\",\"es\":\"es\",\"id\":\"id\",\"th\":\"th\",\"tl\":\"tl\",\"tr\":\"tr\",\"vi\":\"vi\",\"it\":\"it\",\"pt\":\"pt\",\"zh\":\"exception\",\"zh_HK\":\"zh-hant\",\"zh_TW\":\"zh-hant\",\"zh_MO\":\"zh-hant\",\"zh_CN\":\"zh-hans\",\"zh_SG\":\"zh-hans\"}"

        val jsonDataLanguageTable: JSONObject
        try {
            jsonDataLanguageTable = JSONObject(jsonData)
        } catch (e: JSONException) {
            Logger.w("[Android] getLanguageAddScriptCode() \ne: ${e.message}")
            return currentLanguage
        }

        // Used only when the bare-language lookup yields "exception"; "zh" then resolves to
        // "zh-hant".
        val exceptionLanguage = "{\"zh\":\"zh-hant\"}"
        var jsonDataExceptionLanguageTable: JSONObject?
        try {
            jsonDataExceptionLanguageTable = JSONObject(exceptionLanguage)
        } catch (e: JSONException) {
            Logger.w("[Android] getLanguageAddScriptCode() jsonDataExceptionLanguageTable\ne: ${e.message}")
            jsonDataExceptionLanguageTable = null
        }

        var displayLanguage:String? = null
        var displayCountry:String? = null
        var displayScript:String? = null
        if(currentLanguage != null) displayLanguage = currentLanguage.lowercase(Locale.US)

        // The script comes from the default locale, not from argLanguage, so the result depends on
        // the device locale as well as the argument.
        try {
            displayScript = Locale.getDefault().script
        } catch (e: Exception) {
            e.stackTrace
        }

        val regionCode = Locale.getDefault().country.uppercase(Locale.US)
        val isoCountries = Locale.getISOCountries()

        // Only a region in Locale.getISOCountries() is used for the country lookup. Otherwise,
        // when no script is known, the lowercased region text is tried as the script part instead.
        if (isoCountries.contains(regionCode)) {
            displayCountry = regionCode
        } else {
            if(displayScript == null) {
                if(regionCode != null) displayScript = regionCode.lowercase(Locale.US)
            }
            displayCountry = null
        }

        // Example: argLanguage "ZH" with default script "Hant" builds "zh-hant", which is in the
        // table, so "zh-hant" returns at once.
        if(displayScript != null) {
            // scriptCode lookup
            val scriptCode = String.format("%s-%s", displayLanguage, displayScript).lowercase(Locale.US)
            try {
                val str = jsonDataLanguageTable.optString(scriptCode,null)
                if( str != null && str != "exception") return str
            } catch (e: Exception) {
                Logger.e("[Android] getLanguageAddScriptCode() scriptCode\ne: " + e.message)
            }
        }

        // Example: language "zh" and default country "CN" build "zh_CN", which maps to "zh-hans".
        // A country key absent from the table, such as "zh_US", falls through to the bare lookup.
        if (displayCountry != null) {
            // countryCode lookup
            val countryCode = String.format("%s_%s", displayLanguage, displayCountry)
            try {
                val retValue= jsonDataLanguageTable.optString(countryCode,null)
                if(retValue != null && retValue != "exception") return retValue
            } catch (e: Exception) {
                Logger.e("[Android] getLanguageAddScriptCode() countryCode\ne: " + e.message)
            }
        }

        // else lookup
        displayLanguage = if(currentLanguage != null) currentLanguage.lowercase(Locale.US) else null
        // Example: "zh" maps to "exception" and is resolved below; "en" maps to "en"; an unknown
        // code yields null, and argLanguage is returned as passed in.
        try {
            currentLanguage = jsonDataLanguageTable.optString(displayLanguage, null)
        } catch (e: Exception) {
            Logger.e("[Android] getLanguageAddScriptCode() currentLanguage\ne: " + e.message)
            currentLanguage = null
        }
        if (currentLanguage == null) return argLanguage
        // Only "zh" maps to "exception", and the second table turns it into "zh-hant". If that
        // table failed to parse, the original argument is returned.
        if (currentLanguage == "exception") {
            // zh(exceptionCode) 발생시 처리
            if (jsonDataExceptionLanguageTable != null) {
                currentLanguage = try {
                    jsonDataExceptionLanguageTable.optString(displayLanguage, null)
                } catch (e: Exception) {
                    null
                }
            } else {
                currentLanguage = null
            }
        }

        return if (currentLanguage != null) currentLanguage else argLanguage
    }

    /**
     * The platform language after the script and region mapping of getLanguageAddScriptCode.
     */
    val languageCode: String?
        get() {
            return getLanguageAddScriptCode(language)
        }
    fun getPackageName(): String = packageName
    @get:JvmName("packageNameValue")
    val packageName: String
        get() = Product.getAppIdentifier() ?: ""

    val applicationName: String
        get() = Product.getApplicationName()

    fun getOSVersion(): String? = OSVersion
    @get:JvmName("OSVersionValue")
    val OSVersion: String?
        get() = Platform.getOsVersion()

    fun getOSVersionCode(): Int = OSVersionCode
    @get:JvmName("OSVersionCodeValue")
    val OSVersionCode: Int
        get() = Platform.getOsAPILevel()

    val appVersionCode: Long
        get() = Product.getAppVersionCode()

    /**
     * Reverses serialize: parses the hex text as a signed BigInteger, takes its two's-complement
     * bytes and reads one Java-serialized object. It returns null and logs on any failure,
     * including malformed hex.
     */
    fun deserialize(hexString: String): Any? {
        try {
            // serialize writes the signed two's-complement value of the stream bytes, so the text
            // may begin with "-"; toByteArray restores the same bytes.
            val data = BigInteger(hexString, 16).toByteArray()
            val inputStream = ByteArrayInputStream(data)
            val objectInputStream = ObjectInputStream(inputStream)

            return objectInputStream.readObject()
        } catch (e: Exception) {
            Logger.e("[Android] deserialize()\ne: " + e.message)
        }

        return null
    }



    fun getAndroidId(): String? = androidId
    @get:JvmName("androidIdValue")
    val androidId: String?
        get() {
            if (getAgeGateU13(HW_IDS_ANDROID_ID))
                return null
            return internalGetAndroidId()
        }

    /**
     * Builds a T with its no-arg constructor and fills the fields T declares itself (not inherited
     * ones) from same-named JSON keys. A missing constructor propagates NoSuchMethodException. A
     * field that fails to set is logged and keeps its default, and the other fields are still
     * filled.
     */
    @Throws(NoSuchMethodException::class, InvocationTargetException::class)
    fun <T> fromJSON(json: JSONObject, returnType: Class<T>): T? {
        val declaredFields = returnType.declaredFields
        var type: Class<*>
        var value: Any?

        var typedArrayData: Any?
        var instance: T? = null
        try {
            instance = returnType.getDeclaredConstructor().newInstance()
            for (field in declaredFields) {
                try {
                    field.isAccessible = true

                    value = json.opt(field.name)
                    type = field.type

                    // Missing keys leave the field at the value set by the constructor.
                    if (!json.has(field.name)) {
                        continue
                    }

                    // Arrays become a typed array of the field's component type. Elements that
                    // can't be stored are skipped and stay at the component's default. An empty
                    // JSON array leaves the field untouched.
                    if (type.isArray) {
                        val characterName = field.name
                        val listNames = json.optJSONArray(characterName)
                        if (listNames != null) {
                            if (listNames.length() > 0) {
                                typedArrayData =
                                    java.lang.reflect.Array.newInstance(type.componentType, listNames.length())
                                for (i in 0 until listNames.length()) {
                                    try {
                                        value = listNames[i]
                                        java.lang.reflect.Array.set(typedArrayData, i, value)
                                    } catch (ignore: Exception) {
                                    }
                                }
                                field[instance] = typedArrayData
                            }
                        }
                    } else if (type.isAssignableFrom(List::class.java) || type.isAssignableFrom(ArrayList::class.java)) {
                        // isAssignableFrom is true for List and for its supertypes, so fields
                        // declared as Collection, Iterable or Object also take this branch when
                        // the JSON holds an array. Elements are copied raw, and nested JSONObjects
                        // are not converted.
                        val characterName = field.name
                        val listNames = json.optJSONArray(characterName)
                        if (listNames != null) {
                            if (listNames.length() > 0) {
                                val mutableList = mutableListOf<Any>()
                                var i = 0
                                while (i < listNames.length()) {
                                    try {
                                        value = listNames[i]
                                        mutableList.add(value)
                                    } catch (e: JSONException) {
                                    }


                                    ++i
                                }
                                field[instance] = mutableList
                            }
                        }
                    } else if (type.isEnum) {
                        // Enums accept either an instance or a String matched against constant
                        // names exactly. An unmatched name leaves the field unchanged.
                        if (type.isInstance(value)) {
                            field[instance] = value
                        } else if (value is String) {
                            type.enumConstants.firstOrNull { (it as Enum<*>).name == value }?.let { field[instance] = it }
                        }
                    } else if (Boolean::class.javaPrimitiveType == type) {
                        // optBoolean also accepts the strings "true" and "false"; any other value
                        // gives false.
                        field[instance] = json.optBoolean(field.name)
                    } else {
                        // The raw JSON value is assigned. A type mismatch throws
                        // IllegalArgumentException, which is logged below, and the field keeps its
                        // default.
                        field[instance] = value
                    }
                } catch (e: IllegalAccessException) {
                    Logger.e("[Android] fromJSON()\ne: " + e.message)
                } catch (e: IllegalArgumentException) {
                    Logger.e("[Android] fromJSON()\ne: " + e.message)
                } catch (e: ClassCastException) {
                    Logger.e("[Android] fromJSON()\ne: " + e.message)
                }
            }
        } catch (e: IllegalAccessException) {
            Logger.e("[Android] fromJSON()\ne: " + e.message)
        } catch (e: InstantiationException) {
            Logger.e("[Android] fromJSON()\ne: " + e.message)
        }

        return instance
    }

    /**
     * Same construction and per-field rules as fromJSON, but it reads from a map. A key that is
     * present with a null value assigns null to non-special fields.
     */
    @Throws(NoSuchMethodException::class, InvocationTargetException::class)
    fun <T> fromMap(mapData: Map<String, Any?>, returnType: Class<T>): T? {
        val declaredFields = returnType.declaredFields
        var type: Class<*>
        var value: Any?
        var instance: T? = null
        try {
            instance = returnType.getDeclaredConstructor().newInstance()

            for (field in declaredFields) {
                try {
                    field.isAccessible = true
                    value = mapData[field.name]
                    if (mapData.containsKey(field.name)) {
                        type = field.type

                        // Only String[] fields get special handling; other array types fall to the
                        // raw assignment at the end.
                        if (type.isArray && Array<String>::class.java == type) {
                            if (value is Array<*>) {
                                field[instance] = value
                            } else if (value is String) {
                                // A single string is split on commas, e.g. "a,b,c" becomes
                                // ["a","b","c"].
                                field[instance] = TextUtils.split(value, ",")
                            }
                        } else if (type.isEnum) {
                            if (type.isInstance(value)) {
                                field[instance] = value
                            } else if (value is String) {
                                type.enumConstants.firstOrNull { (it as Enum<*>).name == value }?.let { field[instance] = it }
                            }
                        } else if (Boolean::class.javaPrimitiveType == type) {
                            // String values go through toBoolean, so "TRUE" gives true and any
                            // other text gives false.
                            if (value is Boolean) {
                                field[instance] = value
                            } else if (value is String) {
                                field[instance] = value.toBoolean()
                            }
                        } else {
                            field[instance] = value
                        }
                    }
                } catch (e: IllegalAccessException) {
                    Logger.e("[Android] fromMap()\ne: " + e.message)
                } catch (e: IllegalArgumentException) {
                    Logger.e("[Android] fromMap()\ne: " + e.message)
                } catch (e: ClassCastException) {
                    Logger.e("[Android] fromMap()\ne: " + e.message)
                }
            }
        } catch (e: IllegalAccessException) {
            Logger.e("[Android] fromMap()\ne: " + e.message)
        } catch (e: InstantiationException) {
            Logger.e("[Android] fromMap()\ne: " + e.message)
        }

        return instance
    }

    /**
     * Serializes the public Kotlin properties of obj, including inherited ones, using
     * kotlin-reflect. Arrays and every Iterable become JSONArrays, enums become their names, and
     * other values are put as they are.
     */
    fun fieldToJSON(obj: Any): JSONObject {
        val json = JSONObject()
        val members = obj::class.memberProperties.filter { it.visibility == KVisibility.PUBLIC }
        for (member in members) {
            try {
                val characterName = member.name
                val characterValue = (member as KProperty1<Any, *>).get(obj)

                if (characterValue is Array<*>) {
                    val listNames = JSONArray()

                    for (name in characterValue) {
                        // Null elements are dropped, so the array can be shorter than the source.
                        // DataModel elements are converted through their own toJSON().
                        if (name != null) {
                            if (name is DataModel) {
                                listNames.put(name.toJSON())
                            } else {
                                listNames.put(name)
                            }
                        }
                    }
                    try {
                        json.put(characterName, listNames)
                    } catch (e: JSONException) {
                    }

                } else if (characterValue is List<*>) {
                    val listNames = JSONArray()

                    for (name in characterValue) {
                        if (name != null) {
                            if (name is DataModel) {
                                listNames.put(name.toJSON())
                            } else {
                                listNames.put(name)
                            }
                        }
                    }
                    try {
                        json.put(characterName, listNames)
                    } catch (e: JSONException) {
                    }

                } else if (characterValue is Iterable<*>) {
                    val listNames = JSONArray()

                    for (name in characterValue) {
                        if (name != null) {
                            if (name is DataModel) {
                                listNames.put(name.toJSON())
                            } else {
                                listNames.put(name)
                            }
                        }
                    }
                    try {
                        json.put(characterName, listNames)
                    } catch (e: JSONException) {
                    }

                } else if (characterValue is Enum<*>) {
                    // Enums are stored by name, matching what fromJSON and fromMap accept when
                    // reading back.
                    try {
                        json.put(characterName, characterValue.name)
                    } catch (e: JSONException) {
                    }

                } else {
                    // With org.json, putting a null value removes the key, so null properties are
                    // absent from the output.
                    try {
                        json.put(characterName, characterValue)
                    } catch (e: JSONException) {
                    }

                }
            } catch (e: IllegalAccessException) {
                Logger.e("[Android] fieldToJSON()\ne: " + e.message)
            } catch (e: IllegalArgumentException) {
                Logger.e("[Android] fieldToJSON()\ne: " + e.message)
            }
        }

        return json
    }

    /**
     * Same public-property walk as fieldToJSON. Collections and arrays are stored as they are
     * rather than converted, enums become their names, and null properties are left out.
     */
    fun fieldToMap(obj: Any): Map<String, Any?> {
        val map = HashMap<String, Any?>()
        val members = obj::class.memberProperties.filter { it.visibility == KVisibility.PUBLIC }
        for (member in members) {
            try {
                val characterName = member.name
                val characterValue = (member as KProperty1<Any, *>).get(obj)

                if (characterValue is Array<*>) {
                    map[characterName] = characterValue
                } else if (characterValue is List<*>) {
                    map[characterName] = characterValue
                } else if (characterValue is Iterable<*>) {
                    map[characterName] = characterValue
                } else if (characterValue is Enum<*>) {
                    map[characterName] = characterValue.name
                } else if (characterValue != null) {
                    map[characterName] = characterValue
                }
            } catch (e: IllegalAccessException) {
                Logger.e("[Android] fieldToMap()\ne: " + e.message)
            } catch (e: IllegalArgumentException) {
                Logger.e("[Android] fieldToMap()\ne: " + e.message)
            }
        }

        return map
    }

    /**
     * Size as reported by getSize, which can exclude areas taken by system decorations; the result
     * is returned in a new Point.
     */
    fun getDisplaySize(activity: Activity): Point {
        val size = Point()
        activity.windowManager.defaultDisplay.getSize(size)

        return Point(size.x, size.y)
    }

    /**
     * Full physical display size from getRealSize, including system decoration areas.
     */
    fun getRealDisplaySize(activity: Activity): Point {
        val size = Point()
        activity.windowManager.defaultDisplay.getRealSize(size)

        return Point(size.x, size.y)
    }

    /**
     * The order matters: the SDK lifecycle is reset first, then every activity in the task is
     * finished, then the process exits.
     */
    fun finish() {
        HiveLifecycle.onReset()
        ActivityCompat.finishAffinity(HiveActivity.getRecentActivity())
        // exitProcess does not return, so nothing after it runs.
        exitProcess(0)
    }

    fun isGrantedPermission(permission: String): Boolean {
        return Platform.isGrantedPermission(permission)
    }

    /** Return any managed executor service pool*/
    fun getExecutorService(): ExecutorService {
        return mExecutorService
    }

    /** Converts a HashMap to JSONObject */
    fun mapToJSON(mapObject: Any?): Any? {
        // Recursively converts maps to JSONObject, using each key's string form, and Iterables to
        // JSONArray. Anything else, arrays included, is returned as it is. Example: mapOf("a" to
        // listOf(1, mapOf("b" to 2))) becomes {"a":[1,{"b":2}]}.
        try {
            when (mapObject) {
                is Map<*, *> -> {
                    val map = mapObject as Map<Any, Any>
                    val json = JSONObject()
                    for (key in map.keys) {
                        json.put("$key", mapToJSON(map[key]))
                    }

                    return json
                }
                is Iterable<*> -> {
                    val jsonList = JSONArray()
                    for (item in mapObject) {
                        jsonList.put(mapToJSON(item))
                    }

                    return jsonList
                }
                else -> return mapObject
            }
        } catch (e: Exception) {
            Logger.e("[Android] mapToJSON()\ne: " + e.message)
        }

        // Reached only after an exception. The result is an empty JSONObject, even when the input
        // was a list.
        return JSONObject()
    }

    /**
     * A null object yields defaultValue.
     */
    fun jsonOptString(jsonObject: JSONObject?, key: String, defaultValue: String): String {
        if (jsonObject == null)
            return defaultValue

        val value = jsonObject.optString(key, defaultValue) ?: ""
        // A key holding an empty JSON object reads back as "{}" and is treated as missing.
        return if ("{}" == value) defaultValue else value
    }

    /** Keys return as String */
    fun jsonToMap(inputObj: JSONObject?): Map<String, Any?> {
        // Recursive inverse of mapToJSON: nested JSONArrays become lists and nested JSONObjects
        // become maps. A null input gives an empty map.
        val map = mutableMapOf<String, Any?>()
        if (inputObj == null)
            return map

        val keys = inputObj.keys()
        while (keys.hasNext()) {
            val key = keys.next()
            var value = inputObj.opt(key)
            // opt returns null only for an absent key. JSON null values arrive as JSONObject.NULL
            // and are kept.
            if (value == null)
                continue

            when (value) {
                is JSONArray -> value = jsonToList(value)
                is JSONObject -> value = jsonToMap(value)
            }

            map[key] = value
        }

        return map
    }

    /**
     * Same recursion as jsonToMap for arrays. Element order is preserved, and a null input gives
     * an empty list.
     */
    fun jsonToList(array: JSONArray?): List<Any?> {
        val list = mutableListOf<Any?>()
        if (array == null)
            return list

        val size = array.length()
        var value: Any?
        for (i in 0 until size) {
            value = array.opt(i)
            if (value == null)
                continue

            when (value) {
                is JSONArray -> value = jsonToList(value)
                is JSONObject -> value = jsonToMap(value)
            }

            list.add(value)
        }

        return list
    }

    /** Encodes a Serializable object to string */
    fun serialize(obj: Any): String? {
        // Writes obj with Java serialization and returns the stream as signed hex for deserialize.
        // It returns null and logs if obj is not serializable.
        try {
            val byteOutput = ByteArrayOutputStream()
            val oos = ObjectOutputStream(byteOutput)
            oos.writeObject(obj)

            return BigInteger(byteOutput.toByteArray()).toString(16)
        } catch (e: Exception) {
            Logger.e("[Android] serialize()\ne: " + e.message)
        }

        return null
    }

    /**
     * Checks whether any requested permission belongs to a dangerous permission group
     */
    fun hasDangerousPermissions(context: Context): Boolean {
        // Reports whether the manifest requests any permission in one of the nine groups listed
        // below. It checks requested permissions, not runtime grants.
        var granted = false
        try {
            val packageInfo = context.applicationContext.packageManager.getPackageInfo(context.packageName, PackageManager.GET_PERMISSIONS)
            // No requested permissions means false.
            val permissions = packageInfo.requestedPermissions ?: return false

            for (permission in permissions) {
                try {
                    val permInfo = context.packageManager.getPermissionInfo(permission, 0) ?: continue

                    val group = permInfo.group ?: continue
                    val groupInfo = context.packageManager.getPermissionGroupInfo(group, 0) ?: continue

                    if ("android.permission-group.PHONE" == groupInfo.name
                            || "android.permission-group.STORAGE" == groupInfo.name
                            || "android.permission-group.CONTACTS" == groupInfo.name
                            || "android.permission-group.MICROPHONE" == groupInfo.name
                            || "android.permission-group.LOCATION" == groupInfo.name
                            || "android.permission-group.CAMERA" == groupInfo.name
                            || "android.permission-group.CALENDAR" == groupInfo.name
                            || "android.permission-group.SMS" == groupInfo.name
                            || "android.permission-group.SENSORS" == groupInfo.name) {
                        // The loop does not stop at the first match. A lookup failure for one
                        // permission is logged and only skips that permission.
                        granted = true
                    }
                } catch (e: Exception) {
                    Logger.w("[Android] hasDangerousPermissions()\ne: " + e.message)
                }
            }

            return granted
        } catch (e: Exception) {
            Logger.e("[Android] hasDangerousPermissions()\ne: " + e.message)
        }

        return granted
    }

    /**
     * Returns the detected emulator name, or "" when none is detected or detection fails. The
     * first result is cached in cachedEmulatorResult, and later calls return it without detecting
     * again.
     */
    fun isEmulator(): String? {
        cachedEmulatorResult?.let { return it }
        try {
            val detectResult = EmulatorDetector(HiveActivity.getRecentActivity()).checkEmulator()
            if (detectResult == null) {
                // Caching "" for "not an emulator" stops later calls from running the detector
                // again.
                cachedEmulatorResult = ""
                return ""
            }
            cachedEmulatorResult = detectResult.emulatorName
            return detectResult.emulatorName
        } catch (e: Exception) {
            cachedEmulatorResult=""
            Logger.w(e.toString())
        }
        return ""
    }

    /**
     * Checks a system feature flag through the package manager of the most recent activity. It
     * gives false until the activity is initialized.
     */
    fun isGPGEmulator(): Boolean {
        if(HiveActivity.isActivityInitialized()) {
            val pm = HiveActivity.getRecentActivity().packageManager
            return pm.hasSystemFeature("com.google.android.play.feature.HPE_EXPERIENCE")
        }
        return false
    }

    /**
     * Extra-large screen layouts always report 0.
     */
    fun getStatusBarHeight(context: Context): Int {
        if (context.resources.configuration.screenLayout and android.content.res.Configuration.SCREENLAYOUT_SIZE_MASK == android.content.res.Configuration.SCREENLAYOUT_SIZE_XLARGE) {
            return 0
        }
        val result = 0
        // The system dimension is looked up by name. An id of 0 means it was not found, and the
        // height is then 0.
        val resourceId = context.resources.getIdentifier("status_bar_height", "dimen", "android")
        return if (resourceId > 0) context.resources.getDimensionPixelSize(resourceId) else result
    }

    /** Runs the task on the main thread, immediately if already called from it */
    fun runOnMainThread(r: Runnable) {
        // On the main thread the runnable runs synchronously before this returns. From any other
        // thread it is queued and runs later.
        if (Looper.getMainLooper().thread === Thread.currentThread()) {
            r.run()
        } else {
            val handler = Handler(Looper.getMainLooper())
            handler.post(r)
        }
    }

    fun copyToClipboard(context: Context, label: String, text: String) {
        val manager = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager?
        val clipData = ClipData.newPlainText(label, text)
        // Throws if the clipboard service is unavailable.
        manager!!.setPrimaryClip(clipData)
    }

    /**
     * Calls the first public method named methodName on className, passing null as the receiver.
     * When the name is overloaded, the method picked depends on the order reflection returns them.
     */
    fun invokeStaticMethod(className: String,methodName: String ,objList :Array<Any?>?): Any? {
        try {
            val c = Class.forName(className)
            val mlist = c.methods

            for (i in mlist.indices) {
                if (mlist[i].name == methodName) {
                    // void methods return null, which distinguishes them from the "" returned when
                    // nothing matches.
                    if (mlist[i].returnType.name == "void") {
                        mlist[i].invoke(null,*(objList ?: emptyArray()))
                        return null
                    } else {
                        return mlist[i].invoke(null,*(objList ?: emptyArray()))
                    }

                }
            }
        } catch (e: Exception) {
        }
        // Reached when no method matches, or after any exception such as a missing class or wrong
        // arguments.
        return ""
    }

    internal fun internalGetAndroidId() : String? {
        return Platform.getAndroidId()
    }

    fun internalGetMobileDeviceNumber() : String? {
        return Platform.getMdn()
    }

    /**
     * Synchronized so both values are updated together. A null argument keeps the current value,
     * and this is the only writer because both setters are private.
     */
    @Synchronized
    fun updateAdvertisingId(advertisingId: String?, isLimitAdTracking: Boolean?) {
        if (advertisingId != null) {
            Android.advertisingId = advertisingId
        }
        if (isLimitAdTracking != null) {
            Android.isLimitAdTracking = isLimitAdTracking
        }
    }
    fun getAdvertisingId(): String? = advertisingId
    @get:JvmName("advertisingIdValue")
    var advertisingId: String? = null
        get() {
            // Null when the age gate withholds "advertisingId", even if a value was stored.
            if (getAgeGateU13(HW_IDS_ADVERTISING_ID))
                return null
            return field
        }
        private set
    fun isLimitAdTracking(): Boolean = isLimitAdTracking
    @get:JvmName("isLimitAdTrackingValue")
    var isLimitAdTracking: Boolean = false
        get() {
            // Reads false when the age gate withholds the flag, regardless of the stored value.
            if (getAgeGateU13(HW_IDS_IS_LIMIT_AD_TRACKING))
                return false
            return field
        }
        private set

    /**
     * Delegates to the GoogleBase module if it is registered; otherwise it logs and returns false.
     */
    fun isGooglePlayServicesAvailable(context: Context, show: Boolean = false, minApkVersion: Int = 0): Boolean {
        val googleBase = HiveModuleManager.getHiveModule(GoogleBase::class.java.getName()) as? GoogleBase
        if (googleBase != null) {
            return googleBase.isGooglePlayServicesAvailable(context, show, minApkVersion)
        }
        Logger.e("[isGooglePlayServicesAvailable] Google-Base Missing Library.")
        return false
    }

    /**
     * Reports root if any listed su or superuser path exists. If none exists, it also reports root
     * when starting an "su" process succeeds.
     */
    fun isRooting(): Boolean {
        val rootFiles = arrayOf(
            "/system/bin/su",
            "/system/xbin/su",
            "/system/app/Superuser.apk",
            "/data/data/com.noshufou.android.su",
            "/sbin/su",
            "/system/bin/failsafe/su",
            "/system/sd/xbin/su",
            "/data/local/su",
            "/data/local/bin/su",
            "/data/local/xbin/su"
        )
        var isRooted = false
        for (i in rootFiles.indices) {
            val file = File(rootFiles[i])
            // Every path is checked; the loop does not stop at the first hit.
            isRooted = isRooted or file.exists()
        }
        if (!isRooted) {
            try {
                // Reaching the next line only means the process could be started. Any exception
                // returns false.
                Runtime.getRuntime().exec("su")
                isRooted = true
            } catch (e: Exception) {
                return isRooted
            }
        }
        return isRooted
    }

    /**
     * null means detection has not run yet; isEmulator stores "" or the emulator name here.
     */
    internal var cachedEmulatorResult: String? = null

    private var isUpdating = false

    /**
     * Keys for the hwIds map. The getters in this object pass mdn, deviceModel, androidId,
     * advertisingId and isLimitAdTracking to getAgeGateU13.
     */
    const val HW_IDS_IMEI = "imei"
    const val HW_IDS_MCC = "mcc"
    const val HW_IDS_MNC = "mnc"
    const val HW_IDS_MDN = "mdn"
    const val HW_IDS_DEVICE_TOKEN = "deviceToken"
    const val HW_IDS_DEVICE_MODEL = "deviceModel"

    const val HW_IDS_ANDROID_ID = "androidId"
    const val HW_IDS_VENDOR_ID = "vendorId"
    const val HW_IDS_ADVERTISING_ID = "advertisingId"

    const val HW_IDS_IS_LIMIT_AD_TRACKING = "isLimitAdTracking"
}
