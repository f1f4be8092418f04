/*
 * Immutable list that reports size 0, offset 0 and no flags whatever array it was built with.
 * EMPTY is a shared instance backed by a zero-length array.
 */
package unnamed;

import java.util.Objects;

public final class EmptyImmutableList extends BaseImmutableList {
   public static final EmptyImmutableList EMPTY = new EmptyImmutableList(new Object[0]);
   public final transient Object[] elements;

   public EmptyImmutableList(Object[] elements) {
      this.elements = elements;
   }

   @Override
   public final void copyInto(Object[] destination) {
      // Copies zero elements, so the destination is left as it is, though arraycopy still needs it
      // to be non-null.
      System.arraycopy(this.elements, 0, destination, 0, 0);
   }

   @Override
   public final int getOffset() {
      return 0;
   }

   @Override
   public final int getFlags() {
      return 0;
   }

   @Override
   public final Object get(int index) {
      // The index is checked against a size of 0 before the array is read.
      Preconditions.checkElementIndex(index, 0);
      Object element = this.elements[index];
      Objects.requireNonNull(element);
      return element;
   }

   @Override
   public final Object[] internalArray() {
      return this.elements;
   }

   @Override
   public final int size() {
      return 0;
   }
}
