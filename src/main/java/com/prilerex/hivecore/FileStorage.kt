/*
 * Wraps whole-file read, write, delete and existence checks so that exceptions become null or
 * false instead of being thrown. Each method is synchronized on this object, so these calls never
 * run at the same time.
 */
package com.prilerex.hivecore

import java.io.File

object FileStorage {

    @Synchronized
    fun read(sourceFile: File): ByteArray? = try {
        sourceFile.readBytes()
    } catch (e: Exception) {
        Logger.coreLog("[FileStorage] read() e: ${e.message}", Logger.LogType.Error)
        null
    }

    @Synchronized
    fun write(targetFile: File, contents: ByteArray): Boolean = try {
        targetFile.writeBytes(contents)
        true
    } catch (e: Exception) {
        Logger.coreLog("[FileStorage] read() e: ${e.message}", Logger.LogType.Error)
        false
    }

    @Synchronized
    fun delete(targetFile: File): Boolean = try {
        targetFile.delete()
    } catch (e: Exception) {
        Logger.coreLog("[FileStorage] read() e: ${e.message}", Logger.LogType.Error)
        false
    }

    @Synchronized
    fun isExistFile(targetFile: File): Boolean = try {
        // A directory counts as not existing.
        targetFile.exists() && !targetFile.isDirectory
    } catch (e: Exception) {
        false
    }

}
