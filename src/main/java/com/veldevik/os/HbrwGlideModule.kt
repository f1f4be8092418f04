/*
 * Declares an AppGlideModule subclass that overrides nothing, leaving Glide's defaults in place.
 */
package com.veldevik.os

import com.bumptech.glide.module.AppGlideModule

class HbrwGlideModule : AppGlideModule()
