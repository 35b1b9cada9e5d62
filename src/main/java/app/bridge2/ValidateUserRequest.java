package app.bridge2;

import app.coroutines.ObjectFactory;

import java.util.List;

import kotlin.collections.CollectionsKt;

/**
 * Asks the wallet app whether its user has the phone number of this hash; it answers
 * {"isPhoneNumberValid": bool}.
 */
public final class ValidateUserRequest extends BridgeCall {
  public final String phoneHash;

  public ValidateUserRequest(ObjectFactory factory, String phoneHash) {
    super("validateUser");
    this.phoneHash = phoneHash;
  }

  @Override
  public final List<BridgeField> getArguments() {
    // Only the hash is sent, under "phoneNumberHash"; the number itself is not among the extras.
    return CollectionsKt.listOf(new TextField("phoneNumberHash", this.phoneHash));
  }
}
