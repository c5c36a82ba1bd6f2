/*
 * Shows the outcome of a payment, chosen by the "state" intent extra, and sends the user back to
 * the main screen. init reads the extra and fills in the views. It then attaches a button listener
 * that opens AppMainActivity with a "tabId" extra, 2 after a failure and 1 otherwise, and closes
 * this screen.
 */
package com.sh.southstation.ticket.activity.single;

import android.content.Intent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.sh.southstation.ticket.R;
import com.sh.southstation.ticket.activity.AppMainActivity;
import com.sh.southstation.ticket.base.BaseActivity;

public class PayResultActivity extends BaseActivity implements OnClickListener{

	private static final String TAG=PayResultActivity.class.getSimpleName();
	
	/**
	 * This default holds only when there is no intent. An intent without the extra overwrites it
	 * with null, and null still takes the non-failure branch.
	 */
	private String state="PAY_SUCCESS";
	
	public static final String PAY_SUCCESS="PAY_SUCCESS";
	public static final String PAY_FAILURE="PAY_FAILURE";
	
	private ImageView app_img_pay;
	private TextView app_txt_pay1;
	private TextView app_txt_pay2;
	private Button app_btn_do_next;
	
	@Override
	protected void init() {
		super.init();
		Intent intent =getIntent();
		if(intent!=null){
			state=intent.getStringExtra("state");
		}
		if(mBack!=null){
			mBack.setVisibility(View.VISIBLE);
		}
		setTitle("支付结果");
			
		app_img_pay=(ImageView) rootView.findViewById(R.id.app_img_pay);
		app_txt_pay1=(TextView) rootView.findViewById(R.id.app_txt_pay1);
		app_txt_pay2=(TextView) rootView.findViewById(R.id.app_txt_pay2);
		app_btn_do_next=(Button) rootView.findViewById(R.id.app_btn_do_next);
		
		// Only an exact PAY_FAILURE match changes the image and texts. Any other value, null
		// included, keeps what the layout already shows and only wires the button.
		if(PAY_FAILURE.equals(state)){
			app_img_pay.setImageResource(R.drawable.app_icon_pa_failure);
			app_txt_pay1.setText("支付失败");
			app_txt_pay2.setText("请重新支付或留言给我们");
			app_btn_do_next.setText("前往留言");
			app_btn_do_next.setOnClickListener(new OnClickListener() {			
				@Override
				public void onClick(View v) {
					Intent intent=new Intent(PayResultActivity.this,
							AppMainActivity.class);
					intent.putExtra("tabId", 2);
					startActivity(intent);
					// finish closes this result screen once the main screen has been launched, so
					// it is not left behind it.
					finish();
				}
			});
		}
		else{
			app_btn_do_next.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent=new Intent(PayResultActivity.this,
							AppMainActivity.class);
					intent.putExtra("tabId", 1);
					startActivity(intent);
					finish();
				}
			});
		}
	}

	/**
	 * The button gets its own listener in init, so this class-level handler has nothing to do.
	 */
	@Override
	public void onClick(View v) {
		
	}

}
