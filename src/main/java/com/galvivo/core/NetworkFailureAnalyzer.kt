/*
 * Maps a network Throwable to a fixed string code from NetworkFailureCase by testing the top
 * exception's type in a set order, where the first matching branch wins. Only certificate causes
 * are searched through the whole cause chain, and the message text comes from the top exception
 * only, lowercased.
 */
package com.galvivo.core

import java.net.ConnectException
import java.net.MalformedURLException
import java.net.SocketException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import java.security.cert.CertPathValidatorException
import java.security.cert.CertificateException
import javax.net.ssl.SSLException
import javax.net.ssl.SSLHandshakeException
import javax.net.ssl.SSLPeerUnverifiedException
import javax.net.ssl.SSLProtocolException

/**
 * network 에러를 [NetworkFailureCase] 값으로 분류
 */
object NetworkFailureAnalyzer {
    enum class NetworkFailureCase(val value: String) {
        INVALID_URL("INVALID_URL"),
        DNS_FAILED("DNS_FAILED"),
        TIMEOUT("TIMEOUT"),
        CONNECTION_REJECTED("CONNECTION_REJECTED"),
        CERTIFICATE_INVALID("CERTIFICATE_INVALID"),
        SSL_HANDSHAKE_FAILED("SSL_HANDSHAKE_FAILED"),
        UNKNOWN("UNKNOWN");
    }

    fun detectNetworkFailure(e: Throwable): String {
        // The cause chain starts with e itself, and generateSequence stops at the first null
        // cause.
        val unwrapExceptions = generateSequence(e) { it.cause }.toList()
        val errorString = e.message?.lowercase() ?: ""
        return when {
            e is MalformedURLException -> NetworkFailureCase.INVALID_URL.value

            e is UnknownHostException -> NetworkFailureCase.DNS_FAILED.value

            e is SocketTimeoutException -> NetworkFailureCase.TIMEOUT.value

            // This branch is checked before the SSL branches, so an SSLException whose message
            // mentions a connection abort counts as a rejected connection, not a handshake
            // failure.
            e is ConnectException || e is SocketException || (e is SSLException && errorString.contains("software caused connection abort")) -> NetworkFailureCase.CONNECTION_REJECTED.value

            e is SSLPeerUnverifiedException -> NetworkFailureCase.CERTIFICATE_INVALID.value

            unwrapExceptions.any { it is CertificateException || it is CertPathValidatorException } -> NetworkFailureCase.CERTIFICATE_INVALID.value

            // This is reached only when no certificate cause was found. For example, an
            // SSLHandshakeException wrapping a CertificateException yields CERTIFICATE_INVALID,
            // not this code.
            e is SSLProtocolException ||
                e is SSLHandshakeException ||
                (e is IllegalArgumentException && (errorString.contains("tls") || errorString.contains("protocol"))) ->
                NetworkFailureCase.SSL_HANDSHAKE_FAILED.value

            else -> NetworkFailureCase.UNKNOWN.value
        }
    }
}
