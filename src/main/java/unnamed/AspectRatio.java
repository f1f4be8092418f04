/*
 * Immutable width and height pair with helpers that scale this size against another while keeping
 * this size's proportions, plus ordering by area. fitInside and fitOutside compare cross products
 * of the two sizes to pick which side of other to copy, then derive the remaining side by integer
 * division. equals and hashCode use both fields, while compareTo uses only their product.
 */
package unnamed;

import androidx.annotation.NonNull;

public final class AspectRatio implements Comparable {
    public final int height;
    public final int width;

    public AspectRatio(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /**
     * Trace: this 1x2 against other 4x4 gives 1*4 <= 4*2, so width becomes 4 and height 4*2/1 = 8,
     * a result 4x8. A zero width or height in this throws ArithmeticException on the branch that
     * divides by it.
     */
    public final AspectRatio fitInside(AspectRatio other) {
        int i3;
        int i2;
        int i4 = other.height;
        int i5 = this.width;
        int i6 = other.width;
        int i7 = this.height;
        if(i5 * i4 <= i6 * i7) {
            i3 = (i6 * i7) / i5;
            i2 = i6;
        } else {
            int i = (i5 * i4) / i7;
            i3 = i4;
            i2 = i;
        }
        return new AspectRatio(i2, i3);
    }

    /**
     * Trace: this 2x1 against other 4x4 gives 2*4 >= 4*1, so width becomes 4 and height 4*1/2 = 2,
     * a result 4x2. Integer division drops any remainder.
     */
    public final AspectRatio fitOutside(AspectRatio other) {
        int i3;
        int i2;
        int i4 = other.height;
        int i5 = this.width;
        int i6 = other.width;
        int i7 = this.height;
        if(i5 * i4 >= i6 * i7) {
            i3 = (i6 * i7) / i5;
            i2 = i6;
        } else {
            int i = (i5 * i4) / i7;
            i3 = i4;
            i2 = i;
        }
        return new AspectRatio(i2, i3);
    }

    /**
     * Orders by area only, so 2x3 and 3x2 compare as 0 even though equals returns false for them.
     */
    public final int compareTo(@NonNull Object other) {
        AspectRatio other2 = (AspectRatio) other;
        int i = this.height * this.width;
        int i2 = other2.height * other2.width;
        if(i2 < i) {
            return 1;
        }
        return i2 > i ? -1 : 0;
    }

    public final boolean equals(Object other) {
        if(this == other) {
            return true;
        }
        if(other != null) {
            Class otherClass = other.getClass();
            if(AspectRatio.class == otherClass) {
                AspectRatio aspectRatio = (AspectRatio) other;
                return this.width == aspectRatio.width && this.height == aspectRatio.height;
            }
        }

        return false;
    }

    public final int hashCode() {
        return (this.width * 31) + this.height;
    }

    public final String toString() {
        // The two numbers are joined with nothing between them, e.g. 16x9 gives "169".
        return this.width + "" + this.height;
    }
}
