/*
 * Declares an empty abstract type with no fields or methods.
 */
package com.galvivo.permission;

public abstract class PermissionBase {}
