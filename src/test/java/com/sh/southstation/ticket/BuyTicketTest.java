/*
 * Drives the buy screen through TicketServer: a member is registered and logged in, passengers are
 * added on the server, and a bus list for a city and a day offset is opened. Tapping a row opens
 * BuyTicketActivity, which is ready once its total is filled in. Child screens for passengers and
 * take mode go through open and returnTo, which share the request field, so each returnTo must
 * follow its own open. Orders are placed with buy and then checked by reading the order back from
 * the server. Totals in these tests fit one fixed charge per order plus fare and insurance per
 * person.
 */
package com.sh.southstation.ticket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;
import com.sh.southstation.ticket.activity.single.BuyTicketActivity;
import com.sh.southstation.ticket.activity.single.GetTicketModeActivity;
import com.sh.southstation.ticket.activity.single.MyReceiversListActivity;
import com.sh.southstation.ticket.activity.single.OrderDetailActivity;
import com.sh.southstation.ticket.activity.single.TicketListActivity;
import com.sh.southstation.ticket.network.HttpConnecter;
import com.sh.southstation.ticket.network.RequestConstant;
import com.sh.southstation.ticket.util.JsonUtils;
import java.io.Serializable;
import org.holoeverywhere.widget.Spinner;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** The buy screen from a tapped bus, its passengers, insurance, take mode and order. */
public class BuyTicketTest extends AppTestBase {
	/**
	 * Set by login and sent with every addReceiver call, so login must run first.
	 */
	private String memberId;
	/**
	 * The intent of the last child started for a result; returnTo hands the child's result back
	 * under it.
	 */
	private Intent request;

	private void login() throws Exception {
		memberId = newMemberLoggedIn("买票人").getMemberId();
	}

	/**
	 * Adds a passenger on the server for the logged-in member; "Y" makes it the default, which the
	 * buy screen shows first as the ticket receiver.
	 */
	private void addReceiver(String name, String card, String address, String isDefault) throws Exception {
		serverData(RequestConstant.getAddReceiverUri(address, "", card, "身份证", isDefault, memberId, "13912345678", name, "男"));
	}

	private static TicketListActivity openList(String city, int days) {
		Intent intent = new Intent(TicketApplication.getInstance(), TicketListActivity.class);
		intent.putExtra("fromRegionName", "上海");
		intent.putExtra("arriveRegionName", city);
		// The long literal keeps the product from overflowing int: 25 days is 2,160,000,000 ms,
		// past int's maximum of 2,147,483,647. For example, days 4 puts the trip 345,600,000 ms
		// from now.
		intent.putExtra("time", System.currentTimeMillis() + days * 86400000L);
		TicketListActivity list = Robolectric.buildActivity(TicketListActivity.class, intent).setup().get();
		// The buses arrive from the server on a request thread, so the list is ready only when its
		// adapter has rows.
		waitFor("the buses", () -> ((ListView) list.findViewById(android.R.id.list)).getAdapter().getCount() > 0);
		return list;
	}

	/**
	 * Taps row bus, passing it as both position and id, then requires that BuyTicketActivity was
	 * started; a non-empty total means the pre-order answer has been shown.
	 */
	private static BuyTicketActivity tapBus(TicketListActivity list, int bus) {
		((ListView) list.findViewById(android.R.id.list)).performItemClick(null, bus, bus);
		BuyTicketActivity buy = next(list, BuyTicketActivity.class);
		waitFor("the pre-order", () -> text(buy, R.id.app_txt_total).length() > 0);
		return buy;
	}

	/**
	 * Clicks the plate, takes the intent it started for a result, checks its target and builds
	 * that activity from it, keeping the intent for returnTo.
	 */
	private <T extends Activity> T open(Activity from, int view, Class<T> cls) {
		click(from, view);
		request = shadowOf(from).getNextStartedActivityForResult().intent;
		assertEquals(cls.getName(), request.getComponent().getClassName());
		return Robolectric.buildActivity(cls, request).setup().get();
	}

	/**
	 * The child must already have finished; its result code and data are then delivered to the
	 * parent, and 100 ms of looper time lets the parent update its screen.
	 */
	private void returnTo(Activity from, Activity to) {
		assertTrue(to.isFinishing());
		shadowOf(from).receiveResult(request, shadowOf(to).getResultCode(), shadowOf(to).getResultIntent());
		idleFor(100);
	}

	/**
	 * Taps every row whose text contains the name followed by " (", the form a row takes, as in
	 * "张三 (男)". Only rows laid out as children are searched. The picker's confirm button then
	 * closes it and the choice goes back to the buy screen.
	 */
	private void pick(BuyTicketActivity buy, int plate, String... names) {
		MyReceiversListActivity picker = open(buy, plate, MyReceiversListActivity.class);
		ListView rows = (ListView) picker.findViewById(R.id.app_swipe_listview);
		waitFor("the passengers", () -> rows.getChildCount() > 0);
		for (String name : names) {
			for (int i = 0; i < rows.getChildCount(); i++) {
				if (texts(rows.getChildAt(i)).contains(name + " (")) {
					rows.getChildAt(i).findViewById(R.id.front).performClick();
				}
			}
		}
		click(picker, R.id.app_btn_func);
		returnTo(buy, picker);
	}

	/**
	 * A TextView, including any subclass, is a leaf and adds its text and one space; other groups
	 * join their children's texts. A row holding "张三 (男)" and "13912345678" gives "张三 (男)
	 * 13912345678 ".
	 */
	private static String texts(View v) {
		if (v instanceof TextView) {
			return ((TextView) v).getText() + " ";
		}
		String s = "";
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			s += texts(((ViewGroup) v).getChildAt(i));
		}
		return s;
	}

	private static Spinner spinner(Activity a, int id) {
		return (Spinner) a.findViewById(id);
	}

	/**
	 * Sends a touch down and a cancel to the spinner before changing its selection; the 100 ms
	 * idle then lets the queued selection handling and total update run before any assert.
	 */
	private static void select(Activity a, int id, int position) {
		spinner(a, id).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		spinner(a, id).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_CANCEL, 0, 0, 0));
		spinner(a, id).setSelection(position);
		idleFor(100);
	}

	/**
	 * Taps buy and waits for the given toast. Only "下单成功！" goes on: the screen must then open the
	 * order detail in pay mode and finish itself, and the new order's id is returned; any other
	 * toast returns null.
	 */
	private static String buy(BuyTicketActivity buy, String toast) {
		click(buy, R.id.app_btn_buy);
		waitForToast(toast);
		if (!"下单成功！".equals(toast)) {
			return null;
		}
		Intent detail = next(buy, OrderDetailActivity.class).getIntent();
		assertEquals("pay", detail.getStringExtra("orderAction"));
		assertTrue(buy.isFinishing());
		return detail.getStringExtra("orderRecId");
	}

	/**
	 * Each call asks the server again for the order's detail in pay mode and reads one key from
	 * its data.
	 */
	private static String order(String id, String key) throws Exception {
		return JsonUtils.getValue(serverData(RequestConstant.getOrderDetailUri(id, "pay")), key);
	}

	/**
	 * The dialog's title must match the link's own text; the page its WebView last loaded is
	 * fetched again over HTTP, so callers check the server's text rather than the rendered page.
	 */
	private static String agreement(BuyTicketActivity buy, int link) throws Exception {
		click(buy, link);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals(text(buy, link), shadowOf(dialog).getTitle());
		return HttpConnecter.get(shadowOf((WebView) dialog.findViewById(R.id.app_text_agreement_web)).getLastLoadedUrl());
	}

	private void takeMode(BuyTicketActivity buy, int radio) {
		GetTicketModeActivity mode = open(buy, R.id.app_txt_get_ticket_plate, GetTicketModeActivity.class);
		// Every caller has picked a ticket receiver whose address is 北京路2号, and the screen shows
		// that address as the delivery address.
		assertEquals("快递地址将使用领票人的地址：\n北京路2号", text(mode, R.id.app_txt_express_address));
		click(mode, radio);
		// For express, the delivery options must become visible; the test picks the third delivery
		// time and asks for a bill.
		if (radio == R.id.app_radio_express) {
			assertEquals(View.VISIBLE, mode.findViewById(R.id.app_plate_express).getVisibility());
			click(mode, R.id.app_radio_express_mode3);
			click(mode, R.id.app_check_express_bill);
		}
		click(mode, R.id.app_btn_func);
		returnTo(buy, mode);
	}

	@Test
	public void buysToStationTicketsWithInsuredPassengers() throws Exception {
		login();
		addReceiver("张三", "310101199001011234", "", "Y");
		addReceiver("李四", "310101199001015678", "北京路2号", "N");
		BuyTicketActivity buy = tapBus(openList("杭州", 4), 0);
		assertEquals("上海南站", text(buy, R.id.app_txt_start));
		assertEquals("浙江省 杭州", text(buy, R.id.app_txt_end));
		assertTrue(text(buy, R.id.app_txt_time).endsWith(" 07:30"));
		// 68 fare, 2 charge and one insured share of 3 give the 73.0 total below.
		assertEquals("票价：￥68", text(buy, R.id.app_txt_price));
		assertEquals("代办费：￥2", text(buy, R.id.app_txt_charge));
		assertEquals("保险费：￥3", text(buy, R.id.app_txt_insurance));
		assertTrue(texts(buy.findViewById(R.id.app_ticket_man_plate)).startsWith("张三 (男) 13912345678 身份证 310101199001011234"));
		assertEquals("￥ 73.0 元", text(buy, R.id.app_txt_total));
		assertTrue(agreement(buy, R.id.app_txt_agreement).contains("网上购票每单限购5张"));
		assertTrue(agreement(buy, R.id.app_txt_insuagreement).contains("由平安保险承保"));

		// Ticket spinner position 1 means two tickets; with both passengers insured the total is
		// 2×68 + 2 + 2×3 = 144.
		select(buy, R.id.app_spinner_ticket, 1);
		pick(buy, R.id.app_txt_insurance_plate, "张三", "李四");
		assertEquals("被保险人信息(已购买2份由平安保险提供)", text(buy, R.id.app_txt_insurance_plate));
		assertTrue(texts(buy.findViewById(R.id.app_insurance_man_plate)).contains("李四 (男)"));
		assertEquals("￥ 144.0 元", text(buy, R.id.app_txt_total));
		click(buy, R.id.app_check_pay);
		String id = buy(buy, "下单成功！");
		assertEquals("144", order(id, "orderAmount"));
		assertEquals("2", order(id, "piaoCount"));
		assertEquals("张三", order(id, "receiverName"));
		assertEquals("toStation", order(id, "takePiaoType"));
		assertTrue(order(id, "orderInsuranceList").contains("310101199001015678"));
	}

	@Test
	public void choosesExpressDeliveryAndPlacesTheOrder() throws Exception {
		login();
		addReceiver("李四", "310101199001015678", "北京路2号", "Y");
		BuyTicketActivity buy = tapBus(openList("南京", 5), 0);
		takeMode(buy, R.id.app_radio_express);
		assertEquals("快递送票上门,快递费用20元\n只双休日,节假日送票(工作日不用送)\n需要发票", text(buy, R.id.app_txt_get_ticket));
		// Dropping the one insured share below leaves the 120 that the server stores, so 3 of the
		// 123 is insurance and 20 is the express fee.
		assertEquals("￥ 123.0 元", text(buy, R.id.app_txt_total));
		select(buy, R.id.app_spinner_insurance, 0);
		click(buy, R.id.app_check_pay);
		String id = buy(buy, "下单成功！");
		assertEquals("120", order(id, "orderAmount"));
		assertEquals("express", order(id, "takePiaoType"));
		assertEquals("北京路2号", order(id, "address"));
		assertEquals("只双休日,节假日送票(工作日不用送)", order(id, "expressDateInfo"));
		assertEquals("Y", order(id, "isExpressBill"));
	}

	@Test
	public void expressNeedsAPassengerWithAnAddress() throws Exception {
		login();
		addReceiver("张三", "310101199001011234", "", "Y");
		addReceiver("李四", "310101199001015678", "北京路2号", "N");
		BuyTicketActivity buy = tapBus(openList("南京", 1), 1);
		assertEquals(View.GONE, buy.findViewById(R.id.app_insurance_plate3).getVisibility());
		// The default receiver 张三 has no address, so the take-mode screen is refused with a toast
		// and does not open.
		click(buy, R.id.app_txt_get_ticket_plate);
		assertEquals("请选择含有快递地址的领票人", toastText());
		pick(buy, R.id.app_txt_ticket_plate, "李四");
		assertTrue(texts(buy.findViewById(R.id.app_ticket_man_plate)).startsWith("李四 (男)"));
		takeMode(buy, R.id.app_radio_express);
		takeMode(buy, R.id.app_radio_tostation);
		assertEquals("到站取票", text(buy, R.id.app_txt_get_ticket));
		assertEquals("￥ 103.0 元", text(buy, R.id.app_txt_total));
		takeMode(buy, R.id.app_radio_express);
		// Switching the receiver back to one without an address drops express and returns the
		// total to the to-station figure.
		pick(buy, R.id.app_txt_ticket_plate, "张三");
		assertEquals("到站取票", text(buy, R.id.app_txt_get_ticket));
		assertEquals("￥ 103.0 元", text(buy, R.id.app_txt_total));
	}

	@Test
	public void spinnersAndTotalFollowTheRules() throws Exception {
		login();
		addReceiver("张三", "310101199001011234", "", "Y");
		addReceiver("李四", "310101199001015678", "", "N");
		BuyTicketActivity buy = tapBus(openList("杭州", 2), 0);
		Spinner tickets = spinner(buy, R.id.app_spinner_ticket), insured = spinner(buy, R.id.app_spinner_insurance),
				children = spinner(buy, R.id.app_spinner_childticket);
		// With one ticket the insured and child spinners offer positions 0 and 1; position p
		// stands for p people.
		assertEquals(5, tickets.getCount());
		assertEquals(2, insured.getCount());
		assertEquals(2, children.getCount());
		// Three tickets raise both lists to four entries and set the insured count to match: 3×68
		// + 2 + 3×3 = 215.
		select(buy, R.id.app_spinner_ticket, 2);
		assertEquals(3, insured.getSelectedItemPosition());
		assertEquals(4, insured.getCount());
		assertEquals(4, children.getCount());
		assertEquals("￥ 215.0 元", text(buy, R.id.app_txt_total));
		select(buy, R.id.app_spinner_childticket, 3);
		// Going back to two tickets lowers a child count of 3 and an insured count of 3 to 2.
		select(buy, R.id.app_spinner_ticket, 1);
		assertEquals(2, children.getSelectedItemPosition());
		assertEquals(2, insured.getSelectedItemPosition());

		select(buy, R.id.app_spinner_insurance, 1);
		// A lower insured count is kept when tickets rise: 4×68 + 2 + 1×3 = 277.
		select(buy, R.id.app_spinner_ticket, 3);
		assertEquals(1, insured.getSelectedItemPosition());
		assertEquals("￥ 277.0 元", text(buy, R.id.app_txt_total));
		select(buy, R.id.app_spinner_insurance, 4);
		select(buy, R.id.app_spinner_ticket, 1);
		assertEquals(2, insured.getSelectedItemPosition());

		assertEquals(View.VISIBLE, buy.findViewById(R.id.app_insurance_plate3).getVisibility());
		select(buy, R.id.app_spinner_insurance_type, 1);
		assertEquals("保险费：￥5", text(buy, R.id.app_txt_insurance));
		assertEquals("被保险人信息(保险由太平洋保险提供)", text(buy, R.id.app_txt_insurance_plate));
		assertTrue(agreement(buy, R.id.app_txt_insuagreement).contains("由太平洋保险承保"));
		// The second insurance type costs 5: 2×68 + 2 + 2×5 = 148.
		assertEquals("￥ 148.0 元", text(buy, R.id.app_txt_total));
		pick(buy, R.id.app_txt_insurance_plate, "张三", "李四");
		assertEquals("被保险人信息(已购买2份由太平洋保险提供)", text(buy, R.id.app_txt_insurance_plate));

		select(buy, R.id.app_spinner_insurance, 0);
		// With no insured, only fares and the charge remain: 2×68 + 2 = 138.
		assertEquals("￥ 138.0 元", text(buy, R.id.app_txt_total));
		assertEquals(View.INVISIBLE, buy.findViewById(R.id.app_txt_insuagreement).getVisibility());
		assertEquals(View.GONE, buy.findViewById(R.id.app_insurance_plate2).getVisibility());
		assertEquals(View.GONE, buy.findViewById(R.id.app_insurance_plate3).getVisibility());
		click(buy, R.id.app_txt_insurance_plate);
		assertEquals("未选择参保人数", toastText());
	}

	@Test
	public void buyChecksEachMissingPartInTurn() throws Exception {
		login();
		addReceiver("张三", "310101199001011234", "", "N");
		TicketListActivity list = openList("杭州", 3);
		// Builds the buy screen straight from list row 1's bus model, which the server reports as
		// sold out; ordering from that screen is then refused.
		Intent soldOut = new Intent(list, BuyTicketActivity.class).putExtra("BusModel",
				(Serializable) ((ListView) list.findViewById(android.R.id.list)).getAdapter().getItem(1));
		BuyTicketActivity refused = Robolectric.buildActivity(BuyTicketActivity.class, soldOut).setup().get();
		waitForToast("本班次已售完");
		buy(refused, "缺少订单信息，请返回重新选择车次");

		BuyTicketActivity buy = tapBus(list, 0);
		click(buy, R.id.app_txt_get_ticket_plate);
		assertEquals("此订单只能选择 到站取票！", toastText());
		// Each buy shows only the first missing part: receiver (张三 is not default), then
		// agreement, then the one insured person.
		buy(buy, "请选择领票人");
		pick(buy, R.id.app_txt_ticket_plate, "张三");
		buy(buy, "请同意协议");
		click(buy, R.id.app_check_pay);
		buy(buy, "请选择参保人(1人)");
	}

	@Test
	public void serverRefusesMoreTicketsThanSeatsLeft() throws Exception {
		login();
		addReceiver("张三", "310101199001011234", "", "Y");
		TicketListActivity list = openList("南京", 8);
		// Two buy screens for the same bus with two seats left; the second orders one ticket
		// first, so the first's two-ticket order fails on the server's seat check at order time.
		BuyTicketActivity first = tapBus(list, 2), second = tapBus(list, 2);
		assertEquals(2, spinner(first, R.id.app_spinner_ticket).getCount());
		select(first, R.id.app_spinner_ticket, 1);
		for (BuyTicketActivity buy : new BuyTicketActivity[] { first, second }) {
			select(buy, R.id.app_spinner_insurance, 0);
			click(buy, R.id.app_check_pay);
		}
		buy(second, "下单成功！");
		buy(first, "余票不足，本班次仅剩1张");
	}
}
