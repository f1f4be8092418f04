/*
 * Adds a polymorphic descriptor's two elements, a string type and a generic value, then copies the
 * serializer's annotations onto the builder.
 */
package unnamed

class PolymorphicDescriptorBuilder(private val polymorphicSerializer: PolymorphicBaseSerializer<Any>) : (ElementRegistry) -> Unit {
    override fun invoke(builder: ElementRegistry) {
        String.stringSerializer()
        builder.addElement("type", PrimitiveString.descriptor)
        // For a base class named Shape, the value descriptor is named
        // kotlinx.serialization.Polymorphic<Shape>.
        builder.addElement("value", SerialDescriptors.buildDescriptor("kotlinx.serialization.Polymorphic<" + polymorphicSerializer.baseClass.simpleName + ">", DescriptorKind.Generic, emptyArray<ElementDescriptor>()))
        val annotations = polymorphicSerializer.annotations
        builder.annotations = annotations
    }
}
