/*
 * Keeps a FIFO queue of purchase-log uploads mirrored to a property file, so entries survive a
 * restart until IapV4LogWorker sends them. Callers add entries with offer, which saves the queue
 * and wakes the worker. The worker drains the queue with peek and poll and hands failed entries
 * back through the list offer. Every read or change of the queue happens under its own lock; each
 * add or poll rewrites the whole file, and reset deletes it.
 */
package com.galvivo.iapv4

import com.galvivo.Analytics
import com.galvivo.base.Android
import com.galvivo.base.Property
import com.galvivo.logger.LoggerImpl
import org.json.JSONObject
import java.util.ArrayList
import java.util.LinkedList

internal object IapV4LogSender {
    private val taskQueue = LinkedList<IapV4LogRequestData>()
    private val worker: IapV4LogWorker
    private val property: Property

    init {
        LoggerImpl.d("[IAPV4LogSender] create IAPV4LogSender")
        worker = IapV4LogWorker()
        property = Property("hiveiapv4log.dat")
        property.isPrefixFileName = false
        // Runs once, when the object is first used, so entries left from an earlier run are queued
        // before any new offer.
        readFile()
    }

    private fun readFile() {
        LoggerImpl.d("[IAPV4LogSender] readFile")
        val logTaskQueue = property.getValue("iapv4.purchase_log_data")
        if (logTaskQueue == null || logTaskQueue.isBlank()) return
        try {
            // A stored value that is not a LinkedList leaves the queue as it was.
            val allData = Android.deserialize(logTaskQueue) as? LinkedList<*> ?: return
            synchronized(taskQueue) {
                taskQueue.clear()
                for (data in allData) {
                    taskQueue.add(data as IapV4LogRequestData)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun writeFile() {
        LoggerImpl.d("[IAPV4LogSender] writeFile")
        synchronized(taskQueue) {
            val logTaskQueueStr = Android.serialize(taskQueue)
            // If serialization yields null or blank text, the value already on disk is kept.
            if (logTaskQueueStr == null || logTaskQueueStr.isBlank()) return
            property.setValue("iapv4.purchase_log_data", logTaskQueueStr)
            property.writeProperties()
        }
    }

    fun doWork() {
        worker.work()
    }

    fun offer(url: String, originalJson: String, analyticsRevenue: Analytics.AnalyticsRevenue? = null): Boolean {
        LoggerImpl.d("[IAPV4LogSender] offerTaskQueue url : $url")
        if (url.isBlank()) {
            LoggerImpl.w("[IAPV4LogSender] offerTaskQueue url is empty")
            return false
        }
        if (originalJson.isBlank()) {
            LoggerImpl.w("[IAPV4LogSender] offerTaskQueue originalJson is empty")
            return false
        }

        synchronized(taskQueue) {
            try {
                // Parsing here also validates the body. For example, originalJson = "abc" throws,
                // so offer returns false and nothing is queued.
                LoggerImpl.dL("[IAPV4LogSender] offerTaskQueue originalJson : \n" + JSONObject(originalJson).toString(4))
                LoggerImpl.dR("[IAPV4LogSender] offerTaskQueue originalJson : \n")

                taskQueue.offer(IapV4LogRequestData(url, originalJson, analyticsRevenue))
                // 전송에 실패한 로그를 재시도할 수 있도록 파일로 저장한다.
                writeFile()
            } catch (e: Exception) {
                return false
            }
        }
        // Called after the lock is released; the worker ignores the call if a pass is already
        // running.
        doWork()

        return true
    }

    /**
     * Re-queues entries the worker failed to send and saves them, but does not start the worker,
     * so they wait for the next offer.
     */
    internal fun offer(worker: ArrayList<IapV4LogRequestData>) {
        LoggerImpl.d("[IAPV4LogSender] offer list")
        synchronized(taskQueue) {
            for (data in worker) {
                taskQueue.offer(data)
            }
            writeFile()
        }
    }

    internal fun peek(): IapV4LogRequestData? {
        LoggerImpl.d("[IAPV4LogSender] peekTaskQueue")
        synchronized(taskQueue) {
            return taskQueue.peek()
        }
    }

    internal fun poll(): IapV4LogRequestData? {
        LoggerImpl.d("[IAPV4LogSender] pollTaskQueue")
        synchronized(taskQueue) {
            return taskQueue.poll().also {
                // poll 로 제거된 내용을 파일에 반영한다.
                writeFile()
            }
        }
    }

    fun reset() {
        LoggerImpl.d("[IAPV4LogSender] reset")
        synchronized(taskQueue) {
            taskQueue.clear()
            property.deletePropertyFile()
        }
    }
}
