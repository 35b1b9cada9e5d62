/*
 * Result action that loads a web URL with the bridge data for the pay page.
 */
package app.payment.result

import app.jsbridge.JsBridgeData

class WebPageResult(val webUrl: String, val payPageContext: JsBridgeData): ActionBase() {

}
