/*
 * Fetches a user's saved PhonePe payment instruments for a merchant and gets account-link consent
 * through the PhonePe app. getUserInstruments runs a chain of pre-checks and either reports a
 * failure code or starts ioLauncher once the caller's lifecycle is started. handleApiResponse
 * sorts the server reply into a saved-instruments list, a show-link-button request carrying a
 * consent URL, or an invalid-response failure. linkPhonePe launches that consent URL, and
 * handleCallback consumes the activity result, re-running getUserInstruments with the stored token
 * when consent is given. The scope, provider, token, consent URL and launch guard all live in this
 * singleton and are overwritten by each call, so later callbacks reach the most recent caller.
 */
package com.valdano.intent.sdk.api.ppeInstruments

import android.app.Activity.RESULT_OK
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.Uri
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.lifecycle.LifecycleCoroutineScope
import app.core.CallbackName
import app.core.PackageUtils
import app.core.ServiceAction
import app.coroutines.AnalyticsTracker
import app.coroutines.ObjectFactory
import app.coroutines.ObjectFactoryHolder
import app.coroutines.EventSyncTask
import app.bridge2.CheckRequest
import app.bridge2.MappingIdRequest
import app.instruments.hideLinkButtonLauncher
import app.instruments.instrumentsReadyLauncher
import app.instruments.ioLauncher
import app.instruments.SavedInstrumentsFetcher
import app.instruments.showLinkButtonLauncher
import app.instruments2.ApiResponse
import app.instruments2.AvailabilityResponse
import app.instruments2.InstrumentsResponseType
import app.logging.Logger
import app.model.JsonMapper
import app.model.MappingIdModel
import app.payment.viewmodel.ContinuationResumer
import com.valdano.intent.sdk.api.MerchantAPI
import com.valdano.intent.sdk.api.PhonePeInitException
import com.valdano.intent.sdk.api.ppeInstruments.contract.PhonePeUserAccountProvider
import com.valdano.intent.sdk.api.ppeInstruments.helpers.PhonePeInstrumentHelper
import com.valdano.intent.sdk.api.ppeInstruments.models.Instrument
import com.valdano.intent.sdk.api.ppeInstruments.models.InstrumentsResultCode
import com.valdano.intent.sdk.api.ppeInstruments.models.LinkButtonHideReason
import model.PhonePeConfig
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.coroutines.suspendCoroutine
import kotlin.jvm.JvmStatic
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeoutOrNull
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

object PhonePeUserAccount {

  private const val TAG = "PhonePeUserAccount"

  /**
   * Set just before the consent intent is launched and cleared at the start of handleCallback.
   * While it is set, linkPhonePe reports DUPLICATE_INTENT_LAUNCH instead of launching again. If no
   * result ever reaches handleCallback, it stays set.
   */
  private val duplicateLaunchGuard = AtomicBoolean(false)

  /**
   * Assigned in getUserInstruments only after the SDK-init check passes. Reading it before that
   * first assignment throws UninitializedPropertyAccessException.
   */
  internal lateinit var objectFactory: ObjectFactory

  private var lifecycleScope: LifecycleCoroutineScope? = null
  /**
   * Receives every merchant callback sent from the later coroutines. It is replaced on each
   * getUserInstruments call.
   */
  internal var provider: PhonePeUserAccountProvider? = null

  /**
   * Empty until getUserInstruments stores the merchant token. handleCallback reuses it to fetch
   * again after consent is given.
   */
  internal var userToken: String = ""
  /**
   * Set only from the intentUrl of a CONSENT_NOT_GRANTED response in handleApiResponse. Until then
   * it is empty, so linkPhonePe hides the link button with INVALID_CONSENT_URL.
   */
  private var consentUrl: String = ""

  /**
   * Returns nothing. Every outcome reaches the provider, either as an instruments-ready code from
   * a failed pre-check or later through ioLauncher once the scope reaches STARTED.
   */
  @MerchantAPI
  @JvmStatic
  @Throws(PhonePeInitException::class)
  fun getUserInstruments(
    token: String,
    lifecycleCoroutineScope: LifecycleCoroutineScope,
    phonePeUserAccountProvider: PhonePeUserAccountProvider
  ) {
    // The scope and provider are stored first, so every outcome, SDK_INIT_NOT_CALLED included,
    // reaches this caller; handleCallback and the later callbacks use those of the latest call.
    this.lifecycleScope = lifecycleCoroutineScope
    this.provider = phonePeUserAccountProvider

    //step1- check if sdk is init or not?
    if (ObjectFactory.applicationContext == null) {
      // This return comes before objectFactory and userToken are assigned, so they keep the values
      // of any earlier call.
      sendInstrumentsReadyCallback(InstrumentsResultCode.SDK_INIT_NOT_CALLED)
      return
    }

    Logger.debug(
      "PhonePeUserAccount",
      "getUserInstruments called"
    )

    AnalyticsTracker.logEvent(
      serviceAction = ServiceAction.SDK_GET_SAVED_INSTRUMENTS
    )

    // Stored state is shared across calls. handleCallback and the later callbacks use the token
    // from the most recent call.
    this.objectFactory = ObjectFactoryHolder.getObjectFactory()
    this.userToken = token

    // The token is published under KEY_PRIMER_TOKEN as well as kept in userToken.
    ObjectFactory.putValue("KEY_PRIMER_TOKEN", token)

    // This runs on a new IO scope that is not tied to the caller's lifecycle, so the event sync
    // proceeds regardless of the pre-check outcome.
    CoroutineScope(Dispatchers.IO).launch { EventSyncTask().run() }
    //step2- check if merchant entered token is empty or not?
    val packageUri = if(!ObjectFactoryHolder.isSimulator(objectFactory)) "ppe://linkinstruments" else "ppesim://linkinstruments"

    // Checks run in order, and the first one that fails decides the code. For example, an empty
    // token yields INVALID_TOKEN even when the app is missing and there is no network. A null
    // result means every check passed.
    val preCheckResult = when {
      this.userToken.isEmpty() -> InstrumentsResultCode.INVALID_TOKEN
      !PackageUtils.isAppInstalled(ObjectFactory.applicationContext, PackageUtils.getPhonePePackageName(objectFactory)) ->
        InstrumentsResultCode.APP_NOT_INSTALLED
      // The flag defaults to true, so a missing preference does not block the flow.
      !objectFactory.get(PhonePeConfig::class.java)
        .store.getPreferences()
        .getBoolean("payment_options_is_enabled", true) ->
        InstrumentsResultCode.FEATURE_NOT_ENABLED
      // activeNetworkInfo is null when there is no active network. That null is not equal to true,
      // so it maps to NETWORK_UNAVAILABLE.
      ObjectFactory.applicationContext!!.run {
        val connectivityManager = getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        connectivityManager.activeNetworkInfo?.isConnectedOrConnecting == true
      }.not() -> InstrumentsResultCode.NETWORK_UNAVAILABLE
      // An installed app that has no activity for the link-instruments URI of the current
      // environment is reported as OLD_APP.
      PackageUtils.queryIntentActivities(objectFactory, Intent().apply {
        data = Uri.parse(packageUri)
        setPackage(PackageUtils.getPhonePePackageName(objectFactory))
      }).isNullOrEmpty() -> InstrumentsResultCode.OLD_APP
      else -> null
    }

    // Inside run, this is the failing code, so the same value is logged and sent.
    preCheckResult?.run {
      Logger.debug(
        TAG,
        "pre-checks failed with $this"
      )
      sendInstrumentsReadyCallback(this)
      return
    }

    Logger.debug(TAG, "pre-checks passed")
    // launchWhenStarted holds ioLauncher until the lifecycle is at least STARTED and suspends it
    // again while the lifecycle is below STARTED.
    lifecycleScope?.launchWhenStarted { ioLauncher() }
  }

  @Throws(Exception::class)
  internal suspend fun startGetInstrumentsApiCall(mappingId: String): app.network.ApiResponse? {
    // The timeout is in milliseconds: 3000 unless the preference overrides it.
    val apiTimeout = objectFactory.get(PhonePeConfig::class.java).store.getPreferences()
      .getInt("payment_options_api_timeout", 3000)

    // withTimeoutOrNull cancels the fetch and yields null once the timeout passes. An exception
    // thrown by the fetch propagates to the caller.
    return withTimeoutOrNull(apiTimeout.toLong()) { SavedInstrumentsFetcher(mappingId).fetch() }
  }

  internal suspend fun getUserMappingId(): String? {
    // In the simulator no request is made, and the fixed DEFAULT_MAPPING_ID is returned.
    if(ObjectFactoryHolder.isSimulator(objectFactory))
      return ObjectFactory.DEFAULT_MAPPING_ID

    // Suspends until ContinuationResumer resumes the continuation. If it is never resumed, this call
    // never returns.
    val json = suspendCoroutine<String?> { continuation ->
      ObjectFactoryHolder.execute(objectFactory, MappingIdRequest(objectFactory), ContinuationResumer(continuation))
    }.run {
      JsonMapper.parse(this, objectFactory, MappingIdModel::class.java)
    }

    // Returns null when parsing gives null or the key is absent. A non-String value makes the cast
    // throw ClassCastException.
    return json?.get("mappingId") as String?
  }

  /**
   * Launches the consent URL saved from the last CONSENT_NOT_GRANTED response. An invalid URL, or
   * no PhonePe activity that handles it, hides the link button instead. A launch still awaiting
   * handleCallback is reported as DUPLICATE_INTENT_LAUNCH. Otherwise the guard is set and the
   * intent goes to the given launcher; handleCallback clears the guard, so the launcher's result
   * is expected to be passed there.
   */
  @MerchantAPI
  @JvmStatic
  fun linkPhonePe(activityResultLauncher: ActivityResultLauncher<Intent>) {
    Logger.debug(TAG, "link ppe account called with $consentUrl uri")

    (ServiceAction.LINK_SAVED_INSTRUMENTS_STARTED to
        mapOf("intentUri" to consentUrl))
      .run {
        AnalyticsTracker.logEvent(
          serviceAction = first,
          metaData = second
        )
      }

    val hideButtonLinkReason = when {
      // This is checked first, so an empty URL never reaches the activity query.
      isInvalidConsentUrl(consentUrl) -> LinkButtonHideReason.INVALID_CONSENT_URL
      PackageUtils.queryIntentActivities(objectFactory, Intent().apply {
        data = Uri.parse(consentUrl)
        setPackage(PackageUtils.getPhonePePackageName(objectFactory))
      }).isNullOrEmpty() -> LinkButtonHideReason.PPE_APP_NOT_FOUND_TO_HANDLE_INTENT
      else -> null
    }

    if(hideButtonLinkReason != null) {
      sendHideLinkButtonCallback(hideButtonLinkReason)
      return
    }

    Logger.debug(TAG, "all good in link method")

    //if already launched and waiting for result from ppe app then don't launch again
    if(duplicateLaunchGuard.get()) {
      (InstrumentsResultCode.DUPLICATE_INTENT_LAUNCH to consentUrl).run {
        sendInstrumentsReadyCallback(
          resultCode = first,
          additionalInfo = second
        )
      }
      return
    }
    // The guard is set before launching, so a second call while PhonePe is open is turned away
    // above.
    duplicateLaunchGuard.set(true)

    Logger.debug(TAG, "launching intent to take consent")


    Intent().apply {
      data = Uri.parse(consentUrl)
      setPackage(PackageUtils.getPhonePePackageName(objectFactory))
    }.run {


      // Host and scheme fall back to empty strings when the parsed URI has none.
      val map =  mutableMapOf("intentUri" to consentUrl, "intentHost" to (data?.host ?:""), "intentSchema" to (data?.scheme ?:""))
      // Analytics failures are caught and logged, so they never stop the launch below.
      try {
        ObjectFactoryHolder.getObjectFactory().get(AnalyticsTracker::class.java).run {
          createEvent("PHONEPE_APP_LAUNCHED").apply {
            map.forEach { put(it.key, it.value)}
          }.let {
            sendEvent(it)
          }
        }
      } catch (e: Exception){
        Logger.error("EventDebug", "error in send event")
      }


      // Here this is the intent built above, aimed at the PhonePe package.
      activityResultLauncher.launch(this)
    }
  }

  /**
   * Takes the result of the consent intent. RESULT_OK with Status SUCCESS calls onConsentGiven and
   * then runs the whole fetch again with the stored token, scope and provider. RESULT_OK with any
   * other or missing Status hides the link button with CONSENT_LIMIT_BREACHED. Any other result
   * code calls onConsentNotGiven.
   */
  @MerchantAPI
  @JvmStatic
  fun handleCallback(activityResult: ActivityResult) {
    // The guard is cleared before any check, so linkPhonePe can launch again whatever the result
    // is.
    duplicateLaunchGuard.set(false)
    Logger.debug(TAG, "got result from ppe app")

    val map =  mutableMapOf(
      "resultCodeStr" to activityResult.resultCode.toString(),
      "resultData" to (activityResult.data?.extras?.getString("Status")?:"")
    )

    try {
      ObjectFactoryHolder.getObjectFactory().get(AnalyticsTracker::class.java).run {
        createEvent("PHONEPE_APP_RETURNED_RESULT").apply {
          map.forEach { put(it.key, it.value)}
        }.let {
          sendEvent(it)
        }
      }
    } catch (e: Exception){
      Logger.error("EventDebug", "error in send event")
    }

    if(activityResult.resultCode == RESULT_OK &&
      activityResult.data?.extras?.getString("Status") == "SUCCESS") {

      val map =  mutableMapOf(
        "merchantCallbackName" to  CallbackName.ON_CONSENT_GIVEN.name
      )

      try {
        ObjectFactoryHolder.getObjectFactory().get(AnalyticsTracker::class.java).run {
          createEvent("SDK_MERCHANT_CALLBACK_SENT").apply {
            map.forEach { put(it.key, it.value)}
          }.let {
            sendEvent(it)
          }
        }
      } catch (e: Exception){
        Logger.error("EventDebug", "error in send event")
      }

      provider?.onConsentGiven()

      // The fetch runs again only when both a scope and a provider are stored. If either is null,
      // only onConsentGiven is sent.
      lifecycleScope?.let { scope ->
        provider?.run {
          // Passing the stored values back runs all pre-checks and ioLauncher again from the
          // start.
          getUserInstruments(userToken, scope, this)
        }
      }
    } else if (activityResult.resultCode == RESULT_OK) {
      sendHideLinkButtonCallback(LinkButtonHideReason.CONSENT_LIMIT_BREACHED)
    } else {

      val map =  mutableMapOf(
        "merchantCallbackName" to  CallbackName.ON_CONSENT_NOT_GIVEN.name
      )

      try {
        ObjectFactoryHolder.getObjectFactory().get(AnalyticsTracker::class.java).run {
          createEvent("SDK_MERCHANT_CALLBACK_SENT").apply {
            map.forEach { put(it.key, it.value)}
          }.let {
            sendEvent(it)
          }
        }
      } catch (e: Exception){
        Logger.error("EventDebug", "error in send event")
      }

      provider?.onConsentNotGiven()
    }
  }

  /**
   * Logs a HIDE_LINK_BUTTON callback event with the reason, then delivers hideLinkButtonLauncher
   * once the stored lifecycle is at least STARTED. With no stored scope, only the event is sent.
   */
  @JvmStatic
  private fun sendHideLinkButtonCallback(hideReason: LinkButtonHideReason) {
    Logger.debug(TAG, "sending hide link button callback with hide reason = ${hideReason.name}")

    val optionalData: Map<String, String> = mapOf("hideReason" to hideReason.name)

    var eventMetaData: MutableMap<String,String> =  mutableMapOf(
      "merchantCallbackName" to  CallbackName.HIDE_LINK_BUTTON.name
    )
    // optionalData always holds hideReason here, so the reason is always merged into the event.
    if(optionalData.isNotEmpty()){
      eventMetaData.putAll(optionalData)
    }

    try {
      ObjectFactoryHolder.getObjectFactory().get(AnalyticsTracker::class.java).run {
        createEvent("SDK_MERCHANT_CALLBACK_SENT").apply {
          eventMetaData.forEach { put(it.key, it.value)}
        }.let {
          sendEvent(it)
        }
      }
    } catch (e: Exception){
      Logger.error("EventDebug", "error in send event")
    }

    lifecycleScope?.launchWhenStarted { hideLinkButtonLauncher(hideReason) }
  }

  /**
   * Dispatches on the response's type field and returns a status string. It returns FAILED only
   * for an unrecognised type and SUCCESS otherwise, including when a consent response carries an
   * invalid URL and INVALID_API_RESPONSE has already been sent.
   */
  internal suspend fun handleApiResponse(
    response: ApiResponse,
    rawResponse: app.network.ApiResponse
  ): String {
    val type = response["type"] as String? ?: ""
    // A name that fromName rejects with IllegalArgumentException becomes UNEXPECTED_RESULT instead
    // of failing the call.
    val resultType = try {
      InstrumentsResponseType.fromName(type)
    } catch (exception: IllegalArgumentException) {
      InstrumentsResponseType.UNEXPECTED_RESULT
    }

    when(resultType) {
      InstrumentsResponseType.SAVED_INSTRUMENTS -> {
        parseSavedInstruments(response)
      }
      InstrumentsResponseType.CONSENT_NOT_GRANTED -> {
        Logger.debug(TAG, "consent not granted type")

        // The URL is saved before validation. If it is rejected here, a later linkPhonePe call
        // sees the same URL and hides the button with INVALID_CONSENT_URL.
        consentUrl = response["intentUrl"] as String? ?: ""
        if(isInvalidConsentUrl(consentUrl)) {
          Logger.debug(TAG, "invalid consent url")
          (InstrumentsResultCode.INVALID_API_RESPONSE to rawResponse.value).run {
            // additionalInfo carries only the raw body here, without the response code.
            sendInstrumentsReadyCallback(
              resultCode = first,
              additionalInfo = second
            )
          }
          return "SUCCESS"
        }

        Logger.debug(
          TAG,
          "all good in getUserInstruments(consent not given), giving callback to show link button"
        )
        val map =  mutableMapOf(
          "merchantCallbackName" to  CallbackName.SHOW_LINK_BUTTON.name
        )

        try {
          ObjectFactoryHolder.getObjectFactory().get(AnalyticsTracker::class.java).run {
            createEvent("SDK_MERCHANT_CALLBACK_SENT").apply {
              map.forEach { put(it.key, it.value)}
            }.let {
              sendEvent(it)
            }
          }
        } catch (e: Exception){
          Logger.error("EventDebug", "error in send event")
        }

        // The show-link-button callback waits for STARTED, like the other merchant callbacks.
        lifecycleScope?.launchWhenStarted { showLinkButtonLauncher() }
      }
      InstrumentsResponseType.UNEXPECTED_RESULT -> {
        Logger.debug(TAG, "unexpected type in response")

        (InstrumentsResultCode.INVALID_API_RESPONSE to rawResponse.run {
          "$responseCode, $value"
        }).run {

          // additionalInfo joins the code and body. For example, a 200 response with body X gives
          // "200, X".
          sendInstrumentsReadyCallback(
            resultCode = first,
            additionalInfo = second
          )
        }

        return "FAILED"
      }
    }
    return "SUCCESS"
  }

  /**
   * Turns instrumentList into Instrument objects and then either reports them at once or first
   * runs the one-click-pay check. After either branch completes, it hides the link button with
   * CONSENT_GRANTED.
   */
  private suspend fun parseSavedInstruments(response: ApiResponse) {
    Logger.debug(TAG, "saved instr type")

    //build instrument objects, parsing the instrument list only once per response
    val availabilityResponses = response.cachedInstruments ?: ArrayList<AvailabilityResponse>().also { parsed ->
      (response.get("instrumentList") as JSONArray?)
        ?.takeIf { it.length() > 0 }
        ?.run {
          // An index whose get throws JSONException is logged and skipped, so the list can be
          // shorter than the array. A missing or empty array leaves an empty list.
          for (index in 0 until length()) {
            val value = try {
              get(index)
            } catch (exception: JSONException) {
              Logger.error(
                "AbstractJson",
                String.format("JSONException with msg = {%s} for the key {%s}", exception.message, index)
              )
              null
            }

            (value as JSONObject?)?.run {
              parsed.add(JsonMapper.parse(toString(), response.factory, AvailabilityResponse::class.java))
            }
          }
        }
      // The list is cached on the response, so a second call with the same response reuses it
      // instead of parsing again.
      response.cachedInstruments = parsed
    }

    // type, title, logoUrl and priority are cast as non-null, so an element missing any of them
    // throws here. subTitle and accountId may be absent.
    val instruments = availabilityResponses.map {
      Instrument(
        it.get("type") as String,
        it.get("title") as String,
        it.get("subTitle") as String?,
        it.get("logoUrl") as String,
        it.get("accountId") as String?,
        it.isAvailable,
        (it.get("priority") as Number).toInt()
      )
    }

    val instrumentsList: MutableList<Instrument> = instruments.toMutableList()

    //if apiCommunicationRequired flag = false or OCP not present just send the success callback
    val isApiCommunicationRequired = ObjectFactoryHolder.isSimulator(objectFactory).not().let {
      it && (response.requestInfo()["amountToCheck"] as Int? ?: 0) > 0
    }.let {
      it && (response.requestInfo()["subEntityId"] as String?)?.isBlank() == false
    }.let {
      it && PhonePeInstrumentHelper.isOneClickInstrumentPresent(instrumentsList)
    }

    if(isApiCommunicationRequired.not()) {
      Logger.debug(
        TAG,
        "app comm not required"
      )

      sendInstrumentsReadyCallback(
        resultCode = InstrumentsResultCode.SUCCESS,
        instrumentsList = instrumentsList,
        isApiCommunicationRequired = false
      )

    } else {
      applyOcpAvailability(response, instrumentsList)
    }

    // This is sent after the instruments-ready callback, so a successful parse also hides the link
    // button.
    sendHideLinkButtonCallback(LinkButtonHideReason.CONSENT_GRANTED)
  }

  /**
   * Asks the check request whether one-click pay is possible for this sub-entity and amount. If it
   * is, every ONE_CLICK_PAY instrument is marked available, and all other instruments and the
   * order stay the same. Either way, the SUCCESS callback reports appCommRequiredForOCP as true.
   */
  private suspend fun applyOcpAvailability(response: ApiResponse, instrumentsList: List<Instrument>) {
    Logger.debug(
      TAG,
      "app comm required"
    )

    val subEntityId = response.requestInfo()["subEntityId"] as String? ?: ""
    val amountToCheck = response.requestInfo()["amountToCheck"] as Int? ?: 0

    val checkRequest = CheckRequest(objectFactory, subEntityId, amountToCheck)
    // This suspends until ContinuationResumer resumes it. If it is never resumed, no
    // instruments-ready callback is sent.
    val isCheckApiSuccess = suspendCoroutine<String?> { continuation ->
      ObjectFactoryHolder.execute(objectFactory, checkRequest, ContinuationResumer(continuation))
    }.run {
      checkRequest.isOcpPayPossible(this)
    }
    Logger.debug(TAG, "isOcpPayPossible = $isCheckApiSuccess")

    var updatedInstrumentList = instrumentsList
    if (isCheckApiSuccess) {
      val mutableInstrumentList = mutableListOf<Instrument>()
      for(instrument in instrumentsList){
        if(instrument.type == "ONE_CLICK_PAY"){
          Logger.debug(TAG, "update OCP instrument")
          mutableInstrumentList.add(instrument.updateAvailability(true))
        } else mutableInstrumentList.add(instrument)
      }
      updatedInstrumentList = mutableInstrumentList
    }

    sendInstrumentsReadyCallback(
      resultCode = InstrumentsResultCode.SUCCESS,
      instrumentsList = updatedInstrumentList,
      isApiCommunicationRequired = true
    )

  }

  /**
   * Records one analytics event that summarises the outcome, then delivers
   * instrumentsReadyLauncher to the merchant.
   */
  internal fun sendInstrumentsReadyCallback(
    resultCode: InstrumentsResultCode,
    instrumentsList: List<Instrument>? = null,
    additionalInfo: String? = null,
    isApiCommunicationRequired: Boolean? = null
  ) {
    Logger.debug(
      TAG, "sending"+" instruments ready callback with code = $resultCode, " +
              "instrumentsSize = ${instrumentsList?.size}, additionalInfo = $additionalInfo"
    )

    // Counts available instruments and takes ocpEnabled from the last ONE_CLICK_PAY entry. For
    // example, [A available, ONE_CLICK_PAY unavailable, B available] gives (false, 2). With no
    // list, the values fall back to false and 0 below.
    val valuesOCP = instrumentsList?.run {
      var ocpEnabled = false
      var instrumentAvailableCount = 0
      for (element in this){
        if(element.isAvailable){
          instrumentAvailableCount += 1
        }

        if(element.type == "ONE_CLICK_PAY"){
          ocpEnabled = element.isAvailable
        }
      }
      Pair(ocpEnabled, instrumentAvailableCount)
    }

    // Every metadata value is a string, so counts and flags are stringified and nulls become "", 0
    // or false.
    val optionalData: Map<String, String> = mapOf(
      "resultCodeStr" to resultCode.name,
      "instrumentsSizeStr" to (instrumentsList?.size ?: 0).toString(),
      "enabledInstrumentsSizeStr" to (valuesOCP?.second ?: 0).toString(),
      "additionalInfo" to (additionalInfo ?: ""),
      "ocpEnabledStr" to (valuesOCP?.first ?: false).toString(),
      "appCommRequiredForOCP" to (isApiCommunicationRequired ?: false).toString()
    )

    var eventMetaData: MutableMap<String,String> =  mutableMapOf(
      "merchantCallbackName" to  CallbackName.ON_INSTRUMENTS_READY.name
    )
    if(optionalData.isNotEmpty()){
      eventMetaData.putAll(optionalData)
    }

    try {
      ObjectFactoryHolder.getObjectFactory().get(AnalyticsTracker::class.java).run {
        createEvent("SDK_MERCHANT_CALLBACK_SENT").apply {
          eventMetaData.forEach { put(it.key, it.value)}
        }.let {
          sendEvent(it)
        }
      }
    } catch (e: Exception){
      Logger.error("EventDebug", "error in send event")
    }

    // The merchant callback is delivered only once the lifecycle is at least STARTED. If no scope
    // was stored yet, only the analytics event is sent.
    lifecycleScope?.launchWhenStarted {
      // isApiCommunicationRequired only feeds the analytics event. The merchant receives the code,
      // the list and additionalInfo.
      instrumentsReadyLauncher(
        resultCode,
        instrumentsList,
        additionalInfo
      )
    }

  }

  // Returns true when the url is empty or does not start with the consent url of the current environment
  private fun isInvalidConsentUrl(intentUrl: String): Boolean {
    return intentUrl.run {
      if(isEmpty() || (!ObjectFactoryHolder.isSimulator(objectFactory) &&
            startsWith("ppe://linkinstruments").not()) ||
        (ObjectFactoryHolder.isSimulator(objectFactory) && startsWith("ppesim://linkinstruments").not())
      ) {
        true
      } else false
    }
  }

}
