package app.bridge2;

public abstract class BridgeField {
  public final String key;
  public final Object value;

  public BridgeField(String key, Object value) {
    this.key = key;
    this.value = value;
  }

  /**
   * The marker argument is ignored.
   */
  public BridgeField(String key, Object value, int marker) {
    this(key, value);
  }

  public abstract Object getValue();
}
