/*
 * Base screen for the app's activities. It inflates a layout picked from the subclass name, adds a
 * centered progress/error overlay and wires optional title-bar views. All UI updates go through
 * one Handler. Background work runs as Request or Download runnables, which post message codes
 * that the handler turns into overlay changes, dialogs or calls to subclass hooks. runningFlag,
 * true between onStart/onResume and onPause/onStop, decides whether worker results reach those
 * hooks. destroyFlag makes the handler drop every message after onDestroy.
 */
package com.sh.southstation.ticket.base;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.sh.southstation.ticket.R;
import com.sh.southstation.ticket.network.HttpConnecter;
import com.sh.southstation.ticket.network.RequestExecutor;
import com.sh.southstation.ticket.util.JsonUtils;
import com.sh.southstation.ticket.util.LogDebugger;
import com.sh.southstation.ticket.util.MD5Util;
import com.sh.southstation.ticket.util.StringUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.holoeverywhere.app.Activity;

public abstract class BaseActivity extends Activity {
	public static final int DRAWABLE_ICON = 0;

	public static final int DRAWABLE_BG = 1;

	public TextView mSubTitle;

	public TextView mTitle;

	public ImageView mBack;

	public ImageView mFunc;
	
	public Button app_btn_func;

	/**
	 * Carried as msg.obj of a SHOW_DIALOG message; when present, the handler shows its title and
	 * message instead of a dialog chosen by id.
	 */
	public class DialogInfo {
		public String title;

		public String message;

		public DialogInfo(String t, String m) {
			title = t;
			message = m;
		}
	}

	/**
	 * Message codes handled by mHandler; any other what value is passed to onHandleMessage, so
	 * subclass codes must avoid 0 to 5.
	 */
	public final static int REFRESH = 1;

	public final static int SHOW_DIALOG = 2;

	public final static int REMOVE_PROGRESS = 3;

	public final static int NETWORK_ERROR = 4;

	public final static int REFRESH_LIST = 5;

	public final static int SHOW_PROGRESS = 0;

	private static final String TAG = "BaseActivity";

	/**
	 * Dialog ids for showAlertDialog, sent as arg1 of SHOW_DIALOG when no DialogInfo is attached.
	 */
	public static final int INFO = 100;

	public static final int ERROR = 200;

	/**
	 * Static, so it is shared by every instance: the first activity created fills it, and later
	 * ones reuse it.
	 */
	private static Resources mResources;

	private static String mError = "Error";

	/**
	 * Counts Request runs in progress; run() raises it before the network call and lowers it at
	 * the end.
	 */
	private volatile int activeThreadNum = 0;

	protected boolean runningFlag = true;

	private boolean destroyFlag = false;

	/**
	 * Allows only one SHOW_DIALOG dialog at a time; cleared when that dialog is confirmed or
	 * cancelled, and on every resume.
	 */
	private boolean showDialogFlag = false;

	/**
	 * Set by Download after a file is fetched while running; cleared again on each start and
	 * resume.
	 */
	protected boolean downloadJobFlag = false;

	/**
	 * mDialogMessage is overwritten with the response's "msg" field by every parsed Request, and
	 * the INFO dialog shows it.
	 */
	private String mDialogTitle, mDialogMessage;

	protected LayoutInflater mLayoutInflater;

	private ProgressBar mShowBar;

	private ImageView mShowImg;

	private TextView mShowText;

	private RelativeLayout mShowPlant;

	private int mLayoutResId;

	private String mClassName;

	public RelativeLayout rootView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Only the first activity fills the shared field; init() below reads it, so this must run
		// before init().
		if (mResources == null) {
			mResources = getResources();
		}
		init();
	}

	protected void handleFuncClick() {

	}

	@Override
	public void onStart() {
		super.onStart();
		runningFlag = true;
		// Data is reloaded on every start, including returning from another screen, not just on
		// first creation.
		onPrepareData();
		downloadJobFlag = false;
		LogDebugger.info(TAG, "onStart " + mClassName);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Clears a dialog lock that a dialog dismissed while paused may have left set, so later
		// SHOW_DIALOG messages are not ignored.
		showDialogFlag = false;
		runningFlag = true;
		downloadJobFlag = false;
		LogDebugger.info(TAG, "onResume " + mClassName);
		StatService.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		runningFlag = false;
		LogDebugger.info(TAG, "onPause " + mClassName);
		StatService.onPause(this);
	}

	@Override
	public void finish() {
		super.finish();
		// Plays the slide-back animation pair on every finish, including the back icon set up in
		// init().
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
	}

	@Override
	public void onStop() {
		super.onStop();
		runningFlag = false;
		LogDebugger.info(TAG, "onStop " + mClassName);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		destroyFlag = true;
		LogDebugger.info(TAG, "onDestroy " + mClassName);
		System.gc();
	}

	/**
	 * INFO shows mDialogTitle and mDialogMessage, ERROR shows mError with no title, and any other
	 * id shows a fallback. Each OK or cancel clears showDialogFlag.
	 */
	protected void showAlertDialog(int id) {
		switch (id) {
		case INFO:
			new AlertDialog.Builder(this)
					.setIcon(android.R.drawable.ic_dialog_info)
					.setTitle(mDialogTitle)
					.setMessage(mDialogMessage)
					.setOnCancelListener(new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialog) {
							showDialogFlag = false;
						}
					})
					.setPositiveButton(android.R.string.ok,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									showDialogFlag = false;
								}
							}).create().show();
			break;
		case ERROR:
			new AlertDialog.Builder(this)
					.setIcon(getDrawableV4(android.R.drawable.ic_dialog_alert))
					.setMessage(mError)
					.setOnCancelListener(new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialog) {
							showDialogFlag = false;
						}
					})
					.setPositiveButton(android.R.string.ok,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									showDialogFlag = false;
								}
							}).create().show();
			break;
		default:
			new AlertDialog.Builder(this)
					.setIcon(getDrawableV4(android.R.drawable.ic_dialog_alert))
					.setTitle("No Such Dialog")
					.setMessage("Oops")
					.setOnCancelListener(new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialog) {
							showDialogFlag = false;
						}
					})
					.setPositiveButton(android.R.string.ok,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									showDialogFlag = false;
								}
							}).create().show();
			break;
		}
	}

	/**
	 * Inflates the layout named after the class (without the "Activity"
	 * suffix) and sets up the progress overlay and title bar views.
	 */
	protected void init() {
		// The layout name is the lower-cased class name with its last 8 characters cut off. For
		// example, "LoginActivity" (13 chars) keeps 13 − 8 = 5 chars, "login", giving
		// R.layout.login. A name shorter than 8 characters makes substring throw.
		mClassName = this.getClass().getSimpleName();
		LogDebugger.info(TAG, "onCreateView " + mClassName);

		int end = mClassName.length() - "Activity".length();
		String layoutName = "" + mClassName.toLowerCase(Locale.ENGLISH)
				.substring(0, end);
		mLayoutResId = mResources.getIdentifier(layoutName, "layout",
				getPackageName());
		mLayoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// The root of every such layout must be a RelativeLayout, or this cast fails.
		rootView = (RelativeLayout) mLayoutInflater.inflate(mLayoutResId,
				null, false);
		setContentView(rootView);

		// Inflating with rootView as parent but not attaching gives the overlay RelativeLayout
		// params, which are copied below and given CENTER_IN_PARENT.
		mShowPlant = (RelativeLayout) mLayoutInflater.inflate(
				R.layout.showlayout, rootView, false);
		mShowBar = (ProgressBar) mShowPlant.findViewById(R.id.show_bar);
		mShowImg = (ImageView) mShowPlant.findViewById(R.id.show_img);
		mShowText = (TextView) mShowPlant.findViewById(R.id.show_txt);
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				mShowPlant.getLayoutParams());
		layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);

		mShowPlant.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The spinner is hidden only in the NETWORK_ERROR state (or after
				// REMOVE_PROGRESS), so tapping the error overlay retries onPrepareData.
				if (mShowBar.getVisibility() == View.INVISIBLE) {
					onPrepareData();
				}
			}
		});
		mShowPlant.setVisibility(View.INVISIBLE);
		rootView.addView(mShowPlant, layoutParams);

		// Title-bar views are optional: findViewById returns null when the layout lacks them,
		// which is why every setter below null-checks.
		mBack = (ImageView) findViewById(R.id.back);
		if (mBack != null) {
			mBack.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
		}

		mFunc = (ImageView) findViewById(R.id.func);
		mTitle = (TextView) findViewById(R.id.title);
		mSubTitle = (TextView) findViewById(R.id.sub_title);
		app_btn_func = (Button) findViewById(R.id.app_btn_func);
	}

	public void setTitle(String title) {
		if (mTitle != null && title != null) {
			mTitle.setText(title);
		}
	}

	/**
	 * A sub-title stays hidden until a non-null value is given; null leaves the view unchanged.
	 */
	public void setSubTitle(String title) {
		if (mSubTitle != null && title != null) {
			mSubTitle.setText(title);
			mSubTitle.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * The text button and the image button share one slot: showing one hides the other, and
	 * setFuncImg does the reverse.
	 */
	public void setFuncBtn(String btnTxt) {
		if (app_btn_func != null && btnTxt != null) {
			app_btn_func.setText(btnTxt);
			app_btn_func.setVisibility(View.VISIBLE);
			if (mFunc != null) {
				mFunc.setVisibility(View.GONE);
			}
		}
	}

	public void setFuncImg(int resId) {
		if (mFunc != null) {
			mFunc.setImageResource(resId);
			mFunc.setVisibility(View.VISIBLE);
			if (app_btn_func != null) {
				app_btn_func.setVisibility(View.GONE);
			}
		}
	}

	public void onPrepareData() {

	}

	protected void onRefresh() {

	}

	public void onRefreshList() {

	}

	protected void onHandleMessage(Message msg) {

	}

	protected void doAsync(Runnable command) {
		RequestExecutor.doAsync(command);
	}

	protected String[] getStringArray(int id) {
		return mResources.getStringArray(id);
	}

	@SuppressWarnings("deprecation")
	protected Drawable getDrawableV4(int id) {
		return mResources.getDrawable(id);
	}

	/**
	 * The Handler was created with the activity, so these messages are handled on the main thread
	 * whatever thread posts them.
	 */
	protected final void sendMessage(int what) {
		mHandler.sendMessage(mHandler.obtainMessage(what));
	}

	protected final void sendMessage(int what, int arg1, int arg2) {
		mHandler.sendMessage(mHandler.obtainMessage(what, arg1, arg2));
	}

	protected final void sendMessageDelayed(int what, long delayMillis) {
		mHandler.sendMessageDelayed(mHandler.obtainMessage(what), delayMillis);
	}

	protected final void sendMessageDelayed(int what, int arg1, int arg2,
			long delayMillis) {
		mHandler.sendMessageDelayed(mHandler.obtainMessage(what, arg1, arg2),
				delayMillis);
	}

	protected final void sendMessage(int what, Object obj) {
		mHandler.sendMessage(mHandler.obtainMessage(what, obj));
	}

	protected final void sendMessage(int what, int arg1, int arg2, Object obj) {
		mHandler.sendMessage(mHandler.obtainMessage(what, arg1, arg2, obj));
	}

	protected final void removeMessages(int what) {
		mHandler.removeMessages(what);
	}

	public Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// After onDestroy every message, including delayed ones from worker threads, is
			// dropped so no view of a dead activity is touched.
			if (destroyFlag) {
				return;
			}
			switch (msg.what) {
			// arg1 and arg2 are not read here, so cancelable and non-cancelable requests show the
			// same overlay.
			case SHOW_PROGRESS:
				if (mShowPlant != null) {
					mShowPlant.setVisibility(View.VISIBLE);
					mShowBar.setVisibility(View.VISIBLE);
					mShowImg.setVisibility(View.INVISIBLE);
					mShowText.setText(R.string.app_wait);
				}
				break;
			case SHOW_DIALOG:
				if (!showDialogFlag) {
					showDialogFlag = true;
					DialogInfo dialogInfo = (DialogInfo) msg.obj;
					if (dialogInfo != null) {
						new AlertDialog.Builder(BaseActivity.this)
								.setIcon(android.R.drawable.ic_dialog_info)
								.setTitle(dialogInfo.title)
								.setMessage(dialogInfo.message)
								.setOnCancelListener(new DialogInterface.OnCancelListener() {
									@Override
									public void onCancel(DialogInterface dialog) {
										showDialogFlag = false;
									}
								})
								.setPositiveButton(android.R.string.ok,
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												showDialogFlag = false;
											}
										}).show();
					} else {
						// Without a DialogInfo, arg1 picks the dialog. Request.onFailure sends
						// arg1 INFO, so the user sees the server's "msg" text.
						showAlertDialog(msg.arg1);
					}
				}
				break;
			case REFRESH:
				onRefresh();
				break;
			case REMOVE_PROGRESS:
				if (mShowPlant != null) {
					// Drops any SHOW_PROGRESS still queued, so a delayed show cannot bring the
					// spinner back after it was hidden.
					removeMessages(SHOW_PROGRESS);
					mShowPlant.setVisibility(View.INVISIBLE);
					mShowBar.setVisibility(View.INVISIBLE);
				}
				// Only clamps a negative count back to 0; a positive count is left as is.
				if (activeThreadNum <= 0) {
					activeThreadNum = 0;
				}
				break;
			case NETWORK_ERROR:
				// The overlay stays visible with the error image until tapped, which triggers the
				// retry in init().
				if (mShowPlant != null) {
					mShowPlant.setVisibility(View.VISIBLE);
					mShowBar.setVisibility(View.INVISIBLE);
					mShowImg.setVisibility(View.VISIBLE);
					mShowText.setText(R.string.app_wait_error);
				}
				break;
			case REFRESH_LIST:
				onRefreshList();
				break;
			default:
				onHandleMessage(msg);
				break;
			}
		}
	};

	/**
	 * Appends the parameters as a query string, with names and values used as given. Example: "a"
	 * with (x,1),(y,2) gives "a?x=1&y=2". A null or empty list returns uri unchanged.
	 */
	public String getFullUri(String uri, ArrayList<NameValuePair> formparams) {
		String fullUri = uri;
		if (formparams == null || formparams.size() <= 0) {
			return fullUri;
		} else {
			fullUri += "?";
		}
		for (int i = 0; i < formparams.size(); i++) {
			if (i != 0) {
				fullUri += "&";
			}

			NameValuePair nvp = formparams.get(i);

			fullUri += nvp.getName() + "=" + nvp.getValue();
		}
		return fullUri;
	}

	/**
	 * Does nothing once the activity is paused. It flags and posts REFRESH only if the download
	 * succeeds and the activity is still running. Exceptions post nothing.
	 */
	public class Download implements Runnable {
		private File file;

		private String uri;

		public Download(File file, String uri) {
			this.file = file;
			this.uri = uri;
		}

		public void run() {
			if (runningFlag) {
				try {
					if (HttpConnecter.download(file, uri) && runningFlag) {
						downloadJobFlag = true;
						sendMessage(REFRESH);
					}
				} catch (Exception e) {
				}
			}
		}
	}

	/**
	 * Runs one HTTP call, then dispatches the JSON reply to onSuccess or onFailure and updates the
	 * progress overlay through handler messages.
	 */
	public class Request implements Runnable {
		private String uri;

		private String method = "get";

		private ArrayList<NameValuePair> formparams = new ArrayList<NameValuePair>();

		private List<File> attachments = new ArrayList<File>();

		private boolean cancelable;

		private long delayMillis;

		private boolean needProgress = true;

		/**
		 * Defaults apply through the chain: GET, no parameters, cancelable, no delay, progress
		 * shown. A null formparams makes getFullUri return uri unchanged.
		 */
		public Request(String uri) {
			this(uri, "get", null);
		}

		public Request(String uri, boolean needProgress) {
			this(uri, "get", null, null, true, 0, needProgress);
		}

		public Request(String uri, String method,
				ArrayList<NameValuePair> formparams) {
			this(uri, method, formparams, null, true);
		}

		public Request(String uri, String method,
				ArrayList<NameValuePair> formparams, List<File> attachments) {
			this(uri, method, formparams, attachments, true);
		}

		public Request(String uri, String method,
				ArrayList<NameValuePair> formparams, List<File> attachments,
				boolean cancelable) {
			this(uri, method, formparams, attachments, cancelable, 0, true);
		}

		public Request(String uri, String method,
				ArrayList<NameValuePair> formparams, List<File> attachments,
				boolean cancelable, long delayMillis, boolean needProgress) {
			this.uri = uri;
			this.method = method;
			this.formparams = formparams;
			this.attachments = attachments;
			this.cancelable = cancelable;
			this.delayMillis = delayMillis;
			this.needProgress = needProgress;
		}

		/**
		 * Called on the thread running run(), not through the handler, so view changes should be
		 * posted with sendMessage.
		 */
		protected void onSuccess(Map<?, ?> map) {

		}

		/**
		 * Default failure shows the INFO dialog with mDialogMessage, already set from the
		 * response's "msg" field when one was parsed.
		 */
		protected void onFailure(Map<?, ?> map) {
			sendMessage(SHOW_DIALOG, INFO, ERROR);
		}

		public void run() {
			if (runningFlag) {
				if (cancelable) {
					// The overlay appears 100 ms after the request starts. REMOVE_PROGRESS is
					// posted 200 ms after the reply.
					if (needProgress)
						sendMessageDelayed(SHOW_PROGRESS, 100);
				} else {
					if (needProgress)
						sendMessageDelayed(SHOW_PROGRESS, 1, 1, 100);
				}
				activeThreadNum++;
				if (delayMillis > 0) {
					try {
						Thread.sleep(delayMillis);
					} catch (InterruptedException e) {
					}
				}
				String result = null;
				// Logs only the path, because everything from the first "?" is stripped.
				System.out.println("Request " + uri.replaceAll("\\?.*", ""));
				MD5Util.md5(getFullUri(uri, formparams));
				try {
					// Method names are matched exactly: anything but "get" or "post" leaves result
					// null and takes the network-error path.
					if (method.equals("get")) {
						result = HttpConnecter.get(getFullUri(uri, formparams));
					} else if (method.equals("post")) {
						result = HttpConnecter.post(uri, formparams);
					}
				} catch (Exception e) {
					result = null;
					LogDebugger.error(TAG, e.toString());
				}
				// Only text that starts with "{" and ends with "}" is parsed; anything else,
				// including null, counts as a network error.
				if (result != null && result.startsWith("{")
						&& result.endsWith("}")) {
					Map<?, ?> map = JsonUtils.bindDataToMap(result);
					if (map != null) {
						String status = (String) map.get("status");
						mDialogMessage = (String) map.get("msg");
						// A status such as "true" or "trueX" succeeds; a missing, empty or other
						// status goes to onFailure.
						if (!StringUtils.isNull(status)
								&& status.startsWith("true")) {
							if (runningFlag)
								onSuccess(map);
						} else {
							if (runningFlag)
								onFailure(map);
						}
					} else {
						// Unlike the branches above, this unparseable-JSON case calls onFailure
						// even when the activity is not running.
						onFailure(null);
					}
					if (needProgress)
						sendMessageDelayed(REMOVE_PROGRESS, 200);
				} else if (runningFlag) {
					// With progress shown, a bad reply switches the overlay to its retry state.
					// Without progress, onFailure shows the dialog instead. When not running,
					// nothing is posted.
					if (needProgress)
						sendMessageDelayed(NETWORK_ERROR, 200);
					else
						onFailure(null);
				}
				// Lowered whatever the outcome, since no exception escapes the steps above.
				activeThreadNum--;
			}
		}
	}
}
