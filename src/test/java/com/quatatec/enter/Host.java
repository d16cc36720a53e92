/*
 * Sets up the library's shared state for tests and starts the account server. The constructor
 * creates an Activity, initialises ToastUtil and LoginUserDao, and stores the current user name.
 * Once per JVM it also starts the server class on api_url's port. The helpers talk to that server
 * directly, to read sent SMS codes or prepare accounts. await drives the main looper for UserApi
 * replies, and the ICallBackUserDone methods record which widget finished.
 */
package com.quatatec.enter;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import com.quatatec.enter.Utils.AccountUtil;
import com.quatatec.enter.Utils.ResourceUtil;
import com.quatatec.enter.bean.LoginUserBean;
import com.quatatec.enter.im.ICallBackUserDone;
import com.quatatec.enter.provider.LoginUserDao;

import org.robolectric.Robolectric;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import toast.ToastUtil;

/**
 * Test host: an Activity set up as a game SDK sets up the library, against the account server
 * stand-in (stubs/AccountServer.java), started once per test run on api_url's port.
 */
public class Host implements ICallBackUserDone {
	public final Activity activity;
	/**
	 * Each hook appends its name, so both order and count show, e.g. "bdPhone".
	 */
	public String done = "";

	public Host(String userName) throws Exception {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		ToastUtil.init(activity);
		LoginUserDao.getInstance().init(activity);
		AccountUtil.setUserName(activity, userName);
		// Locks and sets a system property so tests in one JVM start the server only once.
		synchronized (System.class) {
			if (System.getProperty("account.server") == null) {
				String port = String.valueOf(Uri.parse(apiUrl()).getPort());
				// Loads the server class by name through the system class loader and runs its main
				// with the port from api_url.
				ClassLoader.getSystemClassLoader().loadClass("AccountServer").getMethod("main", String[].class)
						.invoke(null, (Object) new String[] {port});
				System.setProperty("account.server", port);
			}
		}
	}

	public <T extends View> T show(T widget) {
		activity.setContentView(widget);
		return widget;
	}

	/** Runs the main looper until the condition holds: UserApi's replies come back there. */
	public static void await(BooleanSupplier condition) throws InterruptedException {
		// At most 500 rounds of 20 ms, about 10 seconds. Each round runs everything posted to the
		// main looper.
		for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue("timed out", condition.getAsBoolean());
	}

	/** The last SMS the stand-in sent to the phone, or null. */
	public String sms(String phone) throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL(apiUrl() + "sms?phone=" + phone).openConnection();
		// The status is checked first, since getInputStream throws on an error status.
		return connection.getResponseCode() == 200 ? read(connection.getInputStream()) : null;
	}

	/** A form POST straight to the stand-in, for an account that a test starts from. */
	public String post(String method, String form) throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL(apiUrl() + method).openConnection();
		// Enabling output makes the connection send a POST.
		connection.setDoOutput(true);
		try (OutputStream out = connection.getOutputStream()) {
			out.write(form.getBytes(StandardCharsets.UTF_8));
		}
		return read(connection.getInputStream());
	}

	/** A login that the host saved before, as LoginUserDao keeps it. */
	public void saveLogin(String userName, String password, String accountType) {
		LoginUserBean login = new LoginUserBean();
		login.userName = userName;
		login.password = password;
		login.accountType = accountType;
		LoginUserDao.getInstance().insert(activity, login);
	}

	/** Binds the phone to the account on the stand-in. */
	public void bind(String userName, String phone) throws Exception {
		post("sendSmsCode", "type=bindPhone&phone=" + phone);
		// Asks for a bindPhone code, reads it back and binds with it, as a user would.
		post("bindPhone", "type=bindPhone&userName=" + userName + "&phone=" + phone + "&code=" + sms(phone));
	}

	private String apiUrl() {
		// The same URL UserApi posts to.
		return ResourceUtil.getString(activity, "api_url");
	}

	private static String read(InputStream in) throws Exception {
		try (InputStream body = in) {
			return new String(body.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	@Override
	public void userBdPhoneDone() {
		done += "bdPhone";
	}

	@Override
	public void userAuthDone() {
		done += "auth";
	}

	@Override
	public void userResetPwdDone() {
		done += "resetPwd";
	}
}
