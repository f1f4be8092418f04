/*
 * Holds one hex-encoded string per environment: real, sandbox, test and dev.
 */
package com.galvivo.protocol

internal object SocialApiHexUrl {
    var real = "68747470733a2f2f6170692e7170796f752e636e"
    var sandbox = "68747470733a2f2f73616e64626f782d6170692e7170796f752e636e"
    var test = "68747470733a2f2f746573742d6170692e7170796f752e636e"
    var dev = "68747470733a2f2f6465762d6170692e7170796f752e636e"
}
