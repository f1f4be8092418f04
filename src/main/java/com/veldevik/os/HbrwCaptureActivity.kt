/*
 * Subclasses the barcode scanner's CaptureActivity unchanged, so it runs under this package's own
 * class name.
 */
package com.veldevik.os

import com.journeyapps.barcodescanner.CaptureActivity

class HbrwCaptureActivity : CaptureActivity()
