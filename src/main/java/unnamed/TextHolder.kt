/*
 * Wraps a single immutable string, exposed as a public Java field.
 */
package unnamed

class TextHolder(@JvmField val value: String)
