/*
 * Event that wraps one result action so it can be posted to the result LiveData.
 */
package app.payment.result

class ResponseResult(val response: ActionBase): EventBase() {
}
