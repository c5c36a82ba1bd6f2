/*
 * Screen where the user types a place name. On confirm, the trimmed text is saved in shared
 * preferences under the key passed as SHARE_TAG, and the screen closes so the caller can read the
 * value back.
 */
package com.sh.southstation.ticket.activity.single;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.sh.southstation.ticket.R;
import com.sh.southstation.ticket.TicketApplication;
import com.sh.southstation.ticket.base.BaseActivity;
import com.sh.southstation.ticket.util.SharedUtil;
import com.sh.southstation.ticket.util.StringUtils;
import com.sh.southstation.ticket.util.ToastUtil;

/**
 * 选择地点：确认后把输入的地点保存在 SHARE_TAG 给出的键下（TICKET_START 或 TICKET_END），
 * 查询界面回来时读取。
 */
public class SearchActivity extends BaseActivity {

	private EditText search_edit;

	private Button search_ok;

	/**
	 * Replaced by the SHARE_TAG extra in init. It stays "" only when there is no intent; a missing
	 * extra makes getStringExtra return null.
	 */
	private String shareTag = "";

	@Override
	protected void init() {
		super.init();
		Intent intent = getIntent();
		if (intent != null) {
			shareTag = intent.getStringExtra("SHARE_TAG");
			setTitle(intent.getStringExtra("titleName"));
		}
		if (mBack != null) {
			mBack.setVisibility(View.VISIBLE);
		}
		search_edit = (EditText) findViewById(R.id.search_edit);
		search_ok = (Button) findViewById(R.id.search_ok);
		search_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String place = search_edit.getText().toString().trim();
				// isNull also rejects the literal text "null", so typing that is refused like an
				// empty field.
				if (StringUtils.isNull(place)) {
					ToastUtil.showMessage(SearchActivity.this, "请输入地点");
				} else {
					// Saved through the application context and committed before finish, so the
					// value is in place when the previous screen resumes.
					SharedUtil.setSharedPreferences(TicketApplication.getInstance(), shareTag, place);
					finish();
				}
			}
		});
	}
}
