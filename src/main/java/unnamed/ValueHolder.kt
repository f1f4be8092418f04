/*
 * Holds one yz1 value, exposed to Java as a plain field without a getter.
 */
package unnamed

import kotlin.jvm.JvmField

internal class ValueHolder(
    @JvmField
    val value: yz1
)
