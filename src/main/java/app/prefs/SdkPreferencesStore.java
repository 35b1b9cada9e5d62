/*
 * Writes single values into a SharedPreferences file whose name each subclass supplies, opening
 * the file through the application context that ObjectFactory holds statically. Each put builds
 * its own editor and calls apply, so the value is visible in memory at once and written to disk
 * later, with no failure reported to the caller. Writing several keys therefore takes several
 * separate edits rather than one atomic commit.
 */
package app.prefs;

import app.coroutines.ArgumentBundle;
import app.coroutines.ObjectFactory;

import android.content.Context;
import android.content.SharedPreferences;

import com.valdano.intent.sdk.core.ObjectFactoryInitializationStrategy;

/**
 * Base class for reading and writing values in a named {@link SharedPreferences} file.
 */
public abstract class SdkPreferencesStore implements ObjectFactoryInitializationStrategy {
  public ObjectFactory factory;

  /**
   * Not final, so a subclass may override whether this store is enabled.
   */
  @Override
  public boolean isEnabled() {
    return true;
  }

  @Override
  public final void initialize(ObjectFactory factory, ArgumentBundle arguments) {
    this.factory = factory;
  }

  public final void setBatchSize(int batchSize) {
    // Stores the batch size under a fixed key, overwriting any earlier value.
    this.getPreferences().edit().putInt("event_batching_batch_size_int", batchSize).apply();
  }

  public final void putBoolean(String key, boolean value) {
    this.getPreferences().edit().putBoolean(key, value).apply();
  }

  public final void putInt(String key, int value) {
    this.getPreferences().edit().putInt(key, value).apply();
  }

  public final void putLong(String key, long value) {
    this.getPreferences().edit().putLong(key, value).apply();
  }

  public final void putString(String key, String value) {
    this.getPreferences().edit().putString(key, value).apply();
  }

  /**
   * Must return the same name on every call, because every access reopens the file by this name.
   */
  public abstract String getPrefsName();

  public final SharedPreferences getPreferences() {
    // Reads the static application context, so it must be set before any read or write.
    return ObjectFactory.applicationContext.getSharedPreferences(this.getPrefsName(), Context.MODE_PRIVATE);
  }
}
