/*
 * Runs one of three background jobs on its own thread, picked by the action code passed to the
 * constructor: send a device fragmentation report, look up the codec exception mode, or send an
 * experience report. Both report jobs run the long benchmarks first, gather system info, and send
 * "Key=value" lines in an HTTP PUT. Each PUT carries a "payload-hash" header from
 * LVFragmentationManager.computePayloadHash over the same URI and body. The codec job stores its
 * result in shared preferences. After the chosen job, run releases the optional semaphore so a
 * caller blocked on it can read that result.
 */
package com.drataza.lvmediaplayer;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.drataza.LVSystemInfo;
import com.drataza.LVSystemInfoRetriever;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.concurrent.Semaphore;

import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicHeader;

/**
 * Each instance carries one action and, as a Thread, can be started once, so every request builds
 * a new instance.
 */
final class BackgroundTaskThread extends Thread {

	// ========================================================
	// Constants
	// ========================================================
	static public final int SEND_FRAGMENTATION_REPORT = 0;
	/**
	 * getCodecTypeException starts the thread with this action and waits on the semaphore; the two
	 * report actions are started with a null semaphore.
	 */
	static public final int RUN_FAAS_GET_CODEC_MODE = 1;
	static public final int SEND_EXPERIENCE_REPORT = 2;

	/**
	 * -1 matches none of the three constants, so run skips every branch and only releases the
	 * semaphore.
	 */
	private int action = -1;
	private int failValue = -1;
	private int successValue = -1;
	private Context context = null;
	private String sdkVersion = null;
	private String packageName = null;
	private Semaphore completionSignal = null;

	/**
	 * Leaves packageName, failValue and successValue at their defaults; actions 0 and 1 never read
	 * those fields.
	 */
	public BackgroundTaskThread(Context context, String sdkVersion, int action,
			Semaphore completionSignal) {
		super();
		this.context = context;
		this.sdkVersion = sdkVersion;
		this.action = action;
		this.completionSignal = completionSignal;
		new StringBuilder("new FragmentationManagerBackgroundThread for action: ")
				.append(this.action);
	}

	/**
	 * Used for SEND_EXPERIENCE_REPORT, whose URI needs the package name and whose body needs the
	 * two limit values.
	 */
	public BackgroundTaskThread(Context context, String sdkVersion,
			int action, Semaphore completionSignal, int failValue, int successValue) {
		super();

		this.context = context;
		this.sdkVersion = sdkVersion;
		this.packageName = context.getPackageName();
		this.action = action;
		this.completionSignal = completionSignal;
		this.successValue = successValue;
		this.failValue = failValue;
		new StringBuilder("new FragmentationManagerBackgroundThread for action: ")
				.append(this.action);
		new StringBuilder("new FragmentationManagerBackgroundThread fail_value: ")
				.append(this.failValue).append("sucess_value:")
				.append(this.successValue);
	}

	@Override
	public final void run() {
		new StringBuilder(
				"FragmentationManagerBackgroundThread - doInBackground, action: ")
				.append(action);

		// The literal 0 is SEND_FRAGMENTATION_REPORT.
		if (0 == action) {
			// Send global fragmentation report
			boolean bRet = LVSystemInfoRetriever.executeLongBenchmarks(false);
			if (true == bRet) { // check long benchmarks are OK
				LVSystemInfo sysInfo = LVSystemInfoRetriever
						.getSystemInfo(context);

				String deviceModel = sysInfo.deviceModel;
				// Spaces become underscores before encoding, so URLEncoder doesn't turn them into
				// '+'; "Model X 2" becomes "Model_X_2".
				deviceModel = deviceModel.replace(" ", "_");
				try {
					deviceModel = URLEncoder.encode(deviceModel, "UTF-8");
				} catch (UnsupportedEncodingException e) {
					// keep the unencoded value
				}

				StringBuilder strBufURI = new StringBuilder();
				// Example: sdkVersion "3", model "Model_X", API 19 gives "/3/Model_X/19/". The
				// hash below is computed over this string, not over the full URL.
				strBufURI.append("/").append(sdkVersion).append("/")
						.append(deviceModel).append("/")
						.append(android.os.Build.VERSION.SDK_INT).append("/");

				StringBuilder strBufURL = new StringBuilder(
						"http://cdc.media-server.example/v1/market_info");
				// add uri
				strBufURL.append(strBufURI);
				// build complete url
				String requestURL = strBufURL.toString();

				// prepare market info request
				StringBuilder strBufMarketInfo = new StringBuilder();

				final String MARKET_INFO_COLOR_FORMAT_FIELD = "ColorFormat=";
				// The color format is written in hex with a "0x" prefix, so 21 is sent as "0x15".
				String colorFormatField = MARKET_INFO_COLOR_FORMAT_FIELD
						+ "0x"
						+ Integer.toHexString(sysInfo.codecColorFormat) + "\n";


				final String MARKET_INFO_CODEC_NAME_FIELD = "CodecName=";
				String codecNameField = MARKET_INFO_CODEC_NAME_FIELD
						+ sysInfo.codecName + "\n";

				final String MARKET_INFO_SCREEN_WIDTH_FIELD = "ScreenWidth=";
				String screenWidthField = MARKET_INFO_SCREEN_WIDTH_FIELD
						+ sysInfo.screenWidth + "\n";

				final String MARKET_INFO_SCREEN_HEIGHT_FIELD = "ScreenHeight=";
				String screenHeightField = MARKET_INFO_SCREEN_HEIGHT_FIELD
						+ sysInfo.screenHeight + "\n";

				final String MARKET_INFO_CPU_COUNT_FIELD = "CPUCount=";
				String cpuCoutField = MARKET_INFO_CPU_COUNT_FIELD
						+ sysInfo.cpuCount + "\n";

				final String MARKET_INFO_CPU_FREQ_FIELD = "CPUFrequency=";
				String cpuFreqField = MARKET_INFO_CPU_FREQ_FIELD
						+ sysInfo.cpuMaxFrequency + "\n";

				final String CPU_ARCH_FIELD = "CPUArch=" + sysInfo.osArch + "\n";


				final String DEVICE_PLATFORM_FIELD = "DevicePlatform="
						+ sysInfo.devicePlatform + "\n";


				final String DEVICE_BRAND_FIELD = "DeviceBrand="
						+ android.os.Build.BRAND + "\n";

				// Benchmarks scores
				final String GPU_BENCHMARK_FIELD = "GPUBenchmark=";
				String gpuBenchmarkField = GPU_BENCHMARK_FIELD
						+ sysInfo.gpuTextureUpScore + "\n";

				final String CPU_BENCHMARK_FIELD = "CPUBenchmark=";
				String cpuBenchmarkField = CPU_BENCHMARK_FIELD
						+ sysInfo.cpuBenchmarkScore + "\n";

				final String MEMCOPY_BENCHMARK_FIELD = "MemcopyBenchmark=";
				String memcopyBenchmarkField = MEMCOPY_BENCHMARK_FIELD
						+ sysInfo.copyBenchmarkScore + "\n";

				// Field order sets the body bytes, and the server-side hash check depends on those
				// exact bytes.
				strBufMarketInfo.append(colorFormatField)
						.append(codecNameField).append(screenWidthField)
						.append(screenHeightField).append(cpuCoutField)
						.append(cpuFreqField).append(CPU_ARCH_FIELD)
						.append(DEVICE_PLATFORM_FIELD).append(DEVICE_BRAND_FIELD)
						.append(gpuBenchmarkField).append(cpuBenchmarkField)
						.append(memcopyBenchmarkField);

				// trim drops the final newline. The hash is computed over this trimmed string,
				// which is the same string sent as the body.
				String content = strBufMarketInfo.toString().trim();

				StringEntity entity = null;
				try {
					entity = new StringEntity(content);

				} catch (UnsupportedEncodingException e) {

					Log.w(LVFragmentationManager.logTag,
							"sendFragmentationReportInternal - unsupported encoding for entity");
					entity = null;
				}

				if (null != entity) {
					// Despite the variable name, the request is an HTTP PUT.
					HttpPut postRequest = new HttpPut(requestURL);
					postRequest.setEntity(entity);
					// payload hash over uri and content
					String payloadHash = LVFragmentationManager
							.computePayloadHash("/v1/market_info",
									strBufURI.toString(), content);
					// computePayloadHash hashes "/v1/market_info" + URI + the sum of their lengths
					// + the secret + content + content length; with the URI "/3/Model_X/19/" the
					// length part is 15 + 14 = 29.
					postRequest.addHeader(new BasicHeader("payload-hash",
							payloadHash));

					HttpClient client = HttpClientFactory.createClient();
					try {
						HttpResponse response = client.execute(postRequest);

						if (null != response) {
							StatusLine status = response.getStatusLine();
							int statusCode = status.getStatusCode();
							// On a 2xx status the fragmentation report stores nothing. Other
							// statuses are logged and not retried.
							if (statusCode >= 200 && statusCode < 300) {
								// SUCCESS
							} else {
								Log.w(LVFragmentationManager.logTag,
										"sendFragmentationReportInternal - request  failed");
							}
						} else {
							Log.w(LVFragmentationManager.logTag,
									"sendFragmentationReportInternal - request failed (null)");
						}
					}// catch Client protocol exec
					catch (IOException e) {
						Log.w(LVFragmentationManager.logTag,
								"sendFragmentationReportInternal - request failed (IOException)");
					} finally {
						// Runs on success, on IOException and on any other status, so the
						// per-request client's connections are always released.
						client.getConnectionManager().shutdown();
					}

				} else {
					Log.w(LVFragmentationManager.logTag,
							"sendFragmentationReportInternal - Impossible to build request's body");
				}
			} else {
				Log.w(LVFragmentationManager.logTag,
						"FragmentationManagerBackgroundThread run() - long benchmarks error");
			}

		} else if (BackgroundTaskThread.RUN_FAAS_GET_CODEC_MODE == action) {
			Object[] params = { context, sdkVersion };
			// send FAAS server request (or use the offline database)
			LVSystemInfo systemInfo = LVSystemInfoRetriever
					.getSystemInfo(context);

			int codecMode = -1;

			// A non-null offlineSignature, set by setOfflineMode, selects the local database
			// instead of a server request.
			if (null == LVFragmentationManager.offlineSignature) {
				// online
				codecMode = LVFragmentationManager
						.fetchCodecExceptionFromServer(systemInfo, sdkVersion);
			} else {
				// offline
				codecMode = FaasCodecExceptionDatabase.getCodecExceptionOffline(
						context, systemInfo, sdkVersion,
						LVFragmentationManager.offlineSignature);
				// Clearing the signature makes offline mode apply to one lookup; the next lookup
				// goes to the server unless setOfflineMode is called again.
				LVFragmentationManager.offlineSignature = null;
			}
			// save result only when ok
			boolean hasException = false;
			// Only -1 counts as no result. Nothing is written in that case, so an earlier cached
			// value and its timestamp stay in place.
			if (-1 != codecMode) {
				hasException = true;
				Object[] params2 = { context, codecMode };
				SharedPreferences sharedPref = context.getSharedPreferences(
						"quickplayerBenchmarkPrefs", Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = sharedPref.edit();
				editor.putString("lastFAAS_OSSignature",
						android.os.Build.VERSION.RELEASE);
				// The raw getSdkVersion value is stored, not the underscored sdkVersion field,
				// because getCodecTypeException compares it against getSdkVersion(context) to
				// decide whether a new request is needed.
				editor.putString("lastFAAS_SdkVersion",
						LVMediaPlayer.getSdkVersion(context));
				// getCodecTypeException requests again when this timestamp is more than 24 hours
				// (86400 s) old.
				editor.putLong("lastFAAS_RequestTime",
						System.currentTimeMillis());
				editor.putInt("lastCodecExceptionType", codecMode);
				// commit writes synchronously, so the value is in place before the semaphore
				// release at the end of run; a caller that timed out after 5000 ms reads the
				// previous value instead.
				editor.commit();

			}

		} else if (BackgroundTaskThread.SEND_EXPERIENCE_REPORT == action) {
			// Send global experience report
			boolean bRet = LVSystemInfoRetriever.executeLongBenchmarks(false);
			if (true == bRet) { // check long benchmarks are OK
				LVSystemInfo sysInfo = LVSystemInfoRetriever
						.getSystemInfo(context);

				// The experience limits go to the default preferences, a different store from the
				// "quickplayerBenchmarkPrefs" file used for codec results.
				SharedPreferences sharedPref = PreferenceManager
						.getDefaultSharedPreferences(context);
				SharedPreferences.Editor editor = sharedPref.edit();

				String deviceModel = sysInfo.deviceModel;

				deviceModel = deviceModel.replace(" ", "_");
				try {
					deviceModel = URLEncoder.encode(deviceModel, "UTF-8");
				} catch (UnsupportedEncodingException e) {
					// keep the unencoded value
				}

				StringBuilder strBufURI = new StringBuilder();
				// Example: "/3/Model_X/19/com.example.app/"; the package name is appended, so the
				// second constructor must have been used.
				strBufURI.append("/").append(sdkVersion).append("/")
						.append(deviceModel).append("/")
						.append(android.os.Build.VERSION.SDK_INT).append("/")
						.append(packageName).append("/");

				StringBuilder strBufURL = new StringBuilder(
						"http://evalvexp.media-server.example/v1/ExperienceEvaluation");
				// add uri
				strBufURL.append(strBufURI);
				// build complete url
				String requestURL = strBufURL.toString();

				StringBuilder strBufExperienceInfo = new StringBuilder();
				final String LIMIT_SUCCESS_FIELD = "limit_success=";
				String limitSuccessField = LIMIT_SUCCESS_FIELD + successValue
						+ "\n";

				final String LIMIT_FAIL_FIELD = "limit_fail=";
				String limitFailField = LIMIT_FAIL_FIELD + failValue + "\n";

				// The fail limit goes first; failValue 4 and successValue 9 give
				// "limit_fail=4\nlimit_success=9" once trimmed.
				strBufExperienceInfo.append(limitFailField).append(
						limitSuccessField);

				String content = strBufExperienceInfo.toString().trim();

				StringEntity entity = null;
				try {
					entity = new StringEntity(content);

				} catch (UnsupportedEncodingException e) {

					Log.w(LVFragmentationManager.logTag,
							"sendExperienceReportInternal - unsupported encoding for entity");
					entity = null;
				}

				if (null != entity) {
					HttpPut postRequest = new HttpPut(requestURL);
					postRequest.setEntity(entity);
					// payload hash over uri and content
					String payloadHash = LVFragmentationManager
							.computePayloadHash("/v1/ExperienceEvaluation",
									strBufURI.toString(), content);
					postRequest.addHeader(new BasicHeader("payload-hash",
							payloadHash));

					HttpClient client = HttpClientFactory.createClient();

					try {
						HttpResponse response = client.execute(postRequest);

						if (null != response) {
							StatusLine status = response.getStatusLine();
							int statusCode = status.getStatusCode();
							if (statusCode >= 200 && statusCode < 300) {
								// SUCCESS
								editor.putInt("SUCCESS_BUFFER", successValue);
								editor.putInt("FAIL_BUFFER", failValue);
								editor.commit();
							} else {
								Log.w(LVFragmentationManager.logTag,
										"sendExperienceReportInternal - request  failed");
							}
						} else {
							Log.w(LVFragmentationManager.logTag,
									"sendExperienceReportInternal - request failed (null)");
						}
					}// catch Client protocol exec
					catch (IOException e) {
						Log.w(LVFragmentationManager.logTag,
								"sendExperienceReportInternal - request failed (IOException)");
					} finally {
						client.getConnectionManager().shutdown();
					}

				} else {
					Log.w(LVFragmentationManager.logTag,
							"sendExperienceReportInternal - Impossible to build request's body");
				}

			} else {
				Log.w(LVFragmentationManager.logTag,
						"ExperienceManagerBackgroundThread run() - long benchmarks error");
			}

		}

		// Runs after whichever branch ran, including the branches that only log a failure, so a
		// waiting caller is woken whether or not a result was stored.
		if (completionSignal != null)
			completionSignal.release();
	}
}
