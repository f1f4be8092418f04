/*
 * Reads, writes, checks for and deletes whole files under one shared lock, turning any exception
 * into false or null. Callers test the return value instead of catching. Every method synchronizes
 * on this same object, so calls made through it never overlap.
 */
package com.galvivo.core

import java.io.File

object FileStorage {
    @Synchronized
    fun isExistFile(targetFile: File): Boolean {
        return try {
            targetFile.exists() && !targetFile.isDirectory
        } catch (e: Exception) {
            false
        }

    }

    @Synchronized
    fun write(targetFile: File, contents: ByteArray): Boolean {
        return try {
            // writeBytes replaces any existing contents and creates the file if it is missing; a
            // missing parent directory throws and yields false.
            targetFile.writeBytes(contents)
            true
        } catch (e: Exception) {
            Logger.coreLog("[FileStorage] read() e: ${e.message}", Logger.LogType.Error)
            false
        }
    }

    @Synchronized
    fun read(sourceFile: File): ByteArray? {
        return try {
            sourceFile.readBytes()
        } catch (e: Exception) {
            Logger.coreLog("[FileStorage] read() e: ${e.message}", Logger.LogType.Error)
            null
        }
    }

    @Synchronized
    fun delete(targetFile: File): Boolean {
        return try {
            // File.delete returns false rather than throwing when the file is absent.
            targetFile.delete()
        } catch (e: Exception) {
            Logger.coreLog("[FileStorage] read() e: ${e.message}", Logger.LogType.Error)
            false
        }
    }
}
