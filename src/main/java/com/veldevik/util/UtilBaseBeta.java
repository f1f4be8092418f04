/*
 * Declares an empty abstract class with no fields or methods.
 */
package com.veldevik.util;

public abstract class UtilBaseBeta {
}
