/*
 * Result action carrying the error message to show after a failed payment call.
 */
package app.payment.result

class ErrorResult(val errorMessage: String): ActionBase() {
}
