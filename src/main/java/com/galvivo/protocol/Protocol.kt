/*
 * Sends one ProtocolRequest instance. innerRequest adds the OAuth header, builds the core request,
 * sends it through mirrorUrl and passes the response back to the same instance. retryNetwork can
 * race the original request against a backup on two daemon HandlerThreads. The setters only change
 * shared state, so call them before request.
 */
package com.galvivo.protocol

import android.os.Handler
import android.os.HandlerThread
import android.os.Looper
import android.widget.Toast
import com.galvivo.core.Configuration
import com.galvivo.core.HiveCoreInitializer
import com.galvivo.core.HiveKeys
import com.galvivo.core.Logger
import com.galvivo.core.Network
import com.galvivo.core.OauthToken
import com.galvivo.core.Request
import com.galvivo.core.Response
import com.galvivo.core.Result

class Protocol<T : ProtocolRequest>(createT: () -> T) {
    /**
     * Renames the JVM setter so it does not clash with the fluent setRetryNetwork below.
     */
    @set:JvmName("retryNetworkValue")
    var retryNetwork = Configuration.retryNetwork

    private var oauthToken: OauthToken? = null
    private var autoRefreshOauthToken = true

    fun setRetryNetwork(value: Boolean): Protocol<T> = apply { retryNetwork = value }

    /** The account's OAuth token, sent as X-Access-Token (refreshed first when it expires soon). */
    fun setOauthToken(token: OauthToken?): Protocol<T> = apply { oauthToken = token }

    fun setAutoRefreshOauthToken(value: Boolean): Protocol<T> = apply { autoRefreshOauthToken = value }

    /**
     * Created once at construction; every setter call and every request reuse this instance, so
     * parameters accumulate across repeated requests.
     */
    val protocol: T = createT.invoke()

    private fun innerRequest(): T {
        // When auto refresh is on and isExpire(1800) is true, refresh() runs synchronously on the
        // calling thread before the header is read; a null accessToken leaves the header unset.
        oauthToken?.let { oauth ->
            if (autoRefreshOauthToken && oauth.isExpire(1800)) {
                oauth.refresh()
            }
            oauth.accessToken?.let { protocol.setHeader(HiveKeys.KEY_X_Access_Token, it) }
        }
        // The result is stored in the protocol instance, so callers read it from the returned T.
        protocol.toResponse(mirrorUrl(protocol.toCoreRequest()))
        return protocol
    }

    /**
     * 自动镜像请求
     */
    private fun mirrorUrl(coreRequest: Request): Response {
        //是否镜像请求
        val mirrorUrlDirect = Configuration.isMirrorUrlDirect
        var mirrorRequest: Request? = null
        // With direct mirroring on and a mirror known for this URL, the mirror is raced as the
        // backup from the start.
        if (mirrorUrlDirect) {
            val mirrorUrl = UrlManager.getMirrorUrl(coreRequest.url)
            if (mirrorUrl != null) {
                mirrorRequest = coreRequest.copy(url = mirrorUrl)
            }
        }
        val response = retryNetwork(coreRequest, mirrorRequest)
        //如果不是镜像请求，请求失败且还有备用域名，则切换BackupUrl再请求一次
        if (!response.isSuccess && mirrorRequest == null) {
            // Runs only when no mirror took part in the first attempt. Example: direct mirroring
            // is off, the first attempt fails and a mirror is found, so a second full round runs
            // with the mirror as backup.
            val mirror = UrlManager.getMirrorUrl(coreRequest.url)
            if (mirror != null) {
                val request = coreRequest.copy(url = mirror)
                Logger.e("HiveProtocol", "\n[HiveProtocol] Mirror Url: $mirror")
                if (Logger.logEnable) {
                    // A Toast must be shown on the main thread, so it is posted to the main
                    // Looper, which lets mirrorUrl run on a worker thread.
                    Handler(Looper.getMainLooper()).post {   //因为使用到Handler，所以也显示在子线程调用
                        Toast.makeText(
                            HiveCoreInitializer.initContext,
                            "[HIVEProtocol] Mirror Url: $mirror", Toast.LENGTH_LONG
                        ).show()
                    }
                }
                return retryNetwork(coreRequest, request)
            }
        }
        return response
    }

    /**
     * 内部有两个线程（A和B）用于请求到一个Response
     * A线程会立即进行HTTP请求，如果A线程请求成功了，则B线程取消
     * 如果A线程在5秒内没请求完成，B线程也会进行请求，B线程请求完成后A线程取消
     * 优先返回B线程的请求结果，没有则返回A线程的请求结果
     */
    private fun retryNetwork(
        coreRequest: Request,
        retryRequest: Request? = null
    ): Response {
        // Without racing, one synchronous call goes to the backup if one is given, otherwise to
        // the original.
        if (!retryNetwork) {
            return Network.sync(retryRequest ?: coreRequest)
        }
        val httpThreadA = RetryHandlerThread("httpRetryThread_${hashCode()}-A")
        httpThreadA.isDaemon = true
        val httpThreadB = RetryHandlerThread("httpRetryThread_${hashCode()}-B")
        httpThreadB.isDaemon = true
        runCatching {
            httpThreadA.start()
            httpThreadB.start()
            // Reading looper waits until the started thread has prepared it, so start() must come
            // first.
            val threadA = httpThreadA.workHandler
            val threadB = httpThreadB.workHandler

            //在子线程获取结果
            if (!threadA.post {
                    // A success quits B, which drops B's pending delayed task so B never sends; a
                    // failure leaves B scheduled.
                    val httpResponse = Network.sync(coreRequest)
                    if (httpResponse.isSuccess) {
                        httpThreadB.quit()
                    }
                    httpThreadA.response = httpResponse
                    httpThreadA.quit()
                }) {
                Logger.w("HiveProtocol", "[HiveProtocol] retryNetwork A handler post failed.")
            }
            //5秒后如果A线程还未成功，就进行B线程的请求
            if (!threadB.postDelayed({
                    // Runs only if B was not quit within 5000 ms. Example: A fails at 2 s and
                    // quits alone; B fires at 5 s with the backup, and its response wins.
                    httpThreadB.response = Network.sync(retryRequest ?: coreRequest)
                    httpThreadA.quit()
                    httpThreadB.quit()
                }, 5000)) {
                Logger.w("HiveProtocol", "[HiveProtocol] retryNetwork B handler postDelayed failed.")
            }
            runCatching { httpThreadA.join() }
            runCatching { httpThreadB.join() }
        }.onFailure {
            Logger.w("HiveProtocol", "[HiveProtocol] retryNetwork Exception: $it")
        }
        runCatching {
            httpThreadA.interrupt()
        }
        runCatching {
            httpThreadB.interrupt()
        }
        // B's response is preferred even if A also finished; with neither, a Failed result on the
        // original request is returned.
        return httpThreadB.response
            ?: httpThreadA.response
            ?: Response(
                request = coreRequest,
                result = Result(Result.Code.Failed)
            )
    }

    fun hasParam(key: HiveKeys): Boolean {
        return protocol.hasParam(key)
    }

    fun hasParam(name: String): Boolean {
        return protocol.hasParam(name)
    }

    fun isNull(key: HiveKeys): Boolean {
        return protocol.isNull(key)
    }

    fun isNull(name: String): Boolean {
        return protocol.isNull(name)
    }

    fun setHeader(key: HiveKeys, value: String): Protocol<T> {
        protocol.setHeader(key, value)
        return this
    }

    fun setHeader(name: String, value: String): Protocol<T> {
        protocol.setHeader(name, value)
        return this
    }

    fun setParam(key: HiveKeys, value: Any?): Protocol<T> {
        protocol.setParam(key, value)
        return this
    }

    fun setParam(name: String, value: Any?): Protocol<T> {
        protocol.setParam(name, value)
        return this
    }

    fun request(): T {
        return innerRequest()
    }

    /**
     * 推荐使用此方法来请求API，而不是用上一方法把线程阻塞住
     */
    fun request(callback: (T) -> Unit) {
        val thread = HandlerThread("ProtocolRequestThread_${hashCode()}")
        thread.isDaemon = true
        thread.start()

        // The callback runs on this background thread, not the main thread, and the thread quits
        // after it returns.
        Handler(thread.looper).post {
            callback(innerRequest())
            thread.quit()
        }
    }

    override fun toString(): String {
        return protocol.toString()
    }

    private inner class RetryHandlerThread(name: String) : HandlerThread(name) {
        private var mHandler: Handler? = null
        var response: Response? = null

        val workHandler: Handler get() = mHandler ?: Handler(looper).also { mHandler = it }
    }

    companion object {
        /**
         * 通过反射创建T的实例
         */
        inline operator fun <reified T : ProtocolRequest> invoke(): Protocol<T> {
            // Class.newInstance needs T to have an accessible no-argument constructor.
            return Protocol { T::class.java.newInstance() }
        }
    }
}
