package app.bridge2;

/**
 * Bridge field telling whether a single payment instrument is available.
 */
public final class SinglePaymentAvailableField extends BridgeField {
  public SinglePaymentAvailableField(boolean available) {
    super("singlePaymentInstrumentAvailable", available);
  }

  @Override
  public final Object getValue() {
    return this.value;
  }
}
