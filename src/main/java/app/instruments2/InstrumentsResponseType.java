/*
 * Parses a response type name into one of three int constants, matching the whole name exactly and
 * case-sensitively.
 */
package app.instruments2;

public abstract class InstrumentsResponseType {
  public static final int CONSENT_NOT_GRANTED = 1;
  public static final int SAVED_INSTRUMENTS = 2;
  public static final int UNEXPECTED_RESULT = 3;

  public static int fromName(String name) {
    if (name != null) {
      // The name "CONSENT_INTENT" maps to CONSENT_NOT_GRANTED (1); as further examples,
      // "SAVED_INSTRUMENTS" gives 2 and "UNKNOWN" gives 3.
      if (name.equals("CONSENT_INTENT")) {
        return CONSENT_NOT_GRANTED;
      }
      if (name.equals("SAVED_INSTRUMENTS")) {
        return SAVED_INSTRUMENTS;
      }
      if (name.equals("UNKNOWN")) {
        return UNEXPECTED_RESULT;
      }
      // Any other name throws, with that name appended to the message.
      throw new IllegalArgumentException("No enum constant com.valdano.intent.sdk.network.models.getInstruments.GetInstrumentsResponseNetwork.Type."
          .concat(name));
    } else {
      throw new NullPointerException("Name is null");
    }
  }
}
