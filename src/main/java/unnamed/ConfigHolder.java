/*
 * Holds one shared MapFieldWriter, built when this class is first initialized.
 */
package unnamed;

public final class ConfigHolder {
    public static final MapFieldWriter INSTANCE = new MapFieldWriter();

    static {
    ProtoRegistry defaultInstance = ProtoRegistry.DEFAULT;
    }
}
