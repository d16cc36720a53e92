/*
 * Checks that a request to an address where nothing listens ends in onFail with code "-1" on the
 * main thread, followed by onFinish.
 */
package api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Resources;
import android.os.Looper;

import com.quatatec.enter.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UserApiTest {

	@Test
	public void noAnswerEndsInOnFailOnTheMainThread() throws Exception {
		Host host = new Host("no_answer");
		final Resources resources = host.activity.getResources();
		// Wraps the activity so every string lookup, api_url included, returns a URL on port 1,
		// where the connection is refused.
		Context noServer = new ContextWrapper(host.activity) {
			@Override
			public Resources getResources() {
				return new Resources(resources.getAssets(), resources.getDisplayMetrics(), resources.getConfiguration()) {
					@Override
					public String getString(int id) {
						return "http://localhost:1/";
					}
				};
			}
		};
		final StringBuilder calls = new StringBuilder();
		UserApi.getUserInfo(noServer, new ApiCallback<com.quatatec.enter.http.response.UserInfoResponse>() {
			@Override
			public void onFail(Context context, String code, String msg) {
				// Fails if the callback ran off the main thread.
				assertSame(Looper.getMainLooper(), Looper.myLooper());
				calls.append(code).append(' ').append(msg);
			}

			@Override
			public void onFinish(Context context) {
				calls.append(" finish");
			}
		});
		// The reply is posted to the main looper, and Host.await runs that looper until onFinish
		// has appended.
		Host.await(() -> calls.toString().endsWith("finish"));
		assertEquals("-1 网络异常，请稍后再试 finish", calls.toString());
	}
}
