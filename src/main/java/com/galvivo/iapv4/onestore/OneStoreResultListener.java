/*
 * Implements the gaa SDK IapResultListener interface with an empty class body.
 */
package com.galvivo.iapv4.onestore;

import com.gaa.sdk.iap.IapResultListener;

public final class OneStoreResultListener implements IapResultListener {}
