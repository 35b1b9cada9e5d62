package app.bridge2;

import app.coroutines.ObjectFactory;

import java.util.List;

import kotlin.collections.CollectionsKt;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks the wallet app whether a one-click payment of the amount is possible for the sub-entity;
 * each condition field is answered by its key with a boolean.
 */
public final class CheckRequest extends BridgeCall {
  public final List<BridgeField> conditions;
  public final String subEntityId;

  public CheckRequest(ObjectFactory factory, String subEntityId, Number amount) {
    super("checkOneClickPay");
    this.subEntityId = subEntityId;
    this.conditions = CollectionsKt.listOf(
        new LoggedInField(true),
        new SinglePaymentAvailableField(true),
        new RequiredAmountField(amount.longValue()));
  }

  @Override
  public final List<BridgeField> getArguments() {
    // subEntityId goes last and is not a condition, so the answer need not hold it.
    return CollectionsKt.plus(this.conditions, new TextField("subEntityId", this.subEntityId));
  }

  /**
   * True only when the answer holds true for every condition; no answer or bad JSON is false.
   */
  public final boolean isOcpPayPossible(String answer) {
    if (answer == null) {
      return false;
    }
    try {
      JSONObject json = new JSONObject(answer);
      for (BridgeField condition : this.conditions) {
        // A missing key counts as false.
        if (!json.optBoolean(condition.key)) {
          return false;
        }
      }
      return true;
    } catch (JSONException e) {
      return false;
    }
  }
}
