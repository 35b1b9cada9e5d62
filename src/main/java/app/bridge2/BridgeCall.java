package app.bridge2;

import java.util.List;

/**
 * One call to the wallet app's bridge: its name, and the fields that go with it as extras.
 */
public abstract class BridgeCall {
  /**
   * Sent as the method of the content provider call; the arguments become its extras.
   */
  public final String name;

  public BridgeCall(String name) {
    this.name = name;
  }

  public abstract List<BridgeField> getArguments();
}
