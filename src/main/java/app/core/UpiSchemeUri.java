package app.core;

import android.net.Uri;

public abstract class UpiSchemeUri {
  public static final Uri upiUri;

  static {
    upiUri = Uri.parse(String.format("%s://%s", "upi", "pay"));
  }
}
