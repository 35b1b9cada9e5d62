/*
 * Turns a numeric error code into its constant name: 1, 2 and 3 each map to one name, and any
 * other code throws instead of returning.
 */
package app.bridge2;

public abstract class ErrorNames {
  public static String errorName(int code) {
    if (code != 1) {
      if (code != 2) {
         if (code != 3) {
            throw null;
         } else {
            return "PACKAGE_SIGNATURE_MISMATCHED";
         }
      } else {
         return "BIND_SERVICE_EXCEPTION";
      }
    } else {
      return "APP_NOT_RESPONDING";
    }
  }
}
