package app.bridge2;

/**
 * Bridge field carrying a text value as it was given.
 */
public final class TextField extends BridgeField {
  public TextField(String key, String value) {
    super(key, value);
  }

  @Override
  public final Object getValue() {
    // Returned unchanged, so the extra is a String, or null when none was given.
    return this.value;
  }
}
