package app.core;

import android.content.Context;
import android.os.Build;

import app.coroutines.ArgumentBundle;
import app.coroutines.ObjectFactory;

import com.valdano.intent.sdk.core.ObjectFactoryInitializationStrategy;

public class DeviceInfoInitializer implements ObjectFactoryInitializationStrategy {
  public Context context;
  public ObjectFactory sdkContext;

  public static String getSdkVersion() {
    return String.valueOf(Build.VERSION.SDK_INT);
  }

  public static String getManufacturer() {
    return Build.MANUFACTURER;
  }

  @Override
  public final boolean a() {
    return true;
  }

  @Override
  public final void a(ObjectFactory factory, ArgumentBundle arguments) {
    // Copies the static application context, so it must be set before this hook runs.
    this.context = ObjectFactory.applicationContext;
    this.sdkContext = factory;
  }
}
