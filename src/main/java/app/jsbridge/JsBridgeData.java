/*
 * Serializable holder whose getters are exposed to WebView JavaScript; Java code sets the public
 * fields directly and script reads them back.
 */
package app.jsbridge;

import android.webkit.JavascriptInterface;

import java.io.Serializable;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class JsBridgeData implements Serializable {
  public String sdkContext;
  public String appResult;
  public String flowId = "";

  @JavascriptInterface
  @Nullable
  public final String getSdkContext() {
    return this.sdkContext;
  }

  @JavascriptInterface
  @Nullable
  public final String getAppResult() {
    return this.appResult;
  }

  @JavascriptInterface
  @NotNull
  public final String getVersion() {
    // Fixed version string, identical on every call.
    return "2";
  }

  @JavascriptInterface
  @NotNull
  public final String getFlowId() {
    return this.flowId;
  }
}
