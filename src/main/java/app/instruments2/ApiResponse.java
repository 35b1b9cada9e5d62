package app.instruments2;

import app.message.BridgeMessage;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * The saved-instruments answer; the parsed instrument list is kept once it is read.
 */
public final class ApiResponse extends BridgeMessage {
  /**
   * Null until a reader stores the parsed list.
   */
  public List<AvailabilityResponse> cachedInstruments;

  /**
   * The "requestInfo" object as a map; empty when the answer has none.
   */
  public Map<String, Object> requestInfo() {
    Map<String, Object> info = new HashMap<>();
    JSONObject requestInfo = this.json.optJSONObject("requestInfo");
    if (requestInfo != null) {
      for (Iterator<String> keys = requestInfo.keys(); keys.hasNext(); ) {
        String key = keys.next();
        // Values as JSON holds them: nested objects stay JSONObject and JSON null stays
        // JSONObject.NULL; the map is a copy, so edits do not reach the JSON.
        info.put(key, requestInfo.opt(key));
      }
    }
    return info;
  }
}
