package app.payment.result;

public abstract class EventBase {
  public EventBase() {
  }

  /**
   * The marker argument is ignored.
   */
  public EventBase(int marker) {
    this();
  }
}
