/*
 * Declares an empty abstract type with no fields or methods.
 */
package com.galvivo.base;

public abstract class BaseHolder {}
