package com.drataza.lvmediaplayer;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.drataza.LVSystemInfo;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.ParseException;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.message.BasicHeader;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * QuickPlayer Fragmentation Manager <br/>
 * 
 * <p>
 * Manage Market fragmentation. Currently, application must ask for
 * 'INTERNET' permission.
 * </p>
 * 
 */
public class LVFragmentationManager {
	// ========================================================
	// Constants
	// ========================================================
	static final String logTag = LVFragmentationManager.class.getSimpleName();
	static final String sha256secret = "YOUR_PAYLOAD_SECRET";
	static String offlineSignature = null; // !=null when QuickPlayer is used
											// offline

	// ========================================================
	// external interface
	// ========================================================

	/**
	 * Set QuickPlayer offline Lic. The lic content is kept in a static
	 * member and used by the next FAAS request
	 * 
	 * @param downloadedLicensePayload
	 *            The downloaded license content
	 */
	public static void setOfflineMode(String downloadedLicensePayload) {
		// save current signature
		LVFragmentationManager.offlineSignature = downloadedLicensePayload;
	}

	/**
	 * Get current Codec exception type. It will query it from the FAAS
	 * server when needed (no cached result, or cached result older than one
	 * day), else the locally cached value is used.
	 * 
	 * @param context
	 *            Android context
	 * @param allowFAASRequest
	 *            if false, only the cached value is used
	 * @return codec exception type, or a negative value if none is available
	 */
	public static int getCodecTypeException(Context context,
			boolean allowFAASRequest) {
		Object[] params = { context, allowFAASRequest };
		int codecExceptionType = -1;
		SharedPreferences preferences;

		if (allowFAASRequest == true) {
			Object[] params2 = { context };
			boolean isRequestSent = false;
			// test if a request to server is needed
			boolean isRequestRequired = false;
			preferences = context.getSharedPreferences(
					"quickplayerBenchmarkPrefs", Context.MODE_PRIVATE);
			if (preferences.contains("lastCodecExceptionType")) {
				long lastRequestTimeMs = preferences.getLong(
						"lastFAAS_RequestTime", 0l);
				if (lastRequestTimeMs > 0) {
					String lastSdkVer = preferences.getString(
							"lastFAAS_SdkVersion", null);
					String lastOsSign = preferences.getString(
							"lastFAAS_OSSignature", null);

					StringBuilder strBuf = new StringBuilder(
							"isFAASRequestRequired, lastSDK=");
					strBuf.append(lastSdkVer).append(", lastOS=")
							.append(lastOsSign);
					// check sdk & OS
					if (!android.os.Build.VERSION.RELEASE.equals(lastOsSign)
							|| !LVMediaPlayer.getSdkVersion(context).equals(
									lastSdkVer)) {
						isRequestRequired = true;
					} else {
						// check if last request is not too old
						int delayMaxSecond = 60 * 60 * 24;
						if (((System.currentTimeMillis() - lastRequestTimeMs) / 1000) > delayMaxSecond) {
							isRequestRequired = true;
						}
					}
				} else {
					// no valid request time stored
					isRequestRequired = true;
				}
			} else {
				// no request previously done
				isRequestRequired = true;
			}

			if (isRequestRequired) {
				// <------------------------------------ REQUEST
				String sdkVersion = LVMediaPlayer.getSdkVersion(context);
				sdkVersion = sdkVersion.replace(".", "_");
				Semaphore semaphore = new Semaphore(0);
				new BackgroundTaskThread(
								context,
								sdkVersion,
								BackgroundTaskThread.RUN_FAAS_GET_CODEC_MODE,
								semaphore).start();
				try {
					isRequestSent = semaphore.tryAcquire(5000,
							TimeUnit.MILLISECONDS);
				} catch (InterruptedException e) {
					Log.w(logTag,
							"getCodecTypeException - Semaphore wait interrupted");
					isRequestSent = false;
				}

				if (!isRequestSent) {
					Log.w(logTag,
							"getCodecTypeException - Semaphore wait expired");
				}
				// get exception type from shared preferences (server response
				// or local ones)
				context.getSharedPreferences("quickplayerBenchmarkPrefs",
						Context.MODE_PRIVATE);
				preferences = context.getSharedPreferences(
						"quickplayerBenchmarkPrefs", Context.MODE_PRIVATE);
				codecExceptionType = preferences.getInt("lastCodecExceptionType",
						-1);

			} else {
				preferences = context.getSharedPreferences(
						"quickplayerBenchmarkPrefs", Context.MODE_PRIVATE);
				if (preferences.contains("lastCodecExceptionType")) {
					codecExceptionType = preferences.getInt("lastCodecExceptionType",
							-1);
				}
			}
		} else {
			// get cached FaaS result
			preferences = context.getSharedPreferences(
					"quickplayerBenchmarkPrefs", Context.MODE_PRIVATE);
			if (preferences.contains("lastCodecExceptionType")) {
				codecExceptionType = preferences.getInt("lastCodecExceptionType",
						-1);
			}

		}

		return codecExceptionType;
	}

	/**
	 * Send fragmentation report to CDC. Will execute all needed benchmark and
	 * android info collection and send results to CDC in a background thread.
	 * 
	 * @param context
	 *            Android context
	 * @param sdkVersion
	 *            String - PlayerSDK version
	 */
	public static void sendFragmentationReport(Context context,
			String sdkVersion) {
		new BackgroundTaskThread(context, sdkVersion,
				BackgroundTaskThread.SEND_FRAGMENTATION_REPORT, null).start();
	}

	/**
	 * Send experience report to CDC. Will prepare the requests and call it in
	 * background thread
	 * 
	 * @param context
	 *            Android context
	 * @param sdkVersion
	 *            String - PlayerSDK version
	 * @param failValue
	 * @param successValue
	 */
	public static void sendExperienceReport(final Context context,
			final String sdkVersion, final int failValue, final int successValue) {
		new BackgroundTaskThread(context, sdkVersion,
				BackgroundTaskThread.SEND_EXPERIENCE_REPORT, null, failValue,
				successValue).start();
	}

	// ========================================================
	// methods / internal implementation
	// ========================================================

	/**
	 * Get codec mode exception from server (synchronous method) Called by
	 * FragmentationManagerBackgroundThread
	 */
	static int fetchCodecExceptionFromServer(LVSystemInfo systemInfo, String sdkVersion) {
		Object[] params = { systemInfo, sdkVersion };

		String deviceModel = systemInfo.deviceModel;
		String deviceBrand = systemInfo.deviceBrand;
		String devicePlatform = systemInfo.devicePlatform;

		// encode parameters for URI
		deviceModel = deviceModel.replace(" ", "_");
		deviceBrand = deviceBrand.replace(" ", "_");
		devicePlatform = devicePlatform.replace(" ", "_");

		String encodedDM;
		try {
			encodedDM = URLEncoder.encode(deviceModel, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			// keep the unencoded value
			encodedDM = deviceModel;
		}
		try {
			// result not used: the platform is sent unencoded
			URLEncoder.encode(devicePlatform, "UTF-8");
		} catch (UnsupportedEncodingException e) {
		}

		// build & create request
		StringBuilder strBuf = new StringBuilder();
		strBuf.append(sdkVersion).append("/")
				.append(android.os.Build.VERSION.SDK_INT).append("/");
		strBuf.append(encodedDM).append("/").append(deviceBrand)
				.append("/");
		strBuf.append(systemInfo.codecName).append("/")
				.append(systemInfo.codecColorFormat).append("/")
				.append(systemInfo.osArch).append("/")
				.append(_getDefaultCodecMode(android.os.Build.VERSION.SDK_INT))
				.append("/").append(devicePlatform);
		String requestEndPoint = strBuf.toString();
		String requestCompleteURL = "http://faas.media-server.example/v1.2/"
				+ requestEndPoint;

		HttpGet httpGet = new HttpGet(requestCompleteURL);

		String payloadHash = computePayloadHash("v1.2/",
				requestEndPoint, null);
		httpGet.addHeader(new BasicHeader("Payload-Hash", payloadHash));

		HttpClient client = HttpClientFactory.createClient();

		HttpResponse response;
		try {
			response = client.execute(httpGet);

			if (null != response) {
				StatusLine status = response.getStatusLine();
				int statusCode = status.getStatusCode();
				if (statusCode >= 200 && statusCode < 300) {
					// SUCCESS
					return parseFaasResponse(("v1.2/" + requestEndPoint),
							response);
				} else {
					Log.w(logTag,
							"getCodecExceptionFromServer - request  failed");
					return -1;
				}
			} else {
				Log.w(logTag,
						"getCodecExceptionFromServer - request failed (null)");
				return -1;
			}
		}// catch Client protocol exec
		catch (IOException e) {
			Log.w(logTag,
					"getCodecExceptionFromServer - request failed (IOException)");
			return -1;
		} finally {
			client.getConnectionManager().shutdown();
		}

	}

	/**
	 * parse server response
	 * 
	 * @param endPoint
	 *            cdc endpoint
	 * @param response
	 *            server response
	 * @return codec exception read from the verified response, or -1 if
	 *         error
	 */
	private final static int parseFaasResponse(String endPoint,
			HttpResponse response) {
		Object[] params = { endPoint, response };
		HttpEntity entity = response.getEntity();
		int codecMode = -1;
		if (null != entity) {
			String resp = null;
			try {
				resp = EntityUtils.toString(entity);
			} catch (ParseException e) {

			} catch (IOException e) {

			}

			StringBuilder strBuf2 = new StringBuilder(
					"getCodecExceptionFromServer - request response: [");
			strBuf2.append(resp).append("]");

			if (null != resp) {
				Header payloadHeader = null;
				String payloadHash = null;
				payloadHeader = response.getFirstHeader("Payload-Hash");
				if (null != payloadHeader)
					payloadHash = payloadHeader.getValue();
				Object[] params2 = { endPoint, resp, payloadHash };

				// payload hash via sha-256
				StringBuilder strBuf = new StringBuilder(endPoint);
				strBuf.append(resp).append((endPoint.length() + resp.length()))
						.append(sha256secret);
				String computedPayload = strBuf.toString();

				byte[] sha256_bytes = sha256(computedPayload);
				String payloadAsHex = bytesToHex(sha256_bytes);

				if (!payloadAsHex.equals(payloadHash)) {
					Log.w(logTag,
							"getCodecExceptionFromServer - invalid FAAS response");
					codecMode = -1;
				} else {
					try {
						JSONObject jsonObj = new JSONObject(resp);
						codecMode = jsonObj
								.getInt("codecException");
					} catch (JSONException e) {

						e.printStackTrace();
					}
				}
			}
		}

		return codecMode;
	}

	/**
	 * Compute Payload Hash
	 * 
	 * @param apiVersion
	 *            API version prefix
	 * @param requestEndPoint
	 *            uri endpoint
	 * @param content
	 *            body content, may be null
	 * @return SHA-256 hex representation string
	 */
	static String computePayloadHash(String apiVersion, String requestEndPoint,
			String content) {
		StringBuilder strBuf = new StringBuilder(apiVersion);
		strBuf.append(requestEndPoint).append(
				(apiVersion.length() + requestEndPoint.length()));
		// add secret
		strBuf.append(sha256secret);
		if (null != content)
			strBuf.append(content).append(content.length());
		String computedPayload = strBuf.toString();

		byte[] sha256_bytes = sha256(computedPayload);
		String payloadAsHex = bytesToHex(sha256_bytes);
		return payloadAsHex;
	}

	/**
	 * convert a binary array to a hex string representation
	 * 
	 * @param bytes
	 *            array
	 * @return hex string representation
	 */
	private static String bytesToHex(byte[] bytes) {
		// probably not optimal speed (but short and seems to work)
		return String.format("%0" + (bytes.length * 2) + "x", new BigInteger(1,
				bytes)); // string length = binary data x 2
	}

	private static byte[] sha256(String s) {
		MessageDigest digest = null;
		try {
			digest = MessageDigest.getInstance("SHA-256");
		} catch (NoSuchAlgorithmException e) {
			// quietly handle error
			digest = null;
		}
		digest.reset();
		try {
			return digest.digest(s.getBytes("UTF-8"));
		} catch (UnsupportedEncodingException e) {
			return null;
		}

	}

	private static final native int _getDefaultCodecMode(int apiInt);

}// FragmentationManager
