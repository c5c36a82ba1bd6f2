/*
 * Account screen showing the logged-in user's name and six tappable entries: logout, password
 * change, profile change, ticket management, frequent passengers and about. The activity itself is
 * the click listener for all six, and onClick branches on the view id. Logout and the ticket entry
 * start no activity. Instead they send a BROADCASE_UPDATE_UI broadcast carrying a tabId extra: 0
 * after logout, 1 for tickets. The other entries open single-purpose activities, most of them with
 * a right-to-left slide transition.
 */
package com.sh.southstation.ticket.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.sh.southstation.ticket.R;
import com.sh.southstation.ticket.TicketApplication;
import com.sh.southstation.ticket.activity.single.ModifyPWActivity;
import com.sh.southstation.ticket.activity.single.ModifyUserActivity;
import com.sh.southstation.ticket.activity.single.MyReceiversListActivity;
import com.sh.southstation.ticket.activity.single.WebActivity;
import com.sh.southstation.ticket.config.Config;
import com.sh.southstation.ticket.util.BroadcastUtil;
import com.sh.southstation.ticket.util.ToastUtil;

import org.holoeverywhere.app.Activity;
import org.holoeverywhere.app.AlertDialog;
import org.holoeverywhere.widget.Button;
import org.holoeverywhere.widget.LinearLayout;
import org.holoeverywhere.widget.TextView;

public class MainUserManageActivity extends Activity implements View.OnClickListener {
	private Button app_user_loginout;
	private LinearLayout app_plate_modify_pw;
	private LinearLayout app_plate_modify_user;
	private LinearLayout app_plate_ticket;
	private LinearLayout app_plate_user;
	private LinearLayout app_plate_about;
	private TextView app_txt_username, app_txt_about;

	private String aboutTitle = "版本V1.0.0功能说明";
	private String aboutinfo = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_usermanage);

		app_user_loginout = (Button) findViewById(R.id.app_user_loginout);
		app_plate_modify_pw = (LinearLayout) findViewById(R.id.app_plate_modify_pw);
		app_plate_modify_user = (LinearLayout) findViewById(R.id.app_plate_modify_user);
		app_plate_ticket = (LinearLayout) findViewById(R.id.app_plate_ticket);
		app_plate_user = (LinearLayout) findViewById(R.id.app_plate_user);
		app_plate_about = (LinearLayout) findViewById(R.id.app_plate_about);
		app_txt_username = (TextView) findViewById(R.id.app_txt_username);
		app_txt_about = (TextView) findViewById(R.id.app_txt_about);

		app_user_loginout.setOnClickListener(this);
		app_plate_modify_pw.setOnClickListener(this);
		app_plate_modify_user.setOnClickListener(this);
		app_plate_ticket.setOnClickListener(this);
		app_plate_user.setOnClickListener(this);
		app_plate_about.setOnClickListener(this);
	}

	@Override
	public void onResume() {
		// The name is read again on every resume rather than once in onCreate, so it is refreshed
		// whenever the screen returns to the foreground, for example after a child activity
		// finishes.
		super.onResume();
		if (app_txt_username != null)
			app_txt_username.setText("用户名：" + Config.getUser(TicketApplication.getInstance()).getLoginName());
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.app_user_loginout) {
			// Logout asks for confirmation first; nothing is changed unless the positive button is
			// pressed.
			AlertDialog.Builder builder = new AlertDialog.Builder(MainUserManageActivity.this);
			builder.setTitle("请确认");
			builder.setIcon(R.drawable.ic_launcher);
			builder.setMessage("退出后不会删除任何数据，下次登录依然可以使用本帐号");
			builder.setBlockDismiss(false);
			builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Passing null to Config.setUser is the whole logout step in this method; the
					// dialog text states that no other data is removed.
					Config.setUser(TicketApplication.getInstance(), null);
					ToastUtil.showMessage(MainUserManageActivity.this, "退出成功");
					Intent intent = new Intent();
					// The action string must match the receiver's registered action character for
					// character, or the broadcast is not delivered.
					intent.setAction("BROADCASE_UPDATE_UI");
					intent.putExtra("tabId", 0);
					BroadcastUtil.sendBroadcast(TicketApplication.getInstance(), intent);
				}
			});
			builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

				// Cancel does nothing beyond closing the dialog.
				@Override
				public void onClick(DialogInterface dialog, int which) {

				}
			});
			AlertDialog alert = builder.create();
			alert.show();
		} else if (id == R.id.app_plate_modify_pw) {// 密码修改
			Intent intent = new Intent(this, ModifyPWActivity.class);
			startActivity(intent);
			// The transition is overridden right after startActivity, so the new screen slides in
			// from the right and this one leaves to the left.
			overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
		} else if (id == R.id.app_plate_modify_user) {// 个人信息修改
			Intent intent = new Intent(this, ModifyUserActivity.class);
			startActivity(intent);
			overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
		} else if (id == R.id.app_plate_ticket) {// 跳转到车票管理
			// No activity is started here; the switch to the ticket page goes through the same
			// broadcast as logout, with tabId 1.
			Intent intent = new Intent();
			intent.setAction("BROADCASE_UPDATE_UI");
			intent.putExtra("tabId", 1);
			BroadcastUtil.sendBroadcast(TicketApplication.getInstance(), intent);
		} else if (id == R.id.app_plate_user) {// 常用乘车人管理
			Intent intent = new Intent(this, MyReceiversListActivity.class);
			intent.putExtra("title", "常用乘车人");
			// The list screen receives its title and a needNum of 0 as extras.
			intent.putExtra("needNum", 0);
			startActivity(intent);
			overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
		} else if (id == R.id.app_plate_about) {// 关于
			// Unlike the other entries, the about page opens with the default transition; its
			// content is the about_android.html page under Config.DOMAIN.
			Intent intent = new Intent(this, WebActivity.class);
			intent.putExtra("title", "关于");
			intent.putExtra("url", Config.DOMAIN + "/about_android.html");
			startActivity(intent);
		}
	}
}
