/*
 * Matches a syntax node when the value it holds is an instance of the class given at construction;
 * a null value never matches, and a node that is not a ValueNode makes the cast throw.
 */
package unnamed;

public final class ClassMatcher extends NodeMatcher {

  public ClassMatcher(Class clazz) {
    super(clazz);
  }

  @Override
  public final boolean matches(SyntaxNode node) {
    Object o = ((ValueNode) node).getValue();
    return type.isInstance(o);
  }
}
