/*
 * Interface that extends Observer2 without declaring any further methods.
 */
package unnamed;

public interface ExtendedListener extends Observer2 {}
