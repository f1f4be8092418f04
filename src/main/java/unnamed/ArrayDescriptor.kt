package unnamed

/**
 * Descriptor reporting the serial name `kotlin.Array`.
 */
internal class ArrayDescriptor(elementDescriptor: Descriptor) : DescriptorBase(elementDescriptor) {
    /**
     * The name is fixed; the element descriptor goes to the base class.
     */
    override val serialName: String get() = "kotlin.Array"
}
