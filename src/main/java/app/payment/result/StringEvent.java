package app.payment.result;

public final class StringEvent extends ActionBase {
  public final String message;

  public StringEvent(String message) {
    // The marker argument to the base constructor is ignored.
    super(0);
    this.message = message;
  }
}
