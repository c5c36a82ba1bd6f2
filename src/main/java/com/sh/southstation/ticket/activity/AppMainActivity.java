/*
 * Hosts four tab screens inside one container, with a bottom bar of four channel views that switch
 * between them. A tab can change in three ways: a click on a channel, a new intent carrying a
 * "tabId" extra, or a BROADCASE_UPDATE_UI broadcast. The last two are posted to mHandler as
 * UPDATE_UI messages, and all three end in setTab. Tabs 2 to 4 need a logged-in member (a non-null
 * memberId), and without one the login screen opens instead. The handler also runs the
 * double-back-press exit and a version-update dialog, and the receiver is registered only between
 * onResume and onPause.
 */
package com.sh.southstation.ticket.activity;

import android.app.ActivityGroup;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sh.southstation.ticket.R;
import com.sh.southstation.ticket.TicketApplication;
import com.sh.southstation.ticket.activity.single.LoginActivity;
import com.sh.southstation.ticket.config.Config;
import com.sh.southstation.ticket.util.LogDebugger;
import com.sh.southstation.ticket.util.StringUtils;
import com.sh.southstation.ticket.util.ToastUtil;

import org.holoeverywhere.app.AlertDialog;

public class AppMainActivity extends ActivityGroup implements View.OnClickListener {
	/**
	 * Tags handed to LocalActivityManager.startActivity; each tag names the embedded activity of
	 * one tab, so starting the same tag again reuses that tab's activity record.
	 */
	public static String TAB_1 = "tab1";
	public static String TAB_2 = "tab2";
	public static String TAB_3 = "tab3";
	public static String TAB_4 = "tab4";

	/**
	 * Static and filled by getWindowWH during onCreate; they stay 0 until an instance has been
	 * created.
	 */
	public static int screenWidth = 0;
	public static int screenHeight = 0;
	private int mColorNormal;
	private int mColorSelected;
	private RelativeLayout container = null;

	private TextView title;
	private ImageView back, func;
	private Button app_btn_func;

	Intent Tab1Intent, Tab2Intent, Tab3Intent, Tab4Intent;

	ImageView mBut1;
	ImageView mBut2;
	ImageView mBut3;
	ImageView mBut4;

	TextView mCateText1;
	TextView mCateText2;
	TextView mCateText3;
	TextView mCateText4;
	/**
	 * Index 0..3 of the shown tab; it starts at 0 because onCreate shows tab 1 directly without
	 * going through setTab.
	 */
	int mCurTabId = 0;
	
	/**
	 * True only during the 2-second window after a first back press; MESSAGE_EXIT clears it.
	 */
	private boolean isExit = false;  
	// 你应该确保这些值是独一无二的
	private final int MESSAGE_EXIT = 1000;
	private final int UPDATE_UI = 1001;
	private final int NEED_UPDATE = 1002;

	/**
	 * Posting through mHandler makes the tab switch run later on the handler's thread rather than
	 * inside the caller.
	 */
	public final void sendMessage(int code) {
		mHandler.sendMessage(mHandler.obtainMessage(code));
	}

	/**
	 * arg1 carries the tab index for UPDATE_UI; arg2 is always 0.
	 */
	protected final void sendMessage(int code, int arg1) {
		mHandler.sendMessage(mHandler.obtainMessage(code, arg1, 0));
	}

	public final void sendMessageDelayed(int code, long delay) {
		mHandler.sendMessageDelayed(mHandler.obtainMessage(code), delay);
	}
	
	public Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MESSAGE_EXIT: {
				// Clearing the flag means a back press after the window counts as a first press
				// again.
				isExit = false;
			}
				break;
			case UPDATE_UI: {
				int tabId = msg.arg1;
				// The login button is refreshed after every tab switch as well as on resume.
				setTab(tabId);
				updateFunc();
			}
				break;
			case NEED_UPDATE:
				// 提示版本更新
				AlertDialog.Builder builder = new AlertDialog.Builder(AppMainActivity.this);
				builder.setTitle("更新");
				builder.setIcon(R.drawable.ic_launcher);
				builder.setMessage("版本更新");
				// Not cancelable, so the user must pick one of the two buttons; the negative
				// button ends the whole process.
				builder.setCancelable(false);
				builder.setBlockDismiss(false).setPositiveButton("更新", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						ToastUtil.showMessage(AppMainActivity.this, "更新");
					}
				});
				
				builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						System.exit(0);
					}
				});
				AlertDialog alert = builder.create();
				alert.show();
				break;
			default:
				break;
			}
		};
	};

	protected MyReceiver receiver;
	public static final String BROADCASE_UPDATE_UI = "BROADCASE_UPDATE_UI";

	/**
	 * Created once per instance so the object registered in onResume is the same one unregistered
	 * in onPause.
	 */
	public AppMainActivity() {
		receiver = new MyReceiver();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LogDebugger.info("AppMainActivity", "onCreate");
		this.setContentView(R.layout.first);
		new Build();
		initView();
		initIntent();
		initAppDate();
		// Needs container from initView and Tab1Intent from initIntent, so it must come after
		// both; tab 1's highlight comes from initView, not from setTab.
		startIntent(TAB_1, Tab1Intent);
		getWindowWH();
		this.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		if (intent != null) {
			// The default -1 marks "no tab requested"; 0 is a valid tab and still passes the
			// check.
			int tabId = intent.getIntExtra("tabId", -1);
			if(tabId > -1){
				this.sendMessage(UPDATE_UI,tabId);
			}
		}
	}
	
	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs on every resume, so returning from LoginActivity after a successful login hides the
		// login button.
		updateFunc();
		IntentFilter filter = new IntentFilter();
		filter.addAction(BROADCASE_UPDATE_UI);
		// Broadcasts are handled only while the activity is resumed, because onPause unregisters
		// the receiver.
		registerReceiver(receiver, filter);
	}

	/**
	 * Shows a "登录" button that opens LoginActivity when StringUtils.isNull reports no memberId,
	 * and hides it otherwise; the listener is set again on each call.
	 */
	public void updateFunc() {
		if (app_btn_func != null) {
			if (StringUtils.isNull(Config.getUser(TicketApplication.getInstance()).getMemberId())) {
				app_btn_func.setVisibility(View.VISIBLE);
				app_btn_func.setText("登录");
				if (app_btn_func != null) {
					app_btn_func.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(AppMainActivity.this, LoginActivity.class);
							startActivity(intent);
							AppMainActivity.this.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
						}
					});
				}
			} else {
				app_btn_func.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		unregisterReceiver(receiver);
	}

	/**
	 * Only the text colours are set here so tab 1 looks selected; the icons keep whatever the
	 * layout gives them until setTab runs.
	 */
	private void initView() {
		back = (ImageView) findViewById(R.id.back);
		func = (ImageView) findViewById(R.id.func);
		app_btn_func = (Button) findViewById(R.id.app_btn_func);
		title = (TextView) findViewById(R.id.title);

		container = (RelativeLayout) findViewById(R.id.containerBody);

		mBut1 = (ImageView) findViewById(R.id.imageView1);
		mBut2 = (ImageView) findViewById(R.id.imageView2);
		mBut3 = (ImageView) findViewById(R.id.imageView3);
		mBut4 = (ImageView) findViewById(R.id.imageView4);

		this.findViewById(R.id.channel1).setOnClickListener(this);
		this.findViewById(R.id.channel2).setOnClickListener(this);
		this.findViewById(R.id.channel3).setOnClickListener(this);
		this.findViewById(R.id.channel4).setOnClickListener(this);

		mColorNormal = getResources().getColor(R.color.app_color_text_grey);
		mColorSelected = getResources().getColor(R.color.app_color_text_red);
		mCateText1 = (TextView) findViewById(R.id.textView1);
		mCateText1.setTextColor(mColorSelected);
		mCateText2 = (TextView) findViewById(R.id.textView2);
		mCateText2.setTextColor(mColorNormal);
		mCateText3 = (TextView) findViewById(R.id.textView3);
		mCateText3.setTextColor(mColorNormal);
		mCateText4 = (TextView) findViewById(R.id.textView4);
		mCateText4.setTextColor(mColorNormal);
	}

	private void initAppDate() {
	}

	private void initIntent() {
		// CLEAR_TOP is added to each tab intent; the intents are built once and reused on every
		// switch to their tab.
		Tab1Intent = new Intent(this, MainQueryActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		Tab2Intent = new Intent(this, MainTicketManageActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		Tab3Intent = new Intent(this, MainMessageManageActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		Tab4Intent = new Intent(this, MainUserManageActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	}

	/**
	 * Drops the previous tab's view, then starts the tab's activity under its tag, or returns the
	 * existing one, and shows its decor view; a null intent or container does nothing.
	 */
	private void startIntent(String tag, Intent intent) {
		if (intent != null && container != null) {
			container.removeAllViews();
			container.addView(getLocalActivityManager().startActivity(tag, intent).getDecorView());
		}
	}

	public void onClick(View v) {
		// An id that matches no channel falls through as tab 0.
		int tabId = 0;
		int id = v.getId();
		if (id == R.id.channel1) {
			tabId = 0;
		} else if (id == R.id.channel2) {
			tabId = 1;
		} else if (id == R.id.channel3) {
			tabId = 2;
		} else if (id == R.id.channel4) {
			tabId = 3;
		}

		// A click on the tab already shown is ignored; for example, channel3 while mCurTabId is 2
		// returns here.
		if (mCurTabId == tabId) {
			return;
		}
		if ((id == R.id.channel2 || id == R.id.channel3 || id == R.id.channel4)) {
			// Without a memberId the tab does not change and mCurTabId keeps its old value, so the
			// same channel can be tried again after login.
			if (StringUtils.isNull(Config.getUser(TicketApplication.getInstance()).getMemberId())) {
				ToastUtil.showMessage(this, "请先登录");
				Intent intent = new Intent(this, LoginActivity.class);
				startActivity(intent);
				this.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
			} else {
				setTab(tabId);
			}
		} else {
			setTab(tabId);
		}
	}

	/**
	 * Resets all four icons and labels to normal, then highlights the chosen one. An index outside
	 * 0..3 highlights nothing and starts no activity, but still becomes mCurTabId.
	 */
	public void setTab(int TabId) {
		mBut1.setImageResource(R.drawable.icon_1_n);
		mBut2.setImageResource(R.drawable.icon_2_n);
		mBut3.setImageResource(R.drawable.icon_3_n);
		mBut4.setImageResource(R.drawable.icon_4_n);

		mCateText1.setTextColor(mColorNormal);
		mCateText2.setTextColor(mColorNormal);
		mCateText3.setTextColor(mColorNormal);
		mCateText4.setTextColor(mColorNormal);

		String tag = "";
		Intent intent = null;
		switch (TabId) {
		case 0:
			tag = TAB_1;
			intent = Tab1Intent;
			mBut1.setImageResource(R.drawable.icon_1_c);
			mCateText1.setTextColor(mColorSelected);
			title.setText(R.string.category_channel);
			break;

		case 1:
			tag = TAB_2;
			intent = Tab2Intent;
			mBut2.setImageResource(R.drawable.icon_2_c);
			mCateText2.setTextColor(mColorSelected);
			title.setText(R.string.category_channe2);
			break;

		case 2:
			tag = TAB_3;
			intent = Tab3Intent;
			mBut3.setImageResource(R.drawable.icon_3_c);
			mCateText3.setTextColor(mColorSelected);
			title.setText(R.string.category_channe3);
			break;

		case 3:
			tag = TAB_4;
			intent = Tab4Intent;
			mBut4.setImageResource(R.drawable.icon_4_c);
			mCateText4.setTextColor(mColorSelected);
			title.setText(R.string.category_channe4);
			break;

		default:
			break;
		}

		if (intent != null && container != null) {
			startIntent(tag, intent);
		}
		mCurTabId = TabId;
	}

	/**
	 * The first back press sets isExit and schedules MESSAGE_EXIT 2000 ms later; a second press
	 * inside that window finishes and ends the process. False is returned for every key.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (!isExit) {
				isExit = true;
				ToastUtil.showMessage(this, "再按一次返回，退出应用");  
	            sendMessageDelayed(MESSAGE_EXIT,2000); 
			} else {
				finish();
				System.exit(0);
			}
			
		}
		return false;
	}

	private void getWindowWH() {
		// Reads the default display's metrics into the static screenWidth and screenHeight.
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		float density = dm.density; // 屏幕密度（像素比例：0.75/1.0/1.5/2.0）
		screenWidth = dm.widthPixels; // 屏幕宽（像素，如：480px）
		screenHeight = dm.heightPixels; // 屏幕高（像素，如：800px）
	}
	
	public class MyReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (BROADCASE_UPDATE_UI.equals(action)) {
				// A missing extra defaults to tab 0, so a bare broadcast switches to the first
				// tab.
				int tabId = intent.getIntExtra("tabId", 0);
				AppMainActivity.this.sendMessage(AppMainActivity.this.UPDATE_UI, tabId);
			}
		}
	}
}
