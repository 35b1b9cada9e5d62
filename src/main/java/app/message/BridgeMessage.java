package app.message;

import app.coroutines.ArgumentBundle;
import app.coroutines.ObjectFactory;

import com.valdano.intent.sdk.core.ObjectFactoryInitializationStrategy;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A JSON object that the factory makes; subclasses name what the JSON is.
 */
public class BridgeMessage implements ObjectFactoryInitializationStrategy {
  public ObjectFactory factory;
  public JSONObject json = new JSONObject();

  @Override
  public boolean isEnabled() {
    // Never kept, so every factory get returns a fresh message.
    return false;
  }

  @Override
  public void initialize(ObjectFactory factory, ArgumentBundle arguments) {
    this.factory = factory;
  }

  /**
   * The value under the key as JSON holds it, or null when it is absent or JSON null.
   */
  @SuppressWarnings("unchecked")
  public <T> T get(String key) {
    Object value = this.json.opt(key);
    // The cast is unchecked: the wrong type fails where the caller uses the value, and numbers
    // come back as JSON holds them.
    return value == JSONObject.NULL ? null : (T) value;
  }

  public void put(String key, Object value) {
    try {
      // A null value removes the key; NaN or infinite numbers throw and are rethrown unchecked.
      this.json.put(key, value);
    } catch (JSONException e) {
      throw new IllegalArgumentException(e);
    }
  }

  public String toJsonString() {
    return this.json.toString();
  }
}
