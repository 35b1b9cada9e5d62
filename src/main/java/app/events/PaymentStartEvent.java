/*
 * Bridge message marking the start of a payment; all of its behaviour is inherited from
 * BridgeMessage.
 */
package app.events;

import app.message.BridgeMessage;

public final class PaymentStartEvent extends BridgeMessage {

}
