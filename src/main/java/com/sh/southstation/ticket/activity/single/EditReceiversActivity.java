/*
 * Form for adding a frequent passenger, or for editing one when a ReceiverModel arrives in the
 * intent extras under the key "ReceiverModel". init fills the fields from that model, shows the
 * birth date and sex rows for card types other than position 0, and wires up the date picker and
 * the confirm button. Spinner changes send HIDE_BIRTH_SEX or SHOW_BIRTH_SEX, the two codes that
 * onHandleMessage applies to those rows. onClick checks the fields in a fixed order, stops at the
 * first gap with a toast, then sends an add or update request built by RequestConstant and closes
 * the form on success. The birth date is held as milliseconds in time, which init, the picker and
 * onDateSet share.
 */
package com.sh.southstation.ticket.activity.single;

import android.os.Bundle;
import android.os.Message;
import android.view.View;

import com.sh.southstation.ticket.R;
import com.sh.southstation.ticket.TicketApplication;
import com.sh.southstation.ticket.base.BaseActivity;
import com.sh.southstation.ticket.config.Config;
import com.sh.southstation.ticket.model.ReceiverModel;
import com.sh.southstation.ticket.network.RequestConstant;
import com.sh.southstation.ticket.util.DateFormatUtils;
import com.sh.southstation.ticket.util.LogDebugger;
import com.sh.southstation.ticket.util.StringUtils;
import com.sh.southstation.ticket.util.ToastUtil;

import java.util.Calendar;
import java.util.Map;

import org.holoeverywhere.app.DatePickerDialog;
import org.holoeverywhere.widget.AdapterView;
import org.holoeverywhere.widget.CheckBox;
import org.holoeverywhere.widget.DatePicker;
import org.holoeverywhere.widget.EditText;
import org.holoeverywhere.widget.LinearLayout;
import org.holoeverywhere.widget.Spinner;
import org.holoeverywhere.widget.TextView;

public class EditReceiversActivity extends BaseActivity implements DatePickerDialog.OnDateSetListener, View.OnClickListener {
	private static final String TAG = "EditReceiversListActivity";
	private CheckBox app_check_default;
	/**
	 * Static, so a single Calendar is shared by every instance of this screen; it serves only as
	 * scratch space for converting between milliseconds and year, month and day.
	 */
	private final static Calendar mCalendar = Calendar.getInstance();
	private LinearLayout app_birth_plate, app_sex_plate;
	private EditText app_edit_card_no, app_edit_name, app_edit_phone, app_txt_address;
	private TextView app_txt_birth;
	private Spinner app_spinner_card_type, app_spinner_sex;
	private ReceiverModel mReceiverModel;
	/**
	 * Birth date in milliseconds; set in init from the model's date, replaced by onDateSet, and
	 * used to seed the picker's starting date.
	 */
	private long time = 0;
	public static final int HIDE_BIRTH_SEX = 1000;// 隐藏出生日期和性别选择
	public static final int SHOW_BIRTH_SEX = 1001;// 显示出生日期和性别选择
	DatePickerDialog mDatePickerDialog;
	String[] cardtypes;

	@Override
	protected void onHandleMessage(Message msg) {
		switch (msg.what) {
		case HIDE_BIRTH_SEX:
			// The null check covers a message arriving before init has looked up the rows; both
			// rows are always toggled together.
			if (app_birth_plate != null) {
				app_birth_plate.setVisibility(View.GONE);
				app_sex_plate.setVisibility(View.GONE);
			}
			break;
		case SHOW_BIRTH_SEX:
			if (app_birth_plate != null) {
				app_birth_plate.setVisibility(View.VISIBLE);
				app_sex_plate.setVisibility(View.VISIBLE);
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void init() {
		super.init();
		Bundle bundle = this.getIntent().getExtras();
		if (bundle != null) {
			Object obj = bundle.get("ReceiverModel");
			// instanceof also rejects null, so the extra is used only when it really is a
			// ReceiverModel; otherwise the screen stays in add mode.
			if (obj != null && obj instanceof ReceiverModel) {
				mReceiverModel = (ReceiverModel) obj;
			}
		}
		if (mReceiverModel != null) {
			setTitle("修改常用乘车人");
		} else {
			setTitle("添加常用乘车人");
		}
		mBack.setVisibility(View.VISIBLE);
		// onClick maps the spinner position to this array by index, so the array order must match
		// the spinner entries.
		cardtypes = this.getResources().getStringArray(R.array.cardtypes);
		app_edit_name = (EditText) rootView.findViewById(R.id.app_edit_name);
		app_edit_card_no = (EditText) rootView.findViewById(R.id.app_edit_card_no);
		app_spinner_card_type = (Spinner) rootView.findViewById(R.id.app_spinner_card_type);
		app_spinner_card_type.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				LogDebugger.info("onItemSelected ", "position " + position + "  id " + id);
				// Position 0 hides birth date and sex; every other card type shows them.
				if (position == 0) {
					sendMessage(HIDE_BIRTH_SEX);
				} else {
					sendMessage(SHOW_BIRTH_SEX);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}

		});
		app_spinner_sex = (Spinner) rootView.findViewById(R.id.app_spinner_sex);
		app_txt_birth = (TextView) rootView.findViewById(R.id.app_txt_birth);
		app_edit_phone = (EditText) rootView.findViewById(R.id.app_edit_phone);
		app_txt_address = (EditText) rootView.findViewById(R.id.app_txt_address);
		app_check_default = (CheckBox) rootView.findViewById(R.id.app_check_default);

		app_birth_plate = (LinearLayout) rootView.findViewById(R.id.app_birth_plate);
		app_sex_plate = (LinearLayout) rootView.findViewById(R.id.app_sex_plate);
		String birth = "";
		if (mReceiverModel != null) {
			String value = mReceiverModel.getReceiverName() == null ? "" : mReceiverModel.getReceiverName();
			app_edit_name.setText(value);
			String cardtype = mReceiverModel.getIdCardType();
			// Matching the stored type name against entries 1 to 3 picks the spinner position and
			// shows the extra rows; any other value, null included, falls back to position 0 and
			// leaves the rows as the layout has them.
			if (cardtypes[1].equals(cardtype)) {
				app_spinner_card_type.setSelection(1);
				app_birth_plate.setVisibility(View.VISIBLE);
				app_sex_plate.setVisibility(View.VISIBLE);
			} else if (cardtypes[2].equals(cardtype)) {
				app_spinner_card_type.setSelection(2);
				app_birth_plate.setVisibility(View.VISIBLE);
				app_sex_plate.setVisibility(View.VISIBLE);
			} else if (cardtypes[3].equals(cardtype)) {
				app_spinner_card_type.setSelection(3);
				app_birth_plate.setVisibility(View.VISIBLE);
				app_sex_plate.setVisibility(View.VISIBLE);
			} else {
				app_spinner_card_type.setSelection(0);
			}
			String sex = mReceiverModel.getSex();
			// Any sex string containing 女 selects position 1; null, empty or any other value
			// selects position 0.
			if (!StringUtils.isNull(sex) && sex.indexOf("女") > -1) {
				app_spinner_sex.setSelection(1);
			} else {
				app_spinner_sex.setSelection(0);
			}
			value = mReceiverModel.getMobilePhone() == null ? "" : mReceiverModel.getMobilePhone();
			app_edit_phone.setText(value);
			value = mReceiverModel.getIdCardNo() == null ? "" : mReceiverModel.getIdCardNo();
			app_edit_card_no.setText(value);

			// Only the exact value "Y" ticks the default box; any other value leaves the box in
			// its layout state.
			if ("Y".equals(mReceiverModel.getIsDefault())) {
				app_check_default.setChecked(true);
			}

			birth = mReceiverModel.getDateOfBirth();
			value = mReceiverModel.getAddress() == null ? "" : mReceiverModel.getAddress();
			app_txt_address.setText(value);
		}
		// The stored date is parsed to milliseconds and, when present, redisplayed as yyyy-MM-dd;
		// for a new entry birth stays empty, so the label is blank.
		time = DateFormatUtils.getTimeInMillis(birth);
		if (!StringUtils.isNull(birth)) {
			birth = DateFormatUtils.getDateStr(time, "yyyy-MM-dd");
		}
		app_txt_birth.setText(birth);

		app_txt_birth.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The picker opens on the date held in time, so it shows the birthday last loaded
				// or chosen.
				mCalendar.setTimeInMillis(time);
				int year = mCalendar.get(Calendar.YEAR);
				int month = mCalendar.get(Calendar.MONTH);
				int day = mCalendar.get(Calendar.DAY_OF_MONTH);

				mDatePickerDialog = new DatePickerDialog(EditReceiversActivity.this, R.style.Holo_Theme_Dialog_Alert_Light, EditReceiversActivity.this, year, month, day);
				mDatePickerDialog.show();
			}
		});

		setFuncBtn("确认");
		app_btn_func.setOnClickListener(this);
	}

	@Override
	public void onPrepareData() {
	}

	@Override
	public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
		// The shared calendar is first reset to now to read today's fields, then reused below to
		// build the chosen date.
		mCalendar.setTimeInMillis(System.currentTimeMillis());
		int currYear = mCalendar.get(Calendar.YEAR);
		int currMonth = mCalendar.get(Calendar.MONTH);
		int currDay = mCalendar.get(Calendar.DAY_OF_MONTH);
		// only dates before today are accepted as a birthday
		if (currYear > year || (currYear == year && currMonth > monthOfYear) || (currYear == year && currMonth == monthOfYear && currDay > dayOfMonth)) {
			// set changes only the date fields, so the time of day from the reset above is kept
			// and time becomes the chosen day at the current clock time.
			mCalendar.set(year, monthOfYear, dayOfMonth);
			time = mCalendar.getTimeInMillis();
			updateTimeUI();
		} else {
			// On a rejected date, time keeps its previous value and the label is unchanged.
			ToastUtil.showMessage(TicketApplication.getInstance(), "请选择正确的生日");
		}
	}

	private void updateTimeUI() {
		// The label is updated only while it is visible; a hidden birth row keeps its old text
		// even though time has changed.
		if (app_txt_birth != null && app_txt_birth.getVisibility() == View.VISIBLE) {
			String birth = DateFormatUtils.getDateStr(time, "yyyy-MM-dd");
			app_txt_birth.setText(birth);
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.app_btn_func) {
			// Required fields are checked in the order name, card number, phone, then birth date;
			// only the first empty one is reported.
			String name = app_edit_name.getText().toString().trim();
			if (StringUtils.isNull(name)) {
				ToastUtil.showMessage(this, "请输入真实姓名");
			} else {
				String card_no = app_edit_card_no.getText().toString().trim();
				if (StringUtils.isNull(card_no)) {
					ToastUtil.showMessage(this, "请输入证件号");
				} else {
					String phone = app_edit_phone.getText().toString().trim();
					if (StringUtils.isNull(phone)) {
						ToastUtil.showMessage(this, "请输入手机号");
					} else {
						int cardtype_pos = app_spinner_card_type.getSelectedItemPosition();
						String cardtype = cardtypes[cardtype_pos];
						// A sex value is always sent, defaulting to 男 unless position 1 is
						// selected, even when the sex row is hidden.
						String sex = "男";
						if (app_spinner_sex.getSelectedItemPosition() == 1) {
							sex = "女";
						}
						String birth = app_txt_birth.getText().toString().trim();
						// Birth date is mandatory except when the card type is 身份证; the check
						// compares against that literal, not against an entry of cardtypes.
						if (StringUtils.isNull(birth) && !"身份证".equals(cardtype)) {
							ToastUtil.showMessage(this, "请输入出生日期");
						} else {
							String address = app_txt_address.getText().toString().trim();
							// The default flag is encoded as Y or N, the same values init reads
							// back.
							String isDefault = "N";
							if (app_check_default.isChecked()) {
								isDefault = "Y";
							}
							// The current user's member id is attached to the request, so a
							// logged-in user is required at this point.
							String memberId = Config.getUser(TicketApplication.getInstance()).getMemberId();
							// No model means add mode; an edit additionally sends the passenger's
							// receiver id so the request targets that record.
							if (mReceiverModel == null) {// 添加
								String addUrl = RequestConstant.getAddReceiverUri(address, birth, card_no, cardtype, isDefault, memberId, phone, name, sex);
								doAsync(new Request(addUrl) {

									@Override
									protected void onSuccess(Map<?, ?> data) {
										// Success shows the server's msg and closes the form,
										// returning to the screen that opened it.
										ToastUtil.showMessage(EditReceiversActivity.this, "" + (String) data.get("msg"));
										finish();
									}

									@Override
									protected void onFailure(Map<?, ?> map) {
										// A failure shows the server's msg when it is not empty,
										// and a generic failure text otherwise.
										if (map != null && !StringUtils.isNull((String) map.get("msg"))) {
											String msg = (String) map.get("msg");
											ToastUtil.showMessage(EditReceiversActivity.this, "" + msg);
										} else {
											ToastUtil.showMessage(EditReceiversActivity.this, "请求失败");
										}
									}
								});
							} else {// 修改
								String receiverId = mReceiverModel.getMemberReceiverId();
								String updUrl = RequestConstant.getUpdReceiverUri(address, birth, card_no, cardtype, isDefault, memberId, receiverId, phone, name, sex);
								doAsync(new Request(updUrl) {

									@Override
									protected void onSuccess(Map<?, ?> data) {
										ToastUtil.showMessage(EditReceiversActivity.this, "" + (String) data.get("msg"));
										finish();
									}

									@Override
									protected void onFailure(Map<?, ?> map) {
										// Same failure handling as the add request: the server's
										// msg if present, otherwise the generic text.
										if (map != null && !StringUtils.isNull((String) map.get("msg"))) {
											String msg = (String) map.get("msg");
											ToastUtil.showMessage(EditReceiversActivity.this, "" + msg);
										} else {
											ToastUtil.showMessage(EditReceiversActivity.this, "请求失败");
										}
									}
								});
							}
						}
					}
				}
			}
		}
	}
}
