/*
 * Keeps a string-to-string map in memory and stores it in one encrypted file. By default that file
 * sits in a "hive" folder inside the app's files directory. The constructor derives the key,
 * creates the folder if needed and loads any existing file. get, set and remove change only the
 * map, so changes reach the disk only when write is called. Every public method is synchronized on
 * the instance, and delete clears both the map and the file.
 */
package com.galvivo.core

import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileNotFoundException
import java.io.ObjectOutputStream

open class Property constructor(
    val fileName: String,
    pathName: String = HiveCoreInitializer.initContext.filesDir.path + "/hive",
    fixedKey: Boolean = false
) {
    private val parentFile: File = File(pathName)
    private val file: File = File(parentFile, fileName)
    private var map: MutableMap<String, String> = mutableMapOf()
    private val sId = "PLACEHOLDER_KEY_ID"
    private val id: String
    /**
     * Null when hashing fails. encrypt and decrypt both use this key, so the same id must be
     * derived on every run to read a file written earlier.
     */
    private val cryptoKey: ByteArray?

    init {
        // With fixedKey set, the key does not depend on the device. Otherwise a null androidId
        // falls back to the same fixed id.
        id = if (fixedKey) sId else Platform.androidId ?: sId
        val sha = Crypto.sha256(id.toByteArray())
        // A 32-byte SHA-256 digest written as two hex characters per byte gives 64 characters.
        // Keeping the first 32 gives a 32-byte ASCII key for AES256.
        val hexString = sha?.let { StringUtil.toHexString(it) }?.substring(0, 32)
        cryptoKey = hexString?.toByteArray()

        try {
            var newMap: MutableMap<String, String>? = null

            if (!parentFile.exists())
                parentFile.mkdirs()

            // A missing file is created empty and then reported by throwing. The catch logs a
            // warning, and the map stays empty.
            if (FileStorage.isExistFile(file)) {
                val data: ByteArray? = FileStorage.read(file)
                if (data != null) {
                    val decryptData: ByteArray? =
                        Crypto.decrypt(Crypto.CryptoType.AES256, cryptoKey, data)

                    if (decryptData != null) {
                        newMap = decryptData.toMutableMap()
                    }

                    // If the file decrypts to no entries, the first empty map stays in place, so
                    // map is never null.
                    if (!newMap.isNullOrEmpty()) {
                        map = newMap
                    }
                }
            } else {
                file.createNewFile()
                throw FileNotFoundException("[$fileName] Property File not Found.")
            }
        } catch (e: Exception) {
            Logger.coreLog("[$fileName] Property init failed. $e", Logger.LogType.Warning)
        }
    }

    @Synchronized
    operator fun get(key: String, defValue: String): String {
        return (get(key) ?: defValue).apply {
            Logger.coreLog("[$fileName] Property.get(def) : $key, $this", Logger.LogType.Debug)
        }
    }

    @Synchronized
    operator fun get(key: String): String? {
        return map[key].apply {
            Logger.coreLog("[$fileName] Property.get : $key, $this", Logger.LogType.Debug)
        }
    }

    @Synchronized
    operator fun set(key: String, value: String) {
        map[key] = value
        Logger.coreLog("[$fileName] Property.set : $key, $value", Logger.LogType.Debug)
    }

    @Synchronized
    fun keys(): MutableSet<String> {
        return map.keys
    }

    @Synchronized
    fun remove(key: String) {
        map.remove(key).apply {
            Logger.coreLog("[$fileName] Property.remove : $key", Logger.LogType.Error)
        }
    }

    @Synchronized
    fun delete(): Boolean {
        // The map is cleared first, so it is empty even when deleting the file fails.
        map.clear()
        val delete = FileStorage.delete(file)
        return delete.apply {
            Logger.coreLog("[$fileName] Property.delete = $this", Logger.LogType.Error)
        }
    }

    @Synchronized
    fun write(): Boolean {
        try {
            val out = ByteArrayOutputStream()
            // The whole map is stored with Java serialization. These bytes are what the
            // constructor later decrypts and passes to toMutableMap.
            ObjectOutputStream(out).use { objOut -> objOut.writeObject(map) }
            val byteArray: ByteArray = out.toByteArray()
            val encryptArray: ByteArray? =
                Crypto.encrypt(Crypto.CryptoType.AES256, cryptoKey, byteArray)
            // result is null when encryption returned null. A false from FileStorage.write is
            // logged here and returned unchanged.
            val result: Boolean? = encryptArray?.let { FileStorage.write(file, it) }?.apply {
                this.takeIf { !this }?.run {
                    Logger.coreLog("[$fileName] Property.write = $this", Logger.LogType.Error)
                }
            }
            if (result != null) {
                return result
            } else {
                Logger.coreLog("[$fileName] Property.write failed.", Logger.LogType.Error)
            }
        } catch (e: Exception) {
            Logger.coreLog("[$fileName] Property.write Exception. $e", Logger.LogType.Error)
        }
        // Reached after a null encryption result or any exception, so callers see only true or
        // false, never an exception.
        return false
    }
}
