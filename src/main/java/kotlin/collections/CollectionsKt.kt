/*
 * Static forwarders to Kotlin's collection helpers. Mutating ones change the given collection and
 * drop any Boolean or element result; the others build new lists, sets or arrays, or compute a
 * single value.
 */
package kotlin.collections

import com.galvivo.iapv4.repayment.ui.source.`RepaymentSource$getMarketCount$$inlined$compareBy$1`
import com.inmobi.media.s3
import java.util.EnumSet
import java.util.SortedSet
import kotlin.IgnorableReturnValue
import kotlin.SinceKotlin
import kotlin.sequences.Sequence

class CollectionsKt private constructor() : CollectionsKt___CollectionsKt() {
    companion object {
        @IgnorableReturnValue
        @JvmStatic
        fun c(collection: MutableCollection<Any?>, elements: Iterable<Any?>) {
            CollectionsKt__MutableCollectionsKt.addAll(collection, elements)
        }

        @IgnorableReturnValue
        @JvmStatic
        fun d(collection: MutableCollection<Any?>, elements: Sequence<Any?>) {
            CollectionsKt__MutableCollectionsKt.addAll(collection, elements)
        }

        @IgnorableReturnValue
        @JvmStatic
        fun e(collection: MutableCollection<Any?>, elements: Array<Any?>) {
            CollectionsKt__MutableCollectionsKt.addAll(collection, elements)
        }

        @JvmStatic
        fun f(collection: Collection<Any?>, predicate: (Any?) -> Boolean): Boolean {
            // An empty collection yields true.
            return CollectionsKt___CollectionsKt.all(collection, predicate)
        }

        @JvmStatic
        fun g(list: ArrayList<Any?>): MutableList<Any?> {
            // The result is a reversed view: writes through it change list, and later changes to
            // list show in it.
            return CollectionsKt__ReversedViewsKt.asReversedMutable(list)
        }

        @JvmStatic
        fun h(list: ArrayList<Double>): Double {
            // An empty list gives NaN rather than throwing.
            return CollectionsKt___CollectionsKt.averageOfDouble(list)
        }

        @JvmStatic
        fun i(list: ArrayList<Float>): Double {
            return CollectionsKt___CollectionsKt.averageOfFloat(list)
        }

        // The mask argument marks which parameters take their default value.
        @JvmStatic
        fun j(list: List<Comparable<Any?>?>, element: Comparable<Any?>?): Int {
            // Mask 6 defaults both bounds, so the whole list is searched; it must be sorted
            // ascending. A miss returns -(insertion point) - 1, so 4 in [1, 3, 5] gives -3.
            return CollectionsKt__CollectionsKt.`binarySearch$default`(list, element, 0, 0, 6, null)
        }

        @JvmStatic
        fun k(iterable: Iterable<*>): Int {
            // Gives the size of a Collection, or 10 for any other Iterable, as a capacity guess.
            return CollectionsKt__IterablesKt.collectionSizeOrDefault(iterable, 10)
        }

        @JvmStatic
        fun l(list: List<Any?>): List<Any?> {
            // Returns a new list without the last element; an empty list gives an empty list.
            return CollectionsKt___CollectionsKt.dropLast(list, 1)
        }

        @JvmStatic
        fun m(list: List<Any?>, element: s3): Int {
            // Returns -1 when no element equals element.
            return CollectionsKt___CollectionsKt.indexOf(list, element)
        }

        @JvmStatic
        fun n(
            iterable: Iterable<Any?>,
            builder: StringBuilder,
            separator: String?,
            prefix: String?,
            postfix: String?,
            transform: ((Any?) -> CharSequence)?,
            mask: Int,
        ): Appendable {
            // limit is fixed at 0 and truncated at null; the caller's mask decides which values
            // are really used.
            return CollectionsKt___CollectionsKt.`joinTo$default`(iterable, builder, separator, prefix, postfix, 0, null, transform, mask, null)
        }

        @JvmStatic
        fun o(
            iterable: Iterable<Any?>,
            separator: String?,
            prefix: String?,
            postfix: String?,
            limit: Int,
            truncated: String?,
            transform: ((Any?) -> CharSequence)?,
            mask: Int,
        ): String {
            return CollectionsKt___CollectionsKt.`joinToString$default`(iterable, separator, prefix, postfix, limit, truncated, transform, mask, null)
        }

        @JvmStatic
        fun p(collection: Collection<Any?>, transform: (Any?) -> Any?): List<Any?> {
            // Builds a new list of the transformed values in the same order.
            return CollectionsKt___CollectionsKt.map(collection, transform)
        }

        @SinceKotlin("1.4")
        @JvmStatic
        fun q(list: ArrayList<Comparable<Any>>): Comparable<Any>? {
            // Returns null for an empty list.
            return CollectionsKt___CollectionsKt.minOrNull(list)
        }

        @IgnorableReturnValue
        @JvmStatic
        fun r(set: LinkedHashSet<Any?>, predicate: (Any?) -> Boolean) {
            CollectionsKt__MutableCollectionsKt.removeAll(set, predicate)
        }

        @IgnorableReturnValue
        @JvmStatic
        fun s(list: MutableList<Any?>, predicate: (Any?) -> Boolean) {
            // Removes every element matching predicate, not just the first.
            CollectionsKt__MutableCollectionsKt.removeAll(list, predicate)
        }

        @IgnorableReturnValue
        @SinceKotlin("1.4")
        @JvmStatic
        fun t(deque: ArrayDeque<Any?>) {
            // Throws NoSuchElementException when the deque is empty.
            CollectionsKt__MutableCollectionsKt.removeFirst(deque)
        }

        @IgnorableReturnValue
        @SinceKotlin("1.4")
        @JvmStatic
        fun u(list: MutableList<Any?>) {
            // On an empty list nothing happens and the null result is dropped.
            CollectionsKt__MutableCollectionsKt.removeLastOrNull(list)
        }

        @IgnorableReturnValue
        @JvmStatic
        fun <E : Enum<E>> v(set: EnumSet<E>, predicate: (E) -> Boolean) {
            // Keeps only the constants matching predicate.
            CollectionsKt__MutableCollectionsKt.retainAll(set, predicate)
        }

        @JvmStatic
        fun w(list: ArrayList<Boolean>): BooleanArray {
            // Copies the values in list order into a new primitive array; x does the same for
            // bytes.
            return CollectionsKt___CollectionsKt.toBooleanArray(list)
        }

        @JvmStatic
        fun x(list: ArrayList<Byte>): ByteArray {
            return CollectionsKt___CollectionsKt.toByteArray(list)
        }

        @JvmStatic
        fun y(list: ArrayList<Any?>): HashSet<Any?> {
            // Duplicates collapse to one entry.
            return CollectionsKt___CollectionsKt.toHashSet(list)
        }

        @JvmStatic
        fun z(
            iterable: Iterable<Any?>,
            comparator: `RepaymentSource$getMarketCount$$inlined$compareBy$1`<Any?>,
        ): SortedSet<Any?> {
            // Elements the comparator ranks equal collapse to one, so the set can be smaller than
            // the input.
            return CollectionsKt___CollectionsJvmKt.toSortedSet(iterable, comparator)
        }
    }
}
