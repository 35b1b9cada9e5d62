package app.network;

import java.util.Map;

public abstract class NetworkCalls {
  /**
   * Casts the target to ApiManager, so any other RequestTarget fails with ClassCastException; the
   * call is always made with the final flag false.
   */
  public static ApiResponse request(RequestTarget target, String endpoint, String payload, Map headers) {
    return ((ApiManager)target).post(endpoint, payload, headers, false);
  }
}
