/*
 * Implements the vivo MissOrderEventHandler and has only an explicit empty constructor.
 */
package com.galvivo.iapv4.vivo;

import com.vivo.unionsdk.open.MissOrderEventHandler;

public final class VivoMissOrderHandler implements MissOrderEventHandler {

    public VivoMissOrderHandler() {
    }
}
