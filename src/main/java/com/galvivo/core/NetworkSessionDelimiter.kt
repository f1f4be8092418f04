package com.galvivo.core

import java.util.concurrent.atomic.AtomicInteger
import unnamed.ResultMessageFormatter

/**
 * session GUID 와 session index 관리. reset() 시 GUID 교체 및 index 초기화
 */
internal object NetworkSessionDelimiter {

    private var sessionGuid: String = createGuid()

    private val sessionIndex = AtomicInteger(0)

    private fun createGuid(): String = ResultMessageFormatter.generateGuid()

    fun currentSessionGuid(): String = sessionGuid

    /**
     * The first call after startup or reset() returns 1.
     */
    fun incrementAndGetSessionIndex(): Int = sessionIndex.incrementAndGet()

    /**
     * A caller running at the same time may briefly see the new GUID with the old index.
     */
    fun reset() {
        sessionGuid = createGuid()
        sessionIndex.set(0)
    }
}
