/*
 * Event with final fields for a title, a nullable Boolean flag and a Bundle, each stored as
 * passed.
 */
package app.payment.result;

import android.os.Bundle;

public final class BundleEvent extends EventBase {
  public final String title;
  public final Boolean enabled;
  public final Bundle extras;

  public BundleEvent(String title, Boolean enabled, Bundle extras) {
    this.title = title;
    this.enabled = enabled;
    this.extras = extras;
  }
}
