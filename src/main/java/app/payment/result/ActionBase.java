package app.payment.result;

public abstract class ActionBase {
  public ActionBase() {
  }

  /**
   * The marker argument is ignored.
   */
  public ActionBase(int marker) {
    this();
  }
}
