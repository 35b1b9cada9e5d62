/*
 * Adds nothing to BridgeMessage and is a separate type for JSON answers.
 */
package app.model;

import app.message.BridgeMessage;

public final class JsonResponse extends BridgeMessage {

}
