/*
 * Lists the member's orders of one status type and sends each row's actions to other screens. The
 * member id comes from the stored user at construction, and the type from the constructor or the
 * arguments. onResume calls onPrepareData, which requests the order list, parses the JSON into
 * OrderModel entries and posts REFRESH. getItemView binds each OrderModel from the base class's
 * mObjects into a recycled row, shows only the action buttons whose flags are "Y", and tags each
 * one with the order id. onClick reads the clicked view's id and tag and opens OrderDetailActivity
 * with an action, or WebActivity for take and check.
 */
package com.sh.southstation.ticket.fragment;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import com.sh.southstation.ticket.R;
import com.sh.southstation.ticket.TicketApplication;
import com.sh.southstation.ticket.activity.single.OrderDetailActivity;
import com.sh.southstation.ticket.activity.single.WebActivity;
import com.sh.southstation.ticket.base.BaseFragment;
import com.sh.southstation.ticket.base.BaseListFragment;
import com.sh.southstation.ticket.config.Config;
import com.sh.southstation.ticket.model.OrderModel;
import com.sh.southstation.ticket.network.RequestConstant;
import com.sh.southstation.ticket.util.JsonUtils;
import com.sh.southstation.ticket.util.StringUtils;
import com.sh.southstation.ticket.util.ToastUtil;

import java.util.ArrayList;
import java.util.Map;

/**
 * 我的订单列表
 * 
 */
public class MyOrderListFragment extends BaseListFragment implements
		View.OnClickListener {

	private final String TAG = "MyOrderListFragment";

	/**
	 * Status type sent with the list request. It is "today" unless a constructor or the arguments
	 * replace it.
	 */
	private String orderStatType = "today";

	/**
	 * Read once when the fragment is built, so this instance does not see a later change of stored
	 * user.
	 */
	private String memberId = "";

	public MyOrderListFragment() {
		super();
		memberId = Config.getUser(TicketApplication.getInstance())
				.getMemberId();
	}

	/**
	 * The type is also kept in the arguments, so a fragment that the system recreates with the
	 * no-arg constructor reads it back in onCreate.
	 */
	public MyOrderListFragment(String orderStatType) {
		// this() runs first, so memberId is loaded before the type is stored.
		this();
		this.orderStatType = orderStatType;
		Bundle args = new Bundle();
		args.putString("orderStatType", orderStatType);
		setArguments(args);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A recreated fragment keeps the default "today" until this reads back the saved type. If
		// the arguments lack the key, the type becomes null and onPrepareData stops with a toast.
		if (getArguments() != null) {
			orderStatType = getArguments().getString("orderStatType");
		}
	}

	@Override
	protected void init() {
		super.init();
		// The fragment itself handles row taps through onItemClick.
		mAdapterView.setOnItemClickListener(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reloads on every resume, so the list is fetched again after returning from an order
		// detail or web screen.
		onPrepareData();
	}

	@Override
	public void onPrepareData() {
		// Both values must be non-empty before any request is sent. Otherwise only a diagnostic
		// toast is shown.
		if (StringUtils.isNull(orderStatType) || StringUtils.isNull(memberId)) {
			ToastUtil.showMessage(getActivity(),
					"orderStatDate or memberId == null");
			return;
		}

		doAsync(new BaseFragment.Request(RequestConstant.getMyOrderListUri(memberId,
				orderStatType)) {
			@Override
			protected void onSuccess(Map<?, ?> map) {
				// The reply is nested: the "data" string holds JSON whose "orderRecFormList" value
				// is the order array. If either level is missing, the handler ends and the current
				// list stays as it is.
				String jsonData = (String) map.get("data");
				if (StringUtils.isNull(jsonData)) {
					return;
				}

				String orderRecFormList = JsonUtils.getValue(jsonData,
						"orderRecFormList");
				if (StringUtils.isNull(orderRecFormList)) {
					return;
				}
				// The old list is cleared and then replaced by the new one from bindDataList.
				// REFRESH is posted only after mEntries holds the new list.
				if (mEntries != null) {
					mEntries.clear();
				}
				// 将json串解析为实体列表
				mEntries = (ArrayList) JsonUtils.bindDataList(
						orderRecFormList, OrderModel.class);
				sendMessage(REFRESH);

			}

			@Override
			protected void onFailure(Map<?, ?> map) {
				// Shows the server's msg when there is one, otherwise a generic failure text.
				if (map != null && !StringUtils.isNull((String) map.get("msg"))) {
					String msg = (String) map.get("msg");
					ToastUtil.showMessage(getActivity(), "" + msg);

				} else {
					ToastUtil.showMessage(getActivity(), "请求失败");
				}

			}
		});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Taps at an index past the end of mObjects, or before any data exists, are ignored.
		if (mObjects == null || position >= mObjects.size()) {
			return;
		}
		OrderModel mOrderModel = (OrderModel) mObjects.get(position);
		String orderRecId = mOrderModel.getOrderRecId();
		Intent intent = new Intent(getActivity(), OrderDetailActivity.class);
		// Prefixing with "" turns a null id into the text "null" rather than a null extra.
		intent.putExtra("orderRecId", "" + orderRecId);
		startActivity(intent);
	}

	@Override
	public View getItemView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Row views are inflated once and then recycled. The ViewHolder kept in the view's tag
		// saves the findViewById lookups on reuse.
		if (convertView == null) {
			convertView = mLayoutInflater.inflate(R.layout.list_item_order,
					null, false);
			holder = new ViewHolder();
			holder.app_txt_start = (TextView) convertView
					.findViewById(R.id.app_txt_start);
			holder.app_txt_end = (TextView) convertView
					.findViewById(R.id.app_txt_end);
			holder.app_txt_time = (TextView) convertView
					.findViewById(R.id.app_txt_time);
			holder.app_txt_seat = (TextView) convertView
					.findViewById(R.id.app_txt_seat);
			holder.app_txt_amount = (TextView) convertView
					.findViewById(R.id.app_txt_amount);
			holder.app_txt_create_time = (TextView) convertView
					.findViewById(R.id.app_txt_create_time);
			holder.app_txt_orderid = (TextView) convertView
					.findViewById(R.id.app_txt_orderid);
			holder.app_txt_order_detail = (TextView) convertView
					.findViewById(R.id.app_txt_order_detail);
			// setFlags replaces the paint's flags with just the underline flag, so the detail link
			// is drawn underlined.
			holder.app_txt_order_detail.getPaint().setFlags(
					Paint.UNDERLINE_TEXT_FLAG);
			holder.app_txt_order_state = (TextView) convertView
					.findViewById(R.id.app_txt_order_state);
			holder.app_btn_pay = (Button) convertView
					.findViewById(R.id.app_btn_pay);
			holder.app_btn_cancel = (Button) convertView
					.findViewById(R.id.app_btn_cancel);
			holder.app_btn_refund = (Button) convertView
					.findViewById(R.id.app_btn_refund);
			holder.app_btn_change = (Button) convertView
					.findViewById(R.id.app_btn_change);
			holder.app_btn_take = (Button) convertView
					.findViewById(R.id.app_btn_take);
			holder.app_btn_check = (Button) convertView
					.findViewById(R.id.app_btn_check);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Everything below is set again on every bind, because a recycled row still holds the
		// previous order's text, visibility and tags.
		if (position < mObjects.size()) {
			OrderModel mOrderModel = (OrderModel) mObjects.get(position);
			holder.app_txt_start.setText("" + mOrderModel.getStationName());
			holder.app_txt_end.setText((mOrderModel
					.getArriveProvinceName() + " " + mOrderModel
					.getArriveRegionName()));
			holder.app_txt_time.setText(mOrderModel.getFlightDate() + " "
					+ mOrderModel.getFlightTime());
			String priceStr = getResources().getString(
					R.string.app_string_piao_price);
			// The amount is wrapped in a red font tag and put into the price string resource. For
			// example, an amount of 35.5 inserts <font color=#FF0000>￥35.5</font>, which
			// Html.fromHtml renders in red.
			String priceHtml = String.format(priceStr, "<font color=#FF0000>￥"
					+ mOrderModel.getOrderAmount() + "</font>");
			holder.app_txt_amount.setText(Html.fromHtml(priceHtml));
			holder.app_txt_create_time.setText(mOrderModel.getCreateDateStr()
					+ " 下单");
			holder.app_txt_orderid.setText("" + mOrderModel.getOrderRecId());
			holder.app_txt_order_state.setText(""
					+ mOrderModel.getOrderStatus());
			if (!StringUtils.isNull(mOrderModel.getTicketSeatNos())) {
				holder.app_txt_seat.setText("座位 "
						+ mOrderModel.getTicketSeatNos());
			} else {
				holder.app_txt_seat.setText("");
			}
			// Each action button shows only when its flag is exactly "Y". Any other value, null
			// included, hides it with GONE so it takes no space.
			if ("Y".equals(mOrderModel.getIsCanPay())) {
				holder.app_btn_pay.setVisibility(View.VISIBLE);
			} else {
				holder.app_btn_pay.setVisibility(View.GONE);
			}
			if ("Y".equals(mOrderModel.getIsCanCancel())) {
				holder.app_btn_cancel.setVisibility(View.VISIBLE);
			} else {
				holder.app_btn_cancel.setVisibility(View.GONE);
			}
			if ("Y".equals(mOrderModel.getIsCanRefund())) {
				holder.app_btn_refund.setVisibility(View.VISIBLE);
			} else {
				holder.app_btn_refund.setVisibility(View.GONE);
			}
			if ("Y".equals(mOrderModel.getIsCanChange())) {
				holder.app_btn_change.setVisibility(View.VISIBLE);
			} else {
				holder.app_btn_change.setVisibility(View.GONE);
			}
			if ("Y".equals(mOrderModel.getIsCanTake())) {
				holder.app_btn_take.setVisibility(View.VISIBLE);
			} else {
				holder.app_btn_take.setVisibility(View.GONE);
			}
			if ("Y".equals(mOrderModel.getIsCanCheck())) {
				// A null name shows the default 验票.
				if (mOrderModel.getCheckBtnName() != null) {
					holder.app_btn_check.setText(mOrderModel.getCheckBtnName());
				} else {
					holder.app_btn_check.setText("验票");
				}
				holder.app_btn_check.setVisibility(View.VISIBLE);
			} else {
				holder.app_btn_check.setVisibility(View.GONE);
			}
			// All the buttons share this fragment as listener. The tag carries the row's order id,
			// so onClick needs no position.
			holder.app_txt_order_detail.setOnClickListener(this);
			holder.app_txt_order_detail.setTag(""
					+ mOrderModel.getOrderRecId());
			holder.app_btn_pay.setOnClickListener(this);
			holder.app_btn_pay.setTag("" + mOrderModel.getOrderRecId());
			holder.app_btn_cancel.setOnClickListener(this);
			holder.app_btn_cancel.setTag("" + mOrderModel.getOrderRecId());
			holder.app_btn_refund.setOnClickListener(this);
			holder.app_btn_refund.setTag("" + mOrderModel.getOrderRecId());
			holder.app_btn_change.setOnClickListener(this);
			holder.app_btn_change.setTag("" + mOrderModel.getOrderRecId());
			holder.app_btn_take.setOnClickListener(this);
			holder.app_btn_take.setTag("" + mOrderModel.getOrderRecId());
			holder.app_btn_check.setOnClickListener(this);
			holder.app_btn_check.setTag("" + mOrderModel.getOrderRecId());
		}
		return convertView;
	}

	/**
	 * Holds one row's view lookups so getItemView does them only when a row is first inflated.
	 */
	static class ViewHolder {
		TextView app_txt_start;

		TextView app_txt_end;

		TextView app_txt_time;

		TextView app_txt_seat;

		TextView app_txt_amount;

		TextView app_txt_create_time;

		TextView app_txt_orderid;

		TextView app_txt_order_detail;

		TextView app_txt_order_state;

		Button app_btn_pay;

		Button app_btn_cancel;

		Button app_btn_refund;

		Button app_btn_change;

		Button app_btn_take;

		Button app_btn_check;
	}

	@Override
	public void onClick(View v) {
		// The detail link and the pay, cancel, refund and change buttons all open
		// OrderDetailActivity with the tag's order id. The four buttons add an orderAction extra
		// naming the action; the detail link sends none.
		int id = v.getId();
		if (id == R.id.app_txt_order_detail) {
			String orderRecId = (String) v.getTag();
			Intent intent = new Intent(getActivity(), OrderDetailActivity.class);
			intent.putExtra("orderRecId", "" + orderRecId);
			startActivity(intent);
		} else if (id == R.id.app_btn_pay) {
			String orderRecId = (String) v.getTag();

			Intent intent = new Intent(getActivity(), OrderDetailActivity.class);
			intent.putExtra("orderRecId", "" + orderRecId);
			intent.putExtra("orderAction", "pay");
			startActivity(intent);
		} else if (id == R.id.app_btn_cancel) {
			String orderRecId = (String) v.getTag();

			Intent intent = new Intent(getActivity(), OrderDetailActivity.class);
			intent.putExtra("orderRecId", "" + orderRecId);
			intent.putExtra("orderAction", "cancel");
			startActivity(intent);
		} else if (id == R.id.app_btn_refund) {
			String orderRecId = (String) v.getTag();

			Intent intent = new Intent(getActivity(), OrderDetailActivity.class);
			intent.putExtra("orderRecId", "" + orderRecId);
			intent.putExtra("orderAction", "refund");
			startActivity(intent);
		} else if (id == R.id.app_btn_change) {
			String orderRecId = (String) v.getTag();

			Intent intent = new Intent(getActivity(), OrderDetailActivity.class);
			intent.putExtra("orderRecId", "" + orderRecId);
			intent.putExtra("orderAction", "change");
			startActivity(intent);
		} else if (id == R.id.app_btn_take) {
			String orderRecId = (String) v.getTag();
			// Take and check open WebActivity instead. The title is the button's current label,
			// which for check may be the server-supplied name, and the url is the one
			// RequestConstant builds from the order id.
			String title = "" + ((Button) v).getText();
			String url = "" + RequestConstant.getTakeFromAppUri(orderRecId);
			Intent intent = new Intent(getActivity(), WebActivity.class);
			intent.putExtra("title", title);
			intent.putExtra("url", url);
			startActivity(intent);
		} else if (id == R.id.app_btn_check) {
			String orderRecId = (String) v.getTag();
			String title = "" + ((Button) v).getText();
			String url = "" + RequestConstant.getCheckFromAppUri(orderRecId);
			Intent intent = new Intent(getActivity(), WebActivity.class);
			intent.putExtra("title", title);
			intent.putExtra("url", url);
			startActivity(intent);
		}
	}
}
