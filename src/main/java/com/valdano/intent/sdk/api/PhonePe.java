package com.valdano.intent.sdk.api;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.valdano.intent.sdk.api.models.PhonePeEnvironment;
import com.valdano.intent.sdk.api.models.SDKType;

/**
 * Deprecated Java entry point; every call is forwarded to PhonePeKt.
 */
@Deprecated
public class PhonePe {

	/**
	 * To initialize the PhonePe payment service.
	 *
	 * @param context context of the calling activity.
	 * @return true if initialization is successful
	 */
	@MerchantAPI
	@Deprecated
	public static boolean init(
			@NonNull Context context,
			@NonNull String merchantId,
			@NonNull String userId,
			@NonNull PhonePeEnvironment environment,
			@Nullable Boolean appSchema,
			@Nullable String flowId) {
		// A null appSchema counts as false; only Boolean.TRUE passes true.
		return PhonePeKt.init(context, merchantId, userId, environment, Boolean.TRUE.equals(appSchema), flowId);
	}

	/**
	 * Add additional info of SDK usage
	 * @param type
	 */
	@MerchantAPI
	@Deprecated
	public static void setAdditionalInfo(SDKType type) {
		PhonePeKt.setAdditionalInfo(type);
	}

	/**
	 * Get the SDK version
	 */
	@MerchantAPI
	@Deprecated
	public static String getSDKVersion() {
		return PhonePeKt.getSDKVersion();
	}

	/**
	 * Provide the status of PhonePe app installation
	 */
	@MerchantAPI
	@Deprecated
	public static boolean isPhonePeAppInstalled(boolean showMerchantPlayStore) throws PhonePeInitException {
		// The flag is passed straight through; this class adds no handling before or after the
		// call.
		return PhonePeKt.isPhonePeAppInstalled(showMerchantPlayStore);
	}

	/**
	 * Provide the status of GooglePay app installation
	 */
	@MerchantAPI
	@Deprecated
	public static boolean isGooglePayAppInstalled(boolean showMerchantPlayStore) throws PhonePeInitException {
		return PhonePeKt.isGooglePayAppInstalled(showMerchantPlayStore);
	}

	/**
	 * Provide the status of PayTM app installation
	 */
	@MerchantAPI
	@Deprecated
	public static boolean isPayTMAppInstalled(boolean showMerchantPlayStore) throws PhonePeInitException {
		return PhonePeKt.isPayTMAppInstalled(showMerchantPlayStore);
	}

	/**
	 * @param showPhonePeCallBack the callback
	 */
	@MerchantAPI
	@Deprecated
	public static void isUPIAccountRegistered(ShowPhonePeCallback showPhonePeCallBack) throws PhonePeInitException {
		// The result comes back through the callback, not a return value.
		PhonePeKt.isUPIAccountRegistered(showPhonePeCallBack);
	}

	@MerchantAPI
	@Deprecated
	public static void validateUser(String authToken, UserValidityCallback callback) throws PhonePeInitException {
		// The authToken and callback reach PhonePeKt as given; this class checks neither for null.
		PhonePeKt.validateUser(authToken, callback);
	}

	@MerchantAPI
	@Deprecated
	public static long getPhonePeAppVersionCode() throws PhonePeInitException {
		// Declared to throw PhonePeInitException, so callers must handle it like the other
		// installation and account checks.
		return PhonePeKt.getPhonePeAppVersionCode();
	}

}
