/*
 * Runs the bus ticket booking screen. It takes a BusModel from the launching intent and the
 * logged-in member id, fetches pre-order data into mProOrderModel, and fills the route, price and
 * count controls from it. Spinner and click listeners only post message codes or start picker
 * activities. onHandleMessage and onActivityResult then keep the ticket, child and insured counts
 * consistent and call updateTotal, so the shown price follows every change. Selected counts live
 * in spinner positions, insured persons in the "##"-joined insuranceReceiverIds, and receiver
 * details in a preferences cache that updateReceiverShare reloads. Pressing buy checks the inputs
 * and sends one of two order requests, chosen by takepiaotypes.
 */
package com.sh.southstation.ticket.activity.single;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Html;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.sh.southstation.ticket.R;
import com.sh.southstation.ticket.TicketApplication;
import com.sh.southstation.ticket.base.BaseActivity;
import com.sh.southstation.ticket.config.Config;
import com.sh.southstation.ticket.model.BusModel;
import com.sh.southstation.ticket.model.InsuranceTypeModel;
import com.sh.southstation.ticket.model.ProOrderModel;
import com.sh.southstation.ticket.model.ReceiverModel;
import com.sh.southstation.ticket.model.UserModel;
import com.sh.southstation.ticket.network.RequestConstant;
import com.sh.southstation.ticket.util.JsonUtils;
import com.sh.southstation.ticket.util.SharedUtil;
import com.sh.southstation.ticket.util.StringUtils;
import com.sh.southstation.ticket.util.ToastUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Map;

import org.holoeverywhere.app.Dialog;
import org.holoeverywhere.widget.AdapterView;
import org.holoeverywhere.widget.CheckBox;
import org.holoeverywhere.widget.LinearLayout;
import org.holoeverywhere.widget.Spinner;

/**
 * 车票预订
 */
public class BuyTicketActivity extends BaseActivity implements View.OnClickListener {
	private final static String TAG = "BuyTicketActivity";
	/**
	 * Message codes posted by the spinner listeners and by picker results; onHandleMessage
	 * switches on them, so each update runs there rather than inside the listener.
	 */
	private final int UPDATE_SPINNER_TICKET = 1000;//更新购票张数
	private final int UPDATE_SPINNER_INSURANCE = 1001;//保险人数
	private final int UPDATE_RECEIVERS_TICKET = 1002;//领票人
	private final int UPDATE_RECEIVERS_INSURANCE = 1003;//被保险人
	private final int UPDATE_TAKE_TICKET_MODE = 1004;//取票方式
	private final int UPDATE_SPINNER_CHILDTICKET = 1005; //刷新儿童票
	private final int UPDATE_SPINNER_INSURANCE_TYPE = 1006; //保险类型
	
	/**
	 * Bus chosen on the previous screen, read from the "BusModel" intent extra; together with
	 * memberId it forms the pre-order request.
	 */
	private BusModel mBusModel;// 订单
	/**
	 * Pre-order data from the server; it is null until that request succeeds, and the spinner
	 * updates, updateTotal and the buy button check it and stop while it is null.
	 */
	private ProOrderModel mProOrderModel;//预订信息
	/**
	 * Selected ticket receiver. It is prefilled from the pre-order response when that carries a
	 * memberReceiverId, replaced by the picker result, and required before an order is sent.
	 */
	private ReceiverModel mReceiverModel;//领票人
	
	private TextView app_txt_start;//开始目的地
	private TextView app_txt_date;//乘车日期
	private TextView app_txt_end; //结束目的地
	private TextView app_txt_time; //乘车时间
	private TextView app_txt_price; //车票价格
	private TextView app_txt_charge; //代办费 
	private TextView app_txt_insurance; //保险费
	private TextView app_txt_total; //总价
	private TextView app_txt_ticket_plate; //领票人
	private TextView app_txt_insurance_plate; //被保险人
	private TextView app_txt_get_ticket_plate; //取票方式
	private TextView app_txt_get_ticket; //取票方式
	private TextView app_txt_agreement; // 同意协议
	private TextView app_txt_insuagreement; // 保险协议
	
	/**
	 * Ticket spinner position p means p+1 tickets, because its items start at "1 张"; the insurance
	 * and child spinners start at "0 张", so their position is the count itself.
	 */
	private Spinner app_spinner_ticket;//下拉框
	private Spinner app_spinner_insurance;
	private Spinner app_spinner_childticket;
	
	private LinearLayout app_ticket_man_plate; //领票人
	private LinearLayout app_insurance_man_plate; //被保险人
	private Button app_btn_buy; //确认购票
	private CheckBox app_check_pay; //同意协议
	
	private LinearLayout app_insurance_plate1; //保险费
	private LinearLayout app_insurance_plate2; //保险查看
	private LinearLayout app_insurance_tip_plate; //保险免费提示
	private TextView app_txt_insurance_tip;
	private LinearLayout app_insurance_plate3; //保险类型

	private Spinner app_spinner_insurance_type; //保险类型
	
	/**
	 * True until the user touches the insurance spinner, or until onRefresh finds insurance
	 * disabled; while true, changing the ticket count moves the insured count to match it.
	 */
	private boolean isFirstSelect = true;
	private String memberId = "";
	/**
	 * Request codes for startActivityForResult, matched in onActivityResult to tell which picker
	 * returned.
	 */
	private final int FLAG_CHOOSE_RECEIVER_TICKET = 2000;
	private final int FLAG_CHOOSE_RECEIVER_INSURANCE = 2001;
	private final int FLAG_CHOOSE_TAKE_TICKET_MODE = 2002;
	/**
	 * Ids of the chosen insured persons, each followed by "##", e.g. "a##b##"; it is split on "##"
	 * and matched against receiverModels wherever the insured list is needed.
	 */
	private String insuranceReceiverIds = "";
	/**
	 * Receiver records cached in shared preferences under "SHARE_RECEIVERS"; updateReceiverShare
	 * reloads them before lookups so ids returned by the picker can be resolved.
	 */
	private ArrayList<ReceiverModel> receiverModels = new ArrayList<ReceiverModel>(1);
	
	/**
	 * Take-ticket choice from GetTicketModeActivity: 1 means express delivery, which adds the
	 * express fee and selects the express order request; any other value means pickup at the
	 * station.
	 */
	private int takepiaotypes = 0;
	/**
	 * Express delivery days: 1 means workdays only, 2 means weekends and holidays only, and
	 * anything else means every day.
	 */
	private int expressmode = 0;
	/**
	 * A value of 1 asks for an invoice, sent as "Y"; any other value sends "N".
	 */
	private int isexpressbill = 0;
	
	/**
	 * Index into mProOrderModel.mInsuranceTypeModels of the chosen insurance type. -1 means none
	 * has been chosen yet, and then the order's own insurance fee, company and agreement are used.
	 */
	private int selectInsuranceType = -1;
	/**
	 * Values copied from the chosen insurance type; each overrides the order's default only while
	 * selectInsuranceType is not -1 and the value is non-empty.
	 */
	private String mInsurancePrice = "";
	private String mInsuranceComp = "";
	private String mInsuranceType = "";
	private String mInsuAgreementName = "";
	private String mInsuAgreementUrl = "";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	/**
	 * Applies the updates posted by listeners and picker results, one case per message code;
	 * unknown codes are ignored.
	 */
	@Override
	protected void onHandleMessage(Message msg) {
		switch (msg.what) {
		
		// Example: with 2 tickets (position 1) and child position 3, the child spinner is reset to
		// position 2, i.e. two child tickets, and a warning is shown.
		case UPDATE_SPINNER_CHILDTICKET:
		{
			int ticketCnt = app_spinner_ticket.getSelectedItemPosition() + 1; //购票张数
			int childTicketCnt = app_spinner_childticket.getSelectedItemPosition(); //儿童票
			if (ticketCnt < childTicketCnt) {
				app_spinner_childticket.setSelection(ticketCnt);
				ToastUtil.showMessage(BuyTicketActivity.this, "儿童票张数不能超过购票人");
			}
		}
			break;
			
		// Ticket count changed: adjust the insured and child counts, rebuild their spinner lists
		// to the new limit, then reprice.
		case UPDATE_SPINNER_TICKET:
			if (app_spinner_ticket != null && mProOrderModel != null) {
				int ticketPos = app_spinner_ticket.getSelectedItemPosition();
				int insurancePos = app_spinner_insurance.getSelectedItemPosition();
				int childPos = app_spinner_childticket.getSelectedItemPosition();
				// Until the user touches the insurance spinner, insurance follows the ticket
				// count. Ticket position ticketPos means ticketPos+1 tickets, so insurance is set to
				// position ticketPos+1, meaning ticketPos+1 insured. After the first touch, the
				// insurance count is only lowered, and only when it exceeds the ticket count. The
				// child count is lowered whenever it exceeds the ticket count.
				if (isFirstSelect) {
					app_spinner_insurance.setSelection(ticketPos+1);
					setInsuranceCount(ticketPos + 1);
				} else {
					if ((ticketPos+1) < insurancePos) {//保险人不能超过购票人
						app_spinner_insurance.setSelection(ticketPos+1);
						setInsuranceCount(ticketPos + 1);
					}
				}
				if ((ticketPos+1) < childPos) {
					app_spinner_childticket.setSelection(ticketPos+1);
				}
				// updateSpinnerCount rebuilds both lists to run from 0 through the ticket count
				// and restores the positions they hold at this point.
				updateSpinnerCount();
				updateTotal();
			}
			break;
		// Insured count changed by the user: clamp it to the ticket count, trim the chosen insured
		// ids to the count, reprice, and show the insurance detail rows only when at least one
		// person is insured.
		case UPDATE_SPINNER_INSURANCE:
			if (app_spinner_insurance != null && mProOrderModel != null) {
				int ticketPos = app_spinner_ticket.getSelectedItemPosition();
				int insurancePos = app_spinner_insurance.getSelectedItemPosition();
				if ((ticketPos+1) < insurancePos) {//保险人不能超过购票人
					app_spinner_insurance.setSelection(ticketPos+1);
					ToastUtil.showMessage(BuyTicketActivity.this, "被保险人不能超过购票人");
				}
				// With 0 insured this empties insuranceReceiverIds and redraws the insured list as
				// empty.
				setInsuranceCount(insurancePos);
				updateTotal();
				// Zero insured hides the insurance agreement link and the detail and type rows;
				// INVISIBLE on the link keeps its layout space, unlike GONE on the rows.
				if (insurancePos == 0) {
					app_txt_insuagreement.setVisibility(View.INVISIBLE);
					app_insurance_plate2.setVisibility(View.GONE);
					app_insurance_plate3.setVisibility(View.GONE);
				} else {
					app_txt_insuagreement.setVisibility(View.VISIBLE);
					app_insurance_plate2.setVisibility(View.VISIBLE);
					// The type row is shown only when there is more than one insurance type to
					// choose from.
					if (mProOrderModel.mInsuranceTypeModels != null && 
							mProOrderModel.mInsuranceTypeModels.size() > 1) {
						app_insurance_plate3.setVisibility(View.VISIBLE);
					} else {
						app_insurance_plate3.setVisibility(View.GONE);
					}
				}
			}
			break;
		case UPDATE_RECEIVERS_TICKET:
			updateTicketReceivers();
			break;
		case UPDATE_RECEIVERS_INSURANCE:
			updateInsuranceReceivers();
			break;
		case UPDATE_TAKE_TICKET_MODE:
			updateTakeTicketMode();
			break;
		// Acts only after selectInsuranceType has been set, so selection events fired before the
		// type list is built do not overwrite the defaults; the bounds check keeps get() in range.
		case UPDATE_SPINNER_INSURANCE_TYPE:
		{
			if (mProOrderModel != null && mProOrderModel.mInsuranceTypeModels != null && 
					mProOrderModel.mInsuranceTypeModels.size() > 1) {
				//选中保险类型
				if (selectInsuranceType> -1) {
					selectInsuranceType = app_spinner_insurance_type.getSelectedItemPosition();
					if (selectInsuranceType < mProOrderModel.mInsuranceTypeModels.size()) {
						mInsurancePrice = mProOrderModel.mInsuranceTypeModels.get(selectInsuranceType).getInsurancePrice(); 
						mInsuranceComp = mProOrderModel.mInsuranceTypeModels.get(selectInsuranceType).getInsuranceComp(); 
						mInsuranceType = mProOrderModel.mInsuranceTypeModels.get(selectInsuranceType).getInsuranceType(); 
						mInsuAgreementName = mProOrderModel.mInsuranceTypeModels.get(selectInsuranceType).getInsuranceAgreementName(); 
						mInsuAgreementUrl = mProOrderModel.mInsuranceTypeModels.get(selectInsuranceType).getInsuranceTypeWebUrl(); 
						
						updateInsuranceTypeUI();
						updateTotal();
					}
				} 
			}
		}
			break;
		default:
			break;
		}

	}

	/**
	 * Loads mBusModel and memberId again if either is missing, then requests the pre-order data
	 * once; a non-null mProOrderModel skips the request. Without a bus or member id it only shows
	 * a toast.
	 */
	@Override
	public void onPrepareData() {
		if (mBusModel == null || StringUtils.isNull(memberId)) {
			Intent intent = getIntent();
			if (intent != null) {
				mBusModel = (BusModel) intent.getSerializableExtra("BusModel");
			}
			memberId = Config.getUser(TicketApplication.getInstance())
					.getMemberId();
		}
		if (mBusModel != null && !StringUtils.isNull(memberId)) {
			if (mProOrderModel == null) {
				// 获取预订信息
				doAsync(new Request(RequestConstant.getPreOrderUri(mBusModel,
						memberId)) {

					// Binds the same "data" JSON into the order model and, when it names a
					// memberReceiverId, into a default ReceiverModel; that receiver's phone comes
					// from the separate "receiverMobilePhone" key when present. An empty "data"
					// leaves the screen unchanged.
					@Override
					protected void onSuccess(Map<?, ?> map) {
						String jsonData = (String) map.get("data");
						if (!StringUtils.isNull(jsonData)) {
							mProOrderModel = JsonUtils.bindData(jsonData, ProOrderModel.class);
							if (mProOrderModel != null) {
								String memberReceiverId = JsonUtils.getValue(jsonData, "memberReceiverId");
								if (!StringUtils.isNull(memberReceiverId)) {
									mReceiverModel = JsonUtils.bindData(jsonData, ReceiverModel.class);
									String receiverMobilePhone = JsonUtils.getValue(jsonData, "receiverMobilePhone");
									if (!StringUtils.isNull(receiverMobilePhone)) {
										mReceiverModel.setMobilePhone(receiverMobilePhone);
									}
								}
							}
							// Sent only after the models are assigned, so the refresh reads the
							// new data.
							sendMessage(REFRESH);
						}  
					}

					// Shows the server's "msg" when present, otherwise a generic failure text; the
					// screen keeps whatever it already showed.
					@Override
					protected void onFailure(Map<?, ?> map) {
						if (map!= null && !StringUtils.isNull((String)map.get("msg"))) {
							String msg = (String) map.get("msg");
							ToastUtil.showMessage(BuyTicketActivity.this, msg
									+ "");
						} else {
							ToastUtil.showMessage(BuyTicketActivity.this,
									"请求失败");
						}
					}
				});
			}
		} else {
			ToastUtil.showMessage(BuyTicketActivity.this,
					"mBusModel or memberId == null");
		}

	}

	/**
	 * Reads the intent and user, looks up every view under rootView and wires the listeners. It
	 * also resets selectInsuranceType and isFirstSelect, so the next onRefresh picks the default
	 * insurance type and insurance follows the ticket count again.
	 */
	@Override
	protected void init() {
		super.init();
		Intent intent = getIntent();
		if (intent != null) {
			mBusModel = (BusModel) intent.getSerializableExtra("BusModel");
		}

		memberId = Config.getUser(TicketApplication.getInstance()).getMemberId();
		if (mBack != null) {
			mBack.setVisibility(View.VISIBLE);
		}
		
		app_txt_start = (TextView) rootView.findViewById(R.id.app_txt_start);
		app_txt_date = (TextView) rootView.findViewById(R.id.app_txt_date);
		app_txt_end = (TextView) rootView.findViewById(R.id.app_txt_end);
		app_txt_time = (TextView) rootView.findViewById(R.id.app_txt_time);
		app_txt_price = (TextView) rootView.findViewById(R.id.app_txt_price);
		app_txt_charge= (TextView) rootView.findViewById(R.id.app_txt_charge);
		app_txt_insurance = (TextView) rootView.findViewById(R.id.app_txt_insurance);
		app_txt_total = (TextView) rootView.findViewById(R.id.app_txt_total);
		//取票方式
		app_txt_get_ticket = (TextView) rootView.findViewById(R.id.app_txt_get_ticket);
		
		app_spinner_ticket = (Spinner) rootView
				.findViewById(R.id.app_spinner_ticket);
		app_spinner_ticket.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> parent, View view,
							int position, long id) {
						sendMessage(UPDATE_SPINNER_TICKET);
					}
					@Override
					public void onNothingSelected(AdapterView<?> parent) {
					}
				});

		app_spinner_insurance = (Spinner) rootView.findViewById(R.id.app_spinner_insurance);
		app_spinner_insurance.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> parent, View view,
							int position, long id) {
						sendMessage(UPDATE_SPINNER_INSURANCE);
					}
					@Override
					public void onNothingSelected(AdapterView<?> parent) {
					}
				});
		// Any touch on the insurance spinner marks that the user has chosen the insured count;
		// returning false leaves the touch to the spinner so it still opens.
		app_spinner_insurance.setOnTouchListener(new View.OnTouchListener() {  
               
	        @Override  
	        public boolean onTouch(View v, MotionEvent event) {  
	        	isFirstSelect = false;
	            return false;  
	        }         
		});  
		
		app_spinner_childticket = (Spinner) rootView.findViewById(R.id.app_spinner_childticket);
		app_spinner_childticket.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> parent, View view,
							int position, long id) {
						sendMessage(UPDATE_SPINNER_CHILDTICKET);
					}
					@Override
					public void onNothingSelected(AdapterView<?> parent) {
					}
				});
		
		//标题设置
		setTitle("车票预订");
		//领票人
		app_txt_ticket_plate = (TextView) rootView.findViewById(R.id.app_txt_ticket_plate);
		if (app_txt_ticket_plate != null) {
			app_txt_ticket_plate.setOnClickListener(this);
		}
		
		app_txt_insurance_plate = (TextView) rootView.findViewById(R.id.app_txt_insurance_plate);
		if (app_txt_insurance_plate != null) {
			app_txt_insurance_plate.setOnClickListener(this);
		}
		
		//取票方式
		app_txt_get_ticket_plate = (TextView) rootView.findViewById(R.id.app_txt_get_ticket_plate);
		if (app_txt_get_ticket_plate != null) {
			app_txt_get_ticket_plate.setOnClickListener(this);
		}
		
		//领票人选择
		app_ticket_man_plate = (LinearLayout) rootView.findViewById(R.id.app_ticket_man_plate);

		//被保险人选择
		app_insurance_man_plate = (LinearLayout) rootView.findViewById(R.id.app_insurance_man_plate);
		
		//确认点击
		app_btn_buy = (Button) rootView.findViewById(R.id.app_btn_buy);
		if (app_btn_buy != null) {
			app_btn_buy.setOnClickListener(this);
		}
		
		app_check_pay = (CheckBox) rootView.findViewById(R.id.app_check_pay);
		
		//协议
		app_txt_agreement = (TextView) rootView.findViewById(R.id.app_txt_agreement);
		// Both agreement texts are underlined to read as links; their clicks open the page through
		// showWebView.
		app_txt_agreement.getPaint().setUnderlineText(true);
		app_txt_agreement.setOnClickListener(this);

		app_txt_insuagreement = (TextView) rootView.findViewById(R.id.app_txt_insuagreement);
		app_txt_insuagreement.getPaint().setUnderlineText(true);
		app_txt_insuagreement.setOnClickListener(this);
		
		app_insurance_plate1 = (LinearLayout) rootView.findViewById(R.id.app_insurance_plate1);
		app_insurance_plate2 = (LinearLayout) rootView.findViewById(R.id.app_insurance_plate2);
		
		app_insurance_tip_plate = (LinearLayout) rootView.findViewById(R.id.app_insurance_tip_plate);
		app_txt_insurance_tip = (TextView) rootView.findViewById(R.id.app_txt_insurance_tip);
		
		app_insurance_plate3 = (LinearLayout) rootView.findViewById(R.id.app_insurance_plate3);
		app_spinner_insurance_type = (Spinner) rootView.findViewById(R.id.app_spinner_insurance_type);
		app_spinner_insurance_type.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				sendMessage(UPDATE_SPINNER_INSURANCE_TYPE);
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		
		selectInsuranceType = -1;
		isFirstSelect = true;
	}

	/**
	 * Fills every control from mProOrderModel and does nothing while it is null. It rebuilds all
	 * four spinner adapters, then picks the default insurance type and refreshes the total, the
	 * receiver card and the take-ticket text.
	 */
	@Override
	protected void onRefresh() {
		if (mProOrderModel != null) {
			app_txt_start.setText("" + mProOrderModel.getStationName());
			app_txt_end.setText(mProOrderModel.getArriveProvinceName() + " " + mProOrderModel.getArriveRegionName());
			app_txt_time.setText(mProOrderModel.getFlightDate() + " " + mProOrderModel.getFlightTime());
			
			//车票价格
			String priceStr = this.getResources().getString(R.string.app_string_price);
			// The price, wrapped in a red font tag, fills the resource format argument, and
			// Html.fromHtml renders the markup.
			priceStr = String.format(priceStr, "<font color=#FF0000>￥" + mProOrderModel.getPiaoPrice() + "</font>");
			app_txt_price.setText(Html.fromHtml(priceStr));
			
			//代办费
			String chargeStr = this.getResources().getString(R.string.app_string_charge);
			chargeStr = String.format(chargeStr, "<font color=#FF0000>￥" + mProOrderModel.getAgentFee() + "</font>");
			app_txt_charge.setText(Html.fromHtml(chargeStr));
			
			//保险费
			String insuranceStr = this.getResources().getString(R.string.app_string_insurance);
			insuranceStr = String.format(insuranceStr, "<font color=#FF0000>￥" + mProOrderModel.getInsuranceFee() + "</font>");
			app_txt_insurance.setText(Html.fromHtml(insuranceStr));
			
			//协议名称
			app_txt_agreement.setText(mProOrderModel.getAgreementName() + "");
			app_txt_insuagreement.setText(mProOrderModel.getInsuAgreementName() + ""); 
			
			//购票人
			int limitCount = 5; //每人最多买几张
			if (!StringUtils.isNull(mProOrderModel.getPiaoAmount())) {
				limitCount = 3;
				try {
					limitCount = Integer.parseInt(mProOrderModel.getLimitCount());
				} catch (Exception e) {
				}
			}
			
			String[] tempArr; 
			// Example with limitCount 3: tickets "1 张" to "3 张", insured "0 张" to "3 张", and
			// children "0 张" to "3 张", since the child list is capped at 5.
			if (limitCount > 0) {
				tempArr = new String[limitCount];
				String[] tempInArr = new String[limitCount + 1];
				tempInArr[0] = "0 张";
				for (int i = 0; i < limitCount; i++) {
					tempArr[i] = ((i + 1) + " 张");
					tempInArr[i+1] = ((i + 1) + " 张");
				}
				
				ArrayAdapter<String> adapter = new ArrayAdapter<String>(
						BuyTicketActivity.this,
						R.layout.spinner_item, tempArr
						);
	            app_spinner_ticket.setAdapter(adapter);
				
				ArrayAdapter<String> adapter2 = new ArrayAdapter<String>(
						BuyTicketActivity.this,
						R.layout.spinner_item, tempInArr
						);
	            // 参保
	            app_spinner_insurance.setAdapter(adapter2);
	            
	            int childCount = 5;
	            if (limitCount < 5) {
	            	childCount = limitCount;
	            }
	            String[] tempChildArr = new String[childCount + 1];
				tempChildArr[0] = "0 张";
				for (int i = 0; i < childCount; i++) {
					tempChildArr[i+1] = ((i + 1) + " 张");
				}
	            ArrayAdapter<String> adapter3 = new ArrayAdapter<String>(
	            		BuyTicketActivity.this,
	            		R.layout.spinner_item, tempChildArr
	            		);
				app_spinner_childticket.setAdapter(adapter3);
			} else {
				// A limit of 0 or less leaves every spinner with the single item "0 张".
				tempArr = new String[1];
				tempArr[0] = "0 张";
				ArrayAdapter<String> adapter = new ArrayAdapter<String>(
						BuyTicketActivity.this,
						R.layout.spinner_item, tempArr
						);
	            app_spinner_ticket.setAdapter(adapter);
				
				ArrayAdapter<String> adapter2 = new ArrayAdapter<String>(
						BuyTicketActivity.this,
						R.layout.spinner_item, tempArr
						);
	            // 参保
	            app_spinner_insurance.setAdapter(adapter2);
	            
				ArrayAdapter<String> adapter3 = new ArrayAdapter<String>(
						BuyTicketActivity.this,
						R.layout.spinner_item, tempArr
						);
				app_spinner_childticket.setAdapter(adapter3);
			}
			
			//服务信息
			String insuranceFlag = mProOrderModel.getInsuranceFlag();
			// Insurance not offered: hide all insurance rows, force 0 insured and stop the insured
			// count from following the ticket count.
			if (!"true".equals(insuranceFlag)) {
				isFirstSelect = false;
				app_insurance_plate1.setVisibility(View.GONE);
				app_insurance_plate2.setVisibility(View.GONE);
				app_insurance_plate3.setVisibility(View.GONE);
				app_spinner_insurance.setSelection(0);
				app_txt_insuagreement.setVisibility(View.INVISIBLE);
				app_insurance_tip_plate.setVisibility(View.GONE);
			} else {
				//保险是否免费
				String insuFreeFlag = mProOrderModel.getInsuFreeFlag();
				// Free insurance shows its tip; updateTotal then leaves the insurance fee out of
				// the total.
				if ("true".equals(insuFreeFlag)) {
					app_insurance_tip_plate.setVisibility(View.VISIBLE);
					app_txt_insurance_tip.setText(mProOrderModel.getInsuFreeTip() + "");
				} else {
					app_insurance_tip_plate.setVisibility(View.GONE);
				}
				
				if (mProOrderModel.mInsuranceTypeModels != null && 
						mProOrderModel.mInsuranceTypeModels.size() > 1) {
					app_insurance_plate3.setVisibility(View.VISIBLE);
				} else {
					app_insurance_plate3.setVisibility(View.GONE);
				}
			}
			
			if (app_txt_insurance_plate != null) {
				app_txt_insurance_plate.setText("被保险人信息(由" + mProOrderModel.getInsuranceComp() + "提供)");
			}
			
			// Picks the default insurance type only on the first refresh: the first type whose
			// code equals the order's insuranceType, else the first type. The loop condition stops
			// at the first match.
			if (mProOrderModel != null && mProOrderModel.mInsuranceTypeModels != null && 
					mProOrderModel.mInsuranceTypeModels.size() > 1) {
				int size = mProOrderModel.mInsuranceTypeModels.size();
				if (selectInsuranceType < 0) {
					for (int i = 0; i < size && selectInsuranceType < 0; i++) {
						InsuranceTypeModel obj= mProOrderModel.mInsuranceTypeModels.get(i);
						if (mProOrderModel.getInsuranceType().equals(obj.getInsuranceType())) {
							selectInsuranceType = i;
							mInsurancePrice = obj.getInsurancePrice();
							mInsuranceComp = obj.getInsuranceComp();
							mInsuranceType = obj.getInsuranceType();
							mInsuAgreementName = obj.getInsuranceAgreementName();
							mInsuAgreementUrl = obj.getInsuranceTypeWebUrl();
						}
					}
					if (selectInsuranceType < 0) {
						selectInsuranceType = 0;
						mInsurancePrice = mProOrderModel.mInsuranceTypeModels.get(0).getInsurancePrice(); 
						mInsuranceComp = mProOrderModel.mInsuranceTypeModels.get(0).getInsuranceComp(); 
						mInsuranceType = mProOrderModel.mInsuranceTypeModels.get(0).getInsuranceType(); 
						mInsuAgreementName = mProOrderModel.mInsuranceTypeModels.get(0).getInsuranceAgreementName(); 
						mInsuAgreementUrl = mProOrderModel.mInsuranceTypeModels.get(0).getInsuranceTypeWebUrl(); 
					}
				}
				// The type spinner lists the type names in model order, so its positions index
				// mInsuranceTypeModels directly, which the UPDATE_SPINNER_INSURANCE_TYPE case
				// relies on.
				tempArr = new String[size];
				for (int i = 0; i < size; i++) {
					InsuranceTypeModel obj = mProOrderModel.mInsuranceTypeModels.get(i);
					tempArr[i] = obj.getInsuranceTypeName();
				}
				ArrayAdapter<String> adapter = new ArrayAdapter<String>(
						BuyTicketActivity.this,
						R.layout.spinner_item, tempArr
						);
			    // 保险类型
				app_spinner_insurance_type.setAdapter(adapter);
				app_spinner_insurance_type.setSelection(selectInsuranceType);
			}
			// Runs after the default type is chosen, so the labels show its price, company and
			// agreement.
			updateInsuranceTypeUI();
			
			// 支付总额
			updateTotal();
			
			// 领票人
			updateTicketReceivers();
			
			// 更新取票方式提示	
			updateTakeTicketMode();
		}
	}
	
	/**
	 * Rebuilds the insured list to run from 0 through the ticket count and the child list from 0
	 * through min(ticket count, 5). Example: ticket position 1 means 2 tickets, so both lists
	 * become "0 张", "1 张", "2 张".
	 */
	void updateSpinnerCount() {
		int select = app_spinner_ticket.getSelectedItemPosition();
		if (select > -1) {
			int count = select + 1;
		    // 参保
			String[] tempInArr = new String[count + 1];
			tempInArr[0] = "0 张";
			for (int i = 0; i < count; i++) {
				tempInArr[i+1] = ((i + 1) + " 张");
			}
			// Positions are read before setAdapter and set again after it, so rebuilding a list
			// does not lose the user's choice.
			int insurancePos = app_spinner_insurance.getSelectedItemPosition();
			ArrayAdapter<String> adapter2 = new ArrayAdapter<String>(
					BuyTicketActivity.this,
					R.layout.spinner_item, tempInArr
					);
            app_spinner_insurance.setAdapter(adapter2);
            app_spinner_insurance.setSelection(insurancePos);
            
            int childCount = 5;
            if (count < 5) {
            	childCount = count;
            }
            
            String[] tempChildArr = new String[childCount + 1];
			tempChildArr[0] = "0 张";
			for (int i = 0; i < childCount; i++) {
				tempChildArr[i+1] = ((i + 1) + " 张");
			}
			
			int childPos = app_spinner_childticket.getSelectedItemPosition();
            ArrayAdapter<String> adapter3 = new ArrayAdapter<String>(
            		BuyTicketActivity.this,
            		R.layout.spinner_item, tempChildArr
            		);
			app_spinner_childticket.setAdapter(adapter3);
			app_spinner_childticket.setSelection(childPos);
			
		}
	}
	
	/**
	 * 从本地缓存读取联系人列表
	 */
	public void updateReceiverShare() {
		// Replaces receiverModels with the cached JSON list; an empty or missing value keeps the
		// list already held.
		String saveReceiverStr = SharedUtil.getSharedPreferencesValue(
				TicketApplication.getInstance(), "SHARE_RECEIVERS", "");
		//保存最新的联系人
		if (!StringUtils.isNull(saveReceiverStr)) {
			receiverModels = (ArrayList<ReceiverModel>) JsonUtils.bindDataList(saveReceiverStr, ReceiverModel.class);
		}
	}
	
	/**
	 * Handles the buy button, the three picker rows and the two agreement links, dispatching on
	 * the view id.
	 */
	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.app_btn_buy) {//购票
			if (mProOrderModel == null) {
				ToastUtil.showMessage(BuyTicketActivity.this, "缺少订单信息，请返回重新选择车次");
				return;
			}
			if (mReceiverModel == null) {
				ToastUtil.showMessage(BuyTicketActivity.this, "请选择领票人");
				return;
			}
			
			if (app_check_pay != null && !app_check_pay.isChecked()) {
				ToastUtil.showMessage(BuyTicketActivity.this, "请同意协议");
				return;
			}
			
			// Reloads the cache so the ids chosen in the picker resolve to current receiver
			// records.
			updateReceiverShare();
			
			ReceiverModel mTicketReceiver = mReceiverModel;//领票人
			int insuranceCount = app_spinner_insurance.getSelectedItemPosition();
			ArrayList<ReceiverModel> insurances = new ArrayList<ReceiverModel>(1);
			// Each insured id is matched against the cache, and the order goes ahead only if the
			// number of matches equals the insured count. For example, 2 insured with one id
			// missing from the cache stops here with a prompt.
			if (insuranceCount > 0) {
				
				if (receiverModels != null && receiverModels.size() > 0) {
					String rids[] = insuranceReceiverIds.split("##");
					if (rids != null && rids.length > 0) {//已选中的被保险人
						for (int i = 0; i < rids.length; i++) {
							String rid = rids[i];
							if (!StringUtils.isNull(rid)) {
								//查找联系人的记录
								for (int j = 0; j < receiverModels.size(); j++) {
									ReceiverModel r = receiverModels.get(j);
									if (rid.equals(r.getMemberReceiverId())) {
										insurances.add(r);
									}
								}
							}
						}
					}
				}
				
				if (insurances == null || insuranceCount != insurances.size()) {
					ToastUtil.showMessage(BuyTicketActivity.this, "请选择参保人(" + insuranceCount + "人)");
					return;
				}
			}

			UserModel mUserModel = Config.getUser(TicketApplication.getInstance());
			//领票人证件信息
			String idCardNo = mTicketReceiver.getIdCardNo();
			String idCardType = mTicketReceiver.getIdCardType();
			//保险商支付费用
			String insuranceAmount = "" + StringUtils.str2Int(mProOrderModel.getInsuranceFee(), 0) * insuranceCount;
			if (selectInsuranceType > -1 && !StringUtils.isNull(mInsurancePrice)) {
				insuranceAmount = "" + StringUtils.str2Int(mInsurancePrice, 0) * insuranceCount;
			}
			//保险商
			String insuranceType = mProOrderModel.getInsuranceType();
			if (selectInsuranceType > -1 && !StringUtils.isNull(mInsuranceType)) {
				insuranceType = mInsuranceType;
			}
			//保险人
			String insuranceList = "";
			// Insured persons are sent as their getUrlStr values joined with ";", in the order
			// their ids were stored.
			for (int i = 0; i < insuranceCount && insurances != null; i++) {
				if (i < insurances.size()) {
					if(i != 0){
						insuranceList += ";";
					}
					ReceiverModel r = insurances.get(i);
					insuranceList += r.getUrlStr();
				}
			}
			String flightOnlineDetailId = mProOrderModel.getFlightOnlineDetailId();
			String arriveRegionName = mProOrderModel.getArriveRegionName();
			String flightDate = mProOrderModel.getFlightDate();
			String flightNo = mProOrderModel.getFlightNo();
			String flightTime = mProOrderModel.getFlightTime();
			String fromRegionName = mProOrderModel.getFromRegionName();
			String fromSystem = mProOrderModel.getFromSystem();
			String halfPrice = mProOrderModel.getHalfPrice();
			String lastCount = mProOrderModel.getLastCount();
			String price = mProOrderModel.getPrice();
			String stationName = mProOrderModel.getStationName();
			//用户信息
			String loginName = mUserModel.getLoginName();
			String memberId = mUserModel.getMemberId();
			String memberReceiverId = mTicketReceiver.getMemberReceiverId();
			//订单支付金额
			String orderAmount = "" + updateTotal();
			String piaoAmount = mProOrderModel.getPiaoAmount();
			// Ticket count is the position + 1 and child count is the position itself, matching
			// the spinner item lists.
			String piaoCount = "" + (app_spinner_ticket.getSelectedItemPosition() + 1);
			String childCount = "" + (app_spinner_childticket.getSelectedItemPosition());
			
			//实名制相关
			mUserModel.getRealName();
			String receiverName = mTicketReceiver.getReceiverName(); //领票人姓名
			String receiverMobilePhone = mTicketReceiver.getMobilePhone();
			String email = mProOrderModel.getEmail(); //购票邮箱
			String mobilePhone = mProOrderModel.getMobilePhone();  //联系方式
			
			//快递相关
			if (takepiaotypes == 1) { //快递
				String address = mTicketReceiver.getAddress();//快递地址
				String expressDateInfo = "工作日,双休日,节假日均可送票"; 
				if (expressmode == 1) {
					expressDateInfo = "只工作日送票(双休日,节假日不用送)";
				} else if (expressmode == 2) {
					expressDateInfo = "只双休日,节假日送票(工作日不用送)";
				}
				 
				String expressFee = mProOrderModel.getExpressFee();//金额
				String isExpressBill = "N";//默认不要发票
				if (isexpressbill == 1) {
					isExpressBill = "Y";
				}
				/**
				 * 快递方式
				 */
				doAsync(new Request(RequestConstant.getAddOrderExpressUri(
						address,
						arriveRegionName,
						"" + childCount, 
						email,
						expressDateInfo,
						expressFee, 
						flightDate, 
						flightNo, 
						flightOnlineDetailId, 
						flightTime, 
						fromRegionName, 
						fromSystem, 
						halfPrice,
						idCardNo,
						idCardType,
						insuranceAmount,
						"" + insuranceCount, 
						insuranceList, 
						insuranceType,
						isExpressBill, //发票 Y/N
						lastCount,
						loginName, 
						memberId, 
						memberReceiverId, 
						mobilePhone, 
						orderAmount,
						piaoAmount, 
						piaoCount,
						price, 
						receiverMobilePhone, 
						receiverName,
						stationName
						)) {
					// On success with an order id in "data", opens OrderDetailActivity in pay mode
					// and finishes this screen; an empty "data" leaves the user here.
					@Override
					protected void onSuccess(Map<?, ?> map) {
						String jsonData = (String) map.get("data");
						if (!StringUtils.isNull(jsonData)) {
							String orderRecId = JsonUtils.getValue(jsonData, "orderRecId");
							ToastUtil.showMessage(BuyTicketActivity.this,
									"下单成功！");
							Intent intent = new Intent(BuyTicketActivity.this,
									OrderDetailActivity.class);
							intent.putExtra("orderRecId", "" + orderRecId);
							intent.putExtra("orderAction", "pay");
							startActivity(intent);
							overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
							finish();
						}
					}

					@Override
					protected void onFailure(Map<?, ?> map) {
						if (map!= null && !StringUtils.isNull((String)map.get("msg"))) {
							String msg = (String) map.get("msg");
							ToastUtil.showMessage(BuyTicketActivity.this, msg
									+ "");
						} else {
							ToastUtil.showMessage(BuyTicketActivity.this,
									"请求失败");
						}
					}
				});
			} else {
				/**
				 * 到站取票
				 */
				doAsync(new Request(RequestConstant.getAddOrderToStationUri(
						arriveRegionName,//到达市名
						childCount,//儿童票
						email, //购票邮箱
						flightDate, //航班日期 
						flightNo, //航班编号 
						flightOnlineDetailId,//航班在线代码 
						flightTime,//航班时间 
						fromRegionName,//出发市名 
						fromSystem,//系统 
						halfPrice,//半价 
						idCardNo,//证件号 
						idCardType,//证件类型 
						insuranceAmount,//保险费用
						"" + insuranceCount, //保险
						insuranceList, //被保险人
						insuranceType,//保险类型
						lastCount,//剩余数量
						loginName, //会员登录名
						memberId, 
						memberReceiverId,//领票人id
						mobilePhone, //联系方式
						orderAmount, //订单支付金额
						piaoAmount,
						piaoCount, //几张票
						price,//金额
						receiverMobilePhone,
						receiverName, //领票人姓名
						stationName//站名称
						)) {
					// Same outcome as the express request: open the order detail for payment and
					// close this screen.
					@Override
					protected void onSuccess(Map<?, ?> map) {
						String jsonData = (String) map.get("data");
						if (!StringUtils.isNull(jsonData)) {
							String orderRecId = JsonUtils.getValue(jsonData, "orderRecId");
							ToastUtil.showMessage(BuyTicketActivity.this,
									"下单成功！");
							Intent intent = new Intent(BuyTicketActivity.this,
									OrderDetailActivity.class);
							intent.putExtra("orderRecId", "" + orderRecId);
							intent.putExtra("orderAction", "pay");
							startActivity(intent);
							overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
							finish();
						}
					}

					@Override
					protected void onFailure(Map<?, ?> map) {
						if (map!= null && !StringUtils.isNull((String)map.get("msg"))) {
							String msg = (String) map.get("msg");
							ToastUtil.showMessage(BuyTicketActivity.this, msg
									+ "");
						} else {
							ToastUtil.showMessage(BuyTicketActivity.this,
									"请求失败");
						}
					}
				});
			}
		} else if (id == R.id.app_txt_ticket_plate) {//领票人
			// The picker is asked for exactly one person and gets the current receiver id so it
			// can show it as selected.
			final int needNum = 1;//领票人只要一个
			String ticketReceiverIds = "";
			if (mReceiverModel != null) {
				ticketReceiverIds = mReceiverModel.getMemberReceiverId();
			}
			Intent intent = new Intent(BuyTicketActivity.this,
					MyReceiversListActivity.class);
			intent.putExtra("title", "请选择领票人");
			intent.putExtra("needNum", needNum);//需要乘车人个数
			intent.putExtra("selectedReceiverIds", "" + ticketReceiverIds);
			startActivityForResult(intent, FLAG_CHOOSE_RECEIVER_TICKET);
			overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
		} else if (id == R.id.app_txt_insurance_plate) {//被保险人
			int needNum;//被保险人个数
			Intent intent = new Intent(BuyTicketActivity.this,
					MyReceiversListActivity.class);
			// The number of insured persons to pick is the insurance spinner position; at 0 the
			// picker is not opened.
			needNum = app_spinner_insurance.getSelectedItemPosition();
			if (needNum < 1) {
				ToastUtil.showMessage(BuyTicketActivity.this, "未选择参保人数");
			} else {
				intent.putExtra("title", "请选择参保人("+needNum+"人)");
				intent.putExtra("needNum", needNum);//需要乘车人个数
				intent.putExtra("selectedReceiverIds", "" + insuranceReceiverIds);
				startActivityForResult(intent, FLAG_CHOOSE_RECEIVER_INSURANCE);
				overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
			}
		} else if (id == R.id.app_txt_get_ticket_plate) {//取票方式
			// Express delivery is offered only when validTakePiaoTypes contains "express" and the
			// receiver has an address. The current choices and the express tip are passed so the
			// mode screen starts from them.
			if (mProOrderModel != null) {
				String validTakePiaoTypes = mProOrderModel.getValidTakePiaoTypes();
				if (StringUtils.isNull(validTakePiaoTypes)
						|| validTakePiaoTypes.indexOf("express") <= -1) {
					ToastUtil.showMessage(BuyTicketActivity.this,
							"此订单只能选择 到站取票！");
				} else {
					
					if (mReceiverModel != null && !StringUtils.isNull(mReceiverModel.getAddress())) {
						Intent intent = new Intent(BuyTicketActivity.this,
								GetTicketModeActivity.class);
						intent.putExtra("address", "" + mReceiverModel.getAddress());
						intent.putExtra("takepiaotypes", takepiaotypes);
						intent.putExtra("expressmode", expressmode);
						intent.putExtra("isexpressbill", isexpressbill);
						intent.putExtra("expressTip", mProOrderModel.getExpressTip());
						startActivityForResult(intent, FLAG_CHOOSE_TAKE_TICKET_MODE);
						overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
					} else {
						ToastUtil.showMessage(BuyTicketActivity.this, "请选择含有快递地址的领票人");
					}
				}
			}
		} else if (id == R.id.app_txt_agreement) {//协议
			if (mProOrderModel != null) {
				showWebView(mProOrderModel.getAgreementName(),mProOrderModel.getAgreementUrl());
			}
		} else if (id == R.id.app_txt_insuagreement) {//保险协议
			if (mProOrderModel != null) {
				// A chosen type's agreement is shown when it has a URL; otherwise the order's
				// default insurance agreement is shown.
				if (selectInsuranceType > -1 && !StringUtils.isNull(mInsuAgreementUrl)) {
					showWebView(mInsuAgreementName,mInsuAgreementUrl);
				} else {
					showWebView(mProOrderModel.getInsuAgreementName(),mProOrderModel.getInsuAgreementUrl());
				}
			}
		}
	}

	/**
	 * Applies picker results only on RESULT_OK with data. Each branch stores the choice and posts
	 * a message, so the views are rebuilt in onHandleMessage.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK && data != null) {
			if (requestCode == FLAG_CHOOSE_RECEIVER_TICKET) {//领票人
				if (mReceiverModel != null) {
					mReceiverModel.getMemberReceiverId();
				}
				// The old receiver is dropped first, so an id missing from the cache leaves no
				// receiver and buying then asks for one. Only the first id of a "##" list is used.
				mReceiverModel = null;
				String selectedReceiverIds = data
						.getStringExtra("selectedReceiverIds");
				String rids[] = selectedReceiverIds.split("##");
				if (rids != null && rids.length > 0) {//分割
					selectedReceiverIds = rids[0];
				}

				if(!StringUtils.isNull(selectedReceiverIds)) {
					updateReceiverShare();
					if (receiverModels != null && receiverModels.size() > 0) {
						for (int i = 0; i < receiverModels.size(); i++) {
							String id = receiverModels.get(i).getMemberReceiverId();
							if (selectedReceiverIds.equals(id)) {
								mReceiverModel = receiverModels.get(i);
								break;
							}
						}
					}
				}
				sendMessage(UPDATE_RECEIVERS_TICKET);
			} else if (requestCode == FLAG_CHOOSE_RECEIVER_INSURANCE) {//被保险人
				String selectedReceiverIds = data
						.getStringExtra("selectedReceiverIds");
				// Redraws only when the picker returned a different id string.
				if (!insuranceReceiverIds.equals(selectedReceiverIds)) {
					insuranceReceiverIds = selectedReceiverIds;
					sendMessage(UPDATE_RECEIVERS_INSURANCE);
				}
			} else if (requestCode == FLAG_CHOOSE_TAKE_TICKET_MODE) {//取票方式
				// Missing extras default to 0, i.e. station pickup, every-day delivery and no
				// invoice.
				takepiaotypes = data.getIntExtra("takepiaotypes", 0);
				expressmode = data.getIntExtra("expressmode", 0);
				isexpressbill = data.getIntExtra("isexpressbill", 0);
				sendMessage(UPDATE_TAKE_TICKET_MODE);
			}
		}
	}
	
	/**
	 * Keeps only the first count non-empty ids of insuranceReceiverIds. Example: "a##b##c##" with
	 * count 2 becomes "a##b##". The insured list is redrawn only when the string actually changes.
	 */
	protected void setInsuranceCount(int count) {
		String temps = "";
		String rids[] = insuranceReceiverIds.split("##");
		if (rids != null && rids.length > 0) {
			for(int i = 0; i < rids.length && i < count; i++) {
				if (!StringUtils.isNull(rids[i])) {
					temps += rids[i] + "##";
				}
			}
		}
		if (!insuranceReceiverIds.equals(temps)) {
			insuranceReceiverIds = temps;
			updateInsuranceReceivers();
		}
	}

	/**
	 * Builds one receiver card with two rows: the name, with the sex in parentheses when known,
	 * beside the phone; then the id type beside the id number. A null receiver gives an empty
	 * card.
	 */
	protected View getReceiverView(ReceiverModel obj) {
		LinearLayout convertView = (LinearLayout) mLayoutInflater.inflate(
				R.layout.item_receiver, null, false);
		if (obj != null) {//ReceiverName   Sex
			if (StringUtils.isNull(obj.getSex())) {
				convertView.addView(getViewItem1("" + obj.getReceiverName(), "" + obj.getMobilePhone()));
			} else {
				convertView.addView(getViewItem1(obj.getReceiverName() + " (" + obj.getSex() + ")", 
						obj.getMobilePhone()));
			}
			convertView.addView(getViewItem1("" + obj.getIdCardType(), "" + obj.getIdCardNo()));
		}
		return convertView;
	}

	/**
	 * Computes and shows the order total and returns it; it returns 0 without touching the label
	 * when the label or order model is missing. Example: price 50.5 × 2 tickets = 101.0, agent fee
	 * 5, insurance 3 × 2 insured = 6, total 112.0; with express fee 10 it is 122.0, shown as "￥
	 * 122.0 元".
	 */
	public float updateTotal() {
		float total = 0;
		if (app_txt_total != null && mProOrderModel != null) {
			int ticketNum = app_spinner_ticket.getSelectedItemPosition() + 1;
			int insuranceNum = app_spinner_insurance.getSelectedItemPosition();
			float piaoPrice = StringUtils.str2Float(mProOrderModel.getPiaoPrice(), 0);
			float agentFee = StringUtils.str2Float(mProOrderModel.getAgentFee(), 0);
			int insuranceFee = StringUtils.str2Int(mProOrderModel.getInsuranceFee(), 0);
			
			if (selectInsuranceType > -1 && !StringUtils.isNull(mInsurancePrice)) {
				insuranceFee = StringUtils.str2Int(mInsurancePrice, 0);
			}
			
			// The float price passes through its decimal string into BigDecimal, so 50.5 × 2 is
			// multiplied as decimals before converting back to float.
			float piaoAllPrice = new BigDecimal("" + piaoPrice).multiply(new BigDecimal("" + ticketNum)).floatValue();
			
			//保险是否免费
			if ("true".equals(mProOrderModel.getInsuFreeFlag())) {
				// Free insurance drops the insurance term entirely, whatever the insured count.
				total = piaoAllPrice + agentFee;
			} else {
				total = piaoAllPrice + agentFee + insuranceFee * insuranceNum;
			}
			
			// The express fee is parsed as an integer and added once per order, not per ticket.
			if (takepiaotypes == 1) {
				int expressFee = StringUtils.str2Int(mProOrderModel.getExpressFee(), 0);
				total += expressFee;
			}
			app_txt_total.setText("￥ " + total + " 元");
		}
		return total;
	}

	/**
	 * Redraws the receiver card for mReceiverModel and leaves the plate empty when none is chosen.
	 */
	public void updateTicketReceivers() {
		if (app_ticket_man_plate != null) {
			updateReceiverShare();
			app_ticket_man_plate.removeAllViews();
			if (mReceiverModel != null) {
				View child = getReceiverView(mReceiverModel);
				app_ticket_man_plate.addView(child);
				
				//领票人没有快递地址时，恢复为到站取票
				if (StringUtils.isNull(mReceiverModel.getAddress())) {
					//快递相关
					takepiaotypes = 0;
					expressmode = 0;
					isexpressbill = 0;
					// Refreshing the mode text also reprices, which removes any express fee from
					// the total.
					updateTakeTicketMode();
				}
			}
		}
	}

	/**
	 * Rebuilds the insured cards from insuranceReceiverIds in stored order, counting only ids
	 * found in the cache. That count and the insurer's name go into the header, with a chosen
	 * type's company overriding the order's.
	 */
	public void updateInsuranceReceivers() {
		if (app_insurance_man_plate != null) {
			updateReceiverShare();
			app_insurance_man_plate.removeAllViews();
			int insuranceNums = 0;
			if (receiverModels != null && receiverModels.size() > 0) {
				String rids[] = insuranceReceiverIds.split("##");
				if (rids != null && rids.length > 0) {//已选中的被保险人
					for (int i = 0; i < rids.length; i++) {
						String id = rids[i];
						if (!StringUtils.isNull(id)) {
							//查找联系人的记录
							for (int j = 0; j < receiverModels.size(); j++) {
								ReceiverModel r = receiverModels.get(j);
								if (id.equals(r.getMemberReceiverId())) {
									View child = getReceiverView(r);
									app_insurance_man_plate.addView(child);
									insuranceNums ++;
								}
							}
						}
					}
				}
			}
			
			if (app_txt_insurance_plate != null) {
				String insuranceComp = mProOrderModel.getInsuranceComp();
				if (selectInsuranceType > -1 && !StringUtils.isNull(mInsuranceComp)) {
					insuranceComp = mInsuranceComp;
				}
				app_txt_insurance_plate.setText("被保险人信息(已购买"+insuranceNums+"份由" + insuranceComp + "提供)");
			}
		}
	}

	/**
	 * Writes the take-ticket summary: station pickup, or for express the fee, delivery days and
	 * invoice choice on separate lines. An empty or "0" express fee shows as undefined. It ends by
	 * repricing, so switching modes adds or removes the express fee.
	 */
	public void updateTakeTicketMode() {
		if (app_txt_get_ticket != null) {
			String ticketModeStr = "到站取票";
			if (takepiaotypes == 1) { //快递
				String expressFee = mProOrderModel.getExpressFee();
				if (StringUtils.isNull(expressFee) || "0".equals(expressFee)) {
					ticketModeStr = "快递送票上门,快递费用未定义";
				} else {
					ticketModeStr = "快递送票上门,快递费用" + mProOrderModel.getExpressFee() + "元";
				}
				
				if (expressmode == 1) {
					ticketModeStr += "\n只工作日送票(双休日,节假日不用送)";
				} else if (expressmode == 2) {
					ticketModeStr += "\n只双休日,节假日送票(工作日不用送)";
				} else {
					ticketModeStr += "\n工作日,双休日,节假日均可送票";
				}
				
				if (isexpressbill == 1) {
					ticketModeStr += "\n需要发票";
				} else {
					ticketModeStr += "\n不需要发票";
				}
			}
			app_txt_get_ticket.setText(ticketModeStr);
			updateTotal();//重算价格
		}
	}
	
	/**
	 * With more than one insurance type, the price, company and agreement name come from the
	 * selected type, falling back to the order's defaults when the type has none; the type row
	 * shows only while insurance is on. With one type or none, only the order's defaults are shown.
	 */
	public void updateInsuranceTypeUI() {
		if (app_insurance_plate3 != null) {
			if (mProOrderModel != null) {
				if (mProOrderModel != null && mProOrderModel.mInsuranceTypeModels != null && 
						mProOrderModel.mInsuranceTypeModels.size() > 1) {
					if ("true".equals(mProOrderModel.getInsuranceFlag())) {
						app_insurance_plate3.setVisibility(View.VISIBLE);
					}
					//保险费
					String insuranceStr = this.getResources().getString(R.string.app_string_insurance);
					String insuranceHtml = String.format(insuranceStr, "<font color=#FF0000>￥" + mProOrderModel.getInsuranceFee() + "</font>");
					if (selectInsuranceType > -1 && !StringUtils.isNull(mInsurancePrice)) {
						insuranceHtml = String.format(insuranceStr, "<font color=#FF0000>￥" + mInsurancePrice + "</font>");
					}
					app_txt_insurance.setText(Html.fromHtml(insuranceHtml));
					if (app_txt_insurance_plate != null) {
						if (selectInsuranceType > -1 && !StringUtils.isNull(mInsuranceComp)) {
							app_txt_insurance_plate.setText("被保险人信息(保险由" + mInsuranceComp + "提供)");
						} else {
							app_txt_insurance_plate.setText("被保险人信息(保险由" + mProOrderModel.getInsuranceComp() + "提供)");
						}
					}
					if (selectInsuranceType > -1 && !StringUtils.isNull(mInsuAgreementName)) {
						app_txt_insuagreement.setText(mInsuAgreementName + "");
					} else {
						app_txt_insuagreement.setText(mProOrderModel.getInsuAgreementName() + "");
					}
				} else {
					//保险费
					String insuranceStr = this.getResources().getString(R.string.app_string_insurance);
					String insuranceHtml = String.format(insuranceStr, "<font color=#FF0000>￥" + mProOrderModel.getInsuranceFee() + "</font>");
					app_txt_insurance.setText(Html.fromHtml(insuranceHtml));
		  
					//协议名称
					app_txt_agreement.setText(mProOrderModel.getAgreementName() + "");
					app_txt_insuagreement.setText(mProOrderModel.getInsuAgreementName() + ""); 
				}
			} else {
				app_insurance_plate3.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Inflates a title/content row; getReceiverView uses it for each line of a receiver card.
	 */
	protected View getViewItem1(String title, String content) {// 联系人
		View convertView = mLayoutInflater.inflate(R.layout.order_item1, null,
				false);

		TextView orderTitle = (TextView) convertView
				.findViewById(R.id.order_item1_txt_title);
		orderTitle.setText(title);

		TextView orderContent = (TextView) convertView
				.findViewById(R.id.order_item1_txt_content);
		orderContent.setText(content);

		return convertView;
	}

	/**
	 * Inflates a single-text row and sets its content.
	 */
	protected View getViewItem2(String content) {//证件信息
		View convertView = mLayoutInflater.inflate(R.layout.order_item2, null,
				false);

		TextView orderContent = (TextView) convertView
				.findViewById(R.id.order_item2_txt_content);
		orderContent.setText(content);

		return convertView;
	}
	
	/**
	 * Shows the agreement page in a dialog, and shows nothing when the title or URL is empty. The
	 * WebView is looked up and loaded in the dialog's onCreate, which runs when show() first
	 * displays it, after setContentView has inflated the layout.
	 */
	private void showWebView(String title,final String url) {
		if (StringUtils.isNull(url) || StringUtils.isNull(title)) {
			
		} else {
	        Dialog dialog =  new Dialog(this,
	    	        R.style.Holo_Theme_Dialog_Light) {
	        	@Override
	            protected void onCreate(Bundle savedInstanceState){
	            	super.onCreate(savedInstanceState);
	            	setContentView(R.layout.agreement);
		            WebView webView = (WebView) findViewById(R.id.app_text_agreement_web);
		            webView.loadUrl(url);
	            }
	        };
	        dialog.setTitle(title);

	        dialog.show();
		}
	}

}
