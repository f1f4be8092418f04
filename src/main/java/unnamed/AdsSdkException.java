/*
 * Exception that only carries a message, which goes unchanged to its superclass constructor.
 */
package unnamed;

public final class AdsSdkException extends dramerex.r9 {
    public AdsSdkException(String str) {
        super(str);
    }
}
