package com.galvivo.analytics

import android.content.Context
import android.text.format.Time
import android.util.Log
import com.galvivo.base.Crypto
import com.galvivo.core.Crypto.HashType
import com.galvivo.core.HiveCoreInitializer
import com.galvivo.ui.Resource
import java.io.File
import java.util.Arrays
import java.util.Deque
import java.util.LinkedList
import org.json.JSONArray
import org.json.JSONObject

/**
 * Keeps logs in an in-memory deque and saves them as JSON array files under filesDir/logPath.
 */
class AnalyticsLogPersisterV2(logPath: String) {
    @Volatile
    private var tickCounter = 0
    var logDeque: Deque<JSONObject> = LinkedList()
    var logPath: String = logPath
    /**
     * Caps how many saved files one loadLogFile call reads.
     */
    private val LOG_MAX_COUNT = 1000

    /**
     * Open transactions, keyed by a generated file-style name, until commit removes them.
     */
    internal var transactions: HashMap<String, Any> = HashMap()

    init {
        val context = HiveCoreInitializer.initContext
        // 로그 저장 디렉터리 생성.
        val logDirectory = File(context.filesDir, this.logPath)
        if (!logDirectory.exists()) {
            logDirectory.mkdirs()
        }
    }

    /**
     * 로그를 잠시 담아두는 큐의 데이터의 개수를 구한다.
     *
     * @return 큐에 담긴 데이터의 개수를 반환한다.
     */
    @Synchronized
    fun getLogCount(): Int {
        return logDeque.size
    }

    @Synchronized
    fun getLogTransaction(maxCount: Int): HiveLogTransaction {
        val logTransactionKey = generateLogFileName()
        val logTransactionValue = HiveLogTransaction(this, logTransactionKey)

        transactions[logTransactionKey] = logTransactionValue

        val logTransactionDeque = LinkedList<JSONObject>()
        val retrieveMaxCount = if (maxCount >= getLogCount()) getLogCount() else maxCount

        for (index in 0..retrieveMaxCount - 1) {
            val element = popLogs()
            if (element != null) {
                logTransactionDeque.add(element)
            }
        }

        logTransactionValue.setLogDeque(logTransactionDeque)

        return logTransactionValue
    }

    @Synchronized
    fun removeTransaction(logTransactionKey: String) {
        transactions.remove(logTransactionKey)
    }


    /**
     * 로그를 잠시 담아두는 큐의 가장 앞 데이터를 추출한다.
     *
     * @return 큐의 최상위 데이터를 반환하며, 데이터가 없을 경우 null 을 반환한다.
     */
    fun popLogs(): JSONObject? {
        synchronized(this) {
            try {
                // pop throws on an empty deque; that case is returned as null.
                return logDeque.pop()
            } catch (e: Exception) {
                return null
            }

        }
    }

    /**
     * 로그를 잠시 담아두는 큐의 가장 뒤에 데이터를 담는다.(가장 꼬리)
     *
     * @param jsonLogData 담으려는 데이터를 받는다.
     * @return 정상적으로 들어갈 경우 true 를 반환한다.
     */
    fun pushBackLogs(jsonLogData: JSONObject): Boolean {
        synchronized(this) {
            logDeque.addLast(jsonLogData)
            return true
        }
    }

    /**
     * 로그를 잠시 담아두는 큐의 0번째 인덱스에 데이터를 담는다.(가장 머리)
     *
     * @param jsonLogData 담으려는 데이터를 받는다.
     * @return 정상적으로 들어갈 경우 true 를 반환한다.
     */
    fun pushFrontLogs(jsonLogData: JSONObject): Boolean {
        synchronized(this) {
            logDeque.addFirst(jsonLogData)
            return true
        }
    }


    /**
     * 로그를 파일에 기록한다.
     *
     *
     * 로그 기록 후 logDeque 를 비운다.
     *
     * @param isCrypt 파일 내용을 암호화할 것인지에 대해서 설정한다.
     * @return 정상적으로 기록될 경우 true 를 반환한다.
     */
    @Synchronized
    fun saveLogFile(isCrypt: Boolean): Boolean {
        // Writes the whole deque to one file. The AES key is the MD5 hash of the file name, so the
        // file decrypts only under the same name. The deque is cleared only if the write
        // succeeded; on failure the logs stay in memory.
        val fileName = generateLogFileName()

        val context = HiveCoreInitializer.initContext

        val uri = logPath + fileName
        var isResult = true

        try {
            var contentString = JSONArray(logDeque).toString()
            if (isCrypt) {
                // 암호화
                val hashType = HashType.MD5
                val keyText = Crypto.createHash(hashType, fileName.toByteArray())
                contentString = Crypto.encryptAES(hashType, keyText, contentString)
            }

            val logFile = File(context.filesDir, uri)

            Resource.writeFile(logFile, contentString)
        } catch (e: Exception) {
            e.printStackTrace()
            isResult = false
        }

        // 정상 적으로 처리 되었을때 deque 제거.
        if (isResult) {
            logDeque.clear()
        }

        return isResult
    }

    @Synchronized
    fun generateLogFileName(): String {
        val time = Time()
        time.setToNow()

        val timeNumber = time.toMillis(false)

        tickCounter++
        if (tickCounter > 99) {
            tickCounter = 0
        }

        val logFileName = timeNumber.toString() + tickCounter
        return logFileName
    }

    /**
     * 로그를 파일에서 읽어와서 로그 큐에 기록한다.
     *
     *
     * 로그를 읽어 들인 후 해당 파일은 삭제한다.
     *
     * @param isCrypt 파일 내용을 복호화할 것인지에 대해서 설정한다.
     */
    @Synchronized
    fun loadLogFile(isCrypt: Boolean) {
        Log.w("ANALYTICSLOG", " loadLogFile Called ")

        // Reads the first 1000 names in sorted order and appends their entries at the tail. A
        // missing file stops the loop, and a null read ends the call. A decrypt or parse failure
        // keeps that file and moves to the next one.
        val logFileList = getSavedLogFileList(LOG_MAX_COUNT)
        for (savedLogFileNameIndex in logFileList) {
            val uri = logPath + savedLogFileNameIndex
            val context = HiveCoreInitializer.initContext
            val isExistLogFile = Resource.isExistFile(context, uri)
            if (isExistLogFile == false) {
                break
            }

            try {
                val logFile = File(context.filesDir, uri)
                val fileData = Resource.readFile(logFile)

                if (fileData == null) {
                    return
                }

                var contentString = String(fileData)

                if (isCrypt) {
                    // 복호화
                    val hashType = HashType.MD5
                    val keyText =
                        Crypto.createHash(hashType, savedLogFileNameIndex.toByteArray())
                    contentString = Crypto.decryptAES(hashType, keyText, contentString)
                }

                val reader = JSONArray(contentString)
                val length = reader.length()
                for (i in 0 until length) {
                    val jsonObject = reader.getJSONObject(i)
                    logDeque.add(jsonObject)
                }

                // Deleted only after every entry was added to the deque.
                deleteLogFile(uri)
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }
    }

    /**
     * 로그 파일을 제거한다.
     *
     * @param filePath 제거하려는 로그 파일 경로
     * @return 정상적으로 파일이 제거될 경우 true 를 반환한다.
     */
    fun deleteLogFile(filePath: String): Boolean {
        var isResult = false

        synchronized(this) {
            val context = HiveCoreInitializer.initContext
            val isExistFile = Resource.isExistFile(context, filePath)

            if (isExistFile) {
                val logFile = File(context.filesDir, filePath)

                isResult = logFile.delete()
            }
        }

        return isResult
    }

    /**
     * Returns names sorted ascending and cut to the first maxCount. Returns an empty array if the
     * directory is missing or cannot be listed.
     */
    fun getSavedLogFileList(maxCount: Int): Array<String> {
        val context = HiveCoreInitializer.initContext
        val logDirectory = File(context.filesDir, logPath)
        val isExist = logDirectory.exists()

        if (isExist == false) {
            return emptyArray()
        }

        var logFiles = logDirectory.list()
        if (logFiles != null) {
            Arrays.sort(logFiles)

            if (logFiles != null && logFiles.size > maxCount) {
                logFiles = Arrays.copyOf(logFiles, maxCount)
            }
        }

        return logFiles ?: emptyArray()
    }

    /**
     * Holds logs already removed from the deque; commit leaves them removed, and rollback returns
     * them to the head.
     */
    inner class HiveLogTransaction(logPersister: AnalyticsLogPersisterV2, key: String) {
        var logs: Deque<JSONObject> = LinkedList()
        private var mLogPersister: AnalyticsLogPersisterV2
        internal var key: String

        init {
            this.mLogPersister = logPersister
            this.key = key
        }

        fun setLogDeque(argDeque: Deque<JSONObject>) {
            this.logs = argDeque
        }

        fun commit() {
            mLogPersister.removeTransaction(this.key)
        }

        fun rollback() {
            for (log in logs.descendingIterator()) {
                mLogPersister.pushFrontLogs(log)
            }
            mLogPersister.removeTransaction(this.key)
        }
    }
}
