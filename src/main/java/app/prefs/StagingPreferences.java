/*
 * Store backed by a fixed file name that differs from the production store's, so their values
 * never mix.
 */
package app.prefs;

public final class StagingPreferences extends SdkPreferencesStore {
  @Override
  public final String getPrefsName() {
    return "041f5b3b-3c24-4c58-91f5-e86e66514541";
  }
}
