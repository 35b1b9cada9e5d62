/*
 * Result action that asks to open an intent URL, in the given app package when one is set.
 */
package app.payment.result

class OpenIntentResult(val intentUrl: String, val targetAppPackageName: String): ActionBase() {
}
