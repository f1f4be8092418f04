/*
 * Extends androidx FileProvider with no added behavior, giving this package its own provider
 * class.
 */
package com.veldevik.os

import androidx.core.content.FileProvider

class HbrwFileProvider : FileProvider()
