/*
 * Interface that declares no members of its own beyond those of BaseComponent.
 */
package unnamed;

public interface MarkerType extends BaseComponent {}
