package com.prilerex.hivecore.cache

import android.os.Handler
import android.os.Looper
import android.util.LruCache
import com.prilerex.hivecore.Configuration
import com.prilerex.hivecore.HiveCoreInitializer
import com.prilerex.hivecore.Logger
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

/**
 * Owns the shared memory cache, disk cache and request queue: loads are queued through
 * offerTaskQueue, the workers drain the queue when doWork runs, and fetched bytes come back
 * through writeCache.
 */
object HiveResourceLoader {
    /**
     * Both the worker array and the dispatcher's thread pool are sized from this value, so there
     * is one worker per pool thread.
     */
    private val AVAILABLE_THREAD_COUNT = Runtime.getRuntime().availableProcessors()
    /**
     * LruCache's default sizeOf counts each entry as 1, so this limits the cache to 20 byte
     * arrays, whatever their length.
     */
    private const val MEMORY_CACHE_MAX_NUMBER = 20
    /**
     * writeDiskCache checks this limit before each write, and recycling trims the cache to below
     * 60% of it, which is about 76.8 MB.
     */
    private const val DISK_CACHE_MAX_SIZE = 128L * 1024 * 1024 // 128 MB
    private val dispatcher = Executors.newFixedThreadPool(AVAILABLE_THREAD_COUNT).asCoroutineDispatcher()
    private val memoryCache = HiveLruCache(MEMORY_CACHE_MAX_NUMBER)
    /**
     * The path is fixed when the object is first used, so HiveCoreInitializer must already hold
     * its context at that point for the cache to live under the app cache directory.
     */
    private val DISK_CACHE_PATH =
        (if (HiveCoreInitializer.isInitContextInitialized()) HiveCoreInitializer.initContext.cacheDir.path else "") + "/hiveresourceloader"
    private val diskCacheDir = File(DISK_CACHE_PATH)
    /**
     * Maps each SHA-256 file name to its read count. readCache raises the count, the disk scan
     * adds unknown files with 0, and diskCacheRecycle deletes the files with the lowest counts
     * first.
     */
    internal val diskCacheAccessCount = ConcurrentHashMap<String, Int>()

    private class HiveLruCache(maxSize: Int) : LruCache<String, ByteArray>(maxSize)

    /** 가용 작업 스레드 */
    private val workers = Array(AVAILABLE_THREAD_COUNT) { HiveResourceWorker(this, dispatcher) }

    /** 작업 대기열 */
    internal val taskQueue: Queue<HiveResourceRequestData> by lazy {
        ConcurrentLinkedDeque<HiveResourceRequestData>()
    }

    /**
     * A running byte total. writeDiskCache changes it under the object lock, and it is rebuilt
     * from a full disk scan after each recycle.
     */
    private var diskCacheSize = 0L

    init {
        Logger.d(
            """
            
            [HiveResourceLoader] Created.
            Available Thread Count: $AVAILABLE_THREAD_COUNT
            / Memory Cache Available Number: $MEMORY_CACHE_MAX_NUMBER
            
        """.trimIndent()
        )
        try {
            if (diskCacheDir.exists()) {
                // Scanning an existing directory also seeds diskCacheAccessCount with every file
                // left from earlier runs.
                diskCacheSize = diskCacheSize(diskCacheDir)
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
        // sortedBy is stable and toMap keeps that order, so files are visited from least read to
        // most read.
        val sorted = diskCacheAccessCount.toList().sortedBy { it.second }.toMap()
        for (item in sorted) {
            val fileName = item.key
            try {
                val file = File(DISK_CACHE_PATH + "/" + fileName)
                if (file.exists()) {
                    val cacheSize = file.length()
                    file.delete()
                    // The entry is set to 0 rather than removed, so a file cached again starts low
                    // and comes early in the next recycle order.
                    diskCacheAccessCount[fileName] = 0
                    diskCacheSize -= cacheSize
                    Logger.d("[HiveResourceLoader] Disk cache recycling. : $cacheSize")
                }
            } catch (e: Exception) {
                Logger.w("[HiveResourceLoader] DiskCacheRecycle failed: $e")
                continue
            }
            // For example, at 140 MB the least-read files are deleted until the total drops below
            // 76.8 MB. Entries whose file no longer exists are skipped and do not lower the total.
            if (diskCacheSize < DISK_CACHE_MAX_SIZE * 0.6) {
                break
            }
        }
        Logger.d("[HiveResourceLoader] Disk cache recycled. cache size: $diskCacheSize Byte")
        // Replaces the estimate built by subtraction with the real size on disk; the scan also
        // registers any file that is missing from the map.
        diskCacheSize = diskCacheSize(diskCacheDir)
    }

    /**
     * Recursively adds up file lengths and registers each unseen file name with count 0. If an
     * error occurs, it is logged and the partial sum is returned.
     */
    private fun diskCacheSize(fileDir: File): Long {
        var size: Long = 0
        if (fileDir.isDirectory) {
            try {
                fileDir.listFiles()?.let { files ->
                    for (file in files) {
                        if (file.isDirectory) {
                            size += diskCacheSize(file)
                        } else {
                            size += if (diskCacheAccessCount.containsKey(file.name)) {
                                file.length()
                            } else {
                                diskCacheAccessCount[file.name] = 0
                                file.length()
                            }
                        }
                    }
                }
            } catch (e: Exception) {
                Logger.e("[HiveResourceLoader] Disk cache size error: $e")
            }
        }
        Logger.d("[HiveResourceLoader] Disk cache size: $size (${size / (1024 * 1024)} MB)")
        return size
    }

    /** 작업 큐 실행 */
    internal fun doWork() {
        // Every worker gets the signal; what a worker takes from taskQueue is decided in
        // HiveResourceWorker.
        workers.forEach {
            it.work()
        }
    }

    /**
     * Each of the 32 digest bytes becomes two hex digits, giving a 64-character name that serves
     * as both the memory key and the disk file name. Null signals failure to the callers.
     */
    internal fun makeToSHA256(str: String): String? {
        return try {
            MessageDigest.getInstance("SHA-256").run {
                update(str.toByteArray())
                digest()
            }.fold("") { str, it -> str + "%02x".format(it) }
        } catch (e: Exception) {
            Logger.w(
                """[HiveResourceLoader] makeToSHA256()
e: ${e.message}"""
            )
            null
        }
    }

    /**
     * First puts the request at the head of the queue and starts the workers, OfferWork appends
     * and starts them, and OfferOnly appends without starting them.
     */
    enum class Offer {
        First, OfferWork, OfferOnly
    }

    private fun offerTaskQueue(
        offer: Offer = Offer.OfferWork,
        url: String,
        listener: HiveResourceLoadingListener?,
        handler: Handler = Handler(Looper.getMainLooper())
    ) {
        // Queuing runs on the pool thread. A blank url is reported on the handler's thread and is
        // never queued.
        CoroutineScope(dispatcher).launch {
            when {
                url.isBlank() -> handler.post {
                    listener?.onLoadingFailed(url, "loadImage url is empty")
                    Logger.w("[HiveResourceLoader] loadImage url is empty")
                }
                offer == Offer.First -> {
                    (taskQueue as? ConcurrentLinkedDeque<HiveResourceRequestData>)?.let {
                        Logger.d("[HiveResourceLoader] loadImage first: $url")
                        it.offerFirst(HiveResourceRequestData(handler, url, listener))
                    } ?: run {
                        Logger.d("[HiveResourceLoader] loadImage: $url")
                        taskQueue.offer(HiveResourceRequestData(handler, url, listener))
                    }
                    doWork()
                }
                offer == Offer.OfferWork -> {
                    Logger.d("[HiveResourceLoader] loadImage: $url")
                    // This calls the one-argument internal overload, not this function again.
                    offerTaskQueue(HiveResourceRequestData(handler, url, listener))
                    doWork()
                }
                else -> { // OfferOnly
                    Logger.d("[HiveResourceLoader] loadImage OfferOnly: $url")
                    offerTaskQueue(HiveResourceRequestData(handler, url, listener))
                }
            }
        }
    }

    /**
     * A missing file returns null and is logged as a normal miss. A successful read is also copied
     * into the memory cache, so the next lookup skips the disk.
     */
    private fun readDiskCache(hashUrl: String, url: String): ByteArray? {
        var data: ByteArray? = null
        val file = File(DISK_CACHE_PATH + "/" + hashUrl)
        if (!file.exists()) {
            Logger.d("[HiveResourceLoader] not found disk cache file (not exception) : $url")
        } else {
            try {
                data = file.readBytes()
                writeMemoryCache(hashUrl, data)
            } catch (e: Exception) {
                Logger.w("[HiveResourceLoader] read file failed: $e")
            }
        }
        return data
    }

    private fun readMemoryCache(hashUrl: String): ByteArray? {
        return if (memoryCache[hashUrl] != null) memoryCache[hashUrl] else null
    }

    /**
     * The file is created outside the lock. The overflow check, the write and the size update run
     * under the object lock, so concurrent writers cannot interleave updates to diskCacheSize.
     */
    internal fun writeDiskCache(url: String, hashUrl: String, data: ByteArray) {
        val file = File(DISK_CACHE_PATH + "/" + hashUrl)
        try {
            if (file.parentFile?.exists() == false) {
                file.parentFile?.mkdirs()
            }
            if (!file.exists()) {
                file.createNewFile()
            }
        } catch (e: Exception) {
            Logger.w("[HiveResourceLoader] create file failed: $e")
            return
        }
        synchronized(this) {
            // The check runs before adding data.size, so the total can go over the limit by the
            // size of one file until the next write.
            if (diskCacheSize > DISK_CACHE_MAX_SIZE) {
                diskCacheRecycle()
            }
            try {
                file.writeBytes(data)
                diskCacheSize += data.size
                Logger.d("[HiveResourceLoader] write file cached: $url")
            } catch (e: Exception) {
                Logger.w("[HiveResourceLoader] write file failed: $e")
            }
        }
    }

    internal fun writeMemoryCache(hashUrl: String, data: ByteArray) {
        memoryCache.put(hashUrl, data)
    }

    /**
     * Volatile so that isDelayed can read the count without the lock; increments and decrements
     * still go through synchronized.
     */
    @Volatile
    internal var delayCount = 0
    private var isDelayed = false
    /**
     * The default delay comes from the connect timeout, e.g. 10 seconds gives 10000 ms. Each call
     * adds one to the count, and only the delay that brings it back to 0 restarts the workers.
     */
    fun delayed(delayMillis: Long = Configuration.connectTimeoutSeconds * 1000L) {
        synchronized(this) { delayCount++ }
        Logger.d("[HiveResourceLoader] delayed. ($delayMillis millis) / Count: $delayCount")
        CoroutineScope(dispatcher).launch {
            delay(delayMillis)
            val remaining = synchronized(this@HiveResourceLoader) { --delayCount }
            Logger.d("[HiveResourceLoader] delay end. / Count: $remaining")
            // For example, with two overlapping delays the first to end leaves 1 and does nothing,
            // and the second leaves 0 and calls doWork.
            if (remaining <= 0) {
                doWork()
            }
        }
    }

    internal fun isDelayed(): Boolean {
        return delayCount > 0
    }

    /** 이미지 로딩 */
    fun loadResource(
        url: String,
        listener: HiveResourceLoadingListener?,
        handler: Handler = Handler(Looper.getMainLooper())
    ) {
        offerTaskQueue(Offer.OfferWork, url, listener, handler)
    }

    fun loadResourceFirst(
        url: String,
        listener: HiveResourceLoadingListener?,
        handler: Handler = Handler(Looper.getMainLooper())
    ) {
        offerTaskQueue(Offer.First, url, listener, handler)
    }

    /**
     * A synchronous cache lookup. On a miss it queues a fetch with no listener and does not start
     * the workers, so the data is only available on a later call after some other call has run the
     * workers.
     */
    fun loadResourceImmediately(url: String): ByteArray? {
        val cached = readCache(url)
        if (cached == null) {
            offerTaskQueue(Offer.OfferOnly, url, null)
        }
        return cached
    }

    internal fun offerTaskQueue(requestData: HiveResourceRequestData) {
        taskQueue.offer(requestData)
    }

    internal fun peekTaskQueue(): HiveResourceRequestData? {
        return taskQueue.peek()
    }

    internal fun pollTaskQueue(): HiveResourceRequestData? {
        return taskQueue.poll()
    }

    internal fun readCache(url: String): ByteArray? {
        if (url.isBlank()) {
            return null
        }
        val hashUrl = makeToSHA256(url)
        if (hashUrl.isNullOrBlank()) {
            Logger.w("[HiveResourceLoader] readDiskCache invaild hash string: $hashUrl")
            return null
        } else {
            // The count is updated asynchronously, so it may lag behind the value returned here.
            CoroutineScope(dispatcher).launch {
                while (true) {
                    // A compare-and-set loop: putIfAbsent stores 1 for a new key, otherwise
                    // replace swaps old for old + 1 and retries if another thread changed the
                    // value first.
                    val old = diskCacheAccessCount.putIfAbsent(hashUrl, 1) ?: break
                    if (diskCacheAccessCount.replace(hashUrl, old, old + 1)) break
                }
            }
            // Checks memory first and the disk only on a miss.
            return readMemoryCache(hashUrl) ?: readDiskCache(hashUrl, url)
        }
    }

    internal fun writeCache(url: String, data: ByteArray?) {
        // Both cache writes run on the pool thread. A blank url or null data is dropped without
        // any log.
        CoroutineScope(dispatcher).launch {
            if (url.isNotBlank() && data != null) {
                val hashUrl = makeToSHA256(url)
                if (hashUrl.isNullOrBlank()) {
                    Logger.w("[HiveResourceLoader] writeDiskCache invaild hash string: $hashUrl")
                } else {
                    writeMemoryCache(hashUrl, data)
                    writeDiskCache(url, hashUrl, data)
                }
            }
        }
    }
}
