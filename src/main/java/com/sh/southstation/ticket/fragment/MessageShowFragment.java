/*
 * Shows a web page of messages in a WebView and lets the user send a consultation question below
 * it. init sets up the WebView, its two client classes and the two buttons. onPrepareData posts
 * REFRESH after 200 ms, and onRefresh loads the stored url, adding the member id as a query when
 * useMemberIdFilter is set. Sending a question starts a cooldown kept in questionTime.
 * MSG_QUESTION_UPDATE messages handled in onHandleMessage count it down, blocking another send and
 * showing the seconds left on the consult button. Page start and finish events go to the base
 * class as SHOW_PROGRESS and REMOVE_PROGRESS messages.
 */
package com.sh.southstation.ticket.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.sh.southstation.ticket.R;
import com.sh.southstation.ticket.TicketApplication;
import com.sh.southstation.ticket.activity.AppMainActivity;
import com.sh.southstation.ticket.base.BaseFragment;
import com.sh.southstation.ticket.config.Config;
import com.sh.southstation.ticket.network.RequestConstant;
import com.sh.southstation.ticket.util.LogDebugger;
import com.sh.southstation.ticket.util.StringUtils;
import com.sh.southstation.ticket.util.ToastUtil;

import java.util.Map;

import org.holoeverywhere.widget.Button;
import org.holoeverywhere.widget.EditText;

/**
 * 消息展示
 */
public class MessageShowFragment extends BaseFragment {

	private final String TAG = "MessageShowFragment";
	private WebView mWebView;
	/**
	 * Target page. Whenever arguments exist, init replaces this with the "url" argument, so the
	 * arguments copy wins over the value set by the constructor.
	 */
	private String url = "";
	/**
	 * memberId and userName are read from the stored user in init and sent with each question.
	 * memberId is also added to the page url when the filter is on.
	 */
	private String memberId = "";
	private String userName = "";
	private EditText app_edit_consult;
	private Button app_btn_consult;
	private Button app_btn_refresh;

	/**
	 * Off by default and not kept in the arguments. A change takes effect at the next onRefresh.
	 */
	private boolean useMemberIdFilter;

	public MessageShowFragment() {
	}

	/** The url is also kept in the arguments, for a fragment that the system recreates. */
	public MessageShowFragment(String url) {
		this.url = url;
		Bundle args = new Bundle();
		args.putString("url", url);
		setArguments(args);
	}

	public boolean isUseMemberIdFilter() {
		return useMemberIdFilter;
	}

	public void setUseMemberIdFilter(boolean useMemberIdFilter) {
		this.useMemberIdFilter = useMemberIdFilter;
	}

	/**
	 * Keeps navigation inside this WebView and turns page start and finish into the base class
	 * progress messages.
	 */
	private class MyWebViewClient extends WebViewClient {

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			LogDebugger.info(TAG, "onPageStarted " + url);
			sendMessage(SHOW_PROGRESS);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			sendMessage(REMOVE_PROGRESS);
		}

		// Show a timeout page when loading fails.
		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			// Replaces the failed page with a fixed, centred network-timeout notice written
			// inline, so no further request is needed to show it.
			mWebView.loadData(
					"<html><head><meta content=\"text/html; charset=utf-8\" http-equiv=\"Content-Type\" /></head><body style='text-align:center;line-height:300px;'>网络连接超时，请检查网络或稍候再试！</body></html>",
					"text/html; charset=UTF-8", "UTF-8");
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Returning true for every url means only http and https links are followed, in this
			// same view. Links with any other scheme are dropped.
			if (url.startsWith("http:") || url.startsWith("https:")) {
				view.loadUrl(url);
			}
			return true;
		}

		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler,
				SslError error) {
			// Cancelling on any certificate error stops that load, so a page with such an error is
			// never shown.
			handler.cancel();
		}
	}

	/**
	 * Replaces the WebView's built-in script dialogs. confirm becomes a native dialog, alert
	 * becomes a toast, and a close request from the page is ignored.
	 */
	private class MyWebChromeClient extends WebChromeClient {

		@Override
		public void onCloseWindow(WebView window) {
		}

		@Override
		public boolean onJsConfirm(WebView view, String url, String message,
				final JsResult result) {
			// Every way out of the dialog settles the JsResult: the confirm button confirms, while
			// the cancel button and dismissing with back both cancel. Returning true tells the
			// WebView not to show its own dialog.
			AlertDialog.Builder builder = new android.app.AlertDialog.Builder(
					view.getContext());
			builder.setTitle("请确认").setMessage(message)
					.setPositiveButton("确认", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							result.confirm();
						}
					}).setNeutralButton("取消", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							result.cancel();
						}
					});

			builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
				public void onCancel(DialogInterface dialog) {
					result.cancel();
				}
			});
			builder.show();
			return true;
		}

		@Override
		public boolean onJsAlert(WebView view, String url, String message,
				JsResult result) {

			if (message != null) {
				ToastUtil.showMessage(getActivity(), message);
			}

			// The result is settled at once, so the page's script goes on without waiting for the
			// toast.
			result.cancel();
			return true;
		}
	}

	/**
	 * Seconds of cooldown after a question is sent. questionTime counts it down, and 0 means a new
	 * question may be sent.
	 */
	private final int questionTimeMax = 60;
	private int questionTime = 0;

	private final int MSG_QUESTION_UPDATE = 1000;

	@Override
	protected void onHandleMessage(Message msg) {
		// Each tick re-posts itself one second later while questionTime is above 0. From 60 the
		// button shows "(59)" and so on down to "(1)". When it reaches 0 the label goes back to
		// 咨询, and the tick after that sees 0 and ends the chain.
		switch (msg.what) {
		case MSG_QUESTION_UPDATE:
			if (questionTime > 0) {
				questionTime--;
				sendMessageDelayed(MSG_QUESTION_UPDATE, 1000);
				if (app_btn_consult != null) {
					if (questionTime > 0) {
						app_btn_consult.setText("(" + questionTime + ")");
					} else {
						app_btn_consult.setText("咨询");
					}
				}
			}
			break;
		}
	}

	@Override
	protected void init() {
		if (getArguments() != null) {
			url = getArguments().getString("url");
		}
		memberId = Config.getUser(TicketApplication.getInstance())
				.getMemberId();
		userName = Config.getUser(TicketApplication.getInstance())
				.getUserName();
		// Reset so a rebuilt view starts with no cooldown.
		questionTime = 0;
		mWebView = (WebView) rootView.findViewById(R.id.app_web_message);
		WebSettings webSetting = mWebView.getSettings();
		webSetting.setSavePassword(false);
		webSetting.setSaveFormData(false);
		webSetting.setSupportZoom(false);
		webSetting.setJavaScriptEnabled(true);
		// On API 17 and later the fragment itself is exposed to page scripts as "ticket". On API
		// 11 to 16, three named interfaces are removed instead.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			mWebView.addJavascriptInterface(this, "ticket");
		} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			mWebView.removeJavascriptInterface("searchBoxJavaBridge_");
			mWebView.removeJavascriptInterface("accessibility");
			mWebView.removeJavascriptInterface("accessibilityTraversal");
		}
		mWebView.setWebViewClient(new MyWebViewClient());
		// for js confirm
		mWebView.setWebChromeClient(new MyWebChromeClient());

		mWebView.setHorizontalScrollBarEnabled(false);
		mWebView.setVerticalScrollBarEnabled(false);
		mWebView.setScrollbarFadingEnabled(false);

		// The cast requires the WebView's parent to be a LinearLayout. The width is fixed to the
		// screen width stored in AppMainActivity.
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mWebView
				.getLayoutParams();
		params.width = AppMainActivity.screenWidth;
		mWebView.setLayoutParams(params);

		app_edit_consult = (EditText) rootView
				.findViewById(R.id.app_edit_consult);
		// Long click is off, and the action-mode callback refuses to create any mode. Together
		// they keep any text-selection menu, and so copy and paste, out of the question box.
		app_edit_consult.setLongClickable(false);
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
			app_edit_consult
					.setCustomSelectionActionModeCallback(new ActionMode.Callback() {
						public boolean onPrepareActionMode(ActionMode mode,
								Menu menu) {
							return false;
						}

						public void onDestroyActionMode(ActionMode mode) {
						}

						public boolean onCreateActionMode(ActionMode mode,
								Menu menu) {
							return false;
						}

						public boolean onActionItemClicked(ActionMode mode,
								MenuItem item) {
							return false;
						}
					});
		}
		app_btn_consult = (Button) rootView.findViewById(R.id.app_btn_consult);
		app_btn_consult.setText("咨询");
		app_btn_consult.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The cooldown check comes before input validation, so during a countdown even an
				// empty box only shows the wait message.
				if (questionTime > 0) {
					ToastUtil.showMessage(getActivity(), "请不要频繁操作");
					return;
				}
				String question = app_edit_consult.getText().toString().trim();
				if (StringUtils.isNull(question)) {
					ToastUtil.showMessage(getActivity(), "请输入需要咨询的问题");
					return;
				}
				// The countdown starts before the request returns, so a second tap while the
				// request is running is rejected.
				questionTime = questionTimeMax;
				sendMessage(MSG_QUESTION_UPDATE);
				doAsync(new Request(RequestConstant.getAddConsultUri(memberId,
						question, userName)) {
					@Override
					protected void onSuccess(Map<?, ?> map) {
						ToastUtil.showMessage(getActivity(),
								"" + map.get("msg"));
						// After a successful send this posts REFRESH, the same message the refresh
						// button sends.
						sendMessage(REFRESH);
					}

					@Override
					protected void onFailure(Map<?, ?> map) {
						// A failure shortens the cooldown to 2 seconds. The running tick chain
						// then shows "(1)" and on the next tick puts back 咨询, so the user can
						// retry soon.
						questionTime = 2;
						if (map != null
								&& !StringUtils.isNull((String) map.get("msg"))) {
							String msg = (String) map.get("msg");
							ToastUtil.showMessage(getActivity(), "" + msg);

						} else {
							ToastUtil.showMessage(getActivity(), "请求失败");
						}

					}
				});
			}
		});
		app_btn_refresh = (Button) rootView.findViewById(R.id.app_btn_refresh);
		app_btn_refresh.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sendMessage(REFRESH);
			}
		});
	}

	@Override
	public void onPrepareData() {
		// Loading is deferred by 200 ms through the base class message queue instead of being
		// started directly here.
		sendMessageDelayed(REFRESH, 200);
	}

	@Override
	public void onRefresh() {
		// For example, with the filter on and memberId 123, a url u is loaded as u +
		// "?memberId=123". Without the filter, u is loaded as it is.
		if (mWebView != null && !StringUtils.isNull(url)) {
			String realUrl = url;
			if (useMemberIdFilter) {
				realUrl = realUrl + "?memberId=" + memberId;
			}

			mWebView.loadUrl(realUrl);
		}
	}

}
