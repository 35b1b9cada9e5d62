package app.network;

import java.util.Map;

import kotlin.coroutines.Continuation;

public abstract class NetworkCalls {
  /**
   * Casts the target to ApiManager, so any other RequestTarget fails with ClassCastException; the
   * continuation is never used and the call is always made with the final flag false.
   */
  public static NetworkResponse request(RequestTarget target, String endpoint, String payload, Map headers, Continuation continuation) {
    NetworkResponse response = ((ApiManager)target).post(endpoint, payload, headers, false);
    return response;
  }
}
