package app.core;

import android.net.Uri;

public abstract class UpiSchemeUri {
  public static final Uri upiUri;

  static {
    Object[] args = new Object[2];
    Object[] formatArgs = args;
    args[0] = "upi";
    args[1] = "pay";
    upiUri = Uri.parse(String.format("%s://%s", formatArgs));
  }
}
