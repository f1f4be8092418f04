/*
 * Declares an empty abstract base type that holds no state and defines no methods.
 */
package com.galvivo.ui;

public abstract class HiveUiBase {
}
