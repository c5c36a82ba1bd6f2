/*
 * Robolectric tests of the splash screen's version check and of the main screen's tabs, run
 * against the ticket server. The splash helper polls until the splash either closes or shows its
 * update panel; the tests then follow the main screen it starts. Server settings are system
 * properties or Config.DOMAIN, each set inside a test and reset in finally.
 */
package com.sh.southstation.ticket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import com.sh.southstation.ticket.activity.AppMainActivity;
import com.sh.southstation.ticket.activity.MainMessageManageActivity;
import com.sh.southstation.ticket.activity.MainQueryActivity;
import com.sh.southstation.ticket.activity.MainTicketManageActivity;
import com.sh.southstation.ticket.activity.MainUserManageActivity;
import com.sh.southstation.ticket.activity.single.LoginActivity;
import com.sh.southstation.ticket.activity.single.SplashActivity;
import com.sh.southstation.ticket.config.Config;
import com.sh.southstation.ticket.model.UserModel;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class StartAndMainTest extends AppTestBase {

	private SplashActivity splash() {
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		// Each poll idles the main looper for 100 more, so the delayed start after a matching
		// version can come due.
		waitFor("the version check", () -> {
			idleFor(100);
			return splash.isFinishing() || panelShown(splash);
		});
		return splash;
	}

	private static boolean panelShown(Activity a) {
		return a.findViewById(R.id.app_update_info).getVisibility() == View.VISIBLE;
	}

	private AppMainActivity startApp() {
		return next(splash(), AppMainActivity.class);
	}

	private static Activity tab(AppMainActivity main) {
		return main.getLocalActivityManager().getCurrentActivity();
	}

	@Test
	public void sameVersionOpensMainScreenAfterThreeSeconds() {
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		// A scheduled task on the main looper means the version answer has come back and queued
		// the delayed start.
		waitFor("the version request", () -> shadowOf(splash.getMainLooper()).getNextScheduledTaskTime().toMillis() > 0);
		// After 2500 nothing has started; after 600 more the splash has finished, so the main
		// screen opens between 2.5 and 3.1 seconds after the answer.
		idleFor(2500);
		assertNull(shadowOf(splash).peekNextStartedActivity());
		idleFor(600);
		assertTrue(splash.isFinishing());
		assertNotNull(next(splash, AppMainActivity.class));
	}

	@Test
	public void otherVersionShowsUpdatePanelAndMustUpdateHasNoCancel() {
		// The server reads these properties on each version request; finally clears them so other
		// tests see the defaults.
		System.setProperty("ticket.latestVersion", "v2.0.0");
		try {
			SplashActivity splash = splash();
			assertTrue(panelShown(splash));
			assertEquals("版本更新", text(splash, R.id.app_splash_title));
			assertTrue(text(splash, R.id.app_splash_content).contains("当前版本：v1.0.0\n最新版本：v2.0.0"));
			assertEquals("立即更新", text(splash, R.id.app_btn_splash));
			// An optional update keeps a cancel button, and cancelling goes on to the main screen.
			assertEquals(View.VISIBLE, splash.findViewById(R.id.app_btn_splash_cancel).getVisibility());
			click(splash, R.id.app_btn_splash_cancel);
			assertNotNull(next(splash, AppMainActivity.class));

			// With mustUpdate Y the cancel button is gone and the update button opens a view
			// intent for the download page.
			System.setProperty("ticket.mustUpdate", "Y");
			SplashActivity must = splash();
			assertEquals("立即更新", text(must, R.id.app_btn_splash));
			assertEquals(View.GONE, must.findViewById(R.id.app_btn_splash_cancel).getVisibility());
			click(must, R.id.app_btn_splash);
			assertEquals(Intent.ACTION_VIEW, shadowOf(must).getNextStartedActivity().getAction());
		} finally {
			System.clearProperty("ticket.latestVersion");
			System.clearProperty("ticket.mustUpdate");
		}
	}

	@Test
	public void serverDownShowsRetryPanelAndRefreshRetries() {
		String domain = Config.DOMAIN;
		// Nothing listens on port 1, so the version request fails and the splash shows the retry
		// panel; DOMAIN is restored before the refresh click, so the retry reaches the server.
		Config.DOMAIN = "http://localhost:1/";
		SplashActivity splash;
		try {
			splash = splash();
		} finally {
			Config.DOMAIN = domain;
		}
		assertEquals("加载版本信息失败", text(splash, R.id.app_splash_title));
		assertEquals("刷新", text(splash, R.id.app_btn_splash));
		click(splash, R.id.app_btn_splash);
		waitFor("the main screen", () -> {
			idleFor(100);
			return splash.isFinishing();
		});
		assertNotNull(next(splash, AppMainActivity.class));
	}

	@Test
	public void tabsNeedLoginAndSwitchByClickBroadcastAndIntent() {
		SplashActivity splash = splash();
		// The main screen is built from the intent the splash started.
		ActivityController<AppMainActivity> controller = Robolectric
				.buildActivity(AppMainActivity.class, shadowOf(splash).getNextStartedActivity()).setup();
		AppMainActivity main = controller.get();
		assertTrue(tab(main) instanceof MainQueryActivity);
		assertEquals(View.VISIBLE, main.findViewById(R.id.app_btn_func).getVisibility());
		// Logged out, each of tabs 2 to 4 only toasts and opens LoginActivity, leaving the query
		// tab shown.
		for (int channel : new int[] { R.id.channel2, R.id.channel3, R.id.channel4 }) {
			click(main, channel);
			assertEquals("请先登录", toastText());
			assertNotNull(next(main, LoginActivity.class));
			assertTrue(tab(main) instanceof MainQueryActivity);
		}
		click(main, R.id.app_btn_func);
		assertNotNull(next(main, LoginActivity.class));

		UserModel user = new UserModel();
		user.setMemberId("10001");
		user.setLoginName("13800000000");
		// Storing a user does not refresh the screen by itself; updateFunc hides the login button.
		Config.setUser(main, user);
		main.updateFunc();
		assertEquals(View.GONE, main.findViewById(R.id.app_btn_func).getVisibility());
		click(main, R.id.channel2);
		assertTrue(tab(main) instanceof MainTicketManageActivity);
		assertEquals("车票管理", text(main, R.id.title));

		// tabId counts from zero, so 2 in the broadcast is the third tab and 3 in the new intent
		// is the fourth.
		main.sendBroadcast(new Intent(AppMainActivity.BROADCASE_UPDATE_UI).putExtra("tabId", 2));
		waitFor("tab 3", () -> tab(main) instanceof MainMessageManageActivity);

		controller.newIntent(new Intent(main, AppMainActivity.class).putExtra("tabId", 3));
		waitFor("tab 4", () -> tab(main) instanceof MainUserManageActivity);
		assertEquals("用户中心", text(main, R.id.title));
	}

	@Test
	public void firstBackPressAsksForASecond() {
		AppMainActivity main = startApp();
		// The first back press only asks for a second one with a toast and does not finish the
		// main screen.
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		waitForToast("再按一次返回，退出应用");
		assertTrue(!main.isFinishing());
	}
}
