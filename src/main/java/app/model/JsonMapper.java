package app.model;

import app.coroutines.ObjectFactory;
import app.message.BridgeMessage;

import org.json.JSONException;
import org.json.JSONObject;

public final class JsonMapper {
  /**
   * Makes the message type from JSON text; null for null or unparsable text.
   */
  public static <T extends BridgeMessage> T parse(String json, ObjectFactory factory, Class<T> cls) {
    if (json == null) {
      return null;
    }
    try {
      // Array or other non-object text throws and gives null.
      JSONObject parsed = new JSONObject(json);
      T message = factory.get(cls, null);
      // Replaces the JSON that initialize filled, so values it put, such as SdkContext's
      // sdkVersion, are gone.
      message.json = parsed;
      return message;
    } catch (JSONException e) {
      return null;
    }
  }
}
