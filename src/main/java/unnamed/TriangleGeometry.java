/*
 * Three mutable PointF corners of a triangle.
 */
package unnamed;

import android.graphics.PointF;

import androidx.annotation.RestrictTo;

@RestrictTo({RestrictTo.Scope.LIBRARY})
public final class TriangleGeometry {
    public final PointF pointA;
    public final PointF pointB;
    public final PointF pointC;

    // Each corner starts as a fresh PointF at the origin.
    public TriangleGeometry() {
        this.pointA = new PointF();
        this.pointB = new PointF();
        this.pointC = new PointF();
    }

    // Stores the given point objects themselves, so later changes made by the caller show through
    // here.
    public TriangleGeometry(PointF pointF, PointF pointF2, PointF pointF3) {
        this.pointA = pointF;
        this.pointB = pointF2;
        this.pointC = pointF3;
    }
}
