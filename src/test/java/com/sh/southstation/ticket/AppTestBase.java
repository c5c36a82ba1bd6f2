package com.sh.southstation.ticket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import com.sh.southstation.ticket.activity.AppMainActivity;
import com.sh.southstation.ticket.activity.single.LoginActivity;
import com.sh.southstation.ticket.config.Config;
import com.sh.southstation.ticket.model.UserModel;
import com.sh.southstation.ticket.network.HttpConnecter;
import com.sh.southstation.ticket.network.RequestConstant;
import com.sh.southstation.ticket.util.JsonUtils;
import com.sh.southstation.ticket.util.MD5Util;
import com.sh.southstation.ticket.util.ToastUtil;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Map;
import java.util.function.BooleanSupplier;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import ticketserver.TicketServer;

/** Shared test steps: the stand-in server, waiting for the app's background requests, toasts and screens. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	/** One per Robolectric sandbox (one per @Config), which loads its own copy of this class and of the server. */
	private static TicketServer server;

	@Before
	public void startServerAndClearToasts() throws Exception {
		synchronized (AppTestBase.class) {
			if (server == null) {
				server = TicketServer.start(0);
			}
		}
		Config.DOMAIN = "http://localhost:" + server.port() + "/";
		for (String name : new String[] { "toast", "topToast", "bottomToast", "sCenterToast" }) {
			Field f = ToastUtil.class.getDeclaredField(name);
			f.setAccessible(true);
			f.set(null, null);
		}
	}

	/** The resultData of a call made straight to the stand-in, for a test's setup; fails when it is refused. */
	protected static String serverData(String uri) throws Exception {
		Map<?, ?> map = JsonUtils.bindDataToMap(HttpConnecter.get(uri));
		assertEquals("" + map.get("msg"), "true", map.get("status"));
		return (String) map.get("data");
	}

	protected static String newPhone() {
		return "139" + String.format("%08d", System.nanoTime() % 100000000L);
	}

	/** Registers a new member (password 123456) and stores it as the logged-in user, as a login does. */
	protected static UserModel newMemberLoggedIn(String userName) throws Exception {
		UserModel user = JsonUtils.bindData(serverData(RequestConstant.getRegisterUri(newPhone(), userName,
				MD5Util.md5("123456").toUpperCase(), "")), UserModel.class);
		Config.setUser(TicketApplication.getInstance(), user);
		return user;
	}

	/** Runs the main looper until the condition holds, giving the request threads time to answer. */
	protected static void waitFor(String what, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		fail("timed out waiting for " + what);
	}

	protected static void idleFor(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/** The text of the app's latest ToastUtil message, or null. */
	protected static String toastText() {
		try {
			Field f = ToastUtil.class.getDeclaredField("toast");
			f.setAccessible(true);
			Object toast = f.get(null);
			if (toast == null) {
				return null;
			}
			Field t = ToastUtil.class.getDeclaredField("mText");
			t.setAccessible(true);
			return ((TextView) t.get(toast)).getText().toString();
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException(e);
		}
	}

	protected static void waitForToast(String text) {
		waitFor("toast " + text, () -> text.equals(toastText()));
	}

	/** Opens the activity that from started last, as the system would. */
	@SuppressWarnings("unchecked")
	protected static <T extends Activity> T next(Activity from, Class<T> expected) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		if (intent == null || !expected.getName().equals(intent.getComponent().getClassName())) {
			fail("expected " + expected.getSimpleName() + " to start, got " + intent);
		}
		return Robolectric.buildActivity(expected, intent).setup().get();
	}

	/** Taps a channel of the main screen and returns the tab activity it shows. */
	protected static Activity tab(AppMainActivity main, int channel) {
		click(main, channel);
		return main.getLocalActivityManager().getCurrentActivity();
	}

	protected static void logIn(LoginActivity login, String name, String password) {
		type(login, R.id.app_edit_login_user_name, name);
		type(login, R.id.app_edit_login_pw, password);
		click(login, R.id.app_btn_login);
	}

	protected static void click(Activity a, int id) {
		View v = a.findViewById(id);
		if (v == null) {
			fail("no view " + a.getResources().getResourceEntryName(id));
		}
		v.performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	protected static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}
}
