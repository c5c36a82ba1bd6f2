/*
 * Tests the messages tab, the web screen, the date-picker screen and the pay screen with
 * Robolectric, against the server that Config.DOMAIN points at. Most tests log a member in, open a
 * tab of AppMainActivity, and read what its WebView loaded through the shadow's last loaded URL.
 * They then fetch that same URL with HttpConnecter to check what the server stored. Where a test
 * expects a reload, it first points the WebView at about:blank, so that a later match on the
 * member's URL can only come from a new load.
 */
package com.sh.southstation.ticket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;
import com.sh.southstation.ticket.activity.AppMainActivity;
import com.sh.southstation.ticket.activity.MainActivity;
import com.sh.southstation.ticket.activity.MainMessageManageActivity;
import com.sh.southstation.ticket.activity.single.PayTicketActivity;
import com.sh.southstation.ticket.activity.single.WebActivity;
import com.sh.southstation.ticket.config.Config;
import com.sh.southstation.ticket.model.UserModel;
import com.sh.southstation.ticket.network.HttpConnecter;
import java.util.ArrayList;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.holoeverywhere.app.DatePickerDialog;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

public class MessagesAndPagesTest extends AppTestBase {

	/** Host glue: Robolectric's WebView drops postUrl; this records it like loadUrl. */
	@Implements(WebView.class)
	public static class ShadowPostingWebView extends ShadowWebView {
		/**
		 * Hold only the latest postUrl call, since each call overwrites them; both stay null until
		 * the activity posts.
		 */
		String postedUrl;
		byte[] postedData;

		@Implementation
		protected void postUrl(String url, byte[] postData) {
			postedUrl = url;
			postedData = postData;
		}
	}

	/**
	 * A null id registers a fresh member through newMemberLoggedIn. Any other id is only stored in
	 * Config on a new UserModel and is never registered, so the server may refuse requests made
	 * with it, as the refused-question test relies on.
	 */
	private static UserModel logIn(String memberId) throws Exception {
		if (memberId == null) {
			return newMemberLoggedIn("留言用户");
		}
		UserModel user = new UserModel();
		user.setMemberId(memberId);
		Config.setUser(TicketApplication.getInstance(), user);
		return user;
	}

	private static Activity openTab(int channel) {
		// Builds a new AppMainActivity on every call and returns the activity hosted on the given
		// channel.
		return tab(Robolectric.buildActivity(AppMainActivity.class).setup().get(), channel);
	}

	private static WebView messagePage(Activity tab) {
		WebView web = (WebView) tab.findViewById(R.id.app_web_message);
		// Lets the tab's page start loading before callers read the WebView's URL.
		idleFor(200);
		return web;
	}

	private static String loaded(WebView web) {
		return shadowOf(web).getLastLoadedUrl();
	}

	private static void consult(Activity tab, String question) {
		type(tab, R.id.app_edit_consult, question);
		click(tab, R.id.app_btn_consult);
	}

	@Test
	public void messagesTabSendsAQuestionAndShowsTheMembersPage() throws Exception {
		UserModel user = logIn(null);
		Activity tab = openTab(R.id.channel3);
		WebView web = messagePage(tab);
		String page = loaded(web);
		// The member's id is expected first in the query, followed by "&" and whatever further
		// parameters the app adds.
		assertTrue(page, page.startsWith(Config.DOMAIN + "h5/memberConsultFromApp?memberId=" + user.getMemberId() + "&"));

		// Blanking the page first means the waitFor below can only pass when submitting the
		// question reloads the member's page.
		web.loadUrl("about:blank");
		consult(tab, "到杭州的班车几点发车？");
		waitForToast("咨询已提交，请等待回复");
		waitFor("the page to reload", () -> page.equals(loaded(web)));
		// The send button starts a countdown right after a successful submit, showing "(59)".
		assertEquals("(59)", text(tab, R.id.app_btn_consult));
		// Fetching the page directly checks the server's side: the question, the asker's name from
		// logIn and the pending-reply state.
		String html = HttpConnecter.get(page);
		assertTrue(html, html.contains("问：到杭州的班车几点发车？") && html.contains("留言用户") && html.contains("待回复"));

		web.loadUrl("about:blank");
		click(tab, R.id.app_btn_refresh);
		assertEquals(page, loaded(web));

		// Builds the messages screen on its own and recreates it, so the refresh button must still
		// load the member's page after the system rebuilds the screen.
		ActivityController<MainMessageManageActivity> again = Robolectric.buildActivity(MainMessageManageActivity.class).setup();
		again.recreate();
		WebView restored = messagePage(again.get());
		click(again.get(), R.id.app_btn_refresh);
		assertTrue(loaded(restored), loaded(restored).startsWith(Config.DOMAIN + "h5/memberConsultFromApp?memberId=" + user.getMemberId() + "&"));
	}

	@Test
	public void consultRefusesEmptyQuestionsAndWaitsOutTheCountdown() throws Exception {
		logIn(null);
		Activity tab = openTab(R.id.channel3);
		WebView web = messagePage(tab);
		// A question of only spaces is refused like an empty one, with no request sent.
		consult(tab, "  ");
		assertEquals("请输入需要咨询的问题", toastText());

		consult(tab, "第一个问题");
		waitForToast("咨询已提交，请等待回复");
		// 58 seconds into the 59-second countdown the button reads "(1)". A new question is then
		// refused as too frequent, and one more second returns the button to its label.
		idleFor(58000);
		assertEquals("(1)", text(tab, R.id.app_btn_consult));
		consult(tab, "第二个问题");
		assertEquals("请不要频繁操作", toastText());
		idleFor(1000);
		assertEquals("咨询", text(tab, R.id.app_btn_consult));
		consult(tab, "");
		assertEquals("请输入需要咨询的问题", toastText());
		consult(tab, "第二个问题");
		// Polls until the second submit has both restarted the countdown and shown the success
		// toast.
		waitFor("the second question", () -> "(59)".equals(text(tab, R.id.app_btn_consult)) && "咨询已提交，请等待回复".equals(toastText()));
		String html = HttpConnecter.get(loaded(web));
		// The server lists the newer question above the older one.
		assertTrue(html, html.indexOf("第二个问题") >= 0 && html.indexOf("第二个问题") < html.indexOf("第一个问题"));
	}

	@Test
	public void refusedQuestionShowsTheServersMessageAndShortensTheCountdown() throws Exception {
		// An unregistered id makes the server refuse; its message shows as the toast, and within
		// two seconds the button is back to its label instead of counting down 59 seconds.
		logIn("1");
		Activity tab = openTab(R.id.channel3);
		messagePage(tab);
		consult(tab, "谁能回答？");
		waitForToast("请先登录");
		idleFor(2000);
		assertEquals("咨询", text(tab, R.id.app_btn_consult));
	}

	@Test
	public void aboutPageOpensInTheWebScreenAndBackClosesIt() throws Exception {
		logIn(null);
		Activity tab = openTab(R.id.channel4);
		click(tab, R.id.app_plate_about);
		WebActivity web = next(tab, WebActivity.class);
		assertEquals("关于", text(web, R.id.title));
		String url = loaded((WebView) web.findViewById(R.id.app_web));
		assertEquals(Config.DOMAIN + "/about_android.html", url);
		assertTrue(HttpConnecter.get(url).contains("<h3>关于南站车票</h3>"));
		click(web, R.id.back);
		// The back button finishes the web screen.
		assertTrue(web.isFinishing());
	}

	/**
	 * The Config annotation swaps in ShadowPostingWebView for this test only, so the screen's
	 * postUrl call is recorded instead of dropped.
	 */
	@Test
	@org.robolectric.annotation.Config(shadows = ShadowPostingWebView.class)
	public void webScreenPostsTheGivenData() throws Exception {
		String url = Config.DOMAIN + "h5/memberConsultFromApp";
		Intent intent = new Intent(TicketApplication.getInstance(), WebActivity.class).putExtra("title", "我的留言")
				.putExtra("url", url).putExtra("postData", "memberId=" + logIn(null).getMemberId());
		WebActivity web = Robolectric.buildActivity(WebActivity.class, intent).setup().get();
		assertEquals("我的留言", text(web, R.id.title));
		ShadowPostingWebView shadow = (ShadowPostingWebView) shadowOf((WebView) web.findViewById(R.id.app_web));
		assertEquals(url, shadow.postedUrl);
		// The posted body is "memberId=<id>"; splitting on "=" gives the form's name and value,
		// which are posted again directly. A fresh member's page then reports no messages yet.
		String[] data = new String(shadow.postedData, "UTF-8").split("=");
		ArrayList<NameValuePair> form = new ArrayList<NameValuePair>();
		form.add(new BasicNameValuePair(data[0], data[1]));
		assertTrue(HttpConnecter.post(url, form).contains("暂无留言"));
	}

	@Test
	public void datePickerScreenShowsThePickedDate() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// On this screen the back key opens a DatePickerDialog, and the closing assertFalse shows
		// it does not finish the activity.
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		// The month argument is zero-based, so 0 is the first month; the toast shows the day
		// before the month.
		dialog.getDatePicker().updateDate(2013, 0, 5);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idleFor(100);
		assertEquals("Set date: 5/1/2013", ((TextView) ShadowToast.getLatestToast().getView()).getText().toString());
		assertFalse(main.isFinishing());
	}

	@Test
	public void payTicketScreenOpensWithItsTitleBar() {
		// Only the title bar and back button are checked; back finishes the screen.
		PayTicketActivity pay = Robolectric.buildActivity(PayTicketActivity.class).setup().get();
		assertEquals(View.VISIBLE, pay.findViewById(R.id.app_title_bar).getVisibility());
		assertEquals(View.VISIBLE, pay.findViewById(R.id.back).getVisibility());
		click(pay, R.id.back);
		assertTrue(pay.isFinishing());
	}
}
