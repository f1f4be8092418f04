/*
 * Callback that receives two integers through onPairChanged.
 */
package unnamed;

public interface IntPairListener {
    void onPairChanged(int i, int i2);
}
