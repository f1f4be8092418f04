/*
 * Reports whether a class is registered and looks up type info for a class.
 */
package unnamed;

public interface TypeResolver {
  boolean isRegistered(Class<?> objectClass);

  TypeInfo lookupFactory(Class<?> anotherClass);
}
