/*
 * Captures the application context and object factory when the factory runs its initialization
 * strategies, then reads device and package details from them. The static getters need no setup,
 * but getPackageInfo depends on initialize having run first, because it reads the context field.
 */
package app.core;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import app.coroutines.ArgumentBundle;
import app.coroutines.ObjectFactory;

import com.valdano.intent.sdk.core.ObjectFactoryInitializationStrategy;

public class DeviceInfoInitializer implements ObjectFactoryInitializationStrategy {
  public Context context;
  public ObjectFactory factory;

  /**
   * Returns the API level as a decimal string; for example, level 33 gives "33".
   */
  public static String getSdkVersion() {
    return String.valueOf(Build.VERSION.SDK_INT);
  }

  public static String getManufacturer() {
    return Build.MANUFACTURER;
  }

  /**
   * The merchant app's own package info; throws when the hook has not set the context.
   */
  public PackageInfo getPackageInfo() throws PackageManager.NameNotFoundException {
    // Flag 0 asks for no optional sections, and an unknown package name raises
    // NameNotFoundException.
    return this.context.getPackageManager().getPackageInfo(this.context.getPackageName(), 0);
  }

  @Override
  public final boolean isEnabled() {
    return true;
  }

  @Override
  public final void initialize(ObjectFactory factory, ArgumentBundle arguments) {
    // The context comes from the factory's static field rather than from the arguments, which are
    // ignored.
    this.context = ObjectFactory.applicationContext;
    this.factory = factory;
  }
}
