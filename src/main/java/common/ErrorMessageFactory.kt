package common

/**
 * Package names of the other UPI apps that the merchant can ask about.
 */
class ErrorMessageFactory {
    val gPayPackageName = "com.google.android.apps.nbu.paisa.user"
    val paytmPackageName = "net.one97.paytm"
}
