/*
 * Switch table from a WebView console message level ordinal to a case number: LOG 1, ERROR 2,
 * DEBUG 3, WARNING 4, TIP 5. Any level not listed reads 0.
 */
package app.webview;

import android.webkit.ConsoleMessage;

public abstract class ConsoleLevelMap {
  public static final int[] CASES;

  static {
    int count = ConsoleMessage.MessageLevel.values().length;
    int[] map = new int[count];
    map[ConsoleMessage.MessageLevel.LOG.ordinal()] = 1;
    map[ConsoleMessage.MessageLevel.ERROR.ordinal()] = 2;
    map[ConsoleMessage.MessageLevel.DEBUG.ordinal()] = 3;
    map[ConsoleMessage.MessageLevel.WARNING.ordinal()] = 4;
    map[ConsoleMessage.MessageLevel.TIP.ordinal()] = 5;
    CASES = map;
  }
}
