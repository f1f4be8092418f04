/*
 * Implements the Xiaomi OnPayProcessListener and captures a single purchase: the MiBuyInfo sent to
 * the SDK, the identifying strings, the IAPV4 product, extra info and the purchase listener to
 * notify. Everything is final and set once.
 */
package com.galvivo.iapv4.xiaomi;

import com.galvivo.IAPV4;
import com.xiaomi.gamecenter.sdk.OnPayProcessListener;
import com.xiaomi.gamecenter.sdk.entry.MiBuyInfo;

public final class XiaomiPayProcessListener implements OnPayProcessListener {

    public final MiBuyInfo buyInfo;
    public final String appId;
    public final String cpOrderId;
    public final IAPV4.IAPV4Product product;
    public final String extraInfo;
    public final IAPV4.IAPV4PurchaseListener listener;

    /**
     * The arguments are stored unchanged and without null checks, so the buy info here is the same
     * object the caller built for the payment request.
     */
    public XiaomiPayProcessListener(MiBuyInfo buyInfo,
                                    String appId,
                                    String cpOrderId,
                                    IAPV4.IAPV4Product product,
                                    String extraInfo,
                                    IAPV4.IAPV4PurchaseListener listener) {

        this.buyInfo = buyInfo;
        this.appId = appId;
        this.cpOrderId = cpOrderId;
        this.product = product;
        this.extraInfo = extraInfo;
        this.listener = listener;
    }

}
