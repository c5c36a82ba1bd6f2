/*
 * Covers member accounts against TicketServer through the real screens: login, registration,
 * password reset, the user centre, password change and personal details. The outcome of each step
 * is read from its toast, from whether the screen finished, and from the user that Config stores,
 * whose member id is "" when nobody is logged in. The tests rely on a member that the server
 * already has, 13800000000 with password 123456, id 10001 and name 测试用户. assertLogsIn checks a
 * password through a fresh login screen. newMember registers a member with an e-mail login and
 * then clears the stored user.
 */
package com.sh.southstation.ticket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;
import com.sh.southstation.ticket.activity.AppMainActivity;
import com.sh.southstation.ticket.activity.MainQueryActivity;
import com.sh.southstation.ticket.activity.MainTicketManageActivity;
import com.sh.southstation.ticket.activity.MainUserManageActivity;
import com.sh.southstation.ticket.activity.single.LoginActivity;
import com.sh.southstation.ticket.activity.single.ModifyPWActivity;
import com.sh.southstation.ticket.activity.single.ModifyUserActivity;
import com.sh.southstation.ticket.config.Config;
import com.sh.southstation.ticket.model.UserModel;
import com.sh.southstation.ticket.util.MD5Util;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import org.holoeverywhere.app.AlertDialog;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import ticketserver.TicketServer;

public class MemberAccountTest extends AppTestBase {
	/**
	 * Kept by openMain so that a test can run the main screen's lifecycle; each openMain replaces
	 * it.
	 */
	private ActivityController<AppMainActivity> mainController;

	@Test
	public void logIn() {
		AppMainActivity main = openMain();
		click(main, R.id.app_btn_func);
		LoginActivity login = next(main, LoginActivity.class);
		logIn(login, "13800000000", "123456");
		waitFor("login", login::isFinishing);
		waitForToast("登录成功");
		assertEquals("10001", user().getMemberId());
		assertEquals("测试用户", user().getUserName());
		// Pausing and resuming lets the main screen re-read the login state, after which its login
		// button is hidden.
		mainController.pause().resume();
		assertEquals(View.GONE, main.findViewById(R.id.app_btn_func).getVisibility());
		assertTrue(tab(main, R.id.channel4) instanceof MainUserManageActivity);
	}

	@Test
	public void logInRefusesEmptyFieldsAndWrongPassword() {
		AppMainActivity main = openMain();
		// The second channel needs a login, so tapping it toasts and starts LoginActivity.
		click(main, R.id.channel2);
		waitForToast("请先登录");
		LoginActivity login = next(main, LoginActivity.class);
		logIn(login, "", "123456");
		waitForToast("请输入用户名");
		logIn(login, "13800000000", "");
		waitForToast("请输入密码");
		logIn(login, "13800000000", "654321");
		waitForToast("用户名或密码错误");
		assertFalse(login.isFinishing());
		assertEquals("", user().getMemberId());
	}

	@Test
	public void register() {
		// newPhone is "139" and the last eight digits of System.nanoTime, zero-padded:
		// 123456789012 gives "13956789012".
		String phone = newPhone();
		LoginActivity login = register(phone, "新会员", "abc123", "abc123", "new@example.com");
		waitFor("register", login::isFinishing);
		waitForToast("注册成功");
		assertEquals(phone, user().getLoginName());
		assertEquals("新会员", user().getUserName());
		assertEquals("new@example.com", user().getEmail());
		assertLogsIn(phone, "abc123", true);
	}

	@Test
	public void registerChecksFieldsInOrderAndRefusesADuplicate() {
		// Each retry retypes all five fields and taps register, so every toast names the first
		// field still wrong; 13800000000 is already a member.
		LoginActivity login = register("", "", "", "", "");
		waitForToast("请输入手机号码或邮件地址");
		registerAgain(login, "13800000001", "", "", "", "");
		waitForToast("请输入用户名");
		registerAgain(login, "13800000001", "张三", "", "", "");
		waitForToast("请输入密码");
		registerAgain(login, "13800000001", "张三", "abc123", "", "");
		waitForToast("请确认密码");
		registerAgain(login, "13800000001", "张三", "abc123", "abc124", "");
		waitForToast("两次输入密码不同");
		registerAgain(login, "13800000000", "张三", "abc123", "abc123", "");
		waitForToast("该手机号码已注册");
		assertFalse(login.isFinishing());
		assertEquals("", user().getMemberId());
	}

	@Test
	public void resetALostPassword() {
		String phone = newMember();
		LoginActivity login = openReset(phone);
		click(login, R.id.app_btn_reset_get_code);
		waitForToast("验证码已发送，30日内获取验证码3次");
		// The button counts down from 59 seconds after a code is sent; 1 s later it shows (58).
		assertEquals("(59)", text(login, R.id.app_btn_reset_get_code));
		idleFor(1000);
		assertEquals("(58)", text(login, R.id.app_btn_reset_get_code));
		click(login, R.id.app_btn_reset_get_code);
		waitForToast("请不要频繁请求");
		// After the rest of the 60 seconds the button shows its label again.
		idleFor(59000);
		assertEquals("获取验证码", text(login, R.id.app_btn_reset_get_code));
		// TicketServer.lastCode gives the code the server issued for this login.
		type(login, R.id.app_edit_reset_code, TicketServer.lastCode(phone));
		type(login, R.id.app_edit_reset_pw, "newpw1");
		click(login, R.id.app_btn_reset_login);
		waitFor("reset", login::isFinishing);
		waitForToast("密码已重置");
		assertEquals(phone, user().getLoginName());
		assertLogsIn(phone, "abc123", false);
		assertLogsIn(phone, "newpw1", true);
	}

	@Test
	public void resetRefusesAnUnknownMemberAndAWrongCode() {
		// An unknown member gets no code, so the button does not start counting down.
		LoginActivity login = openReset("13900000000");
		click(login, R.id.app_btn_reset_get_code);
		waitForToast("该用户不存在");
		idleFor(1000);
		assertEquals("获取验证码", text(login, R.id.app_btn_reset_get_code));
		String phone = newMember();
		type(login, R.id.app_edit_reset_phone, phone);
		click(login, R.id.app_btn_reset_get_code);
		waitForToast("验证码已发送，30日内获取验证码3次");
		// Prefixing "x" makes the code wrong while keeping the right one in it.
		type(login, R.id.app_edit_reset_code, "x" + TicketServer.lastCode(phone));
		type(login, R.id.app_edit_reset_pw, "newpw1");
		click(login, R.id.app_btn_reset_login);
		waitForToast("验证码错误");
		assertFalse(login.isFinishing());
		assertLogsIn(phone, "abc123", true);
	}

	@Test
	public void userCentre() {
		AppMainActivity main = loggedInMain("13800000000", "123456");
		Activity centre = tab(main, R.id.channel4);
		assertEquals("用户名：13800000000", text(centre, R.id.app_txt_username));
		click(centre, R.id.app_plate_ticket);
		assertTrue(main.getLocalActivityManager().getCurrentActivity() instanceof MainTicketManageActivity);
		centre = tab(main, R.id.channel4);
		click(centre, R.id.app_plate_about);
		assertTrue(shadowOf(centre).getNextStartedActivity().getStringExtra("url").endsWith("/about_android.html"));
		click(centre, R.id.app_user_loginout);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		assertEquals("10001", user().getMemberId());
		click(centre, R.id.app_user_loginout);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitForToast("退出成功");
		assertEquals("", user().getMemberId());
		// After logging out the main screen returns to the query tab and shows its login button
		// again.
		assertTrue(main.getLocalActivityManager().getCurrentActivity() instanceof MainQueryActivity);
		assertEquals(View.VISIBLE, main.findViewById(R.id.app_btn_func).getVisibility());
		click(main, R.id.channel4);
		waitForToast("请先登录");
		next(main, LoginActivity.class);
	}

	@Test
	public void changePassword() {
		String phone = newMember();
		Activity centre = tab(loggedInMain(phone, "abc123"), R.id.channel4);
		click(centre, R.id.app_plate_modify_pw);
		ModifyPWActivity modify = next(centre, ModifyPWActivity.class);
		assertEquals(phone, text(modify, R.id.app_edit_login_user_name));
		// Standard output is captured while the password changes, to check that the upper-case MD5
		// of the new password is never printed; the finally block restores the stream even if
		// waiting fails.
		PrintStream out = System.out;
		ByteArrayOutputStream log = new ByteArrayOutputStream();
		System.setOut(new PrintStream(log, true));
		try {
			changePassword(modify, "abc123", "xyz789", "xyz789");
			waitFor("change", modify::isFinishing);
		} finally {
			System.setOut(out);
		}
		// The captured output is the assertion message, so a failure shows what was printed.
		assertFalse(log.toString(), log.toString().contains(MD5Util.md5("xyz789").toUpperCase()));
		waitForToast("密码修改成功");
		assertLogsIn(phone, "abc123", false);
		assertLogsIn(phone, "xyz789", true);
	}

	@Test
	public void changePasswordChecksFieldsAndTheOldPassword() {
		String phone = newMember();
		Activity centre = tab(loggedInMain(phone, "abc123"), R.id.channel4);
		click(centre, R.id.app_plate_modify_pw);
		ModifyPWActivity modify = next(centre, ModifyPWActivity.class);
		changePassword(modify, "", "xyz789", "xyz789");
		waitForToast("请输入旧密码");
		changePassword(modify, "abc123", "", "");
		waitForToast("请输入新密码");
		changePassword(modify, "abc123", "xyz789", "xyz780");
		waitForToast("请确认新密码两次输入相同");
		changePassword(modify, "abc124", "xyz789", "xyz789");
		waitForToast("旧密码错误");
		assertFalse(modify.isFinishing());
		assertLogsIn(phone, "abc123", true);
	}

	@Test
	public void changePersonalDetails() {
		String phone = newMember();
		Activity centre = tab(loggedInMain(phone, "abc123"), R.id.channel4);
		click(centre, R.id.app_plate_modify_user);
		ModifyUserActivity modify = next(centre, ModifyUserActivity.class);
		assertEquals("会员", text(modify, R.id.app_edit_modify_name));
		type(modify, R.id.app_edit_modify_name, "李四");
		type(modify, R.id.app_edit_modify_email, "li+bus@example.com");
		click(modify, R.id.app_btn_modify_submit);
		waitFor("save", modify::isFinishing);
		waitForToast("个人信息已保存");
		assertEquals("李四", user().getUserName());
		click(centre, R.id.app_plate_modify_user);
		modify = next(centre, ModifyUserActivity.class);
		assertEquals("李四", text(modify, R.id.app_edit_modify_name));
		assertEquals("li+bus@example.com", text(modify, R.id.app_edit_modify_email));
		// Clearing the stored user and logging in again loads the member from the server, which
		// proves the details were saved there.
		Config.setUser(TicketApplication.getInstance(), null);
		assertLogsIn(phone, "abc123", true);
		assertEquals("李四", user().getUserName());
		assertEquals("li+bus@example.com", user().getEmail());
	}

	private AppMainActivity openMain() {
		// setup() runs create, start and resume, so the returned screen is already showing.
		mainController = Robolectric.buildActivity(AppMainActivity.class).setup();
		return mainController.get();
	}

	private AppMainActivity loggedInMain(String phone, String password) {
		assertLogsIn(phone, password, true);
		return openMain();
	}

	private static UserModel user() {
		return Config.getUser(TicketApplication.getInstance());
	}

	/**
	 * Each check uses its own login screen. A working password must close it; a wrong one must
	 * toast and leave it open.
	 */
	private static void assertLogsIn(String name, String password, boolean works) {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		logIn(login, name, password);
		if (works) {
			waitFor("login", login::isFinishing);
		} else {
			waitForToast("用户名或密码错误");
			assertFalse(login.isFinishing());
		}
	}

	/**
	 * Goes from the main screen's login button to the login screen and switches it to the register
	 * form before filling it.
	 */
	private LoginActivity register(String phone, String name, String password, String repeat, String email) {
		AppMainActivity main = openMain();
		click(main, R.id.app_btn_func);
		LoginActivity login = next(main, LoginActivity.class);
		click(login, R.id.app_btn_register_next);
		registerAgain(login, phone, name, password, repeat, email);
		return login;
	}

	private static void registerAgain(LoginActivity login, String phone, String name, String password, String repeat,
			String email) {
		type(login, R.id.app_edit_register_phone, phone);
		type(login, R.id.app_edit_register_name, name);
		type(login, R.id.app_edit_register_pw, password);
		type(login, R.id.app_edit_register_repw, repeat);
		type(login, R.id.app_edit_register_email, email);
		click(login, R.id.app_btn_register);
	}

	/** Registers a fresh member with password abc123 through the app, then logs out; its login is an e-mail address with a "+". */
	private String newMember() {
		String phone = "bus+" + newPhone() + "@example.com";
		LoginActivity login = register(phone, "会员", "abc123", "abc123", "");
		waitFor("register", login::isFinishing);
		Config.setUser(TicketApplication.getInstance(), null);
		return phone;
	}

	private LoginActivity openReset(String phone) {
		AppMainActivity main = openMain();
		click(main, R.id.app_btn_func);
		LoginActivity login = next(main, LoginActivity.class);
		// Opens the lost-password form on the same login screen and fills in the member's login.
		click(login, R.id.app_btn_login_lost_pw);
		type(login, R.id.app_edit_reset_phone, phone);
		return login;
	}

	private static void changePassword(ModifyPWActivity modify, String old, String password, String repeat) {
		type(modify, R.id.app_edit_login_pw, old);
		type(modify, R.id.app_edit_new_pw, password);
		type(modify, R.id.app_edit_renew_pw, repeat);
		click(modify, R.id.app_btn_modifypw);
	}
}
