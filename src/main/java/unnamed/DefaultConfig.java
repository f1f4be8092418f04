/*
 * A Config whose nine base-class values are all passed as null, giving a default with none of them
 * set.
 */
package unnamed;

public final class DefaultConfig extends BaseConfig implements Config {

  protected DefaultConfig() {
    super(null, null, null, null, null, null, null, null, null);
  }

}
