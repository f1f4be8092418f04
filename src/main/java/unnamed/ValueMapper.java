/*
 * Interface that extends java.util.function.Function without adding any methods.
 */
package unnamed;

import java.util.function.Function;

public interface ValueMapper extends Function {}
