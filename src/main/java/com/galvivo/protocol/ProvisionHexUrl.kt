/*
 * Holds hex-encoded strings for the real, sandbox, test and dev environments as mutable vars.
 */
package com.galvivo.protocol

internal object ProvisionHexUrl {
    var real = "68747470733a2f2f70726f766973696f6e2e7170796f752e636e"
    var sandbox = "68747470733a2f2f73616e64626f782d70726f766973696f6e2e7170796f752e636e"
    var test = "68747470733a2f2f746573742d70726f766973696f6e2e7170796f752e636e"
    var dev = "68747470733a2f2f6465762d70726f766973696f6e2e7170796f752e636e"
}
