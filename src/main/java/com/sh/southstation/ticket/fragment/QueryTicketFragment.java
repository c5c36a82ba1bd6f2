/*
 * Lets the user pick a departure place, an arrival place and a travel date, then opens
 * TicketListActivity with them. The chosen places are kept in shared preferences under
 * TICKET_START and TICKET_END. SearchActivity is opened with one of these keys, onResume reads
 * both back into the text views, and checkEditState writes the shown texts back, so the search
 * button reads preferences rather than the views. Only one side can open SearchActivity at a time,
 * chosen by whether the start text begins with 上海. The ProAppModel loaded in onPrepareData sets,
 * through its return-ticket flag, whether the ends may be swapped and which icon shows.
 */
package com.sh.southstation.ticket.fragment;

import android.content.Intent;
import android.text.format.DateUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;

import com.sh.southstation.ticket.R;
import com.sh.southstation.ticket.TicketApplication;
import com.sh.southstation.ticket.activity.single.SearchActivity;
import com.sh.southstation.ticket.activity.single.TicketListActivity;
import com.sh.southstation.ticket.activity.single.WebActivity;
import com.sh.southstation.ticket.base.BaseFragment;
import com.sh.southstation.ticket.config.Config;
import com.sh.southstation.ticket.model.ProAppModel;
import com.sh.southstation.ticket.network.RequestConstant;
import com.sh.southstation.ticket.util.JsonUtils;
import com.sh.southstation.ticket.util.SharedUtil;
import com.sh.southstation.ticket.util.StringUtils;
import com.sh.southstation.ticket.util.ToastUtil;

import java.util.Calendar;
import java.util.Map;

import org.holoeverywhere.app.DatePickerDialog;
import org.holoeverywhere.app.DatePickerDialog.OnDateSetListener;
import org.holoeverywhere.widget.Button;
import org.holoeverywhere.widget.DatePicker;
import org.holoeverywhere.widget.LinearLayout;
import org.holoeverywhere.widget.TextView;

public class QueryTicketFragment extends BaseFragment implements
		OnDateSetListener {
	private final String TAG = "QueryTicketFragment";
	private ProAppModel mProAppModel;
	private Button app_btn_search;
	private ImageView query_icon;
	private LinearLayout app_start_local_panel;
	private TextView query_start_local;
	private LinearLayout app_end_local_panel;
	private LinearLayout app_time_panel;
	private TextView query_end_local;
	private TextView start_date_week;// 周几
	private TextView start_date_time;// 月份时间
	/**
	 * Static, so every instance of this fragment shares it; it is reset before each use, by
	 * setTimeInMillis or set, rather than relied on to hold a value.
	 */
	private static final Calendar mCalendar = Calendar.getInstance();
	/**
	 * Selected travel time in epoch milliseconds; it is 0 only until init sets it to now, and
	 * updateTimeUI skips drawing while it is 0.
	 */
	private long time = 0;
	private String startLocalStr = "";
	private String endLocalStr = "";
	DatePickerDialog mDatePickerDialog;
	private TextView app_txt_adv_tip;
	/**
	 * Gate the two place panels; checkEditState sets them so exactly one is true, and the initial
	 * values match a start of 上海.
	 */
	private boolean startEdit = false;
	private boolean endEdit = true;
	/**
	 * Placeholder shown for an unset arrival place; checkEditState maps it back to an empty string
	 * so it is never saved as a place name.
	 */
	public final String emptyLocal="点击选择";
	@Override
	protected void init() {
		super.init();
		app_start_local_panel = (LinearLayout) rootView
				.findViewById(R.id.app_start_local_panel);
		app_end_local_panel = (LinearLayout) rootView
				.findViewById(R.id.app_end_local_panel);
		app_time_panel = (LinearLayout) rootView
				.findViewById(R.id.app_time_panel);
		query_start_local = (TextView) rootView
				.findViewById(R.id.query_start_local);
		query_end_local = (TextView) rootView.findViewById(R.id.query_end_local);
		this.app_txt_adv_tip = (TextView) rootView
				.findViewById(R.id.app_txt_adv_tip);
		app_btn_search = (Button) rootView.findViewById(R.id.app_btn_search);
		app_btn_search.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Reads preferences rather than the text views, relying on checkEditState having
				// saved the current, possibly swapped, texts.
				startLocalStr = SharedUtil.getSharedPreferencesValue(
						TicketApplication.getInstance(), "TICKET_START", "");
				if (StringUtils.isNull(startLocalStr)) {
					ToastUtil.showMessage(getActivity(), "请输入出发地");
				} else {
					endLocalStr = SharedUtil.getSharedPreferencesValue(
							TicketApplication.getInstance(), "TICKET_END", "");
					if (StringUtils.isNull(endLocalStr)) {
						ToastUtil.showMessage(getActivity(), "请输入到达地");
					} else {
						Config.saveCollection(getActivity(), startLocalStr
								+ "-" + endLocalStr);
						Intent intent = new Intent(getActivity(),
								TicketListActivity.class);
						intent.putExtra("fromRegionName", "" + startLocalStr);
						intent.putExtra("arriveRegionName", "" + endLocalStr);
						intent.putExtra("time", time);
						// Resets the date to now once it is in the intent, so when this fragment
						// resumes, updateTimeUI shows today again.
						time=System.currentTimeMillis();
						startActivity(intent);
					}
				}
			}
		});
		app_start_local_panel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Only the non-fixed side opens SearchActivity; SHARE_TAG names the preference key
				// that side is stored under.
				if (startEdit) {
					Intent intent = new Intent(getActivity(),
							SearchActivity.class);
					intent.putExtra("SHARE_TAG", "TICKET_START");
					intent.putExtra("titleName", "选择出发地");
					startActivity(intent);
					getActivity().overridePendingTransition(
							R.anim.slide_in_right, R.anim.slide_out_left);
				}
			}
		});
		app_end_local_panel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (endEdit) {
					Intent intent = new Intent(getActivity(),
							SearchActivity.class);
					intent.putExtra("SHARE_TAG", "TICKET_END");
					intent.putExtra("titleName", "选择到达地");
					startActivity(intent);
					getActivity().overridePendingTransition(
							R.anim.slide_in_right, R.anim.slide_out_left);
				}
			}
		});
		query_icon = (ImageView) rootView.findViewById(R.id.query_icon);
		query_icon.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Swapping is allowed only when the return-ticket flag is "Y". Calling
				// checkEditState afterwards moves the edit rights and saves the swapped places,
				// e.g. start 苏州 / end 上海 makes the start side editable.
				if (mProAppModel != null
						&& "Y".equals(mProAppModel.getReturnTicketFlag())) {
					String sl = query_start_local.getText().toString().trim();
					String el = query_end_local.getText().toString().trim();
					query_start_local.setText(el);
					query_end_local.setText(sl);
					checkEditState();
				}
			}
		});
		start_date_week = (TextView) rootView.findViewById(R.id.start_date_week);
		start_date_time = (TextView) rootView.findViewById(R.id.start_date_time);
		app_time_panel = (LinearLayout) rootView
				.findViewById(R.id.app_time_panel);
		app_time_panel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Seeds the picker with the current selection, so reopening it starts on the last
				// chosen day.
				mCalendar.setTimeInMillis(time);
				int year = mCalendar.get(Calendar.YEAR);
				int month = mCalendar.get(Calendar.MONTH);
				int day = mCalendar.get(Calendar.DAY_OF_MONTH);
				mDatePickerDialog = new DatePickerDialog(getActivity(),
						R.style.Holo_Theme_Dialog_Alert_Light,
						QueryTicketFragment.this, year, month, day);
				mDatePickerDialog.show();
			}
		});
		// Starts the selection at now, so the date labels have a value when onResume first draws
		// them.
		time = System.currentTimeMillis();
		onPrepareData();
	}

	@Override
	public void onRefresh() {
		super.onRefresh();
		// Does nothing until both the views and a loaded model exist.
		if (query_icon != null && mProAppModel != null) {
			if ("Y".equals(mProAppModel.getReturnTicketFlag())) {
				query_icon.setImageResource(R.drawable.app_icon_query);
			} else {
				query_icon.setImageResource(R.drawable.app_icon_query2);
			}
			if (!StringUtils.isNull(mProAppModel.getH5NewsTitle())) {
				final String title = mProAppModel.getH5NewsTitle();
				app_txt_adv_tip.setText(title);
				app_txt_adv_tip.setVisibility(View.VISIBLE);
				app_txt_adv_tip.performClick();
				app_txt_adv_tip.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(getActivity(),
								WebActivity.class);
						intent.putExtra("title", title);
						intent.putExtra("url", Config.DOMAIN
								+ "/notice_app.html");
						startActivity(intent);
					}
				});
			} else {
				app_txt_adv_tip.setVisibility(View.INVISIBLE);
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		if (query_start_local == null || query_end_local == null) {
			return;
		}
		// The start defaults to 上海 when nothing is stored, while the end defaults to empty and
		// then shows the placeholder.
		startLocalStr = SharedUtil.getSharedPreferencesValue(
				TicketApplication.getInstance(), "TICKET_START", "上海");
		endLocalStr = SharedUtil.getSharedPreferencesValue(
				TicketApplication.getInstance(), "TICKET_END", "");
		// Without return tickets, 上海 must be the departure, so a stored end of 上海 is swapped to
		// the front: start 苏州 / end 上海 is shown as 上海 / 苏州.
		if (mProAppModel != null
				&& !"Y".equals(mProAppModel.getReturnTicketFlag())
				&& "上海".equals(endLocalStr)) {
			endLocalStr = startLocalStr;
			startLocalStr = "上海";
		}
		if (StringUtils.isNull(startLocalStr)) {
			query_start_local.setText("上海");
		} else {
			query_start_local.setText(startLocalStr);
		}
		if (StringUtils.isNull(endLocalStr)) {
			query_end_local.setText(emptyLocal);
		} else {
			query_end_local.setText(endLocalStr);
		}
		// Saves the normalised places back to preferences and sets which panel is editable before
		// the date labels are refreshed.
		checkEditState();
		updateTimeUI();
	}

	@Override
	public void onPrepareData() {
		// REFRESH is sent whenever a model is present, here for one kept from an earlier load.
		if (mProAppModel != null) {
			sendMessage(REFRESH);
		}
		// The progress indicator is shown on every call, even when a cached model was just
		// refreshed.
		sendMessage(SHOW_PROGRESS);
		doAsync(new Request(RequestConstant.getAppParUri()) {

			@Override
			protected void onSuccess(Map<?, ?> map) {
				// Empty data leaves mProAppModel as it was and sends neither REFRESH nor
				// REMOVE_PROGRESS.
				String jsonData = (String) map.get("data");
				if (!StringUtils.isNull(jsonData)) {
					// Keeps the raw configuration JSON under SHARE_APP_CONIFG as well as binding
					// it to mProAppModel.
					SharedUtil.setSharedPreferences(getActivity(),
							"SHARE_APP_CONIFG", "" + jsonData);
					mProAppModel = JsonUtils.bindData(jsonData, ProAppModel.class);
					sendMessage(REFRESH);
					sendMessage(REMOVE_PROGRESS);
				}
			}

			@Override
			protected void onFailure(Map<?, ?> map) {
				sendMessage(REMOVE_PROGRESS);
				// Shows the server message when the failure map carries one, otherwise a generic
				// failure text.
				if (map != null && !StringUtils.isNull((String) map.get("msg"))) {
					String msg = (String) map.get("msg");
					ToastUtil.showMessage(getActivity(), "" + msg);
				} else {
					ToastUtil.showMessage(getActivity(), "请求失败");
				}
			}
		});
	}

	private void updateTimeUI() {
		if (time > 0) {
			// Both labels come from DateUtils, which formats for the device locale: one with the
			// short weekday, the other with the date and short month.
			String week = DateUtils.formatDateTime(
					TicketApplication.getInstance(), time,
					DateUtils.FORMAT_SHOW_WEEKDAY
							| DateUtils.FORMAT_ABBREV_WEEKDAY);
			String date = DateUtils.formatDateTime(
					TicketApplication.getInstance(), time,
					DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_WEEKDAY
							| DateUtils.FORMAT_ABBREV_MONTH);
			start_date_week.setText(week);
			start_date_time.setText(date);
		}
	}

	@Override
	public void onDateSet(DatePicker view, int year, int monthOfYear,
			int dayOfMonth) {
		// Compares the pick with today by year, then month, then day, so today itself is accepted
		// and only earlier days are refused.
		mCalendar.setTimeInMillis(System.currentTimeMillis());
		int nowYear = mCalendar.get(Calendar.YEAR);
		int nowMonth = mCalendar.get(Calendar.MONTH);
		int nowDay = mCalendar.get(Calendar.DAY_OF_MONTH);
		if (nowYear > year || (nowYear == year && nowMonth > monthOfYear)
				|| (nowYear == year && nowMonth == monthOfYear && nowDay > dayOfMonth)) {
			ToastUtil.showMessage(TicketApplication.getInstance(), "请选择今天或之后的时间");
		} else {
			// Only the date fields are set, so the calendar keeps the current hour and minute, and
			// time becomes the chosen day at the present clock time.
			mCalendar.set(year, monthOfYear, dayOfMonth);
			time = mCalendar.getTimeInMillis();
			updateTimeUI();
		}
	}

	// 上海所在的一端固定，只允许编辑另一端
	public void checkEditState() {
		// Reads the displayed texts, not the preferences, so it also works straight after the icon
		// has swapped the views.
		String sl = query_start_local.getText().toString().trim();
		String el = query_end_local.getText().toString().trim();
		if(emptyLocal.equals(sl)){
			startLocalStr="";
		}else{
			startLocalStr=sl;
		}
		if(emptyLocal.equals(el)){
			endLocalStr="";
		}else{
			endLocalStr=el;
		}
		// A start beginning with 上海 is fixed and the end is editable; an end that also begins with
		// 上海 is cleared so the route cannot run from 上海 to 上海.
		if (sl.startsWith("上海")) {
			startEdit = false;
			endEdit = true;
			if(endLocalStr.startsWith("上海")){
				endLocalStr="";
			}
		} else {
			startEdit = true;
			endEdit = false;
			if(startLocalStr.startsWith("上海")){
				startLocalStr="";
			}
		}
		// The text views are not changed here; only the stored values are cleared, and the search
		// button reads those.
		SharedUtil.setSharedPreferences(getActivity(), "TICKET_START",	"" + startLocalStr);
		SharedUtil.setSharedPreferences(getActivity(), "TICKET_END",	"" + endLocalStr);
	}

}
