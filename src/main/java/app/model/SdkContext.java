/*
 * The factory builds it with the SDK version and type in its JSON, and builds a new one on each
 * get, since BridgeMessage never asks to be kept. Across a Parcel it travels as that JSON text.
 */
package app.model;

import android.os.Parcel;
import android.os.Parcelable;

import app.coroutines.ArgumentBundle;
import app.coroutines.ObjectFactory;
import app.coroutines.ObjectFactoryHolder;
import app.message.BridgeMessage;

import com.valdano.intent.sdk.api.PhonePeKt;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * What the SDK tells the API and the pay page about itself.
 */
public final class SdkContext extends BridgeMessage implements Parcelable {
  public static final Creator<SdkContext> CREATOR = new Creator<SdkContext>() {
    @Override
    public SdkContext createFromParcel(Parcel parcel) {
      // Built without the factory, so initialize doesn't run and the factory field stays null, and
      // the fields come only from the parcel.
      SdkContext sdkContext = new SdkContext();
      try {
        sdkContext.json = new JSONObject(parcel.readString());
      } catch (JSONException e) {
        // Wrapped because createFromParcel can't throw a checked exception.
        throw new IllegalStateException(e);
      }
      return sdkContext;
    }

    @Override
    public SdkContext[] newArray(int size) {
      return new SdkContext[size];
    }
  };

  @Override
  public void initialize(ObjectFactory factory, ArgumentBundle arguments) {
    super.initialize(factory, arguments);
    put("sdkVersion", PhonePeKt.getSDKVersion());
    put("sdkType", ObjectFactoryHolder.INSTANCE.getSdkType());
  }

  /**
   * Returns the live object, so changes to it change this message.
   */
  public JSONObject getJsonObject() {
    return this.json;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel parcel, int flags) {
    parcel.writeString(this.json.toString());
  }
}
