package common

/**
 * Package names of the other UPI apps that the merchant can ask about.
 */
class UpiAppPackages {
    /**
     * Plain package names; changing one changes which installed app is meant.
     */
    val gPayPackageName = "com.google.android.apps.nbu.paisa.user"
    val paytmPackageName = "net.one97.paytm"
}
