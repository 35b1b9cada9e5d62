/*
 * Exposes the merchant-facing entry points of a payment SDK as one object whose JvmStatic methods
 * can be called from Java and Kotlin. init must run first. It builds an ObjectFactory, publishes
 * it in ObjectFactoryHolder, resets the shared key-value store and writes the merchant id,
 * environment, app id and flow id, which later methods read back through
 * ObjectFactoryHolder.getObjectFactory(). The startTransaction and startCheckoutPage overloads
 * store the token, start an event sync and send transaction events. They then put the request and
 * factory into an Intent for a payment activity, launched either with a request code or through an
 * ActivityResultLauncher. The remaining methods check installed apps and run registration and
 * user-validation requests through ObjectFactoryHolder.execute, then send a result event before
 * answering the caller's callback.
 */
package com.valdano.intent.sdk.api

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle

import androidx.activity.result.ActivityResultLauncher

import app.bridge2.EstablishBridgeCall
import app.bridge2.UpiRegistrationRequest
import app.bridge2.ValidateUserRequest

import callbacks.ShowPhonePeResultHandler
import callbacks.UserValidityResultHandler

import common.UpiAppPackages
import app.core.LinkType
import app.core.PackageUtils
import app.core.ServiceAction

import app.coroutines.AnalyticsTracker
import app.coroutines.EventSyncTask
import app.coroutines.InitBackgroundTask
import app.coroutines.ObjectFactory
import app.coroutines.ObjectFactoryHolder

import handler.EstablishBridgeHandler

import logger.LogSettings
import app.logging.Logger

import model.PhonePeConfig

import app.payment.request.PaymentModeRequest

import transaction.B2bPgV2Impl
import transaction.B2bPgV2SimpleImpl

import com.valdano.intent.sdk.api.models.PhonePeEnvironment
import com.valdano.intent.sdk.api.models.SDKType
import com.valdano.intent.sdk.api.models.transaction.TransactionRequest
import com.valdano.intent.sdk.api.models.transaction.paymentMode.PayPagePaymentMode
import com.valdano.intent.sdk.api.models.transaction.paymentMode.PpeIntentPaymentMode
import com.valdano.intent.sdk.api.models.transaction.paymentMode.UpiIntentPaymentMode
import com.valdano.intent.sdk.ui.b2bPg.B2bPgActivity

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import org.json.JSONObject

/**
 * Holds no fields of its own: all state lives in ObjectFactory's shared store and
 * ObjectFactoryHolder, so the order in which these methods are called matters.
 */
object PhonePeKt {

    @MerchantAPI
    @JvmStatic
    @JvmOverloads
    fun init(
        context: Context,
        merchantId: String,
        flowId: String,
        phonePeEnvironment: PhonePeEnvironment = PhonePeEnvironment.RELEASE,
        enableLogging: Boolean = false,
        appId: String? = null
    ): Boolean {
        try {
            // Set before anything else logs, so the enableLogging flag governs every later debug
            // call, including the one just below.
            Logger.logger = LogSettings(enableLogging)
            Logger.debug(
                "InitHandler",
                "initializing SDK with mid = $merchantId, env = $phonePeEnvironment",
                null,
            )
            // The new factory is published in the holder first. The store is then reached through
            // the class rather than the instance, so clearing it drops values left by any earlier
            // init before the fresh ones are written.
            val objectFactory = ObjectFactory(context)
            ObjectFactoryHolder.factory = objectFactory
            ObjectFactory.store.values.clear()
            ObjectFactoryHolder.saveFlowId(objectFactory, flowId)
            // These keys are read back by the analytics map below; a null appId is stored as it is
            // and becomes an empty string there.
            ObjectFactory.putValue("com.valdano.android.sdk.MerchantId", merchantId)
            ObjectFactory.putValue("merchantSdkEnv", phonePeEnvironment)
            ObjectFactory.putValue("com.valdano.android.sdk.AppId", appId)
            Logger.debug(
                "InitHandler",
                "SDK initialized, flow id = ${(ObjectFactory.getValue("flowId") as String?) ?: ""}",
                null
            )

            // Built by reading the store rather than the parameters. For example, merchantId M1
            // with appId null yields manifestMerchantId M1 and an empty manifestAppId.
            val map = mapOf(
                "manifestMerchantId" to ((ObjectFactory.getValue("com.valdano.android.sdk.MerchantId") as String?) ?: ""),
                "manifestAppId" to ((ObjectFactory.getValue("com.valdano.android.sdk.AppId") as String?) ?: ""),
                "sdkEnvKey" to ((ObjectFactory.getValue("merchantSdkEnv") as PhonePeEnvironment).name
                    ?: PhonePeEnvironment.RELEASE.toString()),
            )
            AnalyticsTracker.logEvent(ServiceAction.INIT, map)
            // Runs in a fresh IO-dispatcher scope that nothing here cancels, so init returns
            // without waiting for this task.
            CoroutineScope(Dispatchers.IO).launch { InitBackgroundTask().run() }
            // Dispatches the bridge-establishing call through the holder, with
            // EstablishBridgeHandler receiving its outcome.
            ObjectFactoryHolder.execute(objectFactory, EstablishBridgeCall.INSTANCE, EstablishBridgeHandler)
            // Event sync at init is skipped when appId is null or empty; every startTransaction
            // overload starts it again without that condition.
            if (!appId.isNullOrEmpty()) {
                CoroutineScope(Dispatchers.IO).launch { EventSyncTask().run() }
            } else
                Logger.debug("InitHandler", "not syncing events in init", null)
            return true
        } catch (phonePeInitException: PhonePeInitException) {
            Logger.error("InitHandler", "unable to init sdk : ${phonePeInitException.message}")
        }
        return false
    }

    /**
     * The steps are shared with the launcher overload below: store the token, start the event
     * sync, send transaction events, then build the internal request and launch B2bPgActivity.
     * Only the launch step differs.
     */
    @MerchantAPI
    @JvmStatic
    @Throws(PhonePeInitException::class)
    fun startTransaction(
        activity: Activity,
        request: TransactionRequest,
        requestCode: Int
    ) {
        Logger.debug("PhonePeKt", "starting transaction with request = $request", null)
        // The factory obtained here is used for the events and is also parcelled into the launch
        // bundle below.
        val objectFactory = ObjectFactoryHolder.getObjectFactory()
        // Written to the shared store under KEY_PRIMER_TOKEN before the activity is launched.
        ObjectFactory.putValue("KEY_PRIMER_TOKEN", request.token)
        CoroutineScope(Dispatchers.IO).launch { EventSyncTask().run() }

        val b2bPgV2Impl = B2bPgV2Impl()
        // For events, the target app is the request's own targetApp in UPI intent mode and the
        // resolved package name for PpeIntentPaymentMode. It is null for any other mode, such as
        // PayPagePaymentMode, and the link type follows the same three-way split.
        b2bPgV2Impl.sendTransactionEvents(
            objectFactory,
            request.orderId,
            when (request.paymentMode) {
                is UpiIntentPaymentMode -> request.paymentMode.targetApp
                is PpeIntentPaymentMode -> PackageUtils.getPhonePePackageName(objectFactory)
                else -> null
            },
            request.paymentMode.type.name,
            request.toString(),
            ServiceAction.PG_PAY_V2,
            when (request.paymentMode) {
                is UpiIntentPaymentMode -> LinkType.UPI_DIRECT
                is PpeIntentPaymentMode -> request.paymentMode.selectedInstrumentForEvents
                else -> null
            }
        )
        Logger.debug("B2bPgV2Impl", "preparing intent", null)
        // The payment mode travels as its JSON string plus its type name inside a single object
        // that the bundle carries through putSerializable.
        val requestInternal = PaymentModeRequest(
            request.token,
            request.paymentMode.getJsonRepresentation().toString(),
            request.paymentMode.type.name,
            request.headers
        )
        // Recomputed with the same rules as the event argument above; a null result is put into
        // the bundle as a null openIntentWithApp string.
        val targetApp = when (request.paymentMode) {
            is UpiIntentPaymentMode -> request.paymentMode.targetApp
            is PpeIntentPaymentMode -> PackageUtils.getPhonePePackageName(objectFactory)
            else -> null
        }
        val bundle = Bundle()
        // The three keys data_factory, request and openIntentWithApp make up everything this path
        // hands to the activity.
        bundle.putParcelable("data_factory", objectFactory)
        bundle.putSerializable("request", requestInternal)
        bundle.putString("openIntentWithApp", targetApp)
        val intent = Intent(activity, B2bPgActivity::class.java)
        intent.putExtras(bundle)
        // CLEAR_TOP together with SINGLE_TOP makes Android reuse an existing B2bPgActivity in the
        // task, delivering this intent to its onNewIntent and finishing any activities above it,
        // instead of stacking a second copy.
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
        Logger.debug("PhonePeKt", "starting activity with $requestCode request code", null)
        // The outcome comes back to the activity's onActivityResult tagged with this requestCode.
        activity.startActivityForResult(intent, requestCode)
    }

    /**
     * Same steps as the request-code overload, except that a Context builds the Intent and the
     * caller's ActivityResultLauncher delivers the result.
     */
    @MerchantAPI
    @JvmStatic
    @Throws(PhonePeInitException::class)
    fun startTransaction(
        context: Context,
        request: TransactionRequest,
        activityResultLauncher: ActivityResultLauncher<Intent>
    ) {
        Logger.debug("PhonePeKt", "starting transaction with request = $request", null)
        val objectFactory = ObjectFactoryHolder.getObjectFactory()
        ObjectFactory.putValue("KEY_PRIMER_TOKEN", request.token)

        CoroutineScope(Dispatchers.IO).launch { EventSyncTask().run() }

        val b2bPgV2Impl = B2bPgV2Impl()
        b2bPgV2Impl.sendTransactionEvents(
            objectFactory,
            request.orderId,
            when (request.paymentMode) {
                is UpiIntentPaymentMode -> request.paymentMode.targetApp
                is PpeIntentPaymentMode -> PackageUtils.getPhonePePackageName(objectFactory)
                else -> null
            },
            request.paymentMode.type.name,
            request.toString(),
            ServiceAction.PG_PAY_V2,
            when (request.paymentMode) {
                is UpiIntentPaymentMode -> LinkType.UPI_DIRECT
                is PpeIntentPaymentMode -> request.paymentMode.selectedInstrumentForEvents
                else -> null
            }
        )
        Logger.debug("B2bPgV2Impl", "preparing intent", null)
        val requestInternal = PaymentModeRequest(
            request.token,
            request.paymentMode.getJsonRepresentation().toString(),
            request.paymentMode.type.name,
            request.headers
        )
        val targetApp = when (request.paymentMode) {
            is UpiIntentPaymentMode -> request.paymentMode.targetApp
            is PpeIntentPaymentMode -> PackageUtils.getPhonePePackageName(objectFactory)
            else -> null
        }
        val bundle = Bundle()
        bundle.putParcelable("data_factory", objectFactory)
        bundle.putSerializable("request", requestInternal)
        bundle.putString("openIntentWithApp", targetApp)
        val intent = Intent(context, B2bPgActivity::class.java)
        intent.putExtras(bundle)
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
        Logger.debug("PhonePeKt", "starting activity with activityResultLauncher", null)
        // The caller's registered launcher receives the activity result in its own callback.
        activityResultLauncher.launch(intent)
    }

    /**
     * Overload for the primitive TransactionRequest, which carries raw request JSON and an
     * explicit target package instead of a typed payment mode; intent construction is left to
     * B2bPgV2SimpleImpl.
     */
    @MerchantAPI
    @JvmStatic
    @Throws(PhonePeInitException::class)
    fun startTransaction(
        activity: Activity,
        request: com.valdano.intent.sdk.api.models.transaction.primitive.TransactionRequest,
        requestCode: Int
    ) {
        Logger.debug(
            "PhonePeKt",
            "starting transaction with order id = ${request.orderId} and targetAppPackageName = ${request.targetAppPackageName}",
            null
        )
        val objectFactory = ObjectFactoryHolder.getObjectFactory()
        ObjectFactory.putValue("KEY_PRIMER_TOKEN", request.token)
        CoroutineScope(Dispatchers.IO).launch { EventSyncTask().run() }

        val b2bPgV2SimpleImpl = B2bPgV2SimpleImpl()
        // Reads paymentMode.type from the raw JSON only for analytics. Malformed JSON or a missing
        // paymentMode object lands in the catch and yields an empty string; a missing object makes
        // optJSONObject return null, so the chained call throws. For example,
        // {'paymentMode':{'type':'PAY_PAGE'}} yields PAY_PAGE.
        val paymentModeType = try {
            JSONObject(request.requestJSON).optJSONObject("paymentMode").optString("type", "")
        } catch (e: Exception) {
            Logger.error("B2bPgV2SimpleImpl", "error while extracting payment mode type from json req : ${e.message}")
            ""
        }
        Logger.debug("B2bPgV2SimpleImpl", "extracted paymentModeType = $paymentModeType", null)
        // Unlike the typed overloads, the link type is always null here and the action is
        // PG_PAY_V2_SIMPLE.
        b2bPgV2SimpleImpl.sendTransactionEvents(
            objectFactory,
            request.orderId,
            request.targetAppPackageName,
            paymentModeType,
            request.toString(),
            ServiceAction.PG_PAY_V2_SIMPLE,
            null,
        )
        // Bundle contents and flags for this path are decided inside getActivityIntent rather than
        // here.
        val intent = b2bPgV2SimpleImpl.getActivityIntent(activity, objectFactory, request)
        Logger.debug("PhonePeKt", "starting activity with $requestCode request code", null)
        activity.startActivityForResult(intent, requestCode)
    }

    /**
     * Launcher counterpart of the primitive overload; only the Context used for the Intent and the
     * final launch call differ.
     */
    @MerchantAPI
    @JvmStatic
    @Throws(PhonePeInitException::class)
    fun startTransaction(
        context: Context,
        request: com.valdano.intent.sdk.api.models.transaction.primitive.TransactionRequest,
        activityResultLauncher: ActivityResultLauncher<Intent>
    ) {
        Logger.debug(
            "PhonePeKt",
            "starting transaction with order id = ${request.orderId} and targetAppPackageName = ${request.targetAppPackageName}",
            null
        )
        val objectFactory = ObjectFactoryHolder.getObjectFactory()
        ObjectFactory.putValue("KEY_PRIMER_TOKEN", request.token)

        CoroutineScope(Dispatchers.IO).launch { EventSyncTask().run() }

        val b2bPgV2SimpleImpl = B2bPgV2SimpleImpl()
        // Same extraction as the request-code overload, falling back to an empty type on any
        // exception.
        val paymentModeType = try {
            JSONObject(request.requestJSON).optJSONObject("paymentMode").optString("type", "")
        } catch (e: Exception) {
            Logger.error("B2bPgV2SimpleImpl", "error while extracting payment mode type from json req : ${e.message}")
            ""
        }
        Logger.debug("B2bPgV2SimpleImpl", "extracted paymentModeType = $paymentModeType", null)
        b2bPgV2SimpleImpl.sendTransactionEvents(
            objectFactory,
            request.orderId,
            request.targetAppPackageName,
            paymentModeType,
            request.toString(),
            ServiceAction.PG_PAY_V2_SIMPLE,
            null,
        )
        val intent = b2bPgV2SimpleImpl.getActivityIntent(context, objectFactory, request)
        Logger.debug("PhonePeKt", "starting activity with activityResultLauncher", null)
        activityResultLauncher.launch(intent)
    }

    /**
     * Wraps token and orderId in a typed TransactionRequest with PayPagePaymentMode. As a result,
     * the target app and link type in the events are null and no app package goes into the bundle.
     */
    @MerchantAPI
    @JvmStatic
    @Throws(PhonePeInitException::class)
    fun startCheckoutPage(
        activity: Activity,
        token: String,
        orderId: String,
        requestCode: Int
    ) {
        startTransaction(activity, TransactionRequest(orderId, token, PayPagePaymentMode), requestCode)
    }

    /**
     * Launcher variant of the checkout wrapper, delegating to the launcher-based typed
     * startTransaction.
     */
    @MerchantAPI
    @JvmStatic
    @Throws(PhonePeInitException::class)
    fun startCheckoutPage(
        context: Context,
        token: String,
        orderId: String,
        activityResultLauncher: ActivityResultLauncher<Intent>
    ) {
        startTransaction(context, TransactionRequest(orderId, token, PayPagePaymentMode), activityResultLauncher)
    }

    @MerchantAPI
    @JvmStatic
    fun setAdditionalInfo(sdkType: SDKType) {
        // Kept on the holder for other components; nothing in this object reads it back.
        ObjectFactoryHolder.sdkType = sdkType
    }

    @MerchantAPI
    @JvmStatic
    fun getSDKVersion(): String = "5.0.0-2456290-SNAPSHOT"

    /**
     * With strictCheck false, only installation is tested. With strictCheck true, the package must
     * also be enabled according to ObjectFactoryHolder.isPackageEnabled, so an installed but
     * disabled app returns false.
     */
    @MerchantAPI
    @JvmStatic
    @Throws(PhonePeInitException::class)
    fun isPhonePeAppInstalled(strictCheck: Boolean): Boolean {
        val packageName = PackageUtils.getPhonePePackageName(ObjectFactoryHolder.getObjectFactory())
        return if (strictCheck) {
            PackageUtils.isAppInstalled(
                ObjectFactory.applicationContext,
                packageName
            ) && ObjectFactoryHolder.isPackageEnabled(
                ObjectFactoryHolder.getObjectFactory(),
                PackageUtils.getPhonePePackageName(ObjectFactoryHolder.getObjectFactory())
            )
        } else
            PackageUtils.isAppInstalled(ObjectFactory.applicationContext, packageName)
    }

    /**
     * Same strict and non-strict rule, with the package name taken from the UpiAppPackages
     * instance the factory provides.
     */
    @MerchantAPI
    @JvmStatic
    @Throws(PhonePeInitException::class)
    fun isGooglePayAppInstalled(strictCheck: Boolean): Boolean {
        val packageName =
            ObjectFactoryHolder.getObjectFactory()
                .get(UpiAppPackages::class.java).gPayPackageName
        return if (strictCheck) {
            PackageUtils.isAppInstalled(
                ObjectFactory.applicationContext,
                packageName
            ) && ObjectFactoryHolder.isPackageEnabled(
                ObjectFactoryHolder.getObjectFactory(),
                ObjectFactoryHolder.getObjectFactory()
                    .get(UpiAppPackages::class.java).gPayPackageName
            )
        } else
            PackageUtils.isAppInstalled(ObjectFactory.applicationContext, packageName)
    }

    /**
     * Same pattern again, using UpiAppPackages.paytmPackageName for both the installation and the
     * enabled check.
     */
    @MerchantAPI
    @JvmStatic
    @Throws(PhonePeInitException::class)
    fun isPayTMAppInstalled(strictCheck: Boolean): Boolean {
        val packageName = ObjectFactoryHolder.getObjectFactory()
            .get(UpiAppPackages::class.java).paytmPackageName
        return if (strictCheck) {
            PackageUtils.isAppInstalled(
                ObjectFactory.applicationContext,
                packageName
            ) && ObjectFactoryHolder.isPackageEnabled(
                ObjectFactoryHolder.getObjectFactory(),
                ObjectFactoryHolder.getObjectFactory()
                    .get(UpiAppPackages::class.java).paytmPackageName
            )
        } else
            PackageUtils.isAppInstalled(ObjectFactory.applicationContext, packageName)
    }

    /**
     * Reports registered && show to the callback. Bypass answers true at once, and a package that
     * isn't installed answers false. If the sdk_config_is_should_show_enabled preference is false
     * (it defaults to true when absent), the enabled state alone is reported. Otherwise an
     * UpiRegistrationRequest runs and its boolean becomes show; for example, an enabled package
     * whose request answers false gives false.
     */
    @MerchantAPI
    @JvmStatic
    @Throws(PhonePeInitException::class)
    fun isUPIAccountRegistered(callback: ShowPhonePeCallback) {
        AnalyticsTracker.logEvent(ServiceAction.IS_UPI_ACCOUNT_REGISTERED, null)
        // A null or false result both fall through to the real checks below.
        if (ObjectFactoryHolder.shouldBypassChecks(ObjectFactoryHolder.getObjectFactory()) == true) {
            sendIsUpiAccountRegisteredResult(true, callback, true)
            return
        }
        val packageName = PackageUtils.getPhonePePackageName(ObjectFactoryHolder.getObjectFactory())
        if (PackageUtils.isAppInstalled(ObjectFactory.applicationContext, packageName)) {
            // Holds whether the package is enabled; it is later combined with the request's
            // answer.
            val registered = ObjectFactoryHolder.isPackageEnabled(
                ObjectFactoryHolder.getObjectFactory(),
                PackageUtils.getPhonePePackageName(ObjectFactoryHolder.getObjectFactory())
            )
            if (ObjectFactoryHolder.getObjectFactory()
                    .get(PhonePeConfig::class.java)
                    .store.getPreferences()
                    .getBoolean("sdk_config_is_should_show_enabled", true)
            ) {
                // Wraps the caller's callback so that the asynchronous answer is combined with
                // registered before it is delivered.
                val registrationCallback = ShowPhonePeCallback {
                    sendUpiRegistrationResult(registered, callback, it)
                }
                if (PackageUtils.isAppInstalled(ObjectFactory.applicationContext, packageName)) {
                    ObjectFactoryHolder.execute(
                        ObjectFactoryHolder.getObjectFactory(),
                        UpiRegistrationRequest(ObjectFactoryHolder.getObjectFactory()),
                        ShowPhonePeResultHandler(registrationCallback)
                    )
                } else {
                    try {
                        val eventManager = ObjectFactoryHolder.getObjectFactory().get(AnalyticsTracker::class.java)
                        eventManager.sendEvent(eventManager.createEvent("APP_NOT_INSTALLED"))
                    } catch (exception: Exception) {
                        Logger.error("EventDebug", "error in send event")
                    }
                    registrationCallback.onResponse(false)
                }
            } else
                sendIsUpiAccountRegisteredResult(true, callback, registered)
        } else {
            // Analytics failures are logged and swallowed so that the callback below still fires.
            try {
                val eventManager = ObjectFactoryHolder.getObjectFactory().get(AnalyticsTracker::class.java)
                eventManager.sendEvent(eventManager.createEvent("APP_NOT_INSTALLED"))
            } catch (exception: Exception) {
                Logger.error("EventDebug", "error in send event")
            }
            // With show false and registered false, the caller receives false.
            sendIsUpiAccountRegisteredResult(false, callback, false)
        }
    }

    /**
     * Bypass reports the valid status at once. Otherwise the number is hashed with
     * PackageUtils.sha256 and sent in a ValidateUserRequest whose handler answers the callback. An
     * exception thrown while building or dispatching the request is reported as the invalid
     * status.
     */
    @MerchantAPI
    @JvmStatic
    @Throws(PhonePeInitException::class)
    fun validateUser(phoneNumber: String, callback: UserValidityCallback) {
        AnalyticsTracker.logEvent(
            ServiceAction.VALIDATE_USER,
            mapOf("mobileNumber" to phoneNumber)
        )
        if (ObjectFactoryHolder.shouldBypassChecks(ObjectFactoryHolder.getObjectFactory()) == true) {
            sendValidateUserResult(
                UserValidityStatus.getValidityStatus(true),
                callback
            )
        } else {
            try {
                ObjectFactoryHolder.execute(
                    ObjectFactoryHolder.getObjectFactory(),
                    ValidateUserRequest(
                        ObjectFactoryHolder.getObjectFactory(),
                        PackageUtils.sha256(phoneNumber)
                    ),
                    UserValidityResultHandler(callback)
                )
            } catch (e: Exception) {
                // Logs the message to analytics, then still answers the callback, so the caller
                // gets a result on this path too.
                AnalyticsTracker.logError(e.message)
                val validityStatus = UserValidityStatus.getValidityStatus(false)
                sendValidateUserResult(validityStatus, callback)
            }
        }
    }

    @MerchantAPI
    @JvmStatic
    @Throws(PhonePeInitException::class)
    fun getPhonePeAppVersionCode(): Long {
        // Asks PackageUtils.getAppVersionCode for the version code of the package from
        // getPhonePePackageName; what comes back for a package that isn't installed depends on
        // that helper.
        val packageName = PackageUtils.getPhonePePackageName(ObjectFactoryHolder.getObjectFactory())
        return PackageUtils.getAppVersionCode(ObjectFactoryHolder.getObjectFactory(), packageName)
    }

    @MerchantAPI
    @JvmStatic
    @Throws(PhonePeInitException::class)
    fun getUpiApps(): List<UPIApplicationInfo> {
        // Logs a GET_UPI_APPS event, then returns whatever list the holder builds from the
        // installed apps.
        AnalyticsTracker.logEvent(ServiceAction.GET_UPI_APPS, null)
        return ObjectFactoryHolder.getInstalledUpiApps(ObjectFactoryHolder.getObjectFactory())
    }

    /**
     * If delivering the result throws, the error is logged to analytics and a false/false result
     * is delivered instead.
     */
    private fun sendUpiRegistrationResult(
        registered: Boolean,
        callback: ShowPhonePeCallback,
        show: Boolean
    ) {
        try {
            sendIsUpiAccountRegisteredResult(show, callback, registered)
        } catch (e: java.lang.Exception) {
            AnalyticsTracker.logError(e.message)
            sendIsUpiAccountRegisteredResult(false, callback, false)
        }
    }

    /**
     * Sends an IS_UPI_ACC_REG_SDK_RESULT_SENT event carrying show and isRegistered as strings,
     * then calls back. Event failures are swallowed so that the callback always runs.
     */
    private fun sendIsUpiAccountRegisteredResult(
        show: Boolean,
        callback: ShowPhonePeCallback,
        registered: Boolean
    ) {
        val upiAccRegResultSentEvent = "IS_UPI_ACC_REG_SDK_RESULT_SENT"
        val map = mapOf(
            "show" to show.toString(),
            "isRegistered" to registered.toString(),
        )
        try {
            val eventManager = ObjectFactoryHolder.getObjectFactory().get(AnalyticsTracker::class.java)
            val event = eventManager.createEvent(upiAccRegResultSentEvent)
            for ((key, value) in map) {
                event.put(key, value)
            }
            eventManager.sendEvent(event)
        } catch (exception: Exception) {
            Logger.error("EventDebug", "error in send event")
        }
        // Both must hold: show true with registered false gives false, and show true with
        // registered true gives true.
        val result = registered && show
        callback.onResponse(result)
    }

    /**
     * Internal visibility lets other code in the module deliver validation results with the same
     * event-then-callback order; the result string is attached to the event under the key result.
     */
    internal fun sendValidateUserResult(result: String, callback: UserValidityCallback) {
        val validateUserResultSentEvent = "VALIDATE_USER_SDK_RESULT_SENT"
        val map = mapOf("result" to result)
        try {
            val eventManager = ObjectFactoryHolder.getObjectFactory().get(AnalyticsTracker::class.java)
            val event = eventManager.createEvent(validateUserResultSentEvent)
            for ((key, value) in map) {
                event.put(key, value)
            }
            eventManager.sendEvent(event)
        } catch (exception: Exception) {
            Logger.error("EventDebug", "error in send event")
        }
        // Runs after the event attempt, whether or not sending the event failed.
        callback.onResponse(result)
    }
}
