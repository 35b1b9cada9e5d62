/*
 * Single shared instance of the bridge call named "establishBridge", which reports an empty
 * argument list on every call.
 */
package app.bridge2;

import java.util.List;

import kotlin.collections.CollectionsKt;

public final class EstablishBridgeCall extends BridgeCall {
  public static final EstablishBridgeCall INSTANCE = new EstablishBridgeCall();

  public EstablishBridgeCall() {
    super("establishBridge");
  }

  @Override
  public final List getArguments() {
    // The list is built by the Kotlin library, so callers get an empty list rather than null.
    return CollectionsKt.emptyList();
  }
}
