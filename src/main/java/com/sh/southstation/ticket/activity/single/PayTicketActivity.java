/*
 * Screen shell for ticket payment. Most lifecycle and event hooks are left empty, and init only
 * makes the back control visible. updateReceiverShare loads a receiver list saved in shared
 * preferences into receiverModels.
 */
package com.sh.southstation.ticket.activity.single;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;

import com.sh.southstation.ticket.TicketApplication;
import com.sh.southstation.ticket.base.BaseActivity;
import com.sh.southstation.ticket.model.ReceiverModel;
import com.sh.southstation.ticket.util.JsonUtils;
import com.sh.southstation.ticket.util.SharedUtil;
import com.sh.southstation.ticket.util.StringUtils;

import java.util.ArrayList;

public class PayTicketActivity extends BaseActivity implements OnClickListener{
	
	private static final String TAG=PayTicketActivity.class.getSimpleName();
	
	/**
	 * Starts as an empty list with capacity 1, so it is non-null until updateReceiverShare
	 * replaces it outright rather than adding to it.
	 */
	private ArrayList<ReceiverModel> receiverModels=new  ArrayList<ReceiverModel>(1);
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
	

	@Override
	protected void onHandleMessage(Message msg) {
	}

	@Override
	public void onPrepareData() {
		
	}

	@Override
	protected void init() {
		super.init();
		if(mBack!=null){
			mBack.setVisibility(View.VISIBLE);
		}
	}
	
	@Override
	protected void onRefresh() {
		
	}

	@Override
	public void onClick(View v){
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	}
	
	//从本地获取收货人列表信息
	public void updateReceiverShare(){
	    // Reads the "SHARE_RECEIVERS" entry through the application instance, with an empty string
	    // as the default when nothing is stored.
	    String saveReceiverStr = SharedUtil.getSharedPreferencesValue(
                TicketApplication.getInstance(), "SHARE_RECEIVERS", "");
	    // When StringUtils.isNull judges the stored text empty, the current list is kept rather
	    // than parsed.
	    if(!StringUtils.isNull(saveReceiverStr)){
	        // The cast relies on bindDataList returning an ArrayList; any other List type would
	        // throw ClassCastException here.
	        receiverModels=(ArrayList<ReceiverModel>) JsonUtils.bindDataList(saveReceiverStr, ReceiverModel.class);
	    }
	}
}
