/*
 * Collects a descriptor's elements in four parallel lists that addElement keeps aligned, with a
 * name set that rejects duplicates.
 */
package unnamed

import kotlin.collections.emptyList

internal class ElementRegistry(val name: String) {
     var annotations: List<Annotation> = emptyList()
     val names: MutableList<String> = ArrayList()
     val nameSet: MutableSet<String> = HashSet()
     val elements: MutableList<SerialDescriptor> = ArrayList()
     val elementLists: MutableList<List<Annotation>> = ArrayList()
     val optionalFlags: MutableList<Boolean> = ArrayList()

    companion object {
        @JvmStatic
        fun addElement(registry: ElementRegistry, elementName: String, descriptor: SerialDescriptor) {
            // Every added element gets an empty annotation list and a false optional flag.
            val elementAnnotations = emptyList<Annotation>()
            // Checked first, so a duplicate name throws IllegalArgumentException before any list
            // changes, and all lists keep the same length.
            if (!registry.nameSet.add(elementName)) throw IllegalArgumentException("Element with name '$elementName' is already registered in ${registry.name}")
            registry.names.add(elementName)
            registry.elements.add(descriptor)
            registry.elementLists.add(elementAnnotations)
            registry.optionalFlags.add(false)
        }
    }
}
