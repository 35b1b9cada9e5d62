/*
 * Action carrying a single message string, fixed at construction.
 */
package app.payment.result;

public final class StringEvent extends ActionBase {
  public final String message;

  public StringEvent(String message) {
    this.message = message;
  }
}
