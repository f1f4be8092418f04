/*
 * Holds one shared, member-less Sentinel instance created at class load.
 */
package unnamed;

public final class SingletonHolder<R> {

    public static final Sentinel INSTANCE = new Sentinel<>();

    public static final class Sentinel<R> {
    }
}
