/*
 * Abstract key/value pair for a bridge field; each subclass decides what getValue returns.
 */
package app.bridge2;

public abstract class BridgeField {
  public final String key;
  public final Object value;

  public BridgeField(String key, Object value) {
    this.key = key;
    this.value = value;
  }

  public abstract Object getValue();
}
