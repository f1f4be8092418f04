/*
 * Holds a descriptor's serial name, kind, element names, descriptors, annotations and optional
 * flags, copied into arrays from an ElementRegistry so that the accessors are plain index lookups.
 * Equality compares the name, type parameters, element count and, for each element, the
 * descriptor's h() and kind. hashCode uses only the name and type parameters, so equal objects
 * hash alike.
 */
package unnamed

class hh3(
    val serialName: String,
    override val kind: lh3,
    val elementsCount: Int,
    typeParameters: List<eh3>,
    builder: ElementRegistry
) : eh3, wb0 {
    
    override val annotations: List<Annotation> = builder.annotations
    override val isInline: Boolean = false

    val elementNames: Set<String> = builder.names.toHashSet()
    val elementNamesArray = builder.names.toTypedArray()
    
    val elementDescriptors = DescriptorArrays.toArray(builder.elements)
    val elementAnnotations = builder.elementLists.toTypedArray()
    val elementOptionality = builder.optionalFlags.toBooleanArray()
    /**
     * Maps each name to its position. With duplicate names the later index wins; for example, [a,
     * b, a] maps a to 2.
     */
    val elementIndices = elementNamesArray.withIndex().associate { it.value to it.index }
    val typeParameterDescriptors = DescriptorArrays.toArray(typeParameters)
    private val hashCodeValue by lazy {
        (17 + serialName.hashCode()) * 31 + typeParameterDescriptors.contentHashCode()
    }

    override fun a(): Set<String> = elementNames
    override fun b(): Boolean = false
    /**
     * An unknown name yields -3 rather than throwing.
     */
    override fun c(name: String) = elementIndices[name] ?: -3
    override fun d(): Int = elementsCount
    override fun e(index: Int) = elementNamesArray[index]
    override fun f(index: Int) = elementAnnotations[index]
    override fun g(index: Int) = elementDescriptors[index]
    override fun h(): String = serialName
    override fun i(index: Int) = elementOptionality[index]

    override fun hashCode(): Int = hashCodeValue

    override fun equals(other: Any?): Boolean = other is hh3 &&
        serialName == other.serialName &&
        typeParameterDescriptors.contentEquals(other.typeParameterDescriptors) &&
        elementsCount == other.elementsCount &&
        (0 until elementsCount).all {
            elementDescriptors[it].h() == other.elementDescriptors[it].h() &&
                elementDescriptors[it].kind == other.elementDescriptors[it].kind
        }


    /**
     * Example: name Point with elements x and y prints Point(x, y).
     */
    override fun toString(): String = (0 until elementsCount).joinToString(
        ", ",
        "$serialName(",
        ")"
    ) { i -> elementNamesArray[i] }
}
