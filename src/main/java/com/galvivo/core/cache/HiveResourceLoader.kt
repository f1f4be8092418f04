/*
 * Caches resource bytes by URL at two levels: an in-memory LRU sized in bytes, and files under the
 * app cache directory, both keyed by the SHA-256 hex of the URL. It also queues load requests for
 * a fixed pool of workers. Public load calls go through offerTaskQueue, which runs on the shared
 * thread pool, adds a request at the tail or head of the deque and, except for OfferOnly, asks
 * every worker to work. readCache checks memory then disk and copies disk hits into memory, while
 * writeCache fills both levels. Disk usage is tracked in diskCacheSize and trimmed by read count
 * once it passes 128 MB.
 */
package com.galvivo.core.cache

import android.os.Handler
import android.os.Looper
import android.util.LruCache
import com.galvivo.core.Configuration
import com.galvivo.core.HiveCoreInitializer
import com.galvivo.core.Logger
import java.io.File
import java.security.MessageDigest
import java.util.Queue
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ConcurrentLinkedDeque
import java.util.concurrent.Executors
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

object HiveResourceLoader {
    /**
     * First puts the request at the head of the queue and starts the workers, OfferWork appends
     * and starts them, and OfferOnly appends without starting them.
     */
    enum class Offer {
        First,
        OfferWork,
        OfferOnly,
    }

    class HiveLruCache(maxSize: Int) : LruCache<String, ByteArray>(maxSize) {
        /**
         * Returning the byte length makes maxSize a byte budget rather than an entry count.
         */
        override fun sizeOf(key: String, value: ByteArray): Int {
            return value.size
        }
    }

    private val AVAILABLE_THREAD_COUNT = Runtime.getRuntime().availableProcessors()
    private val dispatcher = Executors.newFixedThreadPool(AVAILABLE_THREAD_COUNT).asCoroutineDispatcher()
    /**
     * One eighth of the heap limit: a 256 MB heap gives 32 MB, which is 33,554,432 bytes, before
     * the toInt conversion.
     */
    private val MEMORY_CACHE_MAX_SIZE = Runtime.getRuntime().maxMemory() / 8
    private val memoryCache = HiveLruCache(MEMORY_CACHE_MAX_SIZE.toInt())
    private const val DISK_CACHE_MAX_SIZE = 128L * 1024 * 1024 // 128 MByte.
    /**
     * Without an initialized context the prefix is empty, so the path resolves to
     * /hiveresourceloader at the filesystem root.
     */
    private val DISK_CACHE_PATH = "${if (HiveCoreInitializer.isInitContextInitialized()) HiveCoreInitializer.initContext.cacheDir.path else ""}/hiveresourceloader"
    private val diskCacheDir = File(DISK_CACHE_PATH)
    @Suppress("MemberVisibilityCanBePrivate")
    val diskCacheAccessCount: ConcurrentHashMap<String, Int> = ConcurrentHashMap()
    /**
     * Running byte total, raised on each write, lowered on each deletion and recomputed from the
     * directory after every recycle.
     */
    private var diskCacheSize: Long = 0
    /**
     * One worker per processor, all sharing the same dispatcher as the loader's coroutines.
     */
    private val workers: Array<HiveResourceWorker> = Array(AVAILABLE_THREAD_COUNT) { HiveResourceWorker(this, dispatcher) }
    // A deque so that loadResourceFirst can put requests at the head.
    private val taskQueue: Queue<HiveResourceRequestData> by lazy { ConcurrentLinkedDeque<HiveResourceRequestData>() }
    private var isDelayed = false
    private var delayCount = 0

    init {
        Logger.d("""
            
            [HiveResourceLoader] Created.
            Available Thread Count: $AVAILABLE_THREAD_COUNT
            / Memory Cache Available: ${MEMORY_CACHE_MAX_SIZE / (1024 * 1024)} MB
            
        """.trimIndent())

        // Sizing an existing directory also registers its files in diskCacheAccessCount. Failures
        // are only logged, so the loader still works from memory.
        try {
            if (diskCacheDir.exists()) {
                diskCacheSize = diskCacheSize(file = diskCacheDir)
            } else {
                diskCacheDir.mkdirs()
            }
            Logger.d("[HiveResourceLoader] Make disk cache dir success: $DISK_CACHE_PATH")
        } catch (e: Exception) {
            Logger.e("[HiveResourceLoader] Make disk cache dir failed: $e")
        }
    }

    private fun diskCacheRecycle() {
        Logger.d("[HiveResourceLoader] Disk cache size overflow. Now delete cache files.")
        // Least accessed files are deleted first, until the size drops below 60% of the limit.
        for ((key) in diskCacheAccessCount.toList().sortedBy { (_, value) -> value }.toMap()) {
            try {
                val targetFile = File("$DISK_CACHE_PATH/$key")
                if (targetFile.exists()) {
                    val fileLength = targetFile.length()
                    targetFile.delete()
                    diskCacheAccessCount[key] = 0
                    diskCacheSize -= fileLength
                    Logger.d("[HiveResourceLoader] Disk cache recycling. : $fileLength")
                }
            } catch (e: Exception) {
                Logger.w("[HiveResourceLoader] DiskCacheRecycle failed: $e")
                continue
            }

            // 0.6 × 134,217,728 is 80,530,636.8 bytes, so a cache at 130 MB loses files until it
            // falls below about 76.8 MB.
            if (diskCacheSize < DISK_CACHE_MAX_SIZE * 0.6) {
                break
            }
        }
        Logger.d("[HiveResourceLoader] Disk cache recycled. cache size: $diskCacheSize Byte")
        // Re-measures the real files so that the total is correct even when a deletion failed or
        // the running count drifted.
        diskCacheSize = diskCacheSize(file = diskCacheDir)
    }

    /**
     * Recursively sums file lengths. A path that is not a directory gives 0, and an exception
     * returns the partial sum gathered so far.
     */
    private fun diskCacheSize(file: File) : Long {
        var fileSize: Long = 0

        if (file.isDirectory) {
            try {
                file.listFiles()?.forEach {
                    fileSize += if (it.isDirectory) {
                        diskCacheSize(file = it)
                    } else {
                        if (!diskCacheAccessCount.containsKey(it.name)) {
                            diskCacheAccessCount[it.name] = 0
                        }
                        it.length()
                    }
                }
            } catch (e: Exception) {
                Logger.e("[HiveResourceLoader] Disk cache size error: $e")
            }
        }

        Logger.d("[HiveResourceLoader] Disk cache size: $fileSize (${fileSize / (1024 * 1024)} MB)")

        return fileSize
    }

    private fun doWork() {
        workers.forEach { it.work() }
    }

    /**
     * Runs on the pool so the caller returns at once. Listener callbacks are posted through
     * handler, which defaults to the main looper.
     */
    private fun offerTaskQueue(offer: Offer = Offer.OfferWork, url: String, listener: HiveResourceLoadingListener?, handler: Handler = Handler(Looper.getMainLooper())) {
        CoroutineScope(dispatcher).launch {
            when {
                // A blank URL is reported as a failure through the handler and is never queued.
                url.isBlank() -> handler.post {
                    listener?.onLoadingFailed(url, "loadImage url is empty")
                    Logger.w("[HiveResourceLoader] loadImage url is empty")
                }
                offer == Offer.First -> {
                    val currentTaskQueue = taskQueue
                    if (currentTaskQueue is ConcurrentLinkedDeque<HiveResourceRequestData>) {
                        Logger.d("[HiveResourceLoader] loadImage first: $url")
                        currentTaskQueue.offerFirst(HiveResourceRequestData(handler = handler, url = url, listener = listener))
                    } else {
                        Logger.d("[HiveResourceLoader] loadImage: $url")
                        currentTaskQueue.offer(HiveResourceRequestData(handler = handler, url = url, listener = listener))
                    }

                    doWork()
                }
                offer == Offer.OfferWork -> {
                    Logger.d("[HiveResourceLoader] loadImage: $url")
                    // The named requestData argument selects the internal single-argument
                    // overload, which appends to the tail.
                    offerTaskQueue(requestData = HiveResourceRequestData(handler = handler, url = url, listener = listener))

                    doWork()
                }
                else -> {
                    Logger.d("[HiveResourceLoader] loadImage OfferOnly: $url")
                    offerTaskQueue(requestData = HiveResourceRequestData(handler = handler, url = url, listener = listener))
                }
            }
        }
    }

    /**
     * readDiskCache()
     * 디스크 캐시 파일을 읽고, 그 결과를 메모리 캐시에 씁니다.
     */
    private fun readDiskCache(hashUrl: String, url: String) : ByteArray? {
        // The file name is the URL hash, which matches the name used by writeDiskCache.
        val file = File("$DISK_CACHE_PATH/$hashUrl")
        if (file.exists() == false) {
            Logger.d("[HiveResourceLoader] not found disk cache file (not exception) : $url")
            return null
        }

        return try {
            // Every successful disk read is promoted into the memory cache, so the next read of
            // the same URL is served from memory.
            file.readBytes().apply {
                // 메모리 캐시로 캐시 파일 내용 복사.
                writeMemoryCache(hashUrl, this)
            }
        } catch (e: Exception) {
            Logger.w("[HiveResourceLoader] read file failed: $e")
            null
        }
    }

    private fun readMemoryCache(hashUrl: String) : ByteArray? {
        return if (memoryCache[hashUrl] != null) {
            memoryCache[hashUrl]
        } else {
            null
        }
    }

    private fun writeDiskCache(url: String, hashUrl: String, data: ByteArray) {
        // The empty file is created before the size check, so a failure here skips both the
        // recycle and the write.
        val file = File("$DISK_CACHE_PATH/$hashUrl")
        try {
            if (file.parentFile != null && !file.parentFile.exists()) {
                file.parentFile?.mkdirs()
            }

            if (!file.exists()) {
                file.createNewFile()
            }
        } catch (e: Exception) {
            Logger.w("[HiveResourceLoader] create file failed: $e")
            return
        }

        // Locking on diskCacheDir serialises recycling and size updates between concurrent
        // writeCache coroutines. The check happens before this write is added, so the total can
        // exceed the limit by one file until the next write.
        synchronized(diskCacheDir) {
            if (diskCacheSize > DISK_CACHE_MAX_SIZE) {
                diskCacheRecycle()
            }
        }

        try {
            file.writeBytes(data)

            synchronized(diskCacheDir) { diskCacheSize += data.size }

            Logger.d("[HiveResourceLoader] write file cached: $url")
        } catch (e: Exception) {
            Logger.w("[HiveResourceLoader] write file failed: $e")
        }
    }

    private fun writeMemoryCache(hashUrl: String, data: ByteArray) {
        memoryCache.put(hashUrl, data)
    }

    /**
     * Each digest byte becomes two lowercase hex characters, giving a 64-character name. The
     * function returns null on an exception, and callers treat null or blank as unusable.
     */
    private fun makeToSHA256(str: String): String? {
        var returnVal: String? = ""

        try {
            val sh = MessageDigest.getInstance("SHA-256")
            sh.update(str.toByteArray())
            val byteState = sh.digest()
            for (b in byteState) {
                returnVal += String.format("%02x", b)
            }
        } catch (e: Exception) {
            Logger.e("[HiveResourceLoader] makeToSHA256()\ne: $e")
            returnVal = null
        }

        return returnVal
    }

    /**
     * The default is Configuration.connectTimeoutSeconds × 1000. Calls stack: with 5-second calls
     * at 0 s and 3 s, the count reaches 0 and the workers are restarted only at 8 s.
     */
    fun delayed(delayMillis: Long = Configuration.connectTimeoutSeconds * 1000L) {
        synchronized(HiveResourceLoader) { delayCount++ }

        Logger.d("[HiveResourceLoader] delayed. (${delayMillis} millis) / Count: $delayCount")

        CoroutineScope(dispatcher).launch {
            delay(delayMillis)

            synchronized(HiveResourceLoader) { delayCount-- }

            Logger.d("[HiveResourceLoader] delay end. / Count: $delayCount")

            // Only the coroutine that brings the count back to zero or below restarts the workers.
            if (delayCount <= 0) {
                doWork()
            }
        }
    }

    /**
     * True while at least one delayed() window is still running.
     */
    internal fun isDelayed() : Boolean {
        return delayCount > 0
    }

    /**
     * These helpers give the rest of the package direct access to the shared queue without
     * starting the workers.
     */
    internal fun offerTaskQueue(requestData: HiveResourceRequestData) {
        taskQueue.offer(requestData)
    }

    internal fun peekTaskQueue() : HiveResourceRequestData? {
        return taskQueue.peek()
    }

    internal fun pollTaskQueue() : HiveResourceRequestData? {
        return taskQueue.poll()
    }

    /**
     * Returns the bytes synchronously on the caller's thread, reading the disk on a memory miss.
     * The access count is bumped asynchronously and under a lock, so concurrent reads do not lose
     * increments.
     */
    internal fun readCache(url: String): ByteArray? {
        if (url.isBlank()) {
            return null
        }

        val hashUrl = makeToSHA256(url)

        return if (hashUrl == null || hashUrl.isBlank()) {
            Logger.w("[HiveResourceLoader] readDiskCache invalid hash string: $hashUrl")
            null
        } else {
            CoroutineScope(dispatcher).launch {
                synchronized(diskCacheAccessCount) { diskCacheAccessCount[hashUrl] = (diskCacheAccessCount[hashUrl] ?: 0) + 1 }
            }

            val readMemoryCache = readMemoryCache(hashUrl)
            if (readMemoryCache != null) {
                readMemoryCache
            } else {
                readDiskCache(hashUrl, url)
            }
        }
    }

    /**
     * Fire and forget: a blank URL or null data is dropped silently. The memory cache is filled
     * before the slower disk write.
     */
    internal fun writeCache(url: String, data: ByteArray?) {
        CoroutineScope(dispatcher).launch {
            if (url.isNotBlank() && data != null) {
                val hashUrl = makeToSHA256(url)

                if (hashUrl == null || hashUrl.isBlank()) {
                    Logger.w("[HiveResourceLoader] writeDiskCache invalid hash string: $hashUrl")
                } else {
                    writeMemoryCache(hashUrl, data)
                    writeDiskCache(url, hashUrl, data)
                }
            }
        }
    }

    fun loadResource(url: String, listener: HiveResourceLoadingListener?, handler: Handler = Handler(Looper.getMainLooper())) {
        offerTaskQueue(Offer.OfferWork, url, listener, handler)
    }

    fun loadResourceFirst(url: String, listener: HiveResourceLoadingListener?, handler: Handler = Handler(Looper.getMainLooper())) {
        offerTaskQueue(Offer.First, url, listener, handler)
    }

    /**
     * On a cache hit the bytes come back directly. On a miss an OfferOnly request with no listener
     * is queued and null is returned, so this call never starts the workers itself.
     */
    fun loadResourceImmediately(url: String) : ByteArray? {
        return readCache(url = url).let {
            if (it == null) {
                offerTaskQueue(Offer.OfferOnly, url, null)
                null
            } else {
                it
            }
        }
    }
}
