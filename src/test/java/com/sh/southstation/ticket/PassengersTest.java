/*
 * Tests the passenger list, both as the user centre opens it and as a picker, together with the
 * add/edit screen. openList registers a member, opens the user centre tab and builds the list from
 * the intent that tab started. It must run first in every test, because memberId and centre come
 * from it. Passengers are added and read back directly on the server through serverData. Swipes
 * and taps are built from raw MotionEvents, since opening a row and hitting its buttons depend on
 * touch positions. showAgain runs the list through a covered-then-shown lifecycle, so it reloads
 * what the server holds.
 */
package com.sh.southstation.ticket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;
import com.sh.southstation.ticket.activity.AppMainActivity;
import com.sh.southstation.ticket.activity.single.EditReceiversActivity;
import com.sh.southstation.ticket.activity.single.MyReceiversListActivity;
import com.sh.southstation.ticket.model.ReceiverModel;
import com.sh.southstation.ticket.network.RequestConstant;
import com.sh.southstation.ticket.util.JsonUtils;
import java.util.Calendar;
import java.util.List;
import org.holoeverywhere.app.AlertDialog;
import org.holoeverywhere.app.DatePickerDialog;
import org.holoeverywhere.widget.Spinner;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** The passenger list (用户中心 常用乘车人, or a picker) and the add/edit screen. */
public class PassengersTest extends AppTestBase {
	/**
	 * Set by openList; add and stored use it to act on that member's server data.
	 */
	private String memberId;
	/**
	 * The user centre activity, which picker later uses as the intent's context.
	 */
	private Activity centre;

	/** Logs a fresh member in and opens 用户中心 常用乘车人 as the app does. */
	private ActivityController<MyReceiversListActivity> openList() throws Exception {
		memberId = newMemberLoggedIn("乘客").getMemberId();
		AppMainActivity main = Robolectric.buildActivity(AppMainActivity.class).setup().get();
		centre = tab(main, R.id.channel4);
		click(centre, R.id.app_plate_user);
		ActivityController<MyReceiversListActivity> c = Robolectric.buildActivity(MyReceiversListActivity.class,
				shadowOf(centre).getNextStartedActivity()).setup();
		// A new member has no passengers, so the list shows this toast on load.
		waitForToast("您还未有常用乘车人，请点击\"添加\"按钮进行添加！");
		return c;
	}

	private void add(String name, String type, String no, String birth, String isDefault, String address) throws Exception {
		// Every passenger added this way gets the same phone number and sex 女.
		serverData(RequestConstant.getAddReceiverUri(address, birth, no, type, isDefault, memberId, "13900000001", name, "女"));
	}

	private List<ReceiverModel> stored() throws Exception {
		String data = serverData(RequestConstant.getReceiverListUri(memberId));
		return JsonUtils.bindDataList(JsonUtils.getValue(data, "receiverList"), ReceiverModel.class);
	}

	/** The list shows again after another screen covered it, and reloads until its first row reads name. */
	private static ListView showAgain(ActivityController<MyReceiversListActivity> c, String name) {
		// Reproduces returning from a screen that covered the list; the wait below depends on the
		// list reloading after resume.
		c.pause().stop().restart().resume();
		ListView lv = (ListView) c.get().findViewById(R.id.app_swipe_listview);
		waitFor(name + " listed", () -> lv.getChildCount() > 0 && rowText(lv, 0, R.id.app_txt_name).equals(name));
		return lv;
	}

	private static void swipe(ListView lv, int row, float dx) {
		View child = lv.getChildAt(row);
		// The gesture starts 20 pixels from the list's right edge, halfway down the row. dx is
		// split into four moves, so the finger ends exactly dx away.
		float x = lv.getWidth() - 20, y = child.getTop() + child.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		touch(lv, t, MotionEvent.ACTION_DOWN, x, y);
		for (int i = 1; i <= 4; i++) {
			touch(lv, t, MotionEvent.ACTION_MOVE, x + dx * i / 4, y);
		}
		touch(lv, t, MotionEvent.ACTION_UP, x + dx, y);
	}

	private static void tap(ListView lv, int row, float x) {
		View child = lv.getChildAt(row);
		float y = child.getTop() + child.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		touch(lv, t, MotionEvent.ACTION_DOWN, x, y);
		touch(lv, t, MotionEvent.ACTION_UP, x, y);
		// Runs what the touch handlers posted, such as clicks and dialogs, before the caller
		// checks.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void touch(ListView lv, long down, int action, float x, float y) {
		// Every event of a gesture shares the same down time, so the list treats them as one
		// gesture.
		MotionEvent e = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0);
		lv.dispatchTouchEvent(e);
		e.recycle();
	}

	private static float offset(ListView lv, int row) {
		// The row's front view slides left when the row opens; its translation is how far open it
		// is.
		return lv.getChildAt(row).findViewById(R.id.front).getTranslationX();
	}

	private static String rowText(ListView lv, int row, int id) {
		return ((TextView) lv.getChildAt(row).findViewById(id)).getText().toString();
	}

	@Test
	public void listSwipeAndDeletePassenger() throws Exception {
		ActivityController<MyReceiversListActivity> c = openList();
		MyReceiversListActivity list = c.get();
		add("张三", "身份证", "310101199001011234", "", "Y", "");
		add("李四", "护照", "G1234567", "1990-01-02", "Y", "上海市中山路1号");
		ListView lv = showAgain(c, "张三 (女)");
		assertEquals(2, lv.getChildCount());
		assertEquals("13900000001", rowText(lv, 0, R.id.app_txt_phone));
		assertEquals("310101199001011234", rowText(lv, 0, R.id.app_txt_address));
		assertEquals(View.INVISIBLE, lv.getChildAt(0).findViewById(R.id.app_txt_isdefault).getVisibility());
		assertEquals("护照 G1234567", rowText(lv, 1, R.id.app_txt_credentials_name) + " " + rowText(lv, 1, R.id.app_txt_credentials));
		assertEquals("快递地址：上海市中山路1号", rowText(lv, 1, R.id.app_txt_address));
		assertEquals(View.VISIBLE, lv.getChildAt(1).findViewById(R.id.app_txt_isdefault).getVisibility());
		assertEquals(View.INVISIBLE, list.findViewById(R.id.app_btn_func).getVisibility());
		// Outside picker mode, the row checkboxes are gone and the top-right button is hidden.
		assertEquals(View.GONE, lv.getChildAt(0).findViewById(R.id.app_check_selected).getVisibility());

		swipe(lv, 0, -200);
		// A 200-pixel swipe opens the row only as far as -160.
		assertEquals(-160f, offset(lv, 0), 0);
		// A 60-pixel swipe on another row does not open it, and it closes the row that was open.
		swipe(lv, 1, -60);
		assertEquals(0f, offset(lv, 0), 0);
		assertEquals(0f, offset(lv, 1), 0);
		swipe(lv, 1, -200);
		// On an open row, a tap 20 pixels from the right edge lands on delete, and 100 pixels from
		// the edge lands on edit. Cancelling the confirm keeps both passengers on the server.
		tap(lv, 1, lv.getWidth() - 20);
		AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
		confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		assertEquals(2, stored().size());
		tap(lv, 1, lv.getWidth() - 20);
		confirm = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("删除\"李四\"乘车人", ((TextView) confirm.findViewById(org.holoeverywhere.R.id.message)).getText().toString());
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitForToast("乘车人已删除");
		// After the delete, the list reloads to one row, shown closed.
		waitFor("the list to reload", () -> lv.getChildCount() == 1);
		assertEquals(0f, offset(lv, 0), 0);
		assertEquals(1, stored().size());
		assertEquals("张三", stored().get(0).getReceiverName());
	}

	@Test
	public void addThenEditPassenger() throws Exception {
		ActivityController<MyReceiversListActivity> c = openList();
		MyReceiversListActivity list = c.get();
		// The submit button opens the add screen with empty fields.
		click(list, R.id.app_btn_submit);
		EditReceiversActivity edit = next(list, EditReceiversActivity.class);
		assertEquals("添加常用乘车人", text(edit, R.id.title));
		assertEquals("", text(edit, R.id.app_edit_name));
		type(edit, R.id.app_edit_name, "王五");
		type(edit, R.id.app_edit_card_no, "310101198502023456");
		type(edit, R.id.app_edit_phone, "13911112222");
		((CheckBox) edit.findViewById(R.id.app_check_default)).setChecked(true);
		click(edit, R.id.app_btn_func);
		waitFor("the screen to close", edit::isFinishing);
		waitForToast("乘车人已添加");
		ListView lv = showAgain(c, "王五 (男)");

		swipe(lv, 0, -200);
		tap(lv, 0, lv.getWidth() - 100);
		edit = next(list, EditReceiversActivity.class);
		assertEquals("修改常用乘车人", text(edit, R.id.title));
		assertEquals("王五", text(edit, R.id.app_edit_name));
		assertEquals("310101198502023456", text(edit, R.id.app_edit_card_no));
		assertEquals("13911112222", text(edit, R.id.app_edit_phone));
		assertTrue(((CheckBox) edit.findViewById(R.id.app_check_default)).isChecked());
		((Spinner) edit.findViewById(R.id.app_spinner_card_type)).setSelection(1);
		((Spinner) edit.findViewById(R.id.app_spinner_sex)).setSelection(1);
		// Card type 1 is stored as 护照 and sex 1 shows as 女. The month index 1 comes back as month
		// 02 in the birth field.
		pickBirth(edit, 1985, 1, 2);
		type(edit, R.id.app_edit_card_no, "E7654321");
		type(edit, R.id.app_txt_address, "杭州市");
		click(edit, R.id.app_btn_func);
		waitFor("the screen to close", edit::isFinishing);
		waitForToast("乘车人已修改");
		lv = showAgain(c, "王五 (女)");
		assertEquals("快递地址：杭州市", rowText(lv, 0, R.id.app_txt_address));
		swipe(lv, 0, -200);
		tap(lv, 0, lv.getWidth() - 100);
		edit = next(list, EditReceiversActivity.class);
		assertEquals(1, ((Spinner) edit.findViewById(R.id.app_spinner_card_type)).getSelectedItemPosition());
		assertEquals(1, ((Spinner) edit.findViewById(R.id.app_spinner_sex)).getSelectedItemPosition());
		assertEquals(View.VISIBLE, edit.findViewById(R.id.app_birth_plate).getVisibility());
		assertEquals("1985-02-02", text(edit, R.id.app_txt_birth));
		ReceiverModel r = stored().get(0);
		// The edit writes the new card type, number and birth date to the server and keeps the
		// default flag set.
		assertEquals("护照 E7654321 1985-02-02 Y", r.getIdCardType() + " " + r.getIdCardNo() + " " + r.getDateOfBirth() + " " + r.getIsDefault());
	}

	private static void pickBirth(EditReceiversActivity edit, int year, int month, int day) {
		click(edit, R.id.app_txt_birth);
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// The picker's month is zero-based, as in Calendar.
		picker.updateDate(year, month, day);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void editChecksFieldsInOrderAndRefusesFutureBirthDates() throws Exception {
		MyReceiversListActivity list = openList().get();
		click(list, R.id.app_btn_submit);
		EditReceiversActivity edit = next(list, EditReceiversActivity.class);
		Spinner cardType = (Spinner) edit.findViewById(R.id.app_spinner_card_type);
		// Fields are checked in a fixed order, one toast at a time: name, then ID number, then
		// phone.
		click(edit, R.id.app_btn_func);
		assertEquals("请输入真实姓名", toastText());
		type(edit, R.id.app_edit_name, "赵六");
		click(edit, R.id.app_btn_func);
		assertEquals("请输入证件号", toastText());
		type(edit, R.id.app_edit_card_no, "M1234567");
		click(edit, R.id.app_btn_func);
		assertEquals("请输入手机号", toastText());
		type(edit, R.id.app_edit_phone, "13933334444");
		assertEquals(View.GONE, edit.findViewById(R.id.app_birth_plate).getVisibility());
		// Card type 3 shows the birth and sex fields, and the birth date then becomes required.
		// Card type 0 hides both again.
		cardType.setSelection(3);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, edit.findViewById(R.id.app_birth_plate).getVisibility());
		assertEquals(View.VISIBLE, edit.findViewById(R.id.app_sex_plate).getVisibility());
		click(edit, R.id.app_btn_func);
		assertEquals("请输入出生日期", toastText());

		Calendar today = Calendar.getInstance();
		// A birth date of today is refused and leaves the field empty; yesterday is accepted and
		// shown as %tF (yyyy-MM-dd).
		pickBirth(edit, today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH));
		assertEquals("请选择正确的生日", toastText());
		assertEquals("", text(edit, R.id.app_txt_birth));
		today.add(Calendar.DAY_OF_MONTH, -1);
		pickBirth(edit, today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH));
		assertEquals(String.format("%tF", today), text(edit, R.id.app_txt_birth));
		cardType.setSelection(0);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.GONE, edit.findViewById(R.id.app_birth_plate).getVisibility());
		assertEquals(View.GONE, edit.findViewById(R.id.app_sex_plate).getVisibility());
		// The same ID number is stored on the server for this member first, so saving from the
		// screen is refused and the screen stays open.
		add("孙七", "身份证", "M1234567", "", "N", "");
		click(edit, R.id.app_btn_func);
		waitForToast("该证件号的乘车人已存在");
		assertFalse(edit.isFinishing());
	}

	@Test
	public void pickerTogglesRowsAndKeepsAtMostNeedNum() throws Exception {
		openList();
		for (int i = 1; i <= 3; i++) {
			add("乘客" + i, "身份证", "31010119900101000" + i, "", "N", "");
		}
		List<ReceiverModel> all = stored();
		String first = all.get(0).getMemberReceiverId(), last = all.get(2).getMemberReceiverId();
		// needNum 1 with the first passenger preselected starts as TFF. Tapping a ticked row
		// unticks it, and ticking a second row drops the earlier one, leaving only the last. Each
		// id in the result is followed by "##".
		MyReceiversListActivity picker = picker("请选择领票人", 1, first);
		ListView lv = (ListView) picker.findViewById(R.id.app_swipe_listview);
		assertEquals("请选择领票人", text(picker, R.id.title));
		assertEquals("TFF", checks(lv));
		tap(lv, 0, 100);
		assertEquals("FFF", checks(lv));
		tap(lv, 1, 100);
		tap(lv, 2, 100);
		assertEquals("FFT", checks(lv));
		click(picker, R.id.app_btn_func);
		assertEquals(last + "##", shadowOf(picker).getResultIntent().getStringExtra("selectedReceiverIds"));

		// With needNum 2, a third tick drops the earliest tick, so TTF becomes FTT. A tap on
		// another row also closes the swiped-open row.
		picker = picker("请选择参保人(2人)", 2, "");
		ListView lv2 = (ListView) picker.findViewById(R.id.app_swipe_listview);
		swipe(lv2, 2, -200);
		tap(lv2, 0, 100);
		assertEquals(0f, offset(lv2, 2), 0);
		tap(lv2, 1, 100);
		assertEquals("TTF", checks(lv2));
		tap(lv2, 2, 100);
		assertEquals("FTT", checks(lv2));
		tap(lv2, 1, 100);
		assertEquals("FFT", checks(lv2));
		click(picker, R.id.app_btn_func);
		assertTrue(picker.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
		assertEquals(last + "##", shadowOf(picker).getResultIntent().getStringExtra("selectedReceiverIds"));

		// No row matches the preselected id "1"+last, so nothing starts ticked. That id is still
		// returned, after the newly ticked one.
		picker = picker("请选择参保人(2人)", 2, "1" + last + "##");
		ListView lv3 = (ListView) picker.findViewById(R.id.app_swipe_listview);
		assertEquals("FFF", checks(lv3));
		tap(lv3, 2, 100);
		assertEquals("FFT", checks(lv3));
		click(picker, R.id.app_btn_func);
		assertEquals(last + "##1" + last + "##", shadowOf(picker).getResultIntent().getStringExtra("selectedReceiverIds"));
	}

	/** The picker as the buy screen opens it for the ticket receiver or the insured. */
	private MyReceiversListActivity picker(String title, int needNum, String selected) {
		Intent intent = new Intent(centre, MyReceiversListActivity.class).putExtra("title", title)
				.putExtra("needNum", needNum).putExtra("selectedReceiverIds", selected);
		MyReceiversListActivity picker = Robolectric.buildActivity(MyReceiversListActivity.class, intent).setup().get();
		ListView lv = (ListView) picker.findViewById(R.id.app_swipe_listview);
		// Three rows exist only after the picker test has added its three passengers.
		waitFor("3 rows", () -> lv.getChildCount() == 3);
		return picker;
	}

	private static String checks(ListView lv) {
		String s = "";
		for (int i = 0; i < lv.getChildCount(); i++) {
			// One letter per visible row, T for ticked, in list order.
			s += ((CheckBox) lv.getChildAt(i).findViewById(R.id.app_check_selected)).isChecked() ? "T" : "F";
		}
		return s;
	}
}
