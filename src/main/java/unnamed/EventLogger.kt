package unnamed

import android.util.Log
import java.util.concurrent.Executors

/**
 * 이벤트 로그 객체
 * 전송 시각 등 추가 정보를 자동으로 포함한다.
 *
 * @property params 로그의 매개변수를 [LinkedHashMap] 객체 형태로 저장한다.
 * @property extras extra 매개변수("extra" 키)에 추가로 저장하고자 하는 정보가 있으면 담는다.
 * @property sent 전송 시각과 extra 정보를 이미 [params]에 넣었는지 나타낸다.
 */
class EventLogger {
    var sent: Boolean = false
    val params = LinkedHashMap<String, Any>()
    val extras = LinkedHashMap<String, Any>()

    /**
     * 생성된 로그를 전송한다.
     *
     * @param mode 백엔드가 [BackendMode.NNGapi]이고 값이 1이면 로그를 바로 업로드하고,
     * 그 밖의 경우에는 전송 작업을 실행기에 넘긴다.
     */
    fun flush(mode: Int) {
        // Event time and extras are added once, so repeated flush calls keep the first timestamp.
        if (!sent) {
            params["event_time"] = System.currentTimeMillis()
            if (extras.isNotEmpty()) params["extra"] = extras
            sent = true
        }

        JackpotSenderHolder.logger
        // 전송할 로그가 없으면 종료한다.
        if (params.isEmpty()) return

        try {
            when (SDKConfig.backendMode) {
                // Only NNGapi with mode 1 uploads on this thread and resets the holder; every
                // other case goes to the executor.
                BackendMode.NNGapi -> when (mode) {
                    1 -> {
                        LogUploadTask(JackpotLogDatabase.getLogger(JackpotSenderHolder.jackpotLogSender.context), params).execute()
                        JackpotSenderHolder.reset()
                        return
                    }
                }
                else -> {}
            }

            // A shut-down executor rejects new tasks, so a fresh single-thread one replaces it
            // first.
            if (JackpotSenderHolder.executor.isShutdown || JackpotSenderHolder.executor.isTerminated)
                JackpotSenderHolder.executor = Executors.newSingleThreadExecutor()
            JackpotSenderHolder.executor.submit(
                LogSendTask(params, JackpotSenderHolder.jackpotLogSender)
            )
        } catch (e: Exception) {
            // Failures are only logged, so flush never throws an Exception to its caller.
            val logger = JackpotSenderHolder.logger
            Log.e(logger.tag, e.message, e)
        }
    }
}
