package app.handler

import app.coroutines.ObjectFactory

/**
 * What the JavaScript bridge asks of the screen that hosts the page.
 */
interface BridgeCallbackHandler {
    /**
     * The factory of the hosting screen; the bridge gets its SDK objects from it.
     */
    val objectFactory: ObjectFactory

    // Calls the page's function named callback with (error, response, context, data).
    fun sendCallback(callback: String?, error: String?, response: String?, context: String?, data: String?)

    // Opens intentUrl, in targetPackageName when given; the page hears the outcome through callback.
    fun openAppIntent(context: String?, intentUrl: String, targetPackageName: String?, callback: String?)
}
