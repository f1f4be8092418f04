/*
 * Interface for objects that expose a NullableRef through getDelegate.
 */
package unnamed;

public interface DelegateProvider {
   NullableRef getDelegate();
}
