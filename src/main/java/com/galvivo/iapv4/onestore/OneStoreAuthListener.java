/*
 * Implements the gaa SDK OnAuthListener interface with an empty class body.
 */
package com.galvivo.iapv4.onestore;

import com.gaa.sdk.auth.OnAuthListener;

public final class OneStoreAuthListener implements OnAuthListener {}
