package app.bridge2;

import app.coroutines.ObjectFactory;

import java.util.List;

import kotlin.collections.CollectionsKt;

/**
 * Asks the wallet app for the user's mapping id; it answers {"mappingId": ...}.
 */
public final class MappingIdRequest extends BridgeCall {
  public MappingIdRequest(ObjectFactory factory) {
    super("getMappingId");
  }

  @Override
  public final List<BridgeField> getArguments() {
    // No extras are sent; the call name alone selects what the wallet app answers.
    return CollectionsKt.emptyList();
  }
}
