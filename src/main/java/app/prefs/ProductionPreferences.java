/*
 * Store backed by a fixed file name that differs from the staging store's, so their values never
 * mix.
 */
package app.prefs;

public final class ProductionPreferences extends SdkPreferencesStore {
  @Override
  public final String getPrefsName() {
    return "1bca992e-c98b-4ab7-a789-737ec20fd436-2";
  }
}
