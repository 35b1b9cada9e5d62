package app.instruments2;

import app.message.BridgeMessage;

/**
 * Reads the {@code available} flag; a missing value counts as not available.
 */
public final class AvailabilityResponse extends BridgeMessage {
  /**
   * A stored value that is not a Boolean fails the cast with ClassCastException.
   */
  public final boolean isAvailable() {
    Boolean available = (Boolean)this.get("available");
    boolean result;
    if (available == null) {
      result = false;
    } else {
      result = available;
    }

    return result;
  }
}
