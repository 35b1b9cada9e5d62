package app.bridge2;

/**
 * Bridge field carrying the amount to be paid, in paise.
 */
public final class RequiredAmountField extends BridgeField {
  public final long amount;

  /**
   * The amount is stored both as the boxed field value and as a primitive long.
   */
  public RequiredAmountField(long amount) {
    super("requiredAmountInPaise", amount);
    this.amount = amount;
  }

  @Override
  public final Object getValue() {
    return this.amount;
  }
}
