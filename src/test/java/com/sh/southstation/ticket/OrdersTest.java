/*
 * Tests the orders tab and the order detail screen against the server. Orders are placed, paid and
 * cancelled by calling RequestConstant URIs through serverData, without going through the UI. The
 * app's screens are then checked for what they show and what they allow. Each test gets a fresh
 * member and a new AppMainActivity in the @Before method, so every list holds only that test's
 * orders. The row helper polls a page's adapter until the order appears in the wanted state, and
 * the detail helpers wait until the detail plate has been filled from the server. Tests annotated
 * with PaidPayTask replace the payment SDK's PayTask, so paying answers at once without the SDK.
 */
package com.sh.southstation.ticket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Checkable;
import android.widget.ListView;
import android.widget.TextView;
import com.alipay.sdk.app.PayTask;
import com.sh.southstation.ticket.activity.AppMainActivity;
import com.sh.southstation.ticket.activity.MainMessageManageActivity;
import com.sh.southstation.ticket.activity.MainTicketManageActivity;
import com.sh.southstation.ticket.activity.single.OrderDetailActivity;
import com.sh.southstation.ticket.activity.single.PayResultActivity;
import com.sh.southstation.ticket.activity.single.TicketListActivity;
import com.sh.southstation.ticket.activity.single.WebActivity;
import com.sh.southstation.ticket.config.Config;
import com.sh.southstation.ticket.fragment.MyOrderListFragment;
import com.sh.southstation.ticket.model.BusModel;
import com.sh.southstation.ticket.model.UserModel;
import com.sh.southstation.ticket.network.HttpConnecter;
import com.sh.southstation.ticket.network.RequestConstant;
import com.sh.southstation.ticket.util.JsonUtils;
import java.time.LocalDate;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

public class OrdersTest extends AppTestBase {
	/**
	 * Computed once when the class loads, in the yyyy-MM-dd form the rows show their times in.
	 */
	private static final String TODAY = LocalDate.now().toString();
	private UserModel user;
	private ActivityController<AppMainActivity> main;

	/** Test-only billing: Alipay answers that the order was paid, and keeps what it was given. */
	@Implements(PayTask.class)
	public static class PaidPayTask {
		/**
		 * Static, so a test can read what the app passed to pay after the call returns. It keeps
		 * the value from the last pay call of any test in the class.
		 */
		static String orderInfo;

		@Implementation
		protected String pay(String info) {
			orderInfo = info;
			// Echoes the info back inside result. The status in this string leads the app to show
			// 支付成功, as paidOrderShowsOnTheTicketsTab checks.
			return "resultStatus={9000};memo={};result={" + info + "}";
		}
	}

	@Before
	public void registerAndOpenMain() throws Exception {
		user = newMemberLoggedIn("乘客");
		main = Robolectric.buildActivity(AppMainActivity.class).setup();
	}

	/** Places an unpaid to-station order for the bus (e.g. HZ01) days ahead: its id and amount. */
	private String[] order(String bus, int days, int count) throws Exception {
		// The bus id is the travel date without dashes followed by the bus code; for example, two
		// days ahead with NJ01 gives the eight digits of that date then NJ01.
		String id = LocalDate.now().plusDays(days).toString().replace("-", "") + bus;
		// Passes the ID number, the pickup method "0" and the ticket count as a string; the
		// server's reply is read for the order's id and amount.
		String data = serverData(RequestConstant.getAddOrderToStationUri("", "0", "", "", "", id, "", "", "", "", "310101199001011234",
				"身份证", "0", "0", "", "", "", "", user.getMemberId(), "", "", "", "", "" + count, "", "13900000000", "张三", ""));
		return new String[] { JsonUtils.getValue(data, "orderRecId"), JsonUtils.getValue(data, "orderAmount") };
	}

	private String paid(String bus, int days, int count) throws Exception {
		String[] o = order(bus, days, count);
		// Marks the order paid on the server using the amount it returned, so the app sees a paid
		// order without any payment step.
		serverData(RequestConstant.getPayedUri(o[0], o[1]));
		return o[0];
	}

	private MainTicketManageActivity ticketsTab() {
		return (MainTicketManageActivity) tab(main.get(), R.id.channel2);
	}

	/** The row of the order on a page (0 today, 1 untravel, 2 history) once it shows that state. */
	private static View row(MainTicketManageActivity tm, int page, String orderRecId, String state) {
		ListView l = list(tm, page);
		// A one-element array lets the lambda hand the matching row back out of waitFor.
		View[] found = new View[1];
		waitFor("order " + orderRecId + " " + state, () -> {
			for (int i = 0; i < l.getAdapter().getCount(); i++) {
				// getView with a null convert view builds a fresh row for each item, so the rows
				// found need not be on screen. Clicks on them run the same handlers the adapter
				// sets up.
				View v = l.getAdapter().getView(i, null, l);
				if (orderRecId.equals(text(v, R.id.app_txt_orderid)) && state.equals(text(v, R.id.app_txt_order_state))) {
					found[0] = v;
					return true;
				}
			}
			return false;
		});
		return found[0];
	}

	/** The page's list as the pager shows it, also after the system recreated the screen. */
	private static ListView list(MainTicketManageActivity tm, int page) {
		// FragmentPagerAdapter tags its fragments "android:switcher:<pager id>:<position>", so the
		// lookup still finds the page after the FragmentManager restores fragments on recreation.
		MyOrderListFragment f = (MyOrderListFragment) tm.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.vPager + ":" + page);
		return (ListView) f.rootView.findViewById(android.R.id.list);
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** The row's buttons that show, in order: 支付 作废 退票 改签 取票 and the check button. */
	private static String buttons(View row) {
		StringBuilder sb = new StringBuilder();
		for (int id : new int[] { R.id.app_btn_pay, R.id.app_btn_cancel, R.id.app_btn_refund, R.id.app_btn_change,
				R.id.app_btn_take, R.id.app_btn_check }) {
			if (row.findViewById(id).getVisibility() == View.VISIBLE) {
				// Visible labels are joined by single spaces; for example, a row showing only pay
				// and cancel gives "支付 作废".
				sb.append(sb.length() > 0 ? " " : "").append(text(row, id));
			}
		}
		return sb.toString();
	}

	private static OrderDetailActivity detail(Activity from) {
		OrderDetailActivity d = next(from, OrderDetailActivity.class);
		// An empty rows() result means the detail has not arrived yet.
		waitFor("the order detail", () -> rows(d).length() > 0);
		return d;
	}

	private static OrderDetailActivity detail(String orderRecId, String action) {
		// Opens the detail directly with the extras the row buttons send, so tests can ask for any
		// action on any order.
		Intent i = new Intent(TicketApplication.getInstance(), OrderDetailActivity.class).putExtra("orderRecId", orderRecId)
				.putExtra("orderAction", action);
		OrderDetailActivity d = Robolectric.buildActivity(OrderDetailActivity.class, i).setup().get();
		waitFor("the order detail", () -> rows(d).length() > 0);
		return d;
	}

	/** The detail's rows, each "title content" or "content", joined by "|"; seat numbers (shared buses) read n. */
	private static String rows(OrderDetailActivity d) {
		ViewGroup plate = (ViewGroup) d.findViewById(R.id.order_detail_plate);
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < plate.getChildCount(); i++) {
			ViewGroup item = (ViewGroup) plate.getChildAt(i);
			StringBuilder one = new StringBuilder();
			for (int j = 0; j < item.getChildCount(); j++) {
				one.append(j > 0 ? " " : "").append(((TextView) item.getChildAt(j)).getText());
			}
			String t = one.toString().trim();
			// Seat numbers are assigned by the server, so digits in the seat row become n; for
			// example, "座位 12,13" reads "座位 n,n". Leading and trailing "|" let contains() match
			// whole rows.
			sb.append("|").append(t.startsWith("座位") ? t.replaceAll("\\d+", "n") : t);
		}
		return sb.length() > 0 ? sb.append("|").toString() : "";
	}

	private static void tick(Activity a, int id) {
		((Checkable) a.findViewById(id)).setChecked(true);
	}

	private static boolean shown(Activity a, int id) {
		return a.findViewById(id).getVisibility() == View.VISIBLE;
	}

	/** Opens the web screen that from started, checks its title and URL, and fetches that page. */
	private static String page(Activity from, String title, String path) throws Exception {
		WebActivity w = next(from, WebActivity.class);
		assertEquals(title, text(w, R.id.title));
		String url = shadowOf((WebView) w.findViewById(R.id.app_web)).getLastLoadedUrl();
		assertTrue(url, url.startsWith(Config.DOMAIN + path));
		return HttpConnecter.get(url);
	}

	@Test
	public void myOrders() throws Exception {
		// The unpaid order is for today, so it shows on page 0; the paid one is two days ahead, so
		// it shows on page 1.
		String unpaid = order("HZ01", 0, 1)[0], later = paid("NJ01", 2, 2);
		MainTicketManageActivity tm = ticketsTab();
		View r = row(tm, 0, unpaid, "待支付");
		assertEquals("上海南站", text(r, R.id.app_txt_start));
		assertEquals("浙江省 杭州", text(r, R.id.app_txt_end));
		assertEquals(TODAY + " 07:30", text(r, R.id.app_txt_time));
		assertEquals("支付 作废", buttons(r));
		// The detail link, a click on the row and the pay button each open OrderDetailActivity;
		// the pay button also sends the "pay" action.
		r.findViewById(R.id.app_txt_order_detail).performClick();
		assertEquals(unpaid, next(tm, OrderDetailActivity.class).getIntent().getStringExtra("orderRecId"));
		list(tm, 0).performItemClick(r, 0, 0);
		assertEquals(unpaid, next(tm, OrderDetailActivity.class).getIntent().getStringExtra("orderRecId"));
		r.findViewById(R.id.app_btn_pay).performClick();
		assertEquals("pay", next(tm, OrderDetailActivity.class).getIntent().getStringExtra("orderAction"));

		click(tm, R.id.app_txt_ind2);
		r = row(tm, 1, later, "已支付");
		assertEquals("座位 n,n", text(r, R.id.app_txt_seat).replaceAll("\\d+", "n"));
		assertEquals("退票 改签 取票 验票", buttons(r));
		r.findViewById(R.id.app_btn_take).performClick();
		assertTrue(page(tm, "取票", "h5/toTakeFromApp?orderRecId=" + later + "&").contains("<p>取票号：" + later + "</p>"));
		r.findViewById(R.id.app_btn_check).performClick();
		assertTrue(page(tm, "验票", "h5/toCheckFromApp?orderRecId=" + later + "&").contains("<p>验票码：YP" + later));

		// An order placed after the tab loaded appears once its page is selected again, so
		// selecting a page reloads it.
		String placedSince = order("SZ01", 0, 1)[0];
		click(tm, R.id.app_txt_ind1);
		row(tm, 0, placedSince, "待支付");

		// A recreated tickets screen must still fill both pages from the server.
		ActivityController<MainTicketManageActivity> again = Robolectric.buildActivity(MainTicketManageActivity.class).setup();
		again.recreate();
		row(again.get(), 1, later, "已支付");
		row(again.get(), 0, unpaid, "待支付");
	}

	@Test
	public void cancelNeedsTheBoxAndGivesTheOrderUp() throws Exception {
		String id = order("HZ04", 1, 1)[0];
		MainTicketManageActivity tm = ticketsTab();
		click(tm, R.id.app_txt_ind2);
		row(tm, 1, id, "待支付").findViewById(R.id.app_btn_cancel).performClick();
		OrderDetailActivity d = detail(tm);
		// The totals trace as a fare of 68 for one ticket plus a 2 booking fee, giving 70.
		assertEquals("|" + id + "|合计 ￥70元 (1张)|领票人姓名 张三|身份证 310101199001011234|上车地址 上海市静安区中兴路1666号|座位  n"
				+ "|领票方式 到站取票|手机号码 13900000000|票款 ￥68元 (68元 * 1)|订票费 ￥2元|订单未支付，请尽快完成支付|", rows(d));
		assertTrue(shown(d, R.id.app_cancel_panel));
		click(d, R.id.app_btn_cancel);
		assertEquals("请勾选 确认信息", toastText());
		tick(d, R.id.app_check_cancel);
		click(d, R.id.app_btn_cancel);
		waitForToast("订单已作废");
		assertTrue(d.isFinishing());
		click(tm, R.id.app_txt_ind3);
		assertEquals("", buttons(row(tm, 2, id, "已作废")));
	}

	/** Picks the bus in the ticket list that the detail's change plate opens, and hands it back. */
	private static void pick(OrderDetailActivity d, String flightNo) {
		click(d, R.id.app_txt_change_plate);
		Intent request = shadowOf(d).peekNextStartedActivity();
		// The ticket list is opened with state 1.
		assertEquals(1, request.getIntExtra("state", 0));
		TicketListActivity tl = next(d, TicketListActivity.class);
		ListView l = (ListView) tl.findViewById(android.R.id.list);
		waitFor("the buses", () -> l.getAdapter().getCount() > 0);
		for (int i = 0; i < l.getAdapter().getCount(); i++) {
			if (flightNo.equals(((BusModel) l.getAdapter().getItem(i)).getFlightNo())) {
				// The item click needs no view. Picking a bus finishes the list with a result,
				// which receiveResult then hands back to the detail as the system would.
				l.performItemClick(null, i, i);
			}
		}
		assertTrue(tl.isFinishing());
		shadowOf(d).receiveResult(request, Activity.RESULT_OK, shadowOf(tl).getResultIntent());
		idleFor(0);
	}

	@Test
	public void changeMovesThePaidOrderToThePickedBus() throws Exception {
		String id = paid("HZ01", 0, 1);
		MainTicketManageActivity tm = ticketsTab();
		row(tm, 0, id, "已支付").findViewById(R.id.app_btn_change).performClick();
		OrderDetailActivity d = detail(tm);
		assertEquals("改签只能改为同一线路、同一票价的班次\n每张订单只能改签一次\n发车后不能改签", text(d, R.id.app_txt_change_tip));
		click(d, R.id.app_btn_change);
		assertEquals("请填写改签信息", toastText());
		// Picking the order's own bus fills the form, but the server refuses it and asks for
		// another bus. The change to HZ04 at 14:00 then succeeds.
		pick(d, "HZ01");
		// The change field puts three spaces between date and time, while the success toast uses
		// one.
		assertEquals(TODAY + "   07:30", text(d, R.id.app_txt_change_content));
		click(d, R.id.app_btn_change);
		assertEquals("请勾选 确认信息", toastText());
		tick(d, R.id.app_check_change);
		click(d, R.id.app_btn_change);
		waitForToast("请选择其他班次");
		pick(d, "HZ04");
		assertEquals(TODAY + "   14:00", text(d, R.id.app_txt_change_content));
		click(d, R.id.app_btn_change);
		waitForToast("改签成功：" + TODAY + " 14:00");
		assertTrue(d.isFinishing());
		click(tm, R.id.app_txt_ind2);
		click(tm, R.id.app_txt_ind1);
		View r = row(tm, 0, id, "已改签");
		assertEquals(TODAY + " 14:00", text(r, R.id.app_txt_time));
		// After the change the row shows the new bus's start station and time, and there is no
		// change button left, since an order may be changed only once.
		assertEquals("上海长途客运总站", text(r, R.id.app_txt_start));
		assertEquals("退票 取票 验票", buttons(r));
	}

	@Test
	public void refundShowsTheFeeByTheTimeLeftAndRecordsIt() throws Exception {
		// The early order is three days ahead; the late one is today with two tickets.
		String early = paid("NJ01", 3, 1), late = paid("HZ01", 0, 2);
		MainTicketManageActivity tm = ticketsTab();
		row(tm, 0, late, "已支付").findViewById(R.id.app_btn_refund).performClick();
		// The two tickets at 68 come to 136. A fee of 13.6 a ticket, which is 20% of 68, gives
		// 27.2, leaving 108.8.
		assertTrue(rows(detail(tm)).contains("|退票手续费 27.2 (13.6/张 *2张)|申请退款金额 ￥108.8元|"));

		click(tm, R.id.app_txt_ind2);
		row(tm, 1, early, "已支付").findViewById(R.id.app_btn_refund).performClick();
		OrderDetailActivity d = detail(tm);
		// For a fare of 98, the more-than-24-hours fee of 10% is 9.8, so 88.2 comes back. The
		// booking fee is not part of either refund.
		assertTrue(rows(d), rows(d).contains("|退票手续费 9.8 (9.8/张 *1张)|申请退款金额 ￥88.2元|"));
		assertTrue(text(d, R.id.app_txt_refund_tip).startsWith("发车前24小时以上退票，收取票价10%的手续费\n"));
		tick(d, R.id.app_check_refund);
		click(d, R.id.app_btn_refund);
		waitForToast("退票成功，退款￥88.2元");
		assertTrue(d.isFinishing());
		click(tm, R.id.app_txt_ind3);
		View r = row(tm, 2, early, "已退票");
		assertEquals("", buttons(r));
		list(tm, 2).performItemClick(r, 0, 0);
		assertTrue(rows(detail(tm)).endsWith("|退款￥88.2元将退回原支付账户|"));
	}

	@Test
	public void payWithTheBillingStandInFailsAndLeadsToMessages() throws Exception {
		// Without the PaidPayTask shadow, paying ends on 支付失败 and the next button leads to
		// messages.
		String id = order("HZ05", 0, 1)[0];
		MainTicketManageActivity tm = ticketsTab();
		row(tm, 0, id, "待支付").findViewById(R.id.app_btn_pay).performClick();
		OrderDetailActivity d = detail(tm);
		assertTrue(shown(d, R.id.app_pay_panel));
		click(d, R.id.app_btn_pay);
		waitFor("the pay result", () -> shadowOf(d).peekNextStartedActivity() != null);
		PayResultActivity pr = next(d, PayResultActivity.class);
		assertEquals("支付失败", text(pr, R.id.app_txt_pay1));
		assertEquals("前往留言", text(pr, R.id.app_btn_do_next));
		click(pr, R.id.app_btn_do_next);
		assertTrue(pr.isFinishing());
		// Hands the intent the result screen started to the running main screen, which switches
		// its tab to messages; the order stays unpaid.
		main.newIntent(shadowOf(pr).getNextStartedActivity());
		idleFor(0);
		assertTrue(main.get().getLocalActivityManager().getCurrentActivity() instanceof MainMessageManageActivity);
		row(ticketsTab(), 0, id, "待支付");
	}

	@Test
	@org.robolectric.annotation.Config(shadows = PaidPayTask.class)
	public void paidOrderShowsOnTheTicketsTab() throws Exception {
		// An express-delivery order for two tickets, with insurance for one named person and one
		// free child ticket, built straight on the server.
		String data = serverData(RequestConstant.getAddOrderExpressUri("上海市徐汇区漕溪北路1号", "", "1", "", "工作日", "", "", "", LocalDate.now()
				.toString().replace("-", "") + "NJ02", "", "", "", "", "310101199001011234", "身份证", "", "1", ",李四,身份证,310101199202022345",
				"A", "Y", "", "", user.getMemberId(), "", "", "", "", "2", "", "13900000000", "张三", ""));
		String id = JsonUtils.getValue(data, "orderRecId");
		OrderDetailActivity d = detail(id, "pay");
		// 98 × 2 = 196, plus the 2 booking fee, the 3 insurance fee and the 20 delivery fee, comes
		// to 221.
		assertEquals("|" + id + "|合计 ￥221元 (2张)|领票人姓名 张三|身份证 310101199001011234|上车地址 上海市徐汇区石龙路666号"
				+ "|座位  n,n|领票方式 快递送票上门|快递地址 上海市徐汇区漕溪北路1号|送票日期 工作日|快递费用 ￥20元|手机号码 13900000000"
				+ "|票款 ￥196元 (98元 * 2)|订票费 ￥2元|保险费 ￥3元 (3元 * 1)|保险信息|李四 身份证:310101199202022345|免费儿童票 1张"
				+ "|订单未支付，请尽快完成支付|", rows(d));
		click(d, R.id.app_btn_pay);
		waitFor("the pay result", () -> shadowOf(d).peekNextStartedActivity() != null);
		// The app passes the order id as out_trade_no and the order total as total_fee.
		assertTrue(PaidPayTask.orderInfo, PaidPayTask.orderInfo.contains("&out_trade_no=\"" + id + "\"&subject=\"电子客票：上海-南京\"&"));
		assertTrue(PaidPayTask.orderInfo.contains("&total_fee=\"221\"&"));
		PayResultActivity pr = next(d, PayResultActivity.class);
		assertEquals("支付成功", text(pr, R.id.app_txt_pay1));
		click(pr, R.id.app_btn_do_next);
		main.newIntent(shadowOf(pr).getNextStartedActivity());
		idleFor(0);
		View r = row((MainTicketManageActivity) main.get().getLocalActivityManager().getCurrentActivity(), 0, id, "已支付");
		// A delivered order offers no pickup (取票) button.
		assertEquals("退票 改签 验票", buttons(r));
	}

	@Test
	public void actionsTheOrderDoesNotAllowShowTheirToast() throws Exception {
		String paid = paid("HZ01", 1, 1), unpaid = order("HZ04", 1, 1)[0], cancelled = order("HZ05", 1, 1)[0];
		serverData(RequestConstant.getUpdateOrderCancelUri(user.getMemberId(), cancelled));
		// Each case lists the order, the requested action, the action's label in the toast and the
		// panel that must stay hidden.
		Object[][] cases = { { paid, "pay", "支付", R.id.app_pay_panel }, { paid, "cancel", "作废", R.id.app_cancel_panel },
				{ unpaid, "refund", "退票", R.id.app_refund_panel }, { unpaid, "change", "改签", R.id.app_change_panel },
				{ cancelled, "pay", "支付", R.id.app_pay_panel } };
		for (Object[] c : cases) {
			OrderDetailActivity d = detail((String) c[0], (String) c[1]);
			assertEquals("该订单不能" + c[2], toastText());
			assertFalse(shown(d, (Integer) c[3]));
		}
	}

	@Test
	@org.robolectric.annotation.Config(shadows = PaidPayTask.class)
	public void theServerRefusesWhatTheOrderNoLongerAllows() throws Exception {
		String[] toCancel = order("HZ01", 1, 1), toPay = order("HZ04", 1, 1);
		OrderDetailActivity d = detail(toCancel[0], "cancel");
		// The order is paid on the server after its detail opened, so the screen still offers
		// cancelling. The server then refuses, and the screen stays open.
		serverData(RequestConstant.getPayedUri(toCancel[0], toCancel[1]));
		tick(d, R.id.app_check_cancel);
		click(d, R.id.app_btn_cancel);
		waitForToast("该订单不能作废");
		assertFalse(d.isFinishing());

		OrderDetailActivity p = detail(toPay[0], "pay");
		// The order is cancelled on the server after its detail opened. Even though PaidPayTask
		// reports a successful payment, the result screen shows 支付失败.
		serverData(RequestConstant.getUpdateOrderCancelUri(user.getMemberId(), toPay[0]));
		click(p, R.id.app_btn_pay);
		waitFor("the pay result", () -> shadowOf(p).peekNextStartedActivity() != null);
		assertEquals("支付失败", text(next(p, PayResultActivity.class), R.id.app_txt_pay1));
	}
}
