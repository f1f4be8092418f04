/*
 * A single shared object that takes all its behavior from InstanceBase.
 */
package unnamed

object Instance : InstanceBase()
