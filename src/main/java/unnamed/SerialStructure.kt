/*
 * A closed set of four singleton kinds under DescriptorKind, so a when over them can be
 * exhaustive.
 */
package unnamed

sealed class SerialStructure : DescriptorKind() {
    object FirstVariant : SerialStructure()
    object SecondVariant : SerialStructure()
    object ThirdVariant : SerialStructure()
    object FourthVariant : SerialStructure()
}
