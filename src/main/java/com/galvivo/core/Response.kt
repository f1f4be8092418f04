package com.galvivo.core

import org.json.JSONObject

open class Response(
    var httpStatusCode : Int = 0,
    var header : MutableMap<String, String> = mutableMapOf(),
    var content : ByteArray? = null,
    var request : Request,
    var result : Result,
) {
    /* connect : DN을 성공적으로 Resolve 서버에 연결하는 데 걸린 시간(밀리초) */
    var connectLatency: Long = -1L
    /* transport : 연결된 서버와의 상호작용(Interaction, ex. api 요청/응답) 과정에 흐른 시간(밀리초) */
    var transportLatency: Long = -1L
    /* response : 네트워크 요청(Request) 시작부터 응답을 받기까지의 총 경과 시간 */
    var responseLatency: Long = -1L

    /* 네트워크 사용환경(Wifi, Mobile network type) + Default DNS info */
    var networkType: String = "unknown"

    /* DN이 이전에 지정한 접속 정보 식별자, 서버측에서 오류 진단 및 디버깅을 위한 로깅에 활용됩니다 */
    var sessionGuid: String = ""

    /* 응답에 사용된 서버 세션 인덱스 */
    var sessionIndex: Int = 0

    /* 연결된 DNS IP */
    var dnsIp: String = "unknown"

    /* 연결된 TLS Protocol Version */
    var tlsProtocol: String = "unknown"

    /* 연결된 TLS INFO */
    var tlsNote: String = "unknown"

    /*  Response Log Content (for Debug Log) */
    private var isPrintedLogContent = false
    /**
     * Returns a value set explicitly if it isn't blank. Otherwise it is derived from content on
     * each read: JSON is pretty-printed with a 4-space indent, other bytes become plain text, and
     * a null content gives null.
     */
    var logContent : String? = null
        get() {
            if(field.isNullOrBlank().not()) {
                return field
            }else {
                return content?.let { bytes ->
                    runCatching {
                        JSONObject(String(bytes)).toString(4)
                    }.getOrElse {
                        String(bytes)
                    }
                } ?: kotlin.run { null }
            }
        }
        set(value) {
            // The field is stored before logging because the log line calls toString(), which
            // reads this property and so picks up the new value.
            field = value
            // Only the first assignment can log. Later assignments just replace the value.
            if ( isPrintedLogContent.not() ) {
                if ( request.printNetworkLog ) {
                    Logger.coreLog("Network [${request.hashCode()}] network response. $this")
                }
                isPrintedLogContent = true
            }
        }


    /**
     * This copies the header map and content array by reference. logContent and the printed flag
     * are not carried over, so the copy can log once again.
     */
    constructor(
        response: Response,
    ) : this (
        httpStatusCode = response.httpStatusCode,
        header = response.header,
        content = response.content,
        request = response.request,
        result = response.result,
    ) {
        connectLatency = response.connectLatency
        transportLatency = response.transportLatency
        responseLatency = response.responseLatency
        networkType = response.networkType
        sessionGuid = response.sessionGuid
        sessionIndex = response.sessionIndex
        dnsIp = response.dnsIp
        tlsProtocol = response.tlsProtocol
        tlsNote = response.tlsNote
    }

    open val isFailure: Boolean
        get() = isSuccess.not()

    open val isSuccess: Boolean
        get() = result.isSuccess

    override fun toString(): String {
        val headerFormat = StringBuffer()
        // The first entry has no prefix. Later entries go on new lines indented 9 spaces, the
        // width of "header = ", so they line up under it.
        header.entries.forEachIndexed { index, entry ->
            headerFormat.append("${if(index==0) "" else "\n         "}${entry.key}=[${entry.value}]")
        }

        return """

  [Response] : 
url = ${request.url}
result = $result
sessionGuid = $sessionGuid
sessionIndex = $sessionIndex
httpStatusCode = $httpStatusCode
header = ${headerFormat.toString()}
human readable content = 
$logContent
"""
    }
}
