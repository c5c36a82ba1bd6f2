/*
 * Shows one order fetched from the server by its record id and, depending on the `orderAction`
 * extra, offers one action on it: pay, cancel, change or refund. `onCreate` reads the extras, then
 * `onPrepareData` requests the order detail. A successful reply is parsed into `mOrderModel`, and
 * the REFRESH message then makes `onRefresh` build the detail rows and reveal the matching action
 * panel. Clicks in `onClick` start background requests whose callbacks post messages back to
 * `onHandleMessage`, or close the screen. Payment runs an Alipay `PayTask`, reads its status and
 * then reports the payment to the server. Changing an order first needs a new bus chosen in
 * `TicketListActivity` and returned through `onActivityResult` into `mChangeBusModel`.
 */
package com.sh.southstation.ticket.activity.single;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.sh.southstation.ticket.R;
import com.sh.southstation.ticket.TicketApplication;
import com.sh.southstation.ticket.base.BaseActivity;
import com.sh.southstation.ticket.config.Config;
import com.sh.southstation.ticket.model.BusModel;
import com.sh.southstation.ticket.model.InsuranceModel;
import com.sh.southstation.ticket.model.OrderModel;
import com.sh.southstation.ticket.model.RefundOrderFormModel;
import com.sh.southstation.ticket.network.RequestConstant;
import com.sh.southstation.ticket.network.RequestExecutor;
import com.sh.southstation.ticket.network.RequestRunnable;
import com.sh.southstation.ticket.util.JsonUtils;
import com.sh.southstation.ticket.util.LogDebugger;
import com.sh.southstation.ticket.util.StringUtils;
import com.sh.southstation.ticket.util.ToastUtil;
import com.sh.southstation.ticket.util.alipay.AlipayUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Map;

import org.holoeverywhere.widget.CheckBox;
import org.holoeverywhere.widget.LinearLayout;

/**
 * @Description: 单纯出类->订单详情
 */
public class OrderDetailActivity extends BaseActivity implements View.OnClickListener {

	private static final String TAG = "OrderDetailActivity";
	/**
	 * Stays null until the first detail request succeeds; `onRefresh`, the load-failure path and
	 * the change-bus click all check it before use.
	 */
	private OrderModel mOrderModel;

	private TextView app_txt_start;
	private TextView app_txt_end;
	private TextView app_txt_date;
	private TextView app_txt_time;
	private LinearLayout order_detail_plate;
	private TextView app_txt_order_state;

	private LinearLayout app_pay_panel;
	private Button app_btn_pay;

	private LinearLayout app_cancel_panel;
	private CheckBox app_check_cancel;
	private Button app_btn_cancel;

	private LinearLayout app_change_panel;
	private CheckBox app_check_change;
	private Button app_btn_change;
	/**
	 * Bus picked for a change order; the change button refuses to send a request while this is
	 * still null.
	 */
	private BusModel mChangeBusModel;
	private TextView app_txt_change_tip;
	private TextView app_txt_change_plate;
	private TextView app_txt_change_content;

	private LinearLayout app_refund_panel;
	private CheckBox app_check_refund;
	private Button app_btn_refund;
	/**
	 * Parsed from the order's refund form in `onRefresh`; it stays null when the order carries no
	 * form, and the refund button then refuses with a toast.
	 */
	private RefundOrderFormModel mRefundOrderFormModel;
	private TextView app_txt_refund_tip;

	private String orderRecId = "";
	private String memberId = "";
	private String orderAction = "";
	private final int FLAG_RESULT_PAY = 2000;
	private final int FLAG_RESULT_CHANGE_BUS = 2001;
	private final int MSG_REFRESH_CHANGE_BUS = 1000;
	private final int MSG_PAY_S = 1001;
	private final int MSG_PAY_F = 1002;
	/**
	 * Set when a payment starts and cleared by both payment result messages, so repeated taps on
	 * the pay button cannot launch a second Alipay session meanwhile.
	 */
	private boolean isPaying = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Intent intent = getIntent();
		if(intent != null){
			// `getStringExtra` returns null for a missing key, so these fields may lose their
			// empty-string defaults when the extras are absent.
			orderRecId = intent.getStringExtra("orderRecId");
			orderAction = intent.getStringExtra("orderAction");
		}
		memberId = Config.getUser(TicketApplication.getInstance()).getMemberId();
		isPaying = false;
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onHandleMessage(Message msg) {

		switch (msg.what) {
			case MSG_REFRESH_CHANGE_BUS:
				updateChangeBusUI();
				break;
			// A successful payment finishes this screen after opening the result page. A failed
			// one leaves it open, with `isPaying` cleared so the user can pay again.
			case MSG_PAY_S:
				isPaying = false;
				Intent intent = new Intent(this, PayResultActivity.class);
				intent.putExtra("state", "PAY_SUCCESS");
				startActivity(intent);
				finish();
				overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
				break;
			case MSG_PAY_F:
				isPaying = false;
				Intent i = new Intent(this, PayResultActivity.class);
				i.putExtra("state", "PAY_FAILURE");
				startActivity(i);
				overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
				break;
		}
	}

	@Override
	public void onPrepareData() {
		// `onRefresh` only appends rows, so they are cleared before a reload to avoid showing each
		// row twice. On the very first load there is no model yet and nothing to clear.
		if(mOrderModel != null && order_detail_plate != null){
			order_detail_plate.removeAllViews();
		}
		doAsync(new Request(RequestConstant.getOrderDetailUri(orderRecId,orderAction)) {
			protected void onSuccess(Map<?, ?> map) {
				String jsonData = (String) map.get("data"); // order_JSON
				// An empty data field leaves the screen untouched, with no refresh and no toast.
				if(!StringUtils.isNull(jsonData)){
					mOrderModel = JsonUtils.bindData(jsonData, OrderModel.class);
					OrderDetailActivity.this.sendMessage(REFRESH);
				}
			};

			protected void onFailure(Map<?, ?> map) {
				// Only a failed first load closes the screen. If a reload fails after an order was
				// already shown, the old details stay visible.
				if(mOrderModel == null){
					if(map != null && !StringUtils.isNull((String) map.get("msg"))){
						String msg = (String) map.get("msg");
						ToastUtil.showMessage(OrderDetailActivity.this, "" + msg);
					}else{
						ToastUtil.showMessage(OrderDetailActivity.this, "请求失败");
					}
					OrderDetailActivity.this.finish();
				}
			};
		});
	}

	@Override
	protected void init() {
		super.init();
		if(mBack != null){
			mBack.setVisibility(View.VISIBLE);
		}
		setTitle("订单详情");

		// Only the always-present views are looked up here. Buttons, checkboxes and tip views
		// inside the action panels are looked up later in `onRefresh`, and only for the panel that
		// is shown.
		app_txt_start = (TextView) rootView.findViewById(R.id.app_txt_start);
		app_txt_date = (TextView) rootView.findViewById(R.id.app_txt_date);
		app_txt_end = (TextView) rootView.findViewById(R.id.app_txt_end);
		app_txt_time = (TextView) rootView.findViewById(R.id.app_txt_time);
		order_detail_plate = (LinearLayout) rootView.findViewById(R.id.order_detail_plate);
		app_txt_order_state = (TextView) rootView.findViewById(R.id.app_txt_order_state);
		app_pay_panel = (LinearLayout) rootView.findViewById(R.id.app_pay_panel);
		app_cancel_panel = (LinearLayout) rootView.findViewById(R.id.app_cancel_panel);
		app_change_panel = (LinearLayout) rootView.findViewById(R.id.app_change_panel);
		app_refund_panel = (LinearLayout) rootView.findViewById(R.id.app_refund_panel);
	}

	@Override
	protected void onRefresh() {
		if(mOrderModel != null){
			app_txt_start.setText("" + mOrderModel.getStationName());
			app_txt_end.setText(mOrderModel.getArriveProvinceName()+" "+mOrderModel.getArriveRegionName());
			app_txt_date.setText("" + mOrderModel.getFlightDate());
			app_txt_time.setText("" + mOrderModel.getFlightTime());

			// Rows are appended in a fixed order: order id, total, receiver, ID card, boarding
			// address, optional seats, delivery details, optional phone, fares, fees, then
			// insurance and child tickets.
			order_detail_plate.addView(getOrderItem2(""+orderRecId));
			order_detail_plate.addView(getOrderItem1("合计","￥" + mOrderModel.getOrderAmount()+"元 (" + mOrderModel.getPiaoCount() + "张)"));
			order_detail_plate.addView(getOrderItem1("领票人姓名", "" + mOrderModel.getReceiverName()));
			order_detail_plate.addView(getOrderItem1("" + mOrderModel.getIdCardType(), "" + mOrderModel.getIdCardNo()));
			order_detail_plate.addView(getOrderItem1("上车地址", "" + mOrderModel.getStationAddress()));
			if(!StringUtils.isNull(mOrderModel.getTicketSeatNos())){
				order_detail_plate.addView(getOrderItem1("座位 ", "" + mOrderModel.getTicketSeatNos()));
			}

			String takePiaoType = mOrderModel.getTakePiaoType();
			if("toStation".equals(takePiaoType)){
				order_detail_plate.addView(getOrderItem1("领票方式", "到站取票"));
			}else{
				order_detail_plate.addView(getOrderItem1("领票方式", "快递送票上门"));
				order_detail_plate.addView(getOrderItem1("快递地址", "" + mOrderModel.getAddress()));
				order_detail_plate.addView(getOrderItem1("送票日期", "" + mOrderModel.getExpressDateInfo()));
				// A fee of "0", or any value `str2Int` turns into its default 0, shows a
				// placeholder label instead of an amount; a fee of "15" shows ￥15元.
				if(StringUtils.str2Int(mOrderModel.getExpressFee(),0) < 1){
					order_detail_plate.addView(getOrderItem1("快递费用", "未定义"));
				}else{
					order_detail_plate.addView(getOrderItem1("快递费用", "￥" + mOrderModel.getExpressFee()+"元 "));
				}
			}

			if(!StringUtils.isNull(mOrderModel.getReceiverMobilePhone())){
				order_detail_plate.addView(getOrderItem1("手机号码", "" + mOrderModel.getReceiverMobilePhone()));
			}
			order_detail_plate.addView(getOrderItem1("票款", "￥" + mOrderModel.getPiaoAmount()+"元 (" + mOrderModel.getPiaoPrice() + "元 * " + mOrderModel.getPiaoCount() + ")"));
			if(StringUtils.isNull(mOrderModel.getAgentFee())){
				order_detail_plate.addView(getOrderItem1("订票费", "￥0元"));
			}else{
				order_detail_plate.addView(getOrderItem1("订票费", "￥" + mOrderModel.getAgentFee()+"元"));
			}

			// 是否存在 保险信息
			if(!StringUtils.isNull(mOrderModel.getInsuranceCount()) && !"0".equals(mOrderModel.getInsuranceCount())){
				String orderInsuranceList = mOrderModel.getOrderInsuranceList();
				if(!StringUtils.isNull(orderInsuranceList)){
					order_detail_plate.addView(getOrderItem1("保险费", "￥" + mOrderModel.getInsuranceAmount()+"元 (" + mOrderModel.getInsuranceFee() + "元 * " + mOrderModel.getInsuranceCount() + ")"));

					order_detail_plate.addView(getOrderItem2("保险信息"));
					ArrayList<InsuranceModel> mInsuranceModels = (ArrayList<InsuranceModel>) JsonUtils.bindDataList(orderInsuranceList, InsuranceModel.class);
					if(mInsuranceModels != null && mInsuranceModels.size() > 0){
						for(int i = 0; i < mInsuranceModels.size(); i++){
							InsuranceModel m = mInsuranceModels.get(i);
							String cardTypeStr = m.getIdCardType();
							// Long card type labels are cut to their first 6 characters plus
							// "...", so an 8-character label keeps 6 characters and gains the
							// ellipsis.
							if(!StringUtils.isNull(cardTypeStr) && cardTypeStr.length() > 6){
								cardTypeStr = cardTypeStr.substring(0, 6) + "...";
							}
							String insuranceNo = m.getInsuranceNo();
							// Insured people without a policy number get a title/content row with
							// card type and number. Those with one get a single full-width line
							// with the policy number.
							if(StringUtils.isNull(insuranceNo)){
								order_detail_plate.addView(getOrderItem1("" + m.getInsuredName(), cardTypeStr + ":" + m.getIdCardNo()));
							}else{
								order_detail_plate.addView(getOrderItem2(m.getInsuredName() + " 保单号:" + insuranceNo));
							}
						}
					}
				}
			}
			// 是否存在 免费儿童票
			if(!StringUtils.isNull(mOrderModel.getChildCount()) && !"0".equals(mOrderModel.getChildCount())){
				order_detail_plate.addView(getOrderItem1(getString(R.string.app_string_free_child_ticket), "" + mOrderModel.getChildCount() + "张"));
			}

			app_txt_order_state.setText("" + mOrderModel.getOrderStatus());

			// At most one panel becomes visible, chosen by `orderAction` and gated by the matching
			// "Y" flag from the server. When the flag is not "Y", only a toast appears, and that
			// panel's controls stay null and unlistened.
			if(!StringUtils.isNull(orderAction)){
				if("pay".equals(orderAction)){
					if("Y".equals(mOrderModel.getIsCanPay())){
						app_pay_panel.setVisibility(View.VISIBLE);
						// Listeners are attached here instead of in `init`, so a button only
						// reacts once the server has allowed its action.
						app_btn_pay = (Button) rootView.findViewById(R.id.app_btn_pay);
						app_btn_pay.setOnClickListener(this);
					}else{
						ToastUtil.showMessage(OrderDetailActivity.this, "该订单不能支付");
					}
				}else if("cancel".equals(orderAction)){
					if("Y".equals(mOrderModel.getIsCanCancel())){
						app_cancel_panel.setVisibility(View.VISIBLE);
						app_check_cancel = (CheckBox) rootView.findViewById(R.id.app_check_cancel);
						app_btn_cancel = (Button) rootView.findViewById(R.id.app_btn_cancel);
						app_btn_cancel.setOnClickListener(this);
					}else{
						ToastUtil.showMessage(OrderDetailActivity.this, "该订单不能作废");
					}
				}else if("change".equals(orderAction)){
					if("Y".equals(mOrderModel.getIsCanChange())){
						app_change_panel.setVisibility(View.VISIBLE);
						app_check_change = (CheckBox) rootView.findViewById(R.id.app_check_change);
						app_btn_change = (Button) rootView.findViewById(R.id.app_btn_change);
						app_btn_change.setOnClickListener(this);
						app_txt_change_tip = (TextView) rootView.findViewById(R.id.app_txt_change_tip);
						app_txt_change_plate = (TextView) rootView.findViewById(R.id.app_txt_change_plate);
						app_txt_change_content = (TextView) rootView.findViewById(R.id.app_txt_change_content);
						app_txt_change_plate.setOnClickListener(this);
						app_txt_change_content.setOnClickListener(this);
					}else{
						ToastUtil.showMessage(OrderDetailActivity.this, "该订单不能改签");
					}
				}else if("refund".equals(orderAction)){
					if("Y".equals(mOrderModel.getIsCanRefund())){
						app_refund_panel.setVisibility(View.VISIBLE);
						app_check_refund = (CheckBox) rootView.findViewById(R.id.app_check_refund);
						app_btn_refund = (Button) rootView.findViewById(R.id.app_btn_refund);
						app_btn_refund.setOnClickListener(this);
						app_txt_refund_tip = (TextView) rootView.findViewById(R.id.app_txt_refund_tip);
					}else{
						ToastUtil.showMessage(OrderDetailActivity.this, "该订单不能退票");
					}
				}
			}
			// This pass must follow the panel setup above, because the tip text views are only
			// looked up there. They stay null when the action was refused, which the null checks
			// below tolerate.
			if(!StringUtils.isNull(orderAction)){
				if("refund".equals(orderAction)){
					if(!StringUtils.isNull(mOrderModel.getRefundOrderForm())){
						// The refund form is a JSON string nested inside the order. Its fee
						// factor, count and fees are later sent unchanged with the refund request.
						mRefundOrderFormModel = JsonUtils.bindData(mOrderModel.getRefundOrderForm(), RefundOrderFormModel.class);
						if(mRefundOrderFormModel != null){
							order_detail_plate.addView(getOrderItem1("申请退票时间", "" + mRefundOrderFormModel.getRefundRequestTimeStr()));
							order_detail_plate.addView(getOrderItem1("退票手续费", mRefundOrderFormModel.getRefundPiaoFeeAmount() + " (" + mRefundOrderFormModel.getRefundPiaoSingleFee() + "/张 *" + mRefundOrderFormModel.getRefundPiaoCount() + "张)"));
							order_detail_plate.addView(getOrderItem1("申请退款金额", "￥" + mRefundOrderFormModel.getRefundAmount()+"元"));
						}else{
							ToastUtil.showMessage(OrderDetailActivity.this, "该票不允许退票");
						}
						String refundTip = mOrderModel.getRefundTip();
						if(!StringUtils.isNull(refundTip)){
							// The server marks line breaks with "#", so a tip "a#b" displays as
							// two lines, "a" and "b".
							refundTip = refundTip.replace("#", "\n");
							if(app_txt_refund_tip != null){
								app_txt_refund_tip.setText(refundTip);
							}
						}
					}
				}else if("change".equals(orderAction)){
					String changeTip = mOrderModel.getChangeTip();
					if(!StringUtils.isNull(changeTip)){
						changeTip = changeTip.replace("#", "\n");
						if(app_txt_change_tip != null){
							app_txt_change_tip.setText(changeTip);
						}
					}
				}
			}
			// The general order tip is added last, so it always sits at the bottom of the detail
			// rows.
			if(!StringUtils.isNull(mOrderModel.getOrderTip())){
				order_detail_plate.addView(getOrderItem2("" + mOrderModel.getOrderTip()));
			}

		}

	}

	/**
	 * Builds a title/content row. Inflating with a null parent drops the layout's root params, so
	 * `addView` on the detail plate applies the plate's default params.
	 */
	protected View getOrderItem1(String title, String content) {
		View convertView = mLayoutInflater.inflate(R.layout.order_item1, null, false);

		TextView orderTitle = (TextView) convertView.findViewById(R.id.order_item1_txt_title);
		orderTitle.setText(title);

		TextView orderContent = (TextView) convertView.findViewById(R.id.order_item1_txt_content);
		orderContent.setText(content);

		return convertView;
	}

	/**
	 * Builds a single-text row, used for the order id header, the insurance header, policy lines
	 * and the order tip.
	 */
	protected View getOrderItem2(String content) {
		View convertView = mLayoutInflater.inflate(R.layout.order_item2, null, false);

		TextView orderContent = (TextView) convertView.findViewById(R.id.order_item2_txt_content);
		orderContent.setText(content);

		return convertView;
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if(id == R.id.app_btn_pay){
			// 支付
			if(!isPaying){
				isPaying = true;
				sendMessage(SHOW_PROGRESS);
				String subject = "电子客票：" + mOrderModel.getFromRegionName() + "-" + mOrderModel.getArriveRegionName();
				// The description has the form "from-provinceRegion date
				// time;(￥price元+￥fee元)*count张". With price 50, agent fee 5 and 2 tickets, the tail
				// reads "(￥50元+￥5元)*2张".
				String alibody = mOrderModel.getFromRegionName() + "-" + mOrderModel.getArriveProvinceName() + mOrderModel.getArriveRegionName() + " " + mOrderModel.getFlightDate() + " " + mOrderModel.getFlightTime() + ";" + "(￥" + mOrderModel.getPiaoPrice().toString() + "元+￥" + mOrderModel.getAgentFee().toString()
						+ "元)*" + mOrderModel.getPiaoCount().toString() + "张";
				String orderInfo = AlipayUtil.getOrderInfo("" + mOrderModel.getOrderRecId(), "" + subject, "" + alibody, "" + mOrderModel.getOrderAmount());
				LogDebugger.info("orderInfo", "orderInfo " + orderInfo);
				String signType = AlipayUtil.getSignType();
				String sign = AlipayUtil.sign(signType, orderInfo);
				try {
					// The signature is URL-encoded before it is quoted into the payment string; if
					// encoding throws, the unencoded signature is used.
					sign = URLEncoder.encode(sign, "UTF-8");
				}catch (UnsupportedEncodingException e1) {
				}
				// The string passed to the SDK is the order info, then the quoted signature, then
				// the value from `AlipayUtil.getSignType()`, joined with "&".
				final String info = orderInfo + "&sign=" + "\"" + sign + "\"" + "&" + AlipayUtil.getSignType();
				// `PayTask.pay` blocks until the Alipay flow returns, so the whole payment
				// sequence is handed to `RequestExecutor.doAsync`, and results reach the UI only
				// through messages.
				RequestExecutor.doAsync(new Runnable() {
					@Override
					public void run() {
						PayTask alipay = new PayTask(OrderDetailActivity.this);
						String rawResult = alipay.pay(info);
						String resultStatus = "";
						// The raw result is read as ";"-separated "key={value}" parts; only the
						// value of resultStatus decides what happens next.
						String[] resultParams = rawResult.split(";");
						for(String resultParam : resultParams){
							if(resultParam.startsWith("resultStatus")){
								resultStatus = getValue(resultParam, "resultStatus");
							}
							if(resultParam.startsWith("result")){
								getValue(resultParam, "result");
							}
							if(resultParam.startsWith("memo")){
								getValue(resultParam, "memo");
							}
						}
						LogDebugger.println("alipay Result resultStatus " + resultStatus);
						// On status "9000" the server is told that the order was paid, with its id
						// and amount. If that notification fails, the result page reports failure
						// even though Alipay reported success.
						if(TextUtils.equals(resultStatus, "9000")){ // 判断resultStatus 为“9000”则代表返回成功
							RequestExecutor.doAsync(new RequestRunnable(RequestConstant.getPayedUri(orderRecId, ""+mOrderModel.getOrderAmount())) {
								protected void onSuccess(Map<?, ?> map) {
									OrderDetailActivity.this.sendMessage(REMOVE_PROGRESS);
									OrderDetailActivity.this.sendMessage(MSG_PAY_S);
								};

								@Override
								protected void onFailure(Map<?, ?> map) {
									OrderDetailActivity.this.sendMessage(REMOVE_PROGRESS);
									OrderDetailActivity.this.sendMessage(MSG_PAY_F);
								};
							});
						}else{
							// Any other status, or a missing one that stays "", goes straight to
							// the failure result.
							OrderDetailActivity.this.sendMessage(REMOVE_PROGRESS);
							OrderDetailActivity.this.sendMessage(MSG_PAY_F);
						}
					}
				});
			}
		}else if(id == R.id.app_btn_cancel){
			// 作废订单
			if(app_check_cancel != null && !app_check_cancel.isChecked()){
				ToastUtil.showMessage(OrderDetailActivity.this, "请勾选 确认信息");
			}else{
				sendMessage(SHOW_PROGRESS);
				RequestExecutor.doAsync(new RequestRunnable(RequestConstant.getUpdateOrderCancelUri(memberId, orderRecId)) {
					protected void onSuccess(Map<?, ?> map) {
						// The screen is finished before the progress is removed and the server's
						// message is shown, so the toast appears over whatever screen lies
						// beneath.
						OrderDetailActivity.this.finish();
						OrderDetailActivity.this.sendMessage(REMOVE_PROGRESS);
						ToastUtil.showMessage(OrderDetailActivity.this, "" + map.get("msg"));
					};

					protected void onFailure(Map<?, ?> map) {
						OrderDetailActivity.this.sendMessage(REMOVE_PROGRESS);
						if(map != null && !StringUtils.isNull((String) map.get("msg"))){
							String msg = (String) map.get("msg");
							ToastUtil.showMessage(OrderDetailActivity.this, "" + msg);
						}else{
							ToastUtil.showMessage(OrderDetailActivity.this, "请求失败");
						}
					};
				});
			}
		}else if(id == R.id.app_btn_change){
			// 改签订单
			if(mChangeBusModel == null){
				ToastUtil.showMessage(OrderDetailActivity.this, "请填写改签信息");
			}else if(app_check_change != null && !app_check_change.isChecked()){
				ToastUtil.showMessage(OrderDetailActivity.this, "请勾选 确认信息");
			}else{
				sendMessage(SHOW_PROGRESS);
				RequestExecutor.doAsync(new RequestRunnable(RequestConstant.getUpdateOrderChangeUri(mChangeBusModel.getFlightDate(), mChangeBusModel.getFlightTime(), memberId, orderRecId)) {
					protected void onSuccess(Map<?, ?> map) {
						OrderDetailActivity.this.finish();
						OrderDetailActivity.this.sendMessage(REMOVE_PROGRESS);
						ToastUtil.showMessage(OrderDetailActivity.this, "" + map.get("msg"));
					};

					protected void onFailure(Map<?, ?> map) {
						OrderDetailActivity.this.sendMessage(REMOVE_PROGRESS);
						if(map != null && !StringUtils.isNull((String) map.get("msg"))){
							String msg = (String) map.get("msg");
							ToastUtil.showMessage(OrderDetailActivity.this, "" + msg);
						}else{
							ToastUtil.showMessage(OrderDetailActivity.this, "请求失败");
						}
					};
				});
			}
		}else if(id == R.id.app_btn_refund){
			// 退票
			if(app_check_refund != null && !app_check_refund.isChecked()){
				ToastUtil.showMessage(OrderDetailActivity.this, "请勾选 确认信息");
			}else{
				if(mRefundOrderFormModel != null){
					// Every refund figure is sent as a string; a null value becomes the text
					// "null" through the string concatenation.
					String refundFeeFactor = ""+mRefundOrderFormModel.getRefundFeeFactor();
					String refundPiaoCount = ""+mRefundOrderFormModel.getRefundPiaoCount();
					String refundPiaoFeeAmount = ""+mRefundOrderFormModel.getRefundPiaoFeeAmount();
					String refundPiaoSingleFee = ""+mRefundOrderFormModel.getRefundPiaoSingleFee();
					
					sendMessage(SHOW_PROGRESS);
					RequestExecutor.doAsync(new RequestRunnable(RequestConstant.getUpdateOrderRefundUri(memberId, orderRecId,refundFeeFactor, refundPiaoCount, refundPiaoFeeAmount, refundPiaoSingleFee)) {
						protected void onSuccess(Map<?, ?> map) {
							OrderDetailActivity.this.finish();
							OrderDetailActivity.this.sendMessage(REMOVE_PROGRESS);
							ToastUtil.showMessage(OrderDetailActivity.this, "" + map.get("msg"));
						};

						protected void onFailure(Map<?, ?> map) {
							OrderDetailActivity.this.sendMessage(REMOVE_PROGRESS);
							if(map != null && !StringUtils.isNull((String) map.get("msg"))){
								String msg = (String) map.get("msg");
								ToastUtil.showMessage(OrderDetailActivity.this, "" + msg);
							}else{
								ToastUtil.showMessage(OrderDetailActivity.this, "请求失败");
							}
						};
					});
				}else{
					ToastUtil.showMessage(OrderDetailActivity.this, "该票不允许退票");
				}
			}
		}else if(v.getId() == R.id.app_txt_change_plate || v.getId() == R.id.app_txt_change_content){
			if(mOrderModel != null){
				Intent intent = new Intent(this, TicketListActivity.class);
				intent.putExtra("fromRegionName", "" + mOrderModel.getFromRegionName());
				intent.putExtra("arriveRegionName", "" + mOrderModel.getArriveRegionName());
				intent.putExtra("price", "" + mOrderModel.getPiaoPrice());
				// The current time in milliseconds is passed as the `time` extra.
				intent.putExtra("time", System.currentTimeMillis());
				intent.putExtra("state", 1); // 改签操作
				startActivityForResult(intent, FLAG_RESULT_CHANGE_BUS);
				overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
			}
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only an OK result that carries data is considered, and only the change-bus request code
		// is handled.
		if(RESULT_OK == resultCode){ // 有数据返回
			if(null != data){
				Bundle bundle = null;
				switch (requestCode) {
					case FLAG_RESULT_CHANGE_BUS: // 改签操作
						bundle = data.getExtras();
						if(bundle != null){
							Object obj = bundle.get("BusModel");
							// The `instanceof` test also rejects a missing extra. The display
							// update goes through the message handler instead of being applied
							// directly here.
							if(obj != null && obj instanceof BusModel){
								mChangeBusModel = (BusModel) obj;
								sendMessage(MSG_REFRESH_CHANGE_BUS);
							}
						}
						break;
				}
			}
		}

	}

	/**
	 * Shows the chosen bus as its date and time separated by three spaces; it does nothing until
	 * the change panel's views have been looked up.
	 */
	private void updateChangeBusUI() {
		if(mChangeBusModel != null && app_txt_change_content != null){
			String date = mChangeBusModel.getFlightDate();
			String time = mChangeBusModel.getFlightTime();
			app_txt_change_content.setText(date+"   "+time);
		}
	}

	/**
	 * 获取指定字符串中的值
	 */
	private String getValue(String content, String key) {
		// For "resultStatus={9000}" the prefix has 14 characters, so start is 14 and end is the
		// index of the next "}", 18, giving "9000". If `substring` throws, the stack trace is
		// printed and "" is returned.
		String prefix = key + "={";
		int start = content.indexOf(prefix) + prefix.length();
		int end = content.indexOf("}", start + 1);
		String result = "";
		try {
			result = content.substring(start, end);
		}catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

}
