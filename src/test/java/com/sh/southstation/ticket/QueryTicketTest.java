/*
 * Robolectric tests that drive the main screen's query tab, the place search screen and the ticket
 * list against the ticket server the tests run with. Static helpers build each screen, wait for
 * its network results, and pick places, dates and buses; each test chains them into one user flow.
 * The query tab is reached through the main screen's LocalActivityManager, so the pause and resume
 * it gets come from reshow. Tests that change the return-ticket setting or the logged-in user
 * scope that change inside the test.
 */
package com.sh.southstation.ticket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import com.sh.southstation.ticket.activity.AppMainActivity;
import com.sh.southstation.ticket.activity.single.BuyTicketActivity;
import com.sh.southstation.ticket.activity.single.LoginActivity;
import com.sh.southstation.ticket.activity.single.SearchActivity;
import com.sh.southstation.ticket.activity.single.TicketListActivity;
import com.sh.southstation.ticket.activity.single.WebActivity;
import com.sh.southstation.ticket.config.Config;
import com.sh.southstation.ticket.model.BusModel;
import com.sh.southstation.ticket.network.HttpConnecter;
import com.sh.southstation.ticket.util.SharedUtil;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import org.holoeverywhere.app.DatePickerDialog;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;

/** The query screen, picking a place and the ticket list, against the stand-in server. */
public class QueryTicketTest extends AppTestBase {

	/** The query tab of a freshly started main screen, once its parameters have loaded. */
	private static Activity queryScreen() {
		// The query tab is whatever activity the main screen's LocalActivityManager is showing
		// right after setup, before any tab is clicked.
		AppMainActivity main = Robolectric.buildActivity(AppMainActivity.class).setup().get();
		Activity q = main.getLocalActivityManager().getCurrentActivity();
		// The notice line only turns visible once the parameter request has answered, so this wait
		// is the signal that the return-ticket flag and the station list have arrived; the icon
		// and swap checks in the tests depend on it.
		waitFor("the parameters", () -> q.findViewById(R.id.app_txt_adv_tip).getVisibility() == View.VISIBLE);
		return q;
	}

	/** Pauses and resumes a tab activity, as the group does when a screen opened over it closes. */
	private static void reshow(Activity a) {
		// The query tab rereads its places on resume, so a SearchActivity result or a TICKET_END
		// preference written in the test only shows after this pause and resume.
		ShadowInstrumentation.getInstrumentation().callActivityOnPause(a);
		ShadowInstrumentation.getInstrumentation().callActivityOnResume(a);
		idleFor(10);
	}

	/**
	 * Opens the search screen from the given panel, confirms the typed place, and reshows the tab
	 * so it picks the place up; the assertion makes sure the search screen accepted the input and
	 * closed.
	 */
	private static void pickPlace(Activity q, int panel, String place) {
		click(q, panel);
		SearchActivity search = next(q, SearchActivity.class);
		type(search, R.id.search_edit, place);
		click(search, R.id.search_ok);
		assertTrue(search.isFinishing());
		reshow(q);
	}

	private static void pickDate(LocalDate d) {
		// The last dialog shown must be the HoloEverywhere DatePickerDialog, or the cast fails;
		// callers open it by clicking a date control first.
		DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePickerDialog months are zero-based, so a LocalDate in March (month value 3) is
		// passed as 2.
		dialog.updateDate(d.getYear(), d.getMonthValue() - 1, d.getDayOfMonth());
		// Calling onClick with BUTTON_POSITIVE stands for pressing the dialog's OK button, which
		// is what hands the date to the screen.
		dialog.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
		idleFor(10);
	}

	/**
	 * Opens the ticket list straight from an intent, always from 上海. State 0 is plain browsing,
	 * where a tapped bus opens BuyTicketActivity; state 1 is pick mode, where the list finishes
	 * with RESULT_OK and the chosen BusModel, as tappingABusChecksSeatsSaleAndLogin shows.
	 */
	private static ActivityController<TicketListActivity> ticketList(String to, int state) {
		Intent intent = new Intent().putExtra("fromRegionName", "上海").putExtra("arriveRegionName", to)
				.putExtra("state", state);
		intent.setClassName(ShadowInstrumentation.getInstrumentation().getTargetContext(),
				TicketListActivity.class.getName());
		ActivityController<TicketListActivity> c = Robolectric.buildActivity(TicketListActivity.class, intent).setup();
		waitLoaded(c.get());
		return c;
	}

	private static void waitLoaded(TicketListActivity l) {
		// The subtitle reads like "5班次" only once the bus list has answered, so its suffix marks
		// the end of loading.
		waitFor("the buses", () -> text(l, R.id.sub_title).endsWith("班次"));
	}

	private static ListView list(Activity l) {
		return l.findViewById(android.R.id.list);
	}

	private static BusModel bus(Activity l, int i) {
		return (BusModel) list(l).getAdapter().getItem(i);
	}

	/** Clicks an action and waits until the list shows buses of that date. */
	private static void reloads(TicketListActivity l, Runnable action, LocalDate d) {
		action.run();
		idleFor(10);
		// A non-empty list alone is not enough, since the previous day's buses stay shown until
		// the new answer arrives; the first row's flightDate must equal the ISO form of d, for
		// example "2024-..." becomes the requested day.
		waitFor("the buses of " + d, () -> list(l).getCount() > 0 && bus(l, 0).getFlightDate().equals(d.toString()));
	}

	private static void tap(Activity l, int i) {
		// The click passes no row view; the position doubles as the item id.
		list(l).performItemClick(null, i, i);
		idleFor(10);
	}

	private static String rowText(Activity l, int i, int id) {
		// Asks the adapter for a fresh row with no recycled view, so the text is what the adapter
		// renders for item i, independent of what the ListView has laid out.
		return ((TextView) list(l).getAdapter().getView(i, null, list(l)).findViewById(id)).getText().toString();
	}

	private static int rowButton(Activity l, int i) {
		return list(l).getAdapter().getView(i, null, list(l)).findViewById(R.id.more_btn).getVisibility();
	}

	/** Taps bus i while logged out, logs in on the screen that opens, and comes back to the list. */
	private static void tapThenLogIn(ActivityController<TicketListActivity> c, int i) {
		// Tapping while logged out refuses with a toast and opens LoginActivity.
		tap(c.get(), i);
		assertEquals("请先登录", toastText());
		// Pausing and stopping the list mirrors the login screen covering it; restart and resume
		// afterwards let the list carry on with the bus that was tapped, which the callers check
		// through the next started activity or the result.
		c.pause().stop();
		LoginActivity login = next(c.get(), LoginActivity.class);
		// 13800000000 with 123456 is the member the server starts with.
		logIn(login, "13800000000", "123456");
		waitFor("the login", login::isFinishing);
		c.restart().resume();
		idleFor(10);
	}

	@Test
	public void queryScreenShowsTheNoticeAndSearchesTheRoute() throws Exception {
		Activity q = queryScreen();
		// With the return-ticket flag left at its default, the start stays 上海 and the icon is
		// app_icon_query2.
		assertEquals("关于节假日期间加开班次的公告", text(q, R.id.app_txt_adv_tip));
		assertEquals("上海", text(q, R.id.query_start_local));
		assertEquals(R.drawable.app_icon_query2,
				shadowOf(((ImageView) q.findViewById(R.id.query_icon)).getDrawable()).getCreatedFromResId());

		click(q, R.id.app_txt_adv_tip);
		WebActivity web = next(q, WebActivity.class);
		String url = shadowOf((WebView) web.findViewById(R.id.app_web)).getLastLoadedUrl();
		assertTrue(url, url.endsWith("/notice_app.html"));
		// The page is fetched again over HTTP to check its body, since the WebView under
		// Robolectric only records the URL it was asked to load.
		assertTrue(HttpConnecter.get(url).contains("加开"));

		// No end place yet, so the search is refused with a toast and nothing starts.
		click(q, R.id.app_btn_search);
		assertEquals("请输入到达地", toastText());
		assertNull(shadowOf(q).getNextStartedActivity());

		SharedUtil.setSharedPreferences(q, "TICKET_END", "杭州");
		reshow(q);
		// With return tickets off, the swap icon leaves the start at 上海.
		click(q, R.id.query_icon);
		assertEquals("上海", text(q, R.id.query_start_local));
		click(q, R.id.app_btn_search);
		TicketListActivity l = next(q, TicketListActivity.class);
		// A search is recorded in SHARE_COLLECTION under its route, here as "上海-杭州##".
		assertEquals("上海-杭州##", SharedUtil.getSharedPreferencesValue(q, "SHARE_COLLECTION", ""));
		assertEquals("上海-杭州", text(l, R.id.title));
		waitLoaded(l);
		// Without a date pick the list asks for today's buses.
		assertEquals(LocalDate.now().toString(), bus(l, 0).getFlightDate());
	}

	@Test
	public void searchScreenSetsTheEndPlace() {
		Activity q = queryScreen();
		click(q, R.id.app_start_local_panel);
		// The start panel opens nothing while return tickets are off; only the end place can be
		// searched.
		assertNull(shadowOf(q).getNextStartedActivity());

		click(q, R.id.app_end_local_panel);
		SearchActivity search = next(q, SearchActivity.class);
		assertEquals("选择到达地", text(search, R.id.title));
		// An empty place is refused with a toast and the search screen stays open.
		click(search, R.id.search_ok);
		assertEquals("请输入地点", toastText());
		assertFalse(search.isFinishing());
		type(search, R.id.search_edit, "南京");
		click(search, R.id.search_ok);
		assertTrue(search.isFinishing());
		reshow(q);
		assertEquals("南京", text(q, R.id.query_end_local));
		assertEquals("上海", text(q, R.id.query_start_local));
	}

	@Test
	public void returnTicketsLetTheStartBePickedAndPastDaysAreRefused() {
		// The flag is read while the parameters load, so it is set only around queryScreen and
		// cleared in finally, leaving the default N for every other test.
		System.setProperty("ticket.returnTicketFlag", "Y");
		Activity q;
		try {
			q = queryScreen();
		} finally {
			System.clearProperty("ticket.returnTicketFlag");
		}
		// With return tickets on, the icon turns into app_icon_query and clicking it swaps the
		// places, so TICKET_END 苏州 becomes the start and 上海 the end.
		assertEquals(R.drawable.app_icon_query,
				shadowOf(((ImageView) q.findViewById(R.id.query_icon)).getDrawable()).getCreatedFromResId());
		SharedUtil.setSharedPreferences(q, "TICKET_END", "苏州");
		reshow(q);
		click(q, R.id.query_icon);
		assertEquals("苏州", text(q, R.id.query_start_local));
		assertEquals("上海", text(q, R.id.query_end_local));
		pickPlace(q, R.id.app_start_local_panel, "杭州");
		assertEquals("杭州", text(q, R.id.query_start_local));

		String today = text(q, R.id.start_date_time);
		click(q, R.id.app_time_panel);
		// Yesterday is refused with a toast and the shown date keeps its old text.
		pickDate(LocalDate.now().minusDays(1));
		assertEquals("请选择今天或之后的时间", toastText());
		assertEquals(today, text(q, R.id.start_date_time));
		click(q, R.id.app_time_panel);
		pickDate(LocalDate.now().plusDays(2));
		click(q, R.id.app_btn_search);
		TicketListActivity l = next(q, TicketListActivity.class);
		assertEquals("杭州-上海", text(l, R.id.title));
		// The chosen day travels as epoch milliseconds in the "time" extra; converting back in the
		// default zone must give today plus two.
		assertEquals(LocalDate.now().plusDays(2), Instant.ofEpochMilli(l.getIntent().getLongExtra("time", 0))
				.atZone(ZoneId.systemDefault()).toLocalDate());
		// The server only serves routes that start from 上海, so the 杭州 to 上海 list ends up with zero
		// buses.
		waitFor("no buses", () -> "0班次".equals(text(l, R.id.sub_title)));
	}

	@Test
	public void ticketListShowsTheRoutesBuses() {
		TicketListActivity l = ticketList("杭州", 0).get();
		// The 杭州 route has five buses: row 0 is HZ01 at 07:30, row 1 is HZ02 whose 45 seats all
		// start sold, and row 2 is HZ03, which is not sold online.
		assertEquals("5班次", text(l, R.id.sub_title));
		assertEquals("登录", text(l, R.id.app_btn_func));
		assertEquals("07:30出发", rowText(l, 0, R.id.app_txt_time));
		assertEquals("￥ 68", rowText(l, 0, R.id.app_txt_price));
		assertEquals("上海南站", rowText(l, 0, R.id.app_txt_start));
		assertEquals("浙江省 杭州(杭州汽车客运中心站)", rowText(l, 0, R.id.app_txt_end));
		// The count is compared with the model's own lastCount rather than a fixed number.
		assertEquals(bus(l, 0).getLastCount() + "张", rowText(l, 0, R.id.app_txt_ticket));
		assertEquals(View.VISIBLE, rowButton(l, 0));
		assertEquals("暂时无票", rowText(l, 1, R.id.app_txt_ticket));
		// The more button hides for a sold-out bus and for one without online sale.
		assertEquals(View.INVISIBLE, rowButton(l, 1));
		assertEquals(View.INVISIBLE, rowButton(l, 2));
	}

	@Test
	public void ticketListMovesDaysSortsAndFiltersByStation() {
		TicketListActivity l = ticketList("杭州", 0).get();
		LocalDate today = LocalDate.now();
		click(l, R.id.app_txt_pre);
		// Today is the first day allowed, so moving back from it is refused.
		assertEquals("请选择今天或之后的时间", toastText());
		reloads(l, () -> click(l, R.id.app_txt_next), today.plusDays(1));
		reloads(l, () -> click(l, R.id.app_txt_pre), today);
		reloads(l, () -> {
			click(l, R.id.app_txt_current);
			pickDate(today.plusDays(3));
		}, today.plusDays(3));

		// The second action flips the order to latest first, so the five buses run HZ05 down to
		// HZ01; the order survives a change of day.
		click(l, R.id.app_plate_tl_action2);
		assertEquals("从晚到早", text(l, R.id.app_txt_tl_action2));
		assertEquals("HZ05", bus(l, 0).getFlightNo());
		assertEquals("HZ01", bus(l, 4).getFlightNo());
		reloads(l, () -> click(l, R.id.app_txt_next), today.plusDays(4));
		assertEquals("从晚到早", text(l, R.id.app_txt_tl_action2));
		assertEquals("HZ05", bus(l, 0).getFlightNo());

		// The station filter shows on 杭州 because its buses leave from two stations.
		assertEquals(View.VISIBLE, l.findViewById(R.id.app_plate_tl_action1).getVisibility());
		click(l, R.id.app_plate_tl_action1);
		ViewGroup plate = ShadowDialog.getLatestDialog().findViewById(R.id.app_plate_pop);
		// The popup holds three entries, the second of which is 上海南站; picking it keeps HZ01, HZ03
		// and HZ05, the three buses from station 1001.
		assertEquals(3, plate.getChildCount());
		assertEquals("上海南站", ((TextView) plate.getChildAt(1).findViewById(R.id.app_txt_pop1)).getText().toString());
		plate.getChildAt(1).performClick();
		waitFor("the station's buses", () -> "3班次".equals(text(l, R.id.sub_title)));
		assertEquals("1001", bus(l, 2).getStationId());

		click(l, R.id.app_txt_current);
		// Sale covers today and the next nine days, so today plus ten is closed: the tip shows and
		// the list is empty.
		pickDate(today.plusDays(10));
		waitFor("the close tip", () -> l.findViewById(R.id.app_txt_close_tip).getVisibility() == View.VISIBLE);
		assertTrue(text(l, R.id.app_txt_close_tip).startsWith("车票预售期为10天"));
		assertEquals("0班次", text(l, R.id.sub_title));

		TicketListActivity nj = ticketList("南京", 0).get();
		// Every 南京 bus leaves from 上海南站, so the station filter is gone.
		assertEquals(View.GONE, nj.findViewById(R.id.app_plate_tl_action1).getVisibility());
	}

	@Test
	public void tappingABusChecksSeatsSaleAndLogin() {
		ActivityController<TicketListActivity> c = ticketList("杭州", 0);
		TicketListActivity l = c.get();
		// Row 1 is sold out and row 2 has no online sale; both are refused with a toast before any
		// login check, and nothing starts.
		tap(l, 1);
		assertEquals("本班次已售完", toastText());
		tap(l, 2);
		assertEquals("本班次未提供网购", toastText());
		assertNull(shadowOf(l).getNextStartedActivity());

		tapThenLogIn(c, 0);
		Intent buy = shadowOf(l).getNextStartedActivity();
		assertEquals(BuyTicketActivity.class.getName(), buy.getComponent().getClassName());
		assertEquals("HZ01", ((BusModel) buy.getSerializableExtra("BusModel")).getFlightNo());

		// Now logged in, tapping HZ04 goes straight to buying.
		tap(l, 3);
		buy = shadowOf(l).getNextStartedActivity();
		assertEquals("HZ04", ((BusModel) buy.getSerializableExtra("BusModel")).getFlightNo());

		TicketListActivity pick = ticketList("杭州", 1).get();
		// In pick mode the tapped bus is returned instead of bought.
		tap(pick, 4);
		assertTrue(pick.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(pick).getResultCode());
		assertEquals("HZ05", ((BusModel) shadowOf(pick).getResultIntent().getSerializableExtra("BusModel")).getFlightNo());

		// Logging out first checks that pick mode also passes through login and still returns the
		// tapped bus afterwards.
		Config.setUser(TicketApplication.getInstance(), null);
		ActivityController<TicketListActivity> p = ticketList("杭州", 1);
		tapThenLogIn(p, 3);
		assertTrue(p.get().isFinishing());
		assertEquals("HZ04", ((BusModel) shadowOf(p.get()).getResultIntent().getSerializableExtra("BusModel")).getFlightNo());
	}
}
