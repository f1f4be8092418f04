/*
 * A contract for a value described by a type string and an integer amount.
 */
package unnamed;

public interface TypedAmount {
   String getType();

   int getAmount();
}
