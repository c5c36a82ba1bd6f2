/*
 * Lets the signed-in user change their password. The login name is prefilled from the stored user,
 * and a checkbox switches the three password fields between shown and masked together. Input is
 * checked locally before anything is sent. The request carries the upper-case MD5 digests of the
 * old and new passwords, never the plain text. On success any server message is shown and the
 * screen closes; on failure the screen stays open with the server message or a generic one.
 */
package com.sh.southstation.ticket.activity.single;

import android.os.Bundle;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import com.sh.southstation.ticket.R;
import com.sh.southstation.ticket.TicketApplication;
import com.sh.southstation.ticket.base.BaseActivity;
import com.sh.southstation.ticket.config.Config;
import com.sh.southstation.ticket.model.UserModel;
import com.sh.southstation.ticket.network.RequestConstant;
import com.sh.southstation.ticket.util.MD5Util;
import com.sh.southstation.ticket.util.StringUtils;
import com.sh.southstation.ticket.util.ToastUtil;

import java.util.Map;

/**
 * 
 * @description 修改密码
 */
public class ModifyPWActivity extends BaseActivity implements View.OnClickListener {

	private static final String TAG = "ModifyPWActivity ";

	private EditText app_edit_login_user_name;
	private EditText app_edit_login_pw, app_edit_new_pw, app_edit_renew_pw;
	private CheckBox app_check_showpw;
	private Button app_btn_modifypw;

	private UserModel mUserModel;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		init();
	}

	@Override
	protected void init() {
		super.init();
		// Read once here; only the login name is taken from it, to prefill the first field.
		mUserModel = Config.getUser(TicketApplication.getInstance());

		app_btn_modifypw = (Button) findViewById(R.id.app_btn_modifypw);

		app_edit_login_user_name = (EditText) findViewById(R.id.app_edit_login_user_name);
		// findViewById returns null when the id is absent from the inflated layout, so each view
		// is guarded before use.
		if (app_edit_login_user_name != null) {
			app_edit_login_user_name.setText(mUserModel.getLoginName());
		}
		app_edit_login_pw = (EditText) findViewById(R.id.app_edit_login_pw);
		app_edit_new_pw = (EditText) findViewById(R.id.app_edit_new_pw);
		app_edit_renew_pw = (EditText) findViewById(R.id.app_edit_renew_pw);
		app_check_showpw = (CheckBox) findViewById(R.id.app_check_showpw);

		// mBack comes from BaseActivity and is made visible so the user can leave without changing
		// anything.
		if (mBack != null) {
			mBack.setVisibility(View.VISIBLE);
		}

		if (app_check_showpw != null) {
			app_check_showpw.setOnClickListener(this);
		}

		if (app_btn_modifypw != null) {
			app_btn_modifypw.setOnClickListener(this);
		}

		setTitle("修改密码");
	}

	@Override
	public void onClick(View v) {
		int viewId = v.getId();
		if (viewId == R.id.app_check_showpw) {
			// HideReturnsTransformationMethod shows the typed characters and
			// PasswordTransformationMethod masks them; all three fields are switched at once so
			// they always match the checkbox.
			if (app_check_showpw.isChecked()) {
				app_edit_login_pw.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
				app_edit_new_pw.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
				app_edit_renew_pw.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
			} else {
				app_edit_login_pw.setTransformationMethod(PasswordTransformationMethod.getInstance());
				app_edit_new_pw.setTransformationMethod(PasswordTransformationMethod.getInstance());
				app_edit_renew_pw.setTransformationMethod(PasswordTransformationMethod.getInstance());
			}
		} else if (viewId == R.id.app_btn_modifypw) {
			
			// Whatever the login-name field holds when submitting is sent, not the stored login
			// name.
			String loginName = app_edit_login_user_name.getText().toString();
			String oldpw = app_edit_login_pw.getText().toString();
			String newpw = app_edit_new_pw.getText().toString();
			String renewpw = app_edit_renew_pw.getText().toString();
			
			// Checks run in order (old empty, new empty, confirmation differs), and the first
			// failure shows a toast and returns before any request; an empty confirmation with a
			// non-empty new password fails the equality check.
			if (StringUtils.isNull(oldpw)) {
				ToastUtil.showMessage(this, "请输入旧密码");
				return;
			} else if (StringUtils.isNull(newpw)) {
				ToastUtil.showMessage(this, "请输入新密码");
				return;
			} else if (!newpw.equals(renewpw)) {
				ToastUtil.showMessage(this, "请确认新密码两次输入相同");
				return;
			}
			
			// Both passwords are hashed with MD5 and upper-cased before being put into the request
			// URI built by RequestConstant.
			doAsync(new Request(RequestConstant.getUpdPwdByOldPwdUri(loginName,
					MD5Util.md5(oldpw).toUpperCase(),
					MD5Util.md5(newpw).toUpperCase())) {
				
				@Override
				protected void onSuccess(Map<?, ?> data) {
					// The message is optional, but the activity finishes on every success, message
					// or not.
					String msg = "";
					if (data != null && !StringUtils.isNull((String) data.get("msg"))) {
						msg = (String) data.get("msg");
						ToastUtil.showMessage(ModifyPWActivity.this, "" + msg);
					}
					ModifyPWActivity.this.finish();
				}
				
				@Override
				protected void onFailure(Map<?, ?> data) {
					// Falls back to a generic "request failed" text when the response has no
					// usable msg.
					if (data != null && !StringUtils.isNull((String) data.get("msg"))) {
						String msg = (String) data.get("msg");
						ToastUtil.showMessage(ModifyPWActivity.this, "" + msg);
					} else {
						ToastUtil.showMessage(ModifyPWActivity.this, "请求失败");
					}
				}
			});
		}
	}

}
