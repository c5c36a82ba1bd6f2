/*
 * Lets the user choose how to receive a ticket: pick it up at the station, or have it sent by
 * express. For express, the user also picks a delivery mode and whether to include a bill. The
 * caller's current choices arrive as intent extras and preset the radio buttons and checkbox in
 * init. Checking or unchecking the express radio posts a message, and onHandleMessage shows or
 * hides the express panel in response. Confirming writes the three choices back as integer extras
 * on the RESULT_OK intent and closes the screen.
 */
package com.sh.southstation.ticket.activity.single;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.sh.southstation.ticket.R;
import com.sh.southstation.ticket.base.BaseActivity;
import com.sh.southstation.ticket.util.StringUtils;

import org.holoeverywhere.widget.CheckBox;
import org.holoeverywhere.widget.LinearLayout;
import org.holoeverywhere.widget.RadioButton;

public class GetTicketModeActivity extends BaseActivity implements View.OnClickListener{

	private static final String TAG = "GetTicketModeActivity";

	/**
	 * Message code that onHandleMessage handles by syncing the express panel's visibility with the
	 * express radio button.
	 */
	private static final int TOGGLE_EXPRESS_PLATE = 1000;

	private RadioButton app_radio_tostation;
	private RadioButton app_radio_express;

	private RadioButton app_radio_express_mode1;
	private RadioButton app_radio_express_mode2;
	private RadioButton app_radio_express_mode3;

	private CheckBox app_check_express_bill;

	private LinearLayout app_plate_express;

	/**
	 * Initial choices copied from the intent, and later overwritten by onClick: takepiaotypes 1
	 * means express and any other value means station pickup; expressmode 0, 1 and 2 select mode1,
	 * mode2 and mode3.
	 */
	private String address = "";
	private int takepiaotypes = 0;
	private int expressmode = 0;
	private int isexpressbill = 0;
	
	private String expressTip = "";

	private TextView app_txt_express_address;
	private TextView app_txt_express_tip;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		// The extras are read before super.onCreate, so any setup the base class runs from there
		// already sees them.
		Intent intent = getIntent();
		if(intent != null){
			address = intent.getStringExtra("address");
			takepiaotypes = intent.getIntExtra("takepiaotypes", 0);
			expressmode = intent.getIntExtra("expressmode", 0);
			isexpressbill = intent.getIntExtra("isexpressbill", 0);

			expressTip = intent.getStringExtra("expressTip");

			// Each '#' becomes a line break under a fixed heading line, so "a#b" turns into
			// "注意\na\nb". When there is no extra, expressTip stays null and the tip view keeps its
			// layout text.
			if(expressTip != null){
				expressTip = "注意\n" + expressTip.replace("#", "\n");
			}
		}

		// The base class's setup presumably calls init; that is where these fields are applied to
		// the views.
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onHandleMessage(Message msg) {

		switch(msg.what){
		// This runs for every checked-state change of the express radio, so the panel follows the
		// radio in both directions.
		case TOGGLE_EXPRESS_PLATE:
			if(app_radio_express != null){
				if(app_radio_express.isChecked()){
					app_plate_express.setVisibility(View.VISIBLE);			
				}else{
					app_plate_express.setVisibility(View.INVISIBLE);
				}
			}
			break;
		}
	}

	@Override
	public void onPrepareData() {

	}

	@Override
	protected void init() {
		super.init();

		if(mBack != null){
			mBack.setVisibility(View.VISIBLE);
		}

		setTitle("领票方式");

		setFuncBtn("确认");
		app_btn_func.setOnClickListener(this);
		
		app_txt_express_address = (TextView) rootView.findViewById(R.id.app_txt_express_address);
		if(app_txt_express_address != null){

			// An empty or missing address still shows the sentence, just without the appended
			// address line.
			if(StringUtils.isNull(address)){
				app_txt_express_address.setText("快递地址将使用领票人的地址");
			}else{
				app_txt_express_address.setText("快递地址将使用领票人的地址：\n" + address);
			}
		}

		app_radio_tostation = (RadioButton) rootView.findViewById(R.id.app_radio_tostation);
		app_radio_express = (RadioButton) rootView.findViewById(R.id.app_radio_express);

		app_radio_express.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				sendMessage(TOGGLE_EXPRESS_PLATE);
			}
		});

		app_radio_express_mode1 = (RadioButton) rootView.findViewById(R.id.app_radio_express_mode1);
		app_radio_express_mode2 = (RadioButton) rootView.findViewById(R.id.app_radio_express_mode2);
		app_radio_express_mode3 = (RadioButton) rootView.findViewById(R.id.app_radio_express_mode3);
		app_check_express_bill = (CheckBox) rootView.findViewById(R.id.app_check_express_bill);
		app_plate_express = (LinearLayout) rootView.findViewById(R.id.app_plate_express);

		// Visibility is set directly here, not through the message, so the panel is right on first
		// display.
		if(takepiaotypes == 1){
			app_radio_express.setChecked(true);

			app_plate_express.setVisibility(View.VISIBLE);
		}else{
			app_radio_tostation.setChecked(true);

			app_plate_express.setVisibility(View.INVISIBLE);
		}
		
		// Values outside 0..2 fall back to mode1, the same choice onClick encodes as 0.
		if(expressmode == 1){
			app_radio_express_mode2.setChecked(true);
		}else if(expressmode == 2){
			app_radio_express_mode3.setChecked(true);
		}else{
			app_radio_express_mode1.setChecked(true);
		}    			
		
		// Only 1 checks the box; any other value leaves it in its layout default state.
		if(isexpressbill == 1){
			app_check_express_bill.setChecked(true);
		}    		
		
		app_txt_express_tip = (TextView) rootView.findViewById(R.id.app_txt_express_tip);
		if(expressTip != null){
			app_txt_express_tip.setText(expressTip);
		}	    	
	}

	@Override
	public void onClick(View v) {

		int resId = v.getId();
		if(resId == R.id.app_btn_func){

			// Station pickup resets the express fields to 0, so stale express choices are never
			// returned.
			if(app_radio_tostation.isChecked()){
				takepiaotypes = 0;
				expressmode = 0;
				isexpressbill = 0;
			}else{
				takepiaotypes = 1;

				// This is the inverse of the mapping in init: mode2 gives 1, mode3 gives 2,
				// anything else gives 0.
				if(app_radio_express_mode2.isChecked()){
					expressmode = 1;
				}else if(app_radio_express_mode3.isChecked()){
					expressmode = 2;
				}else{
					expressmode = 0;
				}					

				if(app_check_express_bill.isChecked()){
					isexpressbill = 1;				
				}else{
					isexpressbill = 0;					
				}	
			}

			Intent intent = new Intent();
			intent.putExtra("takepiaotypes", takepiaotypes);
			intent.putExtra("expressmode", expressmode);
			intent.putExtra("isexpressbill", isexpressbill);

			// The caller gets the three integers but not the address or tip, which are
			// display-only here.
			setResult(RESULT_OK, intent);
			finish();
		}
	}
}
