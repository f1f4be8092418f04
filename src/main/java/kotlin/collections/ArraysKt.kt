/*
 * Static forwarders to Kotlin's array helpers with some arguments fixed. They cover range sorts, a
 * comparator sort, copyInto with explicit or defaulted bounds, fill and join. In the $default
 * calls, with the receiver not counted, mask bit 0 is the first parameter after the array, bit 1
 * the next, and so on.
 */
package kotlin.collections

import kotlin.IgnorableReturnValue
import kotlin.SinceKotlin
import kotlin.reflect.jvm.internal.`JvmFunctionSignature$FakeJavaAnnotationConstructor$special$$inlined$sortedBy$1`

class ArraysKt private constructor() : ArraysKt___ArraysKt() {
    companion object {
        @JvmStatic
        fun A(array: FloatArray, toIndex: Int) {
            // Sorts only indices 0 until toIndex ascending: toIndex 3 on [5, 1, 4, 2] gives [1, 4,
            // 5, 2].
            ArraysKt___ArraysJvmKt.sort(array, 0, toIndex)
        }

        @JvmStatic
        fun B(array: IntArray, toIndex: Int) {
            ArraysKt___ArraysJvmKt.sort(array, 0, toIndex)
        }

        @JvmStatic
        fun C(array: LongArray, toIndex: Int) {
            ArraysKt___ArraysJvmKt.sort(array, 0, toIndex)
        }

        @SinceKotlin("1.4")
        @JvmStatic
        fun D(array: FloatArray, toIndex: Int) {
            // Same range as A, ordered descending instead.
            ArraysKt___ArraysKt.sortDescending(array, 0, toIndex)
        }

        @SinceKotlin("1.4")
        @JvmStatic
        fun E(array: IntArray, toIndex: Int) {
            ArraysKt___ArraysKt.sortDescending(array, 0, toIndex)
        }

        @SinceKotlin("1.4")
        @JvmStatic
        fun F(array: LongArray, toIndex: Int) {
            ArraysKt___ArraysKt.sortDescending(array, 0, toIndex)
        }

        @JvmStatic
        fun G(
            array: Array<Any?>,
            comparator: `JvmFunctionSignature$FakeJavaAnnotationConstructor$special$$inlined$sortedBy$1`<Any?>,
        ): List<Any?> {
            // Returns a new sorted list and leaves the array as it was.
            return ArraysKt___ArraysKt.sortedWith(array, comparator)
        }

        @IgnorableReturnValue
        @SinceKotlin("1.3")
        @JvmStatic
        fun j(source: CharArray, destination: CharArray, startIndex: Int, endIndex: Int) {
            // Copies source[startIndex until endIndex] to the start of destination, so startIndex
            // 2 and endIndex 5 fill destination[0..2]; out-of-range bounds throw
            // IndexOutOfBoundsException.
            ArraysKt___ArraysJvmKt.copyInto(source, destination, 0, startIndex, endIndex)
        }

        @IgnorableReturnValue
        @SinceKotlin("1.3")
        @JvmStatic
        fun k(source: FloatArray, destination: FloatArray, destinationOffset: Int, startIndex: Int, endIndex: Int) {
            // k through o differ only in element type; destinationOffset shifts where the copied
            // range lands.
            ArraysKt___ArraysJvmKt.copyInto(source, destination, destinationOffset, startIndex, endIndex)
        }

        @IgnorableReturnValue
        @SinceKotlin("1.3")
        @JvmStatic
        fun l(source: IntArray, destination: IntArray, destinationOffset: Int, startIndex: Int, endIndex: Int) {
            ArraysKt___ArraysJvmKt.copyInto(source, destination, destinationOffset, startIndex, endIndex)
        }

        @IgnorableReturnValue
        @SinceKotlin("1.3")
        @JvmStatic
        fun m(source: LongArray, destination: LongArray, destinationOffset: Int, startIndex: Int, endIndex: Int) {
            ArraysKt___ArraysJvmKt.copyInto(source, destination, destinationOffset, startIndex, endIndex)
        }

        @IgnorableReturnValue
        @SinceKotlin("1.3")
        @JvmStatic
        fun n(source: Array<Any?>, destination: Array<Any?>, destinationOffset: Int, startIndex: Int, endIndex: Int) {
            ArraysKt___ArraysJvmKt.copyInto(source, destination, destinationOffset, startIndex, endIndex)
        }

        @IgnorableReturnValue
        @SinceKotlin("1.3")
        @JvmStatic
        fun o(source: ShortArray, destination: ShortArray, destinationOffset: Int, startIndex: Int, endIndex: Int) {
            ArraysKt___ArraysJvmKt.copyInto(source, destination, destinationOffset, startIndex, endIndex)
        }

        // The mask argument marks which parameters take their default value.
        @JvmStatic
        fun p(source: ByteArray, startIndex: Int, endIndex: Int, destination: ByteArray) {
            // Mask 2 sets only the destinationOffset bit, so copying starts at destination index
            // 0.
            ArraysKt___ArraysJvmKt.`copyInto$default`(source, destination, 0, startIndex, endIndex, 2, null)
        }

        @JvmStatic
        fun q(source: FloatArray, destination: FloatArray, destinationOffset: Int) {
            // Mask 12 defaults startIndex and endIndex, copying the whole source to destination
            // from destinationOffset; the zeros passed for them are ignored.
            ArraysKt___ArraysJvmKt.`copyInto$default`(source, destination, destinationOffset, 0, 0, 12, null)
        }

        @JvmStatic
        fun r(source: IntArray, destination: IntArray, destinationOffset: Int, endIndex: Int, mask: Int) {
            // startIndex is always 0 here, while the caller's mask decides whether
            // destinationOffset and endIndex are used or defaulted.
            ArraysKt___ArraysJvmKt.`copyInto$default`(source, destination, destinationOffset, 0, endIndex, mask, null)
        }

        @JvmStatic
        fun s(source: LongArray, destination: LongArray, destinationOffset: Int) {
            ArraysKt___ArraysJvmKt.`copyInto$default`(source, destination, destinationOffset, 0, 0, 12, null)
        }

        @JvmStatic
        fun t(source: Array<Any?>, destination: Array<Any?>, destinationOffset: Int, endIndex: Int, mask: Int) {
            ArraysKt___ArraysJvmKt.`copyInto$default`(source, destination, destinationOffset, 0, endIndex, mask, null)
        }

        @JvmStatic
        fun u(element: Any?, array: Array<Any?>) {
            // Mask 6 defaults fromIndex and toIndex, so every slot in the array gets element.
            ArraysKt___ArraysJvmKt.`fill$default`(array, element, 0, 0, 6, null)
        }

        @JvmStatic
        fun v(array: IntArray, element: Int) {
            ArraysKt___ArraysJvmKt.`fill$default`(array, element, 0, 0, 6, null)
        }

        @JvmStatic
        fun w(array: LongArray) {
            // Writes the fixed constant into every slot, with the same whole-array mask as u.
            ArraysKt___ArraysJvmKt.`fill$default`(array, -9187201950435737472L, 0, 0, 6, null)
        }

        @JvmStatic
        fun x(array: Array<Any?>, builder: StringBuilder, transform: ((Any?) -> CharSequence)?) {
            // Mask 50 defaults separator, limit and truncated, so all elements are appended to
            // builder between the given "<" and ">" markers.
            ArraysKt___ArraysKt.`joinTo$default`(array, builder, null, "<", ">", 0, null, transform, 50, null)
        }

        @JvmStatic
        fun y(
            array: ByteArray,
            separator: String?,
            prefix: String?,
            postfix: String?,
            limit: Int,
            transform: ((Byte) -> CharSequence)?,
            mask: Int,
        ): String {
            // truncated is passed as null, so whether it and the other arguments are used is left
            // to the caller's mask.
            return ArraysKt___ArraysKt.`joinToString$default`(array, separator, prefix, postfix, limit, null, transform, mask, null)
        }

        @JvmStatic
        fun z(
            array: Array<Any?>,
            separator: String?,
            prefix: String?,
            postfix: String?,
            transform: ((Any?) -> CharSequence)?,
            mask: Int,
        ): String {
            // Like y but with limit fixed at 0, which only takes effect if the caller's mask
            // leaves the limit bit unset.
            return ArraysKt___ArraysKt.`joinToString$default`(array, separator, prefix, postfix, 0, null, transform, mask, null)
        }
    }
}
