// Stand-in for the vivo union SDK (not served by any registry): an order the store reports.
package com.vivo.unionsdk.open

class OrderResultInfo(val transNo: String?, val cpOrderNumber: String)
