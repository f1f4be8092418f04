/*
 * Declares an empty abstract type with no fields or methods.
 */
package com.galvivo.authv4.webviewflow;

public abstract class WebViewFlowBase {}
