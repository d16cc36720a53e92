/*
 * Sends account requests to the account server and reports each outcome to an ApiCallback: SMS
 * codes, phone binding, real-name checks and password resets. Every public method passes post
 * three things: a method name, a parser for the reply's data object, and name/value pairs. post
 * builds the URL on the caller's thread and runs request on a shared pool thread. It then hands
 * the parsed reply back through a main-looper Handler. request does the blocking form POST and
 * returns the raw body, and nothing but the thread pool is kept between calls.
 */
package api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.quatatec.enter.Utils.AccountUtil;
import com.quatatec.enter.Utils.ResourceUtil;
import com.quatatec.enter.http.response.UserInfoResponse;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Function;

/**
 * 账号接口: each call is a form POST to api_url + the method name, sent off the main thread. The
 * reply {"code":"0","msg":..,"data":{..}} comes back on the main thread.
 */
public class UserApi {
	/**
	 * A cached pool gives each call an idle or new thread, so concurrent calls don't queue behind
	 * one another's timeouts.
	 */
	private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();

	/**
	 * 发送短信验证码; with no phone the server sends it to the account's bound phone.
	 */
	public static void sendSmsCode(Context context, String phone, String userName, String type, ApiCallback<Object> callback) {
		// Parameters are name/value pairs in order. These methods pass the data object through
		// unchanged, typed as Object.
		post(context, "sendSmsCode", data -> data, callback, "phone", phone, "userName", userName, "type", type);
	}

	public static void checkSmsCode(Context context, String userName, String code, String accountType, String type,
			ApiCallback<Object> callback) {
		post(context, "checkSmsCode", data -> data, callback, "userName", userName, "code", code,
				"accountType", accountType, "type", type);
	}

	public static void bindPhone(Context context, String phone, String code, String type, ApiCallback<Object> callback) {
		// The user name comes from AccountUtil, so it is the name last stored there, or the empty
		// string if none was stored.
		post(context, "bindPhone", data -> data, callback, "userName", AccountUtil.getUserName(context),
				"phone", phone, "code", code, "type", type);
	}

	public static void getUserInfo(Context context, ApiCallback<UserInfoResponse> callback) {
		// Only userName is read from data. A reply without it yields "", since optString defaults
		// to the empty string.
		post(context, "getUserInfo", data -> {
			UserInfoResponse response = new UserInfoResponse();
			response.userName = data.optString("userName");
			return response;
		}, callback, "userName", AccountUtil.getUserName(context));
	}

	public static void realNameAuth(Context context, String realName, String idCard, ApiCallback<Object> callback) {
		post(context, "realNameAuth", data -> data, callback, "userName", AccountUtil.getUserName(context),
				"realName", realName, "idCard", idCard);
	}

	public static void resetPassword(Context context, String accountType, String userName, String code, String password,
			String type, ApiCallback<Object> callback) {
		post(context, "resetPassword", data -> data, callback, "accountType", accountType, "userName", userName,
				"code", code, "password", password, "type", type);
	}

	private static <T> void post(final Context context, final String method, final Function<JSONObject, T> parse,
			final ApiCallback<T> callback, final String... params) {
		final String url = ResourceUtil.getString(context, "api_url") + method;
		// Bound to the main looper, so the callbacks run on the main thread whichever thread
		// called post.
		final Handler mainHandler = new Handler(Looper.getMainLooper());
		EXECUTOR.execute(() -> {
			JSONObject reply;
			try {
				// Any exception lands here and becomes a null reply: encoding, connecting, an HTTP
				// error status, a timeout, or a body that is not a JSON object.
				reply = new JSONObject(request(url, params));
			} catch (Exception e) {
				reply = null;
			}
			// The lambda below needs an effectively final copy, because reply is assigned in two
			// places.
			final JSONObject answer = reply;
			mainHandler.post(() -> {
				if (answer == null) {
					callback.onFail(context, "-1", "网络异常，请稍后再试");
				} else if ("0".equals(answer.optString("code"))) {
					JSONObject data = answer.optJSONObject("data");
					// A missing data object is replaced by an empty one, so parse never receives
					// null.
					callback.onSuccess(context, parse.apply(data == null ? new JSONObject() : data));
				} else {
					callback.onFail(context, answer.optString("code", "-1"), answer.optString("msg"));
				}
				// Queued in the same main-thread task right after onSuccess or onFail, so it comes
				// once and after the outcome.
				callback.onFinish(context);
			});
		});
	}

	private static String request(String url, String... params) throws Exception {
		StringBuilder form = new StringBuilder();
		// Builds name=value&name=value. Names are used as given and only values are URL-encoded as
		// UTF-8, so "a b&c" is sent as "a+b%26c". params must hold an even count.
		for (int i = 0; i < params.length; i += 2) {
			if (i > 0) {
				form.append('&');
			}
			form.append(params[i]).append('=').append(URLEncoder.encode(params[i + 1], "UTF-8"));
		}
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		try {
			// Both waits are capped at 10 seconds. Exceeding either throws, which post reports as
			// a network failure.
			connection.setConnectTimeout(10000);
			connection.setReadTimeout(10000);
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			try (OutputStream out = connection.getOutputStream()) {
				out.write(form.toString().getBytes("UTF-8"));
			}
			// getInputStream throws on an HTTP error status, so only a successful reply body is
			// returned.
			try (InputStream in = connection.getInputStream()) {
				ByteArrayOutputStream body = new ByteArrayOutputStream();
				byte[] buffer = new byte[4096];
				for (int n; (n = in.read(buffer)) != -1;) {
					body.write(buffer, 0, n);
				}
				// Decoded only after every chunk is in, so a multi-byte character split across
				// reads stays whole.
				return body.toString("UTF-8");
			}
		} finally {
			// Runs whether the exchange succeeded or threw.
			connection.disconnect();
		}
	}
}
