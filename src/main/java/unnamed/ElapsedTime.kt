/*
 * Immutable holder for a single millisecond count.
 */
package unnamed

public class ElapsedTime
public constructor(
  @JvmField public val millis: Long,

  ) {

}
