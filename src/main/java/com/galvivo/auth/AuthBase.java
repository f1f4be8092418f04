/*
 * Declares an empty abstract type with no fields or methods.
 */
package com.galvivo.auth;

public abstract class AuthBase {}
