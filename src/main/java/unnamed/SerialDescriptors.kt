/*
 * Builds serial descriptors after rejecting a blank name, such as "  ", or the CLASS kind,
 * returning null once the error call returns.
 */
package unnamed

object SerialDescriptors {
    fun buildEmptyDescriptor(serialName: String, kind: NamedType, vararg typeParameters: SerialDescriptor): SerialDescriptorImpl? {
        if (serialName.isBlank()) {
            Errors.throwIllegalArgument("Blank serial names are prohibited")
            return null
        } else if (kind == SerialStructure.FirstVariant.CLASS) {
            Errors.throwIllegalArgument("For StructureKind.CLASS please use 'buildClassSerialDescriptor' instead")
            return null
        } else {
            // No elements are added to the registry, so the element count is whatever a fresh
            // registry's names hold.
            ElementRegistry(serialName).run {
                return SerialDescriptorImpl(serialName, kind, names.size, typeParameters.toList(), this)
            }
        }
    }

    fun buildSerialDescriptor(serialName: String, kind: NamedType, typeParameters: Array<out SerialDescriptor>, builder: ElementRegistry.() -> Unit): SerialDescriptorImpl? {
        if (serialName.isBlank()) {
            Errors.throwIllegalArgument("Blank serial names are prohibited")
            return null
        } else if (kind == SerialStructure.FirstVariant.CLASS) {
            Errors.throwIllegalArgument("For StructureKind.CLASS please use 'buildClassSerialDescriptor' instead")
            return null
        } else {
            val elementRegistry = ElementRegistry(serialName)
            // The builder must run before names.size is read, so that the element count includes
            // the elements it registers.
            builder(elementRegistry)
            return SerialDescriptorImpl(serialName, kind, elementRegistry.names.size, typeParameters.toList(), elementRegistry)
        }
    }
}
