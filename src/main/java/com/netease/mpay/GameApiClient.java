/*
 * Client for one game's account and payment server. Each public method builds a URL under
 * ServerConfig.baseUrl + "/games/" + gameId, adds form parameters (every call sends "cv"), and
 * sends them through QueryStringBuilder.request with the headers from buildRequestHeaders. It then
 * parses the JSON reply into a result object or a single value. Non-success replies go through
 * parseErrorResponse, and its numeric code decides which ApiException form is thrown.
 * HttpException transport failures are turned into localized text by getErrorMessage, which reads
 * the table the constructor builds. Guest login, user registration and logout encrypt their JSON
 * parameters with the caller's AES key and send the encoded result in one "params" field.
 */
package com.netease.mpay;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

import com.netease.mpay.widget.EncodeUtils;
import com.netease.mpay.widget.HttpException;
import com.netease.mpay.widget.HttpResponse;
import com.netease.mpay.widget.QueryStringBuilder;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Holds a single game id and context for its whole lifetime. Every URL embeds gameId, and every
 * user-facing message is read through the resources captured at construction.
 */
public class GameApiClient {
	private String gameId;
	private Context context;
	private Resources resources;
	/**
	 * Maps failure codes 1 to 8 from HttpException.getCode() to messages. The raw HashMap is
	 * filled with autoboxed Integer keys, so the int lookup in getErrorMessage boxes to a matching
	 * Integer.
	 */
	private HashMap errorMessages;
	/**
	 * Returned by getErrorMessage for any code missing from the table, for example 0 or 9.
	 */
	private String defaultErrorMessage;

	public GameApiClient(Context context, String gameId) {
		this.context = context;
		this.gameId = gameId;
		// Must be set before initErrorMessages runs, because that method reads every string
		// through this field rather than through its context argument.
		this.resources = this.context.getResources();
		initErrorMessages(context);
	}

	/**
	 * Never throws on bad input: any body that cannot be read as an object with a numeric "code"
	 * and a "reason" yields code -1 and the data-parsing message. Callers compare the code against
	 * fixed values, and -1 matches none of them, so an unreadable body falls through to their
	 * plain ApiException.
	 */
	private ErrorResponse parseErrorResponse(String body) {
		JSONObject obj;
		final String errorMessage = resources.getString(R.string.netease_mpay__login_network_err_data_parsing);
		try {
			// nextValue returns whatever the top-level JSON value is. A body like "[]" parses but
			// fails the cast (ClassCastException), while non-JSON text throws JSONException.
			obj = (JSONObject) new JSONTokener(body).nextValue();
		} catch (ClassCastException e) {
			return new ErrorResponse(this, -1, errorMessage);
		} catch (JSONException e) {
			return new ErrorResponse(this, -1, errorMessage);
		}

		try {
			// The code is read as text and then parsed, so both {"code":1306} and {"code":"1306"}
			// give 1306. A value like "abc" raises NumberFormatException and falls back to -1.
			Integer code = Integer.valueOf(obj.getString("code"));
			String reason = obj.getString("reason");
			return new ErrorResponse(this, code, reason);
		} catch (JSONException e) {
			return new ErrorResponse(this, -1, errorMessage);
		} catch (NumberFormatException e) {
			return new ErrorResponse(this, -1, errorMessage);
		}
	}

	/**
	 * Example: code 3 on a CMWAP connection gives the CMWAP message, code 3 elsewhere gives the
	 * table entry, and code 9 gives the default. The network check runs only for codes found in
	 * the table.
	 */
	private String getErrorMessage(int failureCode) {
		String errorMessage = (String) errorMessages.get(failureCode);
		if (errorMessage == null) {
			errorMessage = defaultErrorMessage;
		} else {
			// on a CMWAP connection, protocol and read errors get a dedicated message
			if ((failureCode == 4 || failureCode == 3) && isCmwapNetwork()) {
				errorMessage = resources.getString(R.string.netease_mpay__login_network_err_cmwap_bad_network);
			}
		}
		return errorMessage;
	}

	@SuppressLint("UseSparseArrays")
	private void initErrorMessages(Context context) {
		errorMessages = new HashMap();
		errorMessages.put(4, resources.getString(R.string.netease_mpay__login_network_err_client_protocol));
		errorMessages.put(5, resources.getString(R.string.netease_mpay__login_network_err_request_method));
		errorMessages.put(2, resources.getString(R.string.netease_mpay__login_network_err_server_status));
		errorMessages.put(3, resources.getString(R.string.netease_mpay__login_network_err_server_read));
		errorMessages.put(1, resources.getString(R.string.netease_mpay__login_network_err_param_encoding));
		errorMessages.put(6, resources.getString(R.string.netease_mpay__login_network_err_no_perr_certificate));
		errorMessages.put(8, resources.getString(R.string.netease_mpay__login_network_err_no_perr_certificate_date_error));
		errorMessages.put(7, resources.getString(R.string.netease_mpay__login_network_err_invalid_url_address));
		defaultErrorMessage = resources.getString(R.string.netease_mpay__login_network_err_fetchurl_others);
	}

	/**
	 * Content-type is put before the try, so it is present even when the User-agent fallback is
	 * taken.
	 */
	private HashMap buildRequestHeaders() {
		HashMap requestHeaders = new HashMap();
		requestHeaders.put("Content-type", "application/x-www-form-urlencoded");

		try {
			PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			// Keeps only the text after the last dot of the package name, for example
			// "com.example.game" gives "game". A name with no dot gives lastIndexOf -1, which
			// becomes 0, so the whole name is kept.
			String packageName = packageInfo.packageName.substring(packageInfo.packageName.lastIndexOf(".") + 1);
			String packageVersion = String.valueOf(packageInfo.versionCode);
			String deviceModel = Build.MODEL;
			String osVersion = String.valueOf(Build.VERSION.SDK_INT);
			// Example: package suffix "game", versionCode 12, model "ABC-123", SDK 28 gives
			// "game/12 NeteaseMobileGame/a1.10.0 (ABC-123;28)". A model string longer than 50
			// characters is cut to its first 50.
			String userAgent = packageName + "/" + packageVersion + " " + "NeteaseMobileGame" + "/" + "a1.10.0" + " " + "(" + (deviceModel.length() > 50 ? deviceModel.substring(0, 50) : deviceModel) + ";" + osVersion + ")";
			requestHeaders.put("User-agent", userAgent);
		} catch (Exception e) {
			requestHeaders.put("User-agent", "NeteaseMobileGame/a1.10.0");
		}

		return requestHeaders;
	}

	/**
	 * True only when there is an active, available network whose type name is "mobile" and whose
	 * extra info is exactly "cmwap". With no active network the result is false.
	 */
	private boolean isCmwapNetwork() {
		ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = connMgr.getActiveNetworkInfo();
		boolean isCmwap = false;
		if (info != null && info.isAvailable()) {
			isCmwap = info.getTypeName().equals("mobile") && "cmwap".equals(info.getExtraInfo());
		}
		return isCmwap;
	}

	/**
	 * Unlike the other calls, this one reports failure through payMethodsResult.success instead of
	 * throwing. It never throws ApiException, and an HTTP, status or JSON failure all give success
	 * false.
	 */
	public PayMethodsResult fetchPayMethods(String userId, String token, String amount) {
		PayMethodsResult payMethodsResult = new PayMethodsResult(this);
		String payMethodsUrl = ServerConfig.baseUrl + "/games/" + gameId + "/pay_methods";

		ArrayList requestParams = new ArrayList();
		requestParams.add(new BasicNameValuePair("id", userId));
		requestParams.add(new BasicNameValuePair("token", token));

		DecimalFormat df = new DecimalFormat("#0.00");
		// Formats the amount with two decimals, for example "5" becomes "5.00" and "12.3" becomes
		// "12.30". This runs before the try, so a null or non-numeric amount throws straight out
		// of the method.
		requestParams.add(new BasicNameValuePair("price", df.format(Double.valueOf(amount))));
		requestParams.add(new BasicNameValuePair("cv", "a1.10.0"));

		try {
			// The last two arguments are 3000 here, while every other call in this class passes
			// 30000.
			HttpResponse response = QueryStringBuilder.request(0, payMethodsUrl, buildRequestHeaders(), requestParams, 3000, 3000);

			// Only 200 counts as success here. The other methods also accept 201.
			if (response.statusCode != 200) {
				payMethodsResult.success = false;
				return payMethodsResult;
			}

			JSONObject obj;

			try {
				obj = (JSONObject) new JSONTokener(new String(response.body)).nextValue();
			} catch (ClassCastException e) {
				LogUtil.logMessage(e.getMessage());
				payMethodsResult.success = false;
				return payMethodsResult;
			}

			// Each of the five sections (epay, alipay, ecard, unionpay, mobilecard) must be
			// present with a boolean "enabled". A missing one throws JSONException, which the
			// outer catch turns into success false, and fields already filled stay set.
			JSONObject payMethodsJson = obj.getJSONObject("pay_methods");

			JSONObject epayJson = payMethodsJson.getJSONObject("epay");
			if (epayJson.getBoolean("enabled")) {
				payMethodsResult.epay.enabled = true;
			} else {
				payMethodsResult.epay.enabled = false;
				// opt returns null when "reason" is absent, so a disabled method may carry a null
				// reason.
				payMethodsResult.epay.reason = (String) epayJson.opt("reason");
			}
			JSONObject alipayJson = payMethodsJson.getJSONObject("alipay");
			if (alipayJson.getBoolean("enabled")) {
				payMethodsResult.alipay.enabled = true;
			} else {
				payMethodsResult.alipay.enabled = false;
				payMethodsResult.alipay.reason = (String) alipayJson.opt("reason");
			}
			JSONObject ecardJson = payMethodsJson.getJSONObject("ecard");
			if (ecardJson.getBoolean("enabled")) {
				payMethodsResult.ecard.enabled = true;
				// balance is read in both branches, so a disabled ecard still reports it. It is
				// null when the key is absent.
				payMethodsResult.ecard.balance = (Integer) ecardJson.opt("balance");
			} else {
				payMethodsResult.ecard.enabled = false;
				payMethodsResult.ecard.balance = (Integer) ecardJson.opt("balance");
				payMethodsResult.ecard.reason = (String) ecardJson.opt("reason");
			}
			JSONObject unionpayJson = payMethodsJson.getJSONObject("unionpay");
			if (unionpayJson.getBoolean("enabled")) {
				payMethodsResult.unionpay.enabled = true;
			} else {
				payMethodsResult.unionpay.enabled = false;
				payMethodsResult.unionpay.reason = (String) unionpayJson.opt("reason");
			}
			JSONObject mobilecardJson = payMethodsJson.getJSONObject("mobilecard");
			if (mobilecardJson.getBoolean("enabled")) {
				payMethodsResult.mobilecard.enabled = true;
				// The enabled branch requires both "select_amounts" and "restricts"; either one
				// missing fails the whole parse.
				JSONArray jaSelectAmounts = mobilecardJson.getJSONArray("select_amounts");
				ArrayList selectAmounts = new ArrayList();
				for (int i = 0; i < jaSelectAmounts.length(); ++i) {
					selectAmounts.add(jaSelectAmounts.getInt(i));
				}
				payMethodsResult.mobilecard.selectAmounts = selectAmounts;

				JSONArray jaRestricts = mobilecardJson.getJSONArray("restricts");
				ArrayList restricts = new ArrayList();
				for (int i = 0; i < jaRestricts.length(); ++i) {
					// Each restriction is a positional array [cardNumLength, passwordLength,
					// [denominations]]. For example [17, 18, [10, 20]] gives a rule for 17-digit
					// cards with 18-character passwords that allows 10 and 20.
					JSONArray jaRestrict = jaRestricts.getJSONArray(i);
					DenominationRule rule = new DenominationRule();
					rule.cardNumLength = jaRestrict.getInt(0);
					rule.passwordLength = jaRestrict.getInt(1);
					JSONArray jaRestrictDenominations = jaRestrict.getJSONArray(2);
					ArrayList restrictDenominations = new ArrayList();
					for (int j = 0; j < jaRestrictDenominations.length(); ++j) {
						restrictDenominations.add(jaRestrictDenominations.getInt(j));
					}
					rule.allowedDenominations = restrictDenominations;
					restricts.add(rule);
				}
				payMethodsResult.mobilecard.restricts = restricts;
			} else {
				payMethodsResult.mobilecard.enabled = false;
				payMethodsResult.mobilecard.reason = (String) mobilecardJson.opt("reason");
			}
			// Reached only after all five sections have parsed without error.
			payMethodsResult.success = true;
			return payMethodsResult;

		} catch (HttpException e) {
			payMethodsResult.success = false;
			return payMethodsResult;
		} catch (JSONException e) {
			LogUtil.logMessage(e.getMessage());
			payMethodsResult.success = false;
			return payMethodsResult;
		}
	}

	/**
	 * Returns the guest account on 200 or 201. Every other outcome throws ApiException, and some
	 * server codes add a second argument the caller can check.
	 */
	public LoginResult guestLogin(String deviceId, byte[] aesKey, String udid) throws ApiException {
		String guestLoginUrl = ServerConfig.baseUrl + "/games/" + gameId + "/devices/" + deviceId + "/users/by_guest";
		final String errorMessage = resources.getString(R.string.netease_mpay__login_network_err_data_parsing);

		ArrayList requestParams = new ArrayList();
		JSONObject paramsObj = new JSONObject();
		// A null udid leaves the object empty, so "{}" is what gets encrypted.
		if (udid != null) {
			try {
				paramsObj.put("udid", udid);
			} catch (JSONException e) {
				throw new ApiException(errorMessage);
			}
		}
		// The JSON text is AES-encrypted with the caller's key and then encoded, so the server
		// receives one opaque "params" value plus "cv".
		String paramsStr = EncodeUtils.encode(AesEncryptor.aesEncrypt(paramsObj.toString().getBytes(), aesKey));
		requestParams.add(new BasicNameValuePair("params", paramsStr));
		requestParams.add(new BasicNameValuePair("cv", "a1.10.0"));

		try {
			HttpResponse response = QueryStringBuilder.request(1, guestLoginUrl, buildRequestHeaders(), requestParams, 30000, 30000);
			if (response.statusCode == 200 || response.statusCode == 201) {
				JSONObject obj;

				try {
					obj = (JSONObject) new JSONTokener(new String(response.body)).nextValue();
				} catch (ClassCastException e) {
					throw new ApiException(errorMessage);
				} catch (JSONException e) {
					throw new ApiException(errorMessage);
				}

				try {
					LoginResult loginResult = new LoginResult();
					JSONObject userJson = obj.getJSONObject("user");
					loginResult.userId = userJson.getString("id");
					loginResult.token = userJson.getString("token");
					// The reply's "udid" field is stored as guestToken.
					loginResult.guestToken = userJson.getString("udid");
					loginResult.displayName = userJson.getString("display_username");
					loginResult.loginType = userJson.getInt("login_type");
					return loginResult;
				} catch (JSONException e) {
					// A reply that parses but lacks any of the five user fields gives the
					// server-error message, not the data-parsing one.
					throw new ApiException(resources.getString(R.string.netease_mpay__login_network_err_server));
				}
			}

			// Server codes map to the second ApiException argument as 1311 to 2, 1312 to 5 and
			// 1314 to 6. Each comparison parses the body again, and an unparseable body (code -1)
			// reaches the final plain throw with the data-parsing message.
			if (parseErrorResponse(new String(response.body)).code == 1311) {
				throw new ApiException(parseErrorResponse(new String(response.body)).reason, 2);
			}

			if (parseErrorResponse(new String(response.body)).code == 1312) {
				throw new ApiException(parseErrorResponse(new String(response.body)).reason, 5);
			}

			if (parseErrorResponse(new String(response.body)).code == 1314) {
				throw new ApiException(parseErrorResponse(new String(response.body)).reason, 6);
			}

			throw new ApiException(parseErrorResponse(new String(response.body)).reason);
		} catch (HttpException e) {
			// Transport failures carry no second argument, only the message chosen by
			// getErrorMessage from the failure code.
			throw new ApiException(getErrorMessage(e.getCode()));
		}
	}

	/**
	 * The versionCode argument is sent as the version parameter, while the URL uses the field
	 * gameId. deviceKey is sent under "mac".
	 */
	public DeviceRegisterResult registerDevice(int versionCode, String deviceKey, String deviceType, int systemVersion, String resolution, String udid) throws ApiException {
		// Returns the device id, the URS device id and the decoded key on 200 or 201, and
		// otherwise throws ApiException.
		String registerDeviceUrl = ServerConfig.baseUrl + "/games/" + this.gameId + "/devices";

		ArrayList requestParams = new ArrayList();
		requestParams.add(new BasicNameValuePair("version", "" + versionCode));
		// For example, a 60-character device type is sent as its first 50 characters, the same cap
		// buildRequestHeaders applies to the model.
		requestParams.add(new BasicNameValuePair("device_type", deviceType.length() > 50 ? deviceType.substring(0, 50) : deviceType));
		requestParams.add(new BasicNameValuePair("system_name", "android"));
		requestParams.add(new BasicNameValuePair("system_version", "" + systemVersion));
		requestParams.add(new BasicNameValuePair("resolution", resolution));
		requestParams.add(new BasicNameValuePair("mac", deviceKey));
		requestParams.add(new BasicNameValuePair("unique_id", udid));
		requestParams.add(new BasicNameValuePair("cv", "a1.10.0"));

		final String errorMessage = resources.getString(R.string.netease_mpay__login_network_err_data_parsing);
		try {
			HttpResponse response = QueryStringBuilder.request(1, registerDeviceUrl, buildRequestHeaders(), requestParams, 30000, 30000);
			if (response.statusCode == 200 || response.statusCode == 201) {
				JSONObject obj;

				try {
					obj = (JSONObject) new JSONTokener(new String(response.body)).nextValue();
				} catch (ClassCastException e) {
					throw new ApiException(errorMessage);
				} catch (JSONException e) {
					throw new ApiException(errorMessage);
				}

				try {
					DeviceRegisterResult deviceRegResult = new DeviceRegisterResult();
					JSONObject deviceJson = obj.getJSONObject("device");
					deviceRegResult.deviceId = deviceJson.getString("id");
					deviceRegResult.ursDeviceId = deviceJson.getString("urs_device_id");
					// The key arrives encoded and is stored only after EncodeUtils.decode. A
					// decode error is not caught here.
					deviceRegResult.key = EncodeUtils.decode(deviceJson.getString("key"));
					return deviceRegResult;
				} catch (JSONException e) {
					throw new ApiException(resources.getString(R.string.netease_mpay__login_network_err_server));
				}
			}

			// Every server error code gives the same plain ApiException form here; no code is
			// singled out.
			throw new ApiException(parseErrorResponse(new String(response.body)).reason);
		} catch (HttpException e) {
			throw new ApiException(getErrorMessage(e.getCode()));
		}
	}

	/**
	 * password_level is sent only when passwordLevel is zero or more, so a negative value leaves it
	 * out.
	 */
	public OAuthResult registerUser(String deviceId, byte[] aesKey, String username, String password, String udid, int passwordLevel) throws ApiException {
		// The body goes in encrypted "params", like guest login. The optional bind_user_id in the
		// reply becomes null when absent.
		String registerUserUrl = ServerConfig.baseUrl + "/games/" + gameId + "/devices/" + deviceId + "/users";
		final String errorMessage = resources.getString(R.string.netease_mpay__login_network_err_data_parsing);
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("username", username);
			jsonObject.put("password", password);
			// org.json's put with a null value removes the key, so a null udid sends no unique_id.
			jsonObject.put("unique_id", udid);
			if (passwordLevel >= 0) {
				jsonObject.put("password_level", passwordLevel);
			}
		} catch (JSONException e) {
			throw new ApiException(errorMessage);
		}

		String paramsStr = EncodeUtils.encode(AesEncryptor.aesEncrypt(jsonObject.toString().getBytes(), aesKey));
		ArrayList requestParams = new ArrayList();
		requestParams.add(new BasicNameValuePair("params", paramsStr));
		requestParams.add(new BasicNameValuePair("cv", "a1.10.0"));

		try {
			HttpResponse response = QueryStringBuilder.request(1, registerUserUrl, buildRequestHeaders(), requestParams, 30000, 30000);
			if (response.statusCode == 200 || response.statusCode == 201) {
				JSONObject obj;

				try {
					obj = (JSONObject) new JSONTokener(new String(response.body)).nextValue();
				} catch (ClassCastException e) {
					throw new ApiException(errorMessage);
				} catch (JSONException e) {
					throw new ApiException(errorMessage);
				}

				try {
					OAuthResult oAuthResult = new OAuthResult();
					JSONObject userJson = obj.getJSONObject("user");
					oAuthResult.userId = userJson.getString("id");
					oAuthResult.token = userJson.getString("token");
					oAuthResult.loginType = userJson.getInt("login_type");
					// bind_user_id is optional in this overload's reply. Its absence gives null
					// instead of failing the parse.
					try {
						oAuthResult.bindUserId = userJson.getString("bind_user_id");
					} catch (JSONException e) {
						oAuthResult.bindUserId = null;
					}
					return oAuthResult;
				} catch (JSONException e) {
					throw new ApiException(resources.getString(R.string.netease_mpay__login_network_err_server));
				}
			}

			// Code 1311 adds second argument 2. Every other code, including -1 from an unreadable
			// body, gives a plain ApiException with the parsed reason.
			if (!(parseErrorResponse(new String(response.body)).code == 1311)) throw new ApiException(parseErrorResponse(new String(response.body)).reason);
			throw new ApiException(parseErrorResponse(new String(response.body)).reason, 2);
		}

		catch (HttpException e) {
			throw new ApiException(getErrorMessage(e.getCode()));
		}
	}

	/**
	 * Registers a user and links it through bindUserId and bindToken. Unlike the other overload,
	 * password_level is always sent, even when negative, and the reply must contain bind_user_id.
	 */
	public OAuthResult registerUser(String deviceId, byte[] aesKey, String username, String password, String udid, int passwordLevel, String bindUserId, String bindToken) throws ApiException {
		String registerUserUrl = ServerConfig.baseUrl + "/games/" + gameId + "/devices/" + deviceId + "/users";
		final String errorMessage = resources.getString(R.string.netease_mpay__login_network_err_data_parsing);
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("username", username);
			jsonObject.put("password", password);
			jsonObject.put("unique_id", udid);
			jsonObject.put("password_level", passwordLevel);
			// A null bindUserId or bindToken drops that key from the encrypted object, because put
			// with null removes it.
			jsonObject.put("bind_user_id", bindUserId);
			jsonObject.put("bind_token", bindToken);
		} catch (JSONException e) {
			throw new ApiException(errorMessage);
		}

		String paramsStr = EncodeUtils.encode(AesEncryptor.aesEncrypt(jsonObject.toString().getBytes(), aesKey));
		ArrayList requestParams = new ArrayList();
		requestParams.add(new BasicNameValuePair("params", paramsStr));
		requestParams.add(new BasicNameValuePair("cv", "a1.10.0"));

		try {
			HttpResponse response = QueryStringBuilder.request(1, registerUserUrl, buildRequestHeaders(), requestParams, 30000, 30000);
			if (response.statusCode == 200 || response.statusCode == 201) {
				JSONObject obj;

				try {
					obj = (JSONObject) new JSONTokener(new String(response.body)).nextValue();
				} catch (ClassCastException e) {
					throw new ApiException(errorMessage);
				} catch (JSONException e) {
					throw new ApiException(errorMessage);
				}

				try {
					OAuthResult oAuthResult = new OAuthResult();

					JSONObject userJson = obj.getJSONObject("user");
					oAuthResult.userId = userJson.getString("id");
					oAuthResult.token = userJson.getString("token");
					oAuthResult.loginType = userJson.getInt("login_type");
					// Required here: a reply without bind_user_id gives the server-error message.
					oAuthResult.bindUserId = userJson.getString("bind_user_id");
					return oAuthResult;
				} catch (JSONException e) {
					throw new ApiException(resources.getString(R.string.netease_mpay__login_network_err_server));
				}
			}

			// Server codes map as 1311 to 2 and 1306 to 4. All others throw the parsed reason with
			// no second argument.
			if (parseErrorResponse(new String(response.body)).code == 1311) {
				throw new ApiException(parseErrorResponse(new String(response.body)).reason, 2);
			}

			if (parseErrorResponse(new String(response.body)).code == 1306) {
				throw new ApiException(parseErrorResponse(new String(response.body)).reason, 4);
			}

			throw new ApiException(parseErrorResponse(new String(response.body)).reason);
		} catch (HttpException e) {
			throw new ApiException(getErrorMessage(e.getCode()));
		}
	}

	/**
	 * Needs no user or device, only gameId and cv. Returns the three feature switches and four
	 * URLs from game.config.
	 */
	public GameConfig fetchGameConfig() throws ApiException {
		String gameConfigUrl = ServerConfig.baseUrl + "/games/" + gameId + "/config";
		final String errorMessage = resources.getString(R.string.netease_mpay__login_network_err_data_parsing);
		ArrayList requestParams = new ArrayList();
		requestParams.add(new BasicNameValuePair("cv", "a1.10.0"));

		try {
			HttpResponse response = QueryStringBuilder.request(0, gameConfigUrl, buildRequestHeaders(), requestParams, 30000, 30000);
			if (response.statusCode == 200 || response.statusCode == 201) {
				JSONObject obj;

				try {
					obj = (JSONObject) new JSONTokener(new String(response.body)).nextValue();
				} catch (ClassCastException e) {
					throw new ApiException(errorMessage);
				} catch (JSONException e) {
					throw new ApiException(errorMessage);
				}

				try {
					// Requires the nested path game.config, with "switches" holding forum, points
					// and share as booleans and "urls" holding four strings. Any missing key gives
					// the data-parsing message, not the server-error message used by the login
					// calls.
					JSONObject configJson = obj.getJSONObject("game").getJSONObject("config");
					JSONObject switchesJson = configJson.getJSONObject("switches");
					JSONObject urlsJson = configJson.getJSONObject("urls");

					GameConfig gameConfig = new GameConfig(this);

					gameConfig.forum = switchesJson.getBoolean("forum");
					gameConfig.points = switchesJson.getBoolean("points");
					gameConfig.share = switchesJson.getBoolean("share");

					gameConfig.mobileRegister = urlsJson.getString("mobile_register");
					gameConfig.ursRegister = urlsJson.getString("urs_register");
					gameConfig.vipRule = urlsJson.getString("vip_rule");
					gameConfig.guestVipRule = urlsJson.getString("guest_vip_rule");
					return gameConfig;
				} catch (ClassCastException e) {
					throw new ApiException(errorMessage);
				} catch (JSONException e) {
					throw new ApiException(errorMessage);
				}
			}

			// Every server error code gives the same plain ApiException form here.
			ErrorResponse errorResponse = parseErrorResponse(new String(response.body));
			throw new ApiException(errorResponse.reason);
		} catch (HttpException e) {
			throw new ApiException(getErrorMessage(e.getCode()));
		} catch (ClassCastException e) {
			throw new ApiException(errorMessage);
		}
	}

	/**
	 * addr is appended as the last path segment, and each "name=value" pair of queryString becomes
	 * an extra parameter after token and cv. Returns outgoing.url from the reply.
	 */
	public String getOutgoingUrl(String userId, String deviceId, String userToken, String addr, String queryString) throws ApiException {
		String getOutgoingUrlUrl = ServerConfig.baseUrl + "/games/" + gameId + "/devices/" + deviceId + "/users/" + userId + "/outgoings/" + addr;

		final String errorMessage = resources.getString(R.string.netease_mpay__login_network_err_data_parsing);
		ArrayList requestParams = new ArrayList();
		requestParams.add(new BasicNameValuePair("token", userToken));
		requestParams.add(new BasicNameValuePair("cv", "a1.10.0"));
		try {
			// Example: "a=1&b=x=y" gives (a, 1) and (b, x=y), because only the first '=' in each
			// pair splits name from value.
			for (String pairStr : queryString.split("&")) {
				int equalPos = pairStr.indexOf("=");
				// A pair with no '=' gives indexOf -1, so substring(0, -1) throws
				// StringIndexOutOfBoundsException. The catch below turns it into ApiException
				// before any request is sent.
				requestParams.add(new BasicNameValuePair(pairStr.substring(0, equalPos), pairStr.substring(equalPos + 1)));
			}
		} catch (NullPointerException e) {
			// no query string: send only the base parameters
		} catch (IndexOutOfBoundsException e) {
			throw new ApiException(errorMessage);
		}

		try {
			HttpResponse response = QueryStringBuilder.request(0, getOutgoingUrlUrl, buildRequestHeaders(), requestParams, 30000, 30000);
			if (response.statusCode == 200 || response.statusCode == 201) {
				JSONObject obj;
				try {
					obj = (JSONObject) new JSONTokener(new String(response.body)).nextValue();
				} catch (ClassCastException e) {
					throw new ApiException(errorMessage);
				} catch (JSONException e) {
					throw new ApiException(errorMessage);
				}
				try {
					return obj.getJSONObject("outgoing").getString("url");
				} catch (ClassCastException e) {
					throw new ApiException(errorMessage);
				} catch (JSONException e) {
					throw new ApiException(errorMessage);
				}
			}

			ErrorResponse errorResponse = parseErrorResponse(new String(response.body));
			// Code 1306 adds second argument 4. Other codes throw the plain reason.
			if (errorResponse.code == 1306) {
				throw new ApiException(errorResponse.reason, 4);
			}

			throw new ApiException(errorResponse.reason);
		} catch (HttpException e) {
			throw new ApiException(getErrorMessage(e.getCode()));
		} catch (ClassCastException e) {
			throw new ApiException(errorMessage);
		}
	}

	/**
	 * Sends the card number as "cardnum1" and the password as "cardnum2". Returns normally only
	 * when the reply's order.status is 1.
	 */
	public void submitMobileCardPayment(String userId, String userToken, String orderId, String selectAmount, String cardNum, String password, String deviceSerial) throws ApiException {
		String submitMobileCardPaymentUrl = ServerConfig.baseUrl + "/games/" + gameId + "/orders/" + orderId + "/payments/mobilecard";

		final String errorMessage = resources.getString(R.string.netease_mpay__login_network_err_data_parsing);
		ArrayList requestParams = new ArrayList();
		requestParams.add(new BasicNameValuePair("id", userId));
		requestParams.add(new BasicNameValuePair("token", userToken));
		requestParams.add(new BasicNameValuePair("select_amount", selectAmount));
		requestParams.add(new BasicNameValuePair("cardnum1", cardNum));
		requestParams.add(new BasicNameValuePair("cardnum2", password));
		requestParams.add(new BasicNameValuePair("cv", "a1.10.0"));

		try {
			HttpResponse response = QueryStringBuilder.request(1, submitMobileCardPaymentUrl, buildRequestHeaders(), requestParams, 30000, 30000);
			if (response.statusCode == 200 || response.statusCode == 201) {
				JSONObject obj;
				try {
					obj = (JSONObject) new JSONTokener(new String(response.body)).nextValue();
				} catch (ClassCastException e) {
					throw new ApiException(errorMessage);
				} catch (JSONException e) {
					throw new ApiException(errorMessage);
				}
				try {
					Integer status = obj.getJSONObject("order").getInt("status");
					// A parsed status other than 1 throws the data-parsing message. That
					// ApiException is not a JSONException, so it passes the catch below unchanged.
					if (status != 1) {
						throw new ApiException(errorMessage);
					}
					return;
				} catch (JSONException e) {
					throw new ApiException(resources.getString(R.string.netease_mpay__login_network_err_server));
				}
			}

			// Code 1700 adds second argument 3. The transport-failure path below also uses 3,
			// unlike every other method.
			if (parseErrorResponse(new String(response.body)).code == 1700) {
				throw new ApiException(parseErrorResponse(new String(response.body)).reason, 3);
			}

			throw new ApiException(parseErrorResponse(new String(response.body)).reason);
		} catch (HttpException e) {
			throw new ApiException(getErrorMessage(e.getCode()), 3);
		}
	}

	public void logout(String deviceId, byte[] aesKey, String token, String userId) throws ApiException {
		String logoutUrl = ServerConfig.baseUrl + "/games/" + gameId + "/devices/" + deviceId + "/users/" + userId + "/logout";

		HashMap paramsMap = new HashMap();
		paramsMap.put("token", token);
		// Built from a map, so the encrypted text is {"token":"<token>"}. userId goes only into
		// the URL.
		JSONObject paramsObj = new JSONObject(paramsMap);

		String paramsStr = EncodeUtils.encode(AesEncryptor.aesEncrypt(paramsObj.toString().getBytes(), aesKey));
		ArrayList requestParams = new ArrayList();
		requestParams.add(new BasicNameValuePair("params", paramsStr));
		requestParams.add(new BasicNameValuePair("cv", "a1.10.0"));

		try {
			HttpResponse response = QueryStringBuilder.request(1, logoutUrl, buildRequestHeaders(), requestParams, 30000, 30000);

			// The reply body is not read on success.
			if (response.statusCode == 200 || response.statusCode == 201) {
				return;
			}

			throw new ApiException(parseErrorResponse(new String(response.body)).reason);

		} catch (HttpException e) {
			throw new ApiException(getErrorMessage(e.getCode()));
		}
	}

	/**
	 * Returns true when the server sends a "user" object, and false only for error code 1306. Any
	 * other error code, or a success reply without "user", throws ApiException.
	 */
	public boolean checkUserExists(String userId, String deviceId, String token, String userName, int loginType) throws ApiException {
		String checkUserExistsUrl = ServerConfig.baseUrl + "/games/" + gameId + "/devices/" + deviceId + "/users/" + userId;

		ArrayList requestParams = new ArrayList();
		requestParams.add(new BasicNameValuePair("token", token));

		// username is sent only when loginType is 1.
		if (loginType == 1) {
			requestParams.add(new BasicNameValuePair("username", userName));
		}

		requestParams.add(new BasicNameValuePair("cv", "a1.10.0"));

		String errorMessage = resources.getString(R.string.netease_mpay__login_network_err_data_parsing);

		try {
			HttpResponse response = QueryStringBuilder.request(0, checkUserExistsUrl, buildRequestHeaders(), requestParams, 30000, 30000);

			boolean ret;
			if (response.statusCode != 200 && response.statusCode != 201) {
				ErrorResponse errorResponse = parseErrorResponse(new String(response.body));
				// 1306 is treated as an answer (the user does not exist) rather than a failure.
				if (errorResponse.code == 1306) {
					ret = false;
				} else {
					throw new ApiException(errorResponse.reason);
				}
			} else {
				JSONObject obj;

				try {
					obj = (JSONObject) new JSONTokener(new String(response.body)).nextValue();
				} catch (ClassCastException e) {
					throw new ApiException(errorMessage);
				} catch (JSONException e) {
					throw new ApiException(errorMessage);
				}

				try {
					// Only the presence of "user" is checked; its contents are not read.
					obj.getJSONObject("user");
					ret = true;
				} catch (JSONException e) {
					throw new ApiException(errorMessage);
				}
			}

			return ret;

		} catch (HttpException e) {
			throw new ApiException(getErrorMessage(e.getCode()));
		} catch (ClassCastException e) {
			throw new ApiException(errorMessage);
		}
	}

	/**
	 * Same URL as checkUserExists, plus opt_fields "vip_info,credit" so the reply includes the VIP
	 * block and credit. Error code 1306 throws with second argument 4 instead of returning.
	 */
	public VipInfo fetchUserVipInfo(String userId, String deviceId, String token, String userName, int loginType) throws ApiException {
		String fetchUserVipInfoUrl = ServerConfig.baseUrl + "/games/" + gameId + "/devices/" + deviceId + "/users/" + userId;

		ArrayList requestParams = new ArrayList();
		requestParams.add(new BasicNameValuePair("token", token));
		requestParams.add(new BasicNameValuePair("opt_fields", "vip_info,credit"));

		if (loginType == 1) {
			requestParams.add(new BasicNameValuePair("username", userName));
		}

		requestParams.add(new BasicNameValuePair("cv", "a1.10.0"));

		String errorMessage = resources.getString(R.string.netease_mpay__login_network_err_data_parsing);

		try {
			HttpResponse response = QueryStringBuilder.request(0, fetchUserVipInfoUrl, buildRequestHeaders(), requestParams, 30000, 30000);

			VipInfo vipInfo;
			if (response.statusCode != 200 && response.statusCode != 201) {
				ErrorResponse errorResponse = parseErrorResponse(new String(response.body));
				if (errorResponse.code == 1306) {
					throw new ApiException(errorResponse.reason, 4);
				} else {
					throw new ApiException(errorResponse.reason);
				}
			} else {
				JSONObject obj;

				try {
					obj = (JSONObject) new JSONTokener(new String(response.body)).nextValue();
				} catch (ClassCastException e) {
					throw new ApiException(errorMessage);
				} catch (JSONException e) {
					throw new ApiException(errorMessage);
				}

				try {
					JSONObject userJson = obj.getJSONObject("user");

					vipInfo = new VipInfo();
					// optString gives an empty string instead of throwing when credit is absent,
					// while every vip_info field is required.
					vipInfo.credit = userJson.optString("credit");
					JSONObject vipInfoJson = userJson.getJSONObject("vip_info");
					vipInfo.vipGrade = vipInfoJson.getInt("vip_grade");
					vipInfo.vipScore = vipInfoJson.getInt("vip_score");
					vipInfo.icon = vipInfoJson.getString("icon");
					// range is a two-element array [min, max]. For example [100, 500] gives
					// rangeMin 100 and rangeMax 500, and a shorter array throws JSONException.
					JSONArray rangeJson = vipInfoJson.getJSONArray("range");
					vipInfo.rangeMin = rangeJson.getInt(0);
					vipInfo.rangeMax = rangeJson.getInt(1);

					return vipInfo;
				} catch (JSONException e) {
					throw new ApiException(errorMessage);
				}
			}

		} catch (HttpException e) {
			throw new ApiException(getErrorMessage(e.getCode()));
		} catch (ClassCastException e) {
			throw new ApiException(errorMessage);
		}
	}

	/**
	 * Asks the server to start a payment for orderId with pay_method "unionpay". Returns
	 * order.serial from the reply, and error code 1306 throws with second argument 4.
	 */
	public String createUnionPayOrder(String userId, String userToken, String orderId) throws ApiException {
		String createOrderUrl = ServerConfig.baseUrl + "/games/" + gameId + "/orders/" + orderId + "/payments";

		ArrayList requestParams = new ArrayList();
		requestParams.add(new BasicNameValuePair("pay_method", "unionpay"));
		requestParams.add(new BasicNameValuePair("id", userId));
		requestParams.add(new BasicNameValuePair("token", userToken));
		requestParams.add(new BasicNameValuePair("cv", "a1.10.0"));

		String errorMessage = resources.getString(R.string.netease_mpay__login_network_err_data_parsing);

		try {
			HttpResponse response = QueryStringBuilder.request(0, createOrderUrl, buildRequestHeaders(), requestParams, 30000, 30000);
			if (response.statusCode != 200 && response.statusCode != 201) {
				ErrorResponse errorResponse = parseErrorResponse(new String(response.body));
				if (errorResponse.code == 1306) {
					throw new ApiException(errorResponse.reason, 4);
				} else {
					throw new ApiException(errorResponse.reason);
				}
			} else {
				JSONObject obj;
				try {
					obj = (JSONObject) new JSONTokener(new String(response.body)).nextValue();
				} catch (ClassCastException e) {
					throw new ApiException(errorMessage);
				} catch (JSONException e) {
					throw new ApiException(errorMessage);
				}

				try {
					// A reply without order.serial gives the server-error message.
					return obj.getJSONObject("order").getString("serial");
				} catch (JSONException e) {
					throw new ApiException(resources.getString(R.string.netease_mpay__login_network_err_server));
				}
			}

		} catch (HttpException e) {
			throw new ApiException(getErrorMessage(e.getCode()));
		}
	}

	/**
	 * Same flow as createUnionPayOrder except pay_method "alipay". It returns the string in
	 * order.alipay_params instead of a serial.
	 */
	public String createAlipayOrder(String userId, String userToken, String orderId) throws ApiException {
		String createOrderUrl = ServerConfig.baseUrl + "/games/" + gameId + "/orders/" + orderId + "/payments";

		ArrayList requestParams = new ArrayList();
		requestParams.add(new BasicNameValuePair("pay_method", "alipay"));
		requestParams.add(new BasicNameValuePair("id", userId));
		requestParams.add(new BasicNameValuePair("token", userToken));
		requestParams.add(new BasicNameValuePair("cv", "a1.10.0"));

		String errorMessage = resources.getString(R.string.netease_mpay__login_network_err_data_parsing);

		try {
			HttpResponse response = QueryStringBuilder.request(0, createOrderUrl, buildRequestHeaders(), requestParams, 30000, 30000);
			if (response.statusCode != 200 && response.statusCode != 201) {
				ErrorResponse errorResponse = parseErrorResponse(new String(response.body));
				if (errorResponse.code == 1306) {
					throw new ApiException(errorResponse.reason, 4);
				} else {
					throw new ApiException(errorResponse.reason);
				}
			} else {
				JSONObject obj;
				try {
					obj = (JSONObject) new JSONTokener(new String(response.body)).nextValue();
				} catch (ClassCastException e) {
					throw new ApiException(errorMessage);
				} catch (JSONException e) {
					throw new ApiException(errorMessage);
				}

				try {
					// A reply without order.alipay_params gives the server-error message.
					return obj.getJSONObject("order").getString("alipay_params");
				} catch (JSONException e) {
					throw new ApiException(resources.getString(R.string.netease_mpay__login_network_err_server));
				}
			}

		} catch (HttpException e) {
			throw new ApiException(getErrorMessage(e.getCode()));
		}
	}
}
