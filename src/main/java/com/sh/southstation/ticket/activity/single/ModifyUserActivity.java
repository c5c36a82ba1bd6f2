/*
 * Edits the stored user's login name, display name and email. The fields are prefilled from the
 * user saved in Config, and submitting sends the member id with the trimmed field values. On
 * success the response's "data" JSON is parsed into a UserModel. Only its user name and email are
 * copied onto a freshly read stored user, which is then saved back, so the login name held locally
 * is left unchanged. Any server message is shown and the screen closes, while a failure leaves it
 * open with a message.
 */
package com.sh.southstation.ticket.activity.single;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.sh.southstation.ticket.R;
import com.sh.southstation.ticket.TicketApplication;
import com.sh.southstation.ticket.base.BaseActivity;
import com.sh.southstation.ticket.config.Config;
import com.sh.southstation.ticket.model.UserModel;
import com.sh.southstation.ticket.network.RequestConstant;
import com.sh.southstation.ticket.util.JsonUtils;
import com.sh.southstation.ticket.util.StringUtils;
import com.sh.southstation.ticket.util.ToastUtil;

import java.util.Map;

/**
 * 
 * @description 修改个人信息
 */
public class ModifyUserActivity extends BaseActivity implements View.OnClickListener {

	private static final String TAG = "ModifyUserActivity ";

	private EditText app_edit_modify_login_name, app_edit_modify_name,
			app_edit_modify_email;
	private Button app_btn_modify_submit;

	private UserModel mUserModel;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		init();
	}

	@Override
	protected void init() {
		super.init();
		// Kept for the whole screen: it fills the fields now and supplies the member id on submit.
		mUserModel = Config.getUser(TicketApplication.getInstance());

		app_btn_modify_submit = (Button) findViewById(R.id.app_btn_modify_submit);

		app_edit_modify_login_name = (EditText) findViewById(R.id.app_edit_modify_login_name);
		app_edit_modify_name = (EditText) findViewById(R.id.app_edit_modify_name);
		app_edit_modify_email = (EditText) findViewById(R.id.app_edit_modify_email);

		// With no stored user the fields are left empty instead of prefilled.
		if (mUserModel != null) {
			if (app_edit_modify_login_name != null) {
				app_edit_modify_login_name.setText(mUserModel.getLoginName());
			}
			if (app_edit_modify_name != null) {
				app_edit_modify_name.setText(mUserModel.getUserName());
			}
			if (app_edit_modify_email != null) {
				app_edit_modify_email.setText(mUserModel.getEmail());
			}
		}

		if (mBack != null) {
			mBack.setVisibility(View.VISIBLE);
		}

		if (app_btn_modify_submit != null) {
			app_btn_modify_submit.setOnClickListener(this);
		}

		setTitle("修改个人信息");
	}

	@Override
	public void onClick(View v) {
		int viewId = v.getId();
		if (viewId == R.id.app_btn_modify_submit) {

			// The member id is taken from the user read in init(), not from the form, so it cannot
			// be edited here.
			String memberId = mUserModel.getMemberId();
			// Trimmed so leading and trailing spaces typed by the user are not sent.
			String loginName = app_edit_modify_login_name.getText().toString().trim();
			String userName = app_edit_modify_name.getText().toString().trim();
			String email = app_edit_modify_email.getText().toString().trim();

			doAsync(new Request(RequestConstant.getUpdMemberUri(memberId,
					loginName, userName, email)) {

				@Override
				protected void onSuccess(Map<?, ?> data) {
					// The response's "data" entry is itself a JSON string holding the updated
					// member.
					String jsonData = (String) data.get("data");
					if (!StringUtils.isNull(jsonData)) {
						UserModel updatedUser = JsonUtils.bindData(jsonData, UserModel.class);
						// The stored user is re-read and only two fields are overwritten, so its
						// other saved values (login name, member id) are kept as they were.
						UserModel storedUser = Config.getUser(TicketApplication.getInstance());
						storedUser.setUserName(updatedUser.getUserName());
						storedUser.setEmail(updatedUser.getEmail());
						// Persists the merged user so other screens reading Config see the new
						// name and email.
						Config.setUser(TicketApplication.getInstance(), storedUser);
					}
					String msg = "";
					if (data != null && !StringUtils.isNull((String) data.get("msg"))) {
						msg = (String) data.get("msg");
						ToastUtil.showMessage(ModifyUserActivity.this, "" + msg);
					}

					// Finishes on every success, even when the server returns no data or message.
					ModifyUserActivity.this.finish();
				}

				@Override
				protected void onFailure(Map<?, ?> data) {
					// Shows the server's msg when present, otherwise a generic "request failed"
					// text.
					if (data != null && !StringUtils.isNull((String) data.get("msg"))) {
						String msg = (String) data.get("msg");
						ToastUtil.showMessage(ModifyUserActivity.this, "" + msg);
					} else {
						ToastUtil.showMessage(ModifyUserActivity.this, "请求失败");
					}
				}
			});
		}
	}

}
