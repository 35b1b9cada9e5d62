/*
 * Bridge message requesting saved instruments; all of its behaviour is inherited from
 * BridgeMessage.
 */
package app.instruments2;

import app.message.BridgeMessage;

public final class SavedInstrumentsRequest extends BridgeMessage {

}
