/*
 * Forwards kind, serial name, element count and every per-element query to a descriptor built by
 * the producer on first use; nullability, annotations and inline status are fixed here and never
 * call the producer.
 */
package unnamed

/**
 * Implementation of [SerialDescriptor] that is based on lazily executed [producer] function.
 */
internal class LazySerialDescriptor(
    producer: () -> SerialDescriptor
) : SerialDescriptor {
    /**
     * Kotlin's default lazy is synchronized, so the producer runs at most once even when several
     * threads read it first.
     */
    private val elements: Lazy<SerialDescriptor> = lazy(producer)

    val original: SerialDescriptor get() = elements.value

    override val isNullable: Boolean get() = false
    override val annotations: List<Annotation> get() = emptyList()

    override val kind: NamedType get() = elements.value.kind
    override val elementsCount: Int get() = elements.value.elementsCount
    override val serialName: String get() = elements.value.serialName

    override fun getElementName(index: Int): String = elements.value.getElementName(index)
    override fun getElementIndex(name: String): Int = elements.value.getElementIndex(name)
    override fun getElementAnnotations(index: Int): List<Annotation> = elements.value.getElementAnnotations(index)
    override fun getElementDescriptor(index: Int): SerialDescriptor = elements.value.getElementDescriptor(index)
    override fun isElementOptional(index: Int): Boolean = elements.value.isElementOptional(index)

    override val isInline: Boolean get() = false
}
