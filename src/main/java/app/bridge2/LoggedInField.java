/*
 * Bridge field under the key "loggedIn"; getValue returns the stored boolean, boxed as a Boolean.
 */
package app.bridge2;

public final class LoggedInField extends BridgeField {
  public LoggedInField(boolean loggedIn) {
    super("loggedIn", loggedIn);
  }

  @Override
  public final Object getValue() {
    return this.value;
  }
}
