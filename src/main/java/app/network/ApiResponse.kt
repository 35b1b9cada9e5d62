package app.network

/**
 * One HTTP answer: success for a 2xx code, and the body (or the failure's message) as value.
 */
class ApiResponse(val success: Boolean, val responseCode: Int, val value: String?)
