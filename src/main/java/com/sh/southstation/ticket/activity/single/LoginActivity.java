/*
 * Drives one screen that switches between three panels: login, registration and password reset by
 * verification code. setUI makes one panel visible and records it in currentTag, and resetUI
 * re-binds the view fields and click listeners to that panel. onClick validates input, hashes the
 * password with MD5 as uppercase hex, and starts an async request. Each request callback reports
 * back through messages: REMOVE_PROGRESS, and MESSAGE_LOGIN_SUCCESS, which returns RESULT_OK. A
 * 60-second countdown, driven by delayed MESSAGE_UPDATE_GETCODE messages, throttles verification
 * code requests. Back steps from the register or reset panel to login, and closes the screen only
 * from login.
 */
package com.sh.southstation.ticket.activity.single;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Message;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.sh.southstation.ticket.R;
import com.sh.southstation.ticket.TicketApplication;
import com.sh.southstation.ticket.base.BaseActivity;
import com.sh.southstation.ticket.config.Config;
import com.sh.southstation.ticket.model.UserModel;
import com.sh.southstation.ticket.network.RequestConstant;
import com.sh.southstation.ticket.network.RequestExecutor;
import com.sh.southstation.ticket.network.RequestRunnable;
import com.sh.southstation.ticket.util.JsonUtils;
import com.sh.southstation.ticket.util.MD5Util;
import com.sh.southstation.ticket.util.SharedUtil;
import com.sh.southstation.ticket.util.StringUtils;
import com.sh.southstation.ticket.util.ToastUtil;

import java.util.Map;

public class LoginActivity extends BaseActivity implements View.OnClickListener{

	public static final String AGREEMENT_FILE = "agreement.html";

	private static final String TAG = "LoginActivity ";

	private LinearLayout loginPanel;
	private LinearLayout registerPanel;
	private LinearLayout repasswordPanel;

	private CheckBox app_check_showpw;
	private Button app_btn_login;
	private Button app_btn_register_next;
	private Button app_btn_reset_get_code;
	private Button app_btn_reset_login;
	private Button app_btn_login_lost_pw;
	private Button app_btn_register;

	private EditText app_edit_login_user_name;
	private EditText app_edit_login_pw;
	private EditText app_edit_register_phone;
	private EditText app_edit_register_name;
	private EditText app_edit_register_pw;
	private EditText app_edit_register_repw;
	private EditText app_edit_register_email;
	private EditText app_edit_reset_phone;
	private EditText app_edit_reset_pw;
	private EditText app_edit_reset_code;

	/**
	 * Posted after a successful login, registration or reset; handled by returning RESULT_OK with
	 * an empty intent and finishing.
	 */
	private final int MESSAGE_LOGIN_SUCCESS = 100;

	private final String TAG_LOGIN = "TAG_LOGIN";
	private final String TAG_REGISTER = "TAG_REGISTER";
	private final String TAG_RESET_PASSWORD = "TAG_RESET_PASSWORD";

	/**
	 * Which panel is shown; doBack reads it to decide between going back to login and finishing.
	 */
	private String currentTag = TAG_LOGIN;

	/**
	 * getCodeTime counts remaining seconds; 0 means a new code may be requested. CODE_TIME_MAX is
	 * the starting value for each countdown.
	 */
	public static final int MESSAGE_UPDATE_GETCODE = 1003;
	private final int CODE_TIME_MAX = 60;
	private int getCodeTime = 0;//获取验证码间隔时间


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// init runs after the layout is set by super.onCreate, so its findViewById calls can find
		// the panels.
		init();
	}

	@Override
	protected void onHandleMessage(Message msg) {

		switch (msg.what) {
		case MESSAGE_LOGIN_SUCCESS:

			Intent intent = new Intent();

			setResult(RESULT_OK, intent);
			finish();
			break;
		// Each tick decrements first. Starting at 60, the first immediate tick shows "(59)" and
		// then one more runs every 1000 ms; the tick that reaches 0 takes the else branch,
		// restores the button and stops rescheduling.
		case MESSAGE_UPDATE_GETCODE:
			getCodeTime--;
			if(getCodeTime>0){
				if(app_btn_reset_get_code != null){
					app_btn_reset_get_code.setClickable(false);
					app_btn_reset_get_code.setText("("+getCodeTime+")");
				}
				sendMessageDelayed(MESSAGE_UPDATE_GETCODE,1000);
			}else {
				getCodeTime = 0;
				if(app_btn_reset_get_code != null){
					app_btn_reset_get_code.setClickable(true);
					app_btn_reset_get_code.setText("获取验证码");
				}
			}

			break;
		}
	}

	@Override
	protected void init() {
		super.init();

		loginPanel = (LinearLayout) findViewById(R.id.app_login_panel);
		registerPanel = (LinearLayout) findViewById(R.id.app_register_panel);
		repasswordPanel = (LinearLayout) findViewById(R.id.app_repassword_panel);

		if(mBack != null){
			mBack.setVisibility(View.VISIBLE);
			mBack.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					doBack();
				}
			});
		}

		// Start on the login panel; needBack is passed but setUI does not read it.
		setUI(TAG_LOGIN, true);
	}

	public void setUI(String view_tag, boolean needBack) {

		// All three panels are hidden first, so exactly one is visible for a known tag; an unknown
		// tag leaves them all hidden but is still stored in currentTag.
		loginPanel.setVisibility(View.GONE);
		registerPanel.setVisibility(View.GONE);
		repasswordPanel.setVisibility(View.GONE);

		if (TAG_LOGIN.equals(view_tag)) {
			setTitle(getString(R.string.app_login));
			loginPanel.setVisibility(View.VISIBLE);

			resetUI(loginPanel);
		} else if (TAG_REGISTER.equals(view_tag)) {
			setTitle(getString(R.string.app_register));
			registerPanel.setVisibility(View.VISIBLE);

			resetUI(registerPanel);
		} else if (TAG_RESET_PASSWORD.equals(view_tag)) {
			setTitle(getString(R.string.app_lost_pw));
			repasswordPanel.setVisibility(View.VISIBLE);

			resetUI(repasswordPanel);
		}
		currentTag = view_tag;
	}

	/**
	 * Every view field is looked up again inside the shown panel only. Views from the other panels
	 * become null when their ids are absent here, which is why every use elsewhere checks for
	 * null.
	 */
	protected void resetUI(View showView) {

		app_btn_login = (Button) showView.findViewById(R.id.app_btn_login);
		app_btn_register_next = (Button) showView.findViewById(R.id.app_btn_register_next);
		app_btn_login_lost_pw = (Button) showView.findViewById(R.id.app_btn_login_lost_pw);

		app_check_showpw = (CheckBox) showView.findViewById(R.id.app_check_showpw);
		if(app_check_showpw != null){
			app_check_showpw.setOnClickListener(this);
		}

		if(app_btn_login != null){
			app_btn_login.setOnClickListener(this);
		}

		if(app_btn_register_next != null){
			app_btn_register_next.setOnClickListener(this);
		}

		if(app_btn_login_lost_pw != null){

			// Underlines the lost-password button text so it reads like a link.
			app_btn_login_lost_pw.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
			app_btn_login_lost_pw.setOnClickListener(this);
		}

		app_edit_login_user_name = (EditText) showView.findViewById(R.id.app_edit_login_user_name);
		app_edit_login_pw = (EditText) showView.findViewById(R.id.app_edit_login_pw);

		app_edit_register_phone = (EditText) showView.findViewById(R.id.app_edit_register_phone);
		app_edit_register_name = (EditText) showView.findViewById(R.id.app_edit_register_name);
		app_edit_register_pw = (EditText) showView.findViewById(R.id.app_edit_register_pw);
		app_edit_register_repw = (EditText) showView.findViewById(R.id.app_edit_register_repw);
		app_edit_register_email = (EditText) showView.findViewById(R.id.app_edit_register_email);

		app_btn_register = (Button) showView.findViewById(R.id.app_btn_register);
		if(app_btn_register != null){
			app_btn_register.setOnClickListener(this);
		}

		app_edit_reset_phone = (EditText) showView.findViewById(R.id.app_edit_reset_phone);
		app_edit_reset_pw = (EditText) showView.findViewById(R.id.app_edit_reset_pw);
		app_edit_reset_code = (EditText) showView.findViewById(R.id.app_edit_reset_code);

		app_btn_reset_get_code = (Button) showView.findViewById(R.id.app_btn_reset_get_code);
		app_btn_reset_login = (Button) showView.findViewById(R.id.app_btn_reset_login);

		if(app_btn_reset_get_code != null){
			app_btn_reset_get_code.setOnClickListener(this);
		}
		if(app_btn_reset_login != null){
			app_btn_reset_login.setOnClickListener(this);
		}
	}

	@Override
	public void onClick(View v) {
		int resId = v.getId();
		// HideReturnsTransformationMethod shows the password text plainly and
		// PasswordTransformationMethod masks it; every password field bound to the current panel
		// is switched together.
		if(resId == R.id.app_check_showpw){
			if (app_check_showpw.isChecked()) {

				if (app_edit_login_pw != null)
					app_edit_login_pw.setTransformationMethod(HideReturnsTransformationMethod.getInstance());

				if (app_edit_register_pw != null)
					app_edit_register_pw.setTransformationMethod(HideReturnsTransformationMethod.getInstance());

				if (app_edit_register_repw != null)
					app_edit_register_repw.setTransformationMethod(HideReturnsTransformationMethod.getInstance());

				if (app_edit_reset_pw != null)
					app_edit_reset_pw.setTransformationMethod(HideReturnsTransformationMethod.getInstance());

			} else {

				if (app_edit_login_pw != null)
					app_edit_login_pw.setTransformationMethod(PasswordTransformationMethod.getInstance());

				if (app_edit_register_pw != null)
					app_edit_register_pw.setTransformationMethod(PasswordTransformationMethod.getInstance());

				if (app_edit_register_repw != null)
					app_edit_register_repw.setTransformationMethod(PasswordTransformationMethod.getInstance());

				if (app_edit_reset_pw != null)
					app_edit_reset_pw.setTransformationMethod(PasswordTransformationMethod.getInstance());
			}

		}else if(resId == R.id.app_btn_reset_get_code){//发送验证码

			// A countdown still running blocks a new request, which stops repeated taps from
			// sending several codes.
			if(getCodeTime > 0){
				ToastUtil.showMessage(this,"请不要频繁请求");
			}else {
				String phone = app_edit_reset_phone.getText().toString().trim();

				if (StringUtils.isNull(phone)) {
					ToastUtil.showMessage(this, "请输入手机号码或邮件地址");
				} else {
					sendMessage(SHOW_PROGRESS);

					// The countdown starts before the request goes out, so the button is disabled
					// at once.
					getCodeTime = CODE_TIME_MAX;
					sendMessage(MESSAGE_UPDATE_GETCODE);
					// The phone field accepts either a phone number or an email, per the prompt;
					// it is passed to the forget-password request as typed, after trimming.
					RequestExecutor.doAsync(new RequestRunnable(RequestConstant.getForgetPwdUri(phone)) {
						@Override
						protected void onSuccess(Map<?, ?> map) {

							String msg = (String) map.get("msg");
							if (msg == null) {
								msg = "";
							}
							sendMessage(REMOVE_PROGRESS);
							// A null msg becomes "" so the fixed suffix still shows.
							ToastUtil.showMessage(LoginActivity.this, msg + "，30日内获取验证码3次");
						}

						// Setting getCodeTime to 1 makes the next tick count down to 0 and
						// re-enable the button about a second later, instead of waiting out the
						// full 60 seconds.
						@Override
						protected void onFailure(Map<?, ?> map) {
							//防止接口调用出错的时候不能马上再去请求
							getCodeTime = 1;

							sendMessage(REMOVE_PROGRESS);

							if (map != null && !StringUtils.isNull((String) map.get("msg"))) {
								String msg = (String) map.get("msg");
								ToastUtil.showMessage(LoginActivity.this, "" + msg);
							} else {
								ToastUtil.showMessage(LoginActivity.this, "请求失败");
							}
						}
					});
				}
			}

		}else if(resId == R.id.app_btn_reset_login){//修改密码登录

			// Checks phone, new password and code in order and shows the first missing one; only
			// then does it send the new password, hashed as uppercase MD5 hex, together with the
			// code.
			final String phone = app_edit_reset_phone.getText().toString().trim();
			String rePassword = app_edit_reset_pw.getText().toString().trim();
			String code = app_edit_reset_code.getText().toString().trim();

			if (StringUtils.isNull(phone)) {
				ToastUtil.showMessage(this, "请输入手机号码或邮件地址");
			} else if (StringUtils.isNull(rePassword)) {
				ToastUtil.showMessage(this, "请输入密码");
			} else if (StringUtils.isNull(code)) {
				ToastUtil.showMessage(this, "验证码");
			}
			else {
				sendMessage(SHOW_PROGRESS);

				RequestExecutor.doAsync(new RequestRunnable(RequestConstant.getUpdPwdByVerifyCodeUri(phone,
						""+ MD5Util.md5(rePassword).toUpperCase(),
						code)) {
					@Override
					protected void onSuccess(Map<?, ?> map) {

						String msg = (String) map.get("msg");
						ToastUtil.showMessage(LoginActivity.this, "" + msg);

						String jsonData = (String) map.get("data");

						// With no data, the server message is shown but the screen stays open.
						if (!StringUtils.isNull(jsonData)) {

							UserModel mUserModel = JsonUtils.bindData(jsonData, UserModel.class);

							String id = mUserModel.getMemberId();
							if (!StringUtils.isNull(id)) {
								// The user is stored, and the member id also saved under
								// "SHARE_USER_ID"; this only happens when the id is non-empty.
								Config.setUser(TicketApplication.getInstance(), mUserModel);
								SharedUtil.setSharedPreferences(TicketApplication.getInstance(), "SHARE_USER_ID", id);
							}
							sendMessage(REMOVE_PROGRESS);

							sendMessage(MESSAGE_LOGIN_SUCCESS);
						}
					}

					@Override
					protected void onFailure(Map<?, ?> map) {
						sendMessage(REMOVE_PROGRESS);

						if (map != null && !StringUtils.isNull((String) map.get("msg"))) {
							String msg = (String) map.get("msg");
							ToastUtil.showMessage(LoginActivity.this, "" + msg);
						} else {
							ToastUtil.showMessage(LoginActivity.this, "请求失败");
						}
					}
				});
			}

		}else if(resId == R.id.app_btn_register){

			String phone = app_edit_register_phone.getText().toString().trim();
			String loginName = app_edit_register_name.getText().toString().trim();
			String password = app_edit_register_pw.getText().toString().trim();
			String rePassword = app_edit_register_repw.getText().toString().trim();
			String email = app_edit_register_email.getText().toString().trim();

			// Fields are checked in screen order, and the two passwords must match exactly after
			// trimming. Email may be empty because it is never checked.
			if (StringUtils.isNull(phone)) {
				ToastUtil.showMessage(this, "请输入手机号码或邮件地址");
			} else if (StringUtils.isNull(loginName)) {
				ToastUtil.showMessage(this, "请输入用户名");
			} else if (StringUtils.isNull(password)) {
				ToastUtil.showMessage(this, "请输入密码");
			} else if (StringUtils.isNull(rePassword)) {
				ToastUtil.showMessage(this, "请确认密码");
			} else if (!password.equals(rePassword)) {
				ToastUtil.showMessage(this, "两次输入密码不同");
			} else {
				sendMessage(SHOW_PROGRESS);
				// Only the hash of the password goes into the request; rePassword was used just
				// for the match check.
				RequestExecutor.doAsync(new RequestRunnable(RequestConstant.getRegisterUri(phone, loginName,
						""+ MD5Util.md5(password).toUpperCase(),
						email)) {
					@Override
					protected void onSuccess(Map<?, ?> map) {

						String jsonData = (String) map.get("data");

						if (!StringUtils.isNull(jsonData)) {

							UserModel mUserModel = JsonUtils.bindData(jsonData, UserModel.class);

							String id = mUserModel.getMemberId();
							// Registration stores the user but does not write SHARE_USER_ID,
							// unlike the reset path.
							if (!StringUtils.isNull(id)) {
								Config.setUser(TicketApplication.getInstance(), mUserModel);
							}

							sendMessage(REMOVE_PROGRESS);
							ToastUtil.showMessage(LoginActivity.this, "" + (String) map.get("msg"));
							sendMessage(MESSAGE_LOGIN_SUCCESS);
						}
					}

					@Override
					protected void onFailure(Map<?, ?> map) {
						sendMessage(REMOVE_PROGRESS);

						if (map != null && !StringUtils.isNull((String) map.get("msg"))) {
							String msg = (String) map.get("msg");
							ToastUtil.showMessage(LoginActivity.this, "" + msg);
						} else {
							ToastUtil.showMessage(LoginActivity.this, "请求失败");
						}
					}
				});
			}

		}else if(resId == R.id.app_btn_login){

			// Defaults to "" so that a null field, when the login panel is not bound, fails
			// validation instead of throwing.
			String loginName = "";
			String password = "";

			if(app_edit_login_user_name != null){
				loginName = app_edit_login_user_name.getText().toString().trim();
			}

			if(app_edit_login_pw != null){
				password = app_edit_login_pw.getText().toString().trim();
			}

			if (StringUtils.isNull(loginName)) {
				ToastUtil.showMessage(this, "请输入用户名");
			} else if (StringUtils.isNull(password)) {
				ToastUtil.showMessage(this, "请输入密码");
			} else {
				sendMessage(SHOW_PROGRESS);
				// The same hashing as registration and reset, so the server compares uppercase MD5
				// hex strings.
				RequestExecutor.doAsync(new RequestRunnable(RequestConstant.getLoginUri(loginName,
						MD5Util.md5(password).toUpperCase())) {
					@Override
					protected void onSuccess(Map<?, ?> map) {
						String jsonData = (String) map.get("data");

						if (!StringUtils.isNull(jsonData)) {

							UserModel mUserModel = JsonUtils.bindData(jsonData, UserModel.class);

							// A response without a member id still counts as success and closes
							// the screen, but no user is stored.
							String id = mUserModel.getMemberId();
							if (!StringUtils.isNull(id)) {
								Config.setUser(TicketApplication.getInstance(), mUserModel);
							}

							ToastUtil.showMessage(LoginActivity.this, "" + (String) map.get("msg"));
							sendMessage(REMOVE_PROGRESS);
							sendMessage(MESSAGE_LOGIN_SUCCESS);
						}
					}

					@Override
					protected void onFailure(Map<?, ?> map) {
						sendMessage(REMOVE_PROGRESS);
						if (map != null && !StringUtils.isNull((String) map.get("msg"))) {
							String msg = (String) map.get("msg");
							ToastUtil.showMessage(LoginActivity.this, "" + msg);
						} else {
							ToastUtil.showMessage(LoginActivity.this, "登录失败");
						}
					}
				});
			}

		}else if(resId == R.id.app_btn_register_next){
			// These two buttons only switch panels, and setUI re-binds the listeners for the newly
			// shown panel.
			setUI(TAG_REGISTER, true);

		}else if(resId == R.id.app_btn_login_lost_pw){
			setUI(TAG_RESET_PASSWORD, true);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event){
		// The back key is consumed and sent through doBack, so it walks back through the panels
		// before it closes the activity.
		boolean ret = false;
		if(keyCode == KeyEvent.KEYCODE_BACK){

			doBack();
			ret = true;
		}else{
			ret = super.onKeyDown(keyCode, event);
		}
		return ret;
	}

	public void doBack(){
		// From the register or reset panel this returns to login; from login, or any other tag, it
		// finishes.
		if (TAG_REGISTER.equals(currentTag)) {
			setUI(TAG_LOGIN, true);
		}else if(TAG_RESET_PASSWORD.equals(currentTag)){
			setUI(TAG_LOGIN, true);
		} else {
			finish();
		}
	}

}
