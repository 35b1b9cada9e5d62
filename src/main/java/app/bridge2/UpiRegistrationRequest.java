package app.bridge2;

import app.coroutines.ObjectFactory;

import java.util.List;

import kotlin.collections.CollectionsKt;

/**
 * Asks the wallet app whether the user has a UPI account registered; it answers {"result": bool}.
 */
public final class UpiRegistrationRequest extends BridgeCall {
  public UpiRegistrationRequest(ObjectFactory factory) {
    super("isUpiAccountRegistered");
  }

  @Override
  public final List<BridgeField> getArguments() {
    // No extras are sent with this call; its name alone selects it.
    return CollectionsKt.emptyList();
  }
}
