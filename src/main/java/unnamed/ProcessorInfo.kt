/*
 * Reads the JVM's available processor count once, when the object is first initialised.
 */
package unnamed

object ProcessorInfo {
    val PROCESSOR_COUNT: Int = Runtime.getRuntime().availableProcessors()
}
