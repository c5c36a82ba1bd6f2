/*
 * Base fragment that inflates a layout picked from the subclass's class name, lays a centered
 * progress/retry panel over it, and drives that panel and alert dialogs through mHandler. Network
 * work goes through the inner Request runnable. It posts SHOW_PROGRESS, performs a GET or POST
 * through HttpConnecter, parses a JSON-object reply, calls onSuccess or onFailure, then posts
 * REMOVE_PROGRESS or NETWORK_ERROR. The lifecycle callbacks toggle runningFlag so requests skip
 * their callbacks while the fragment is paused or stopped, and onDestroy sets destroyFlag so the
 * handler drops every later message. Subclasses hook in through init, onRefresh, onRefreshList,
 * onPrepareData and onHandleMessage.
 */
package com.sh.southstation.ticket.base;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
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
import org.holoeverywhere.LayoutInflater;
import org.holoeverywhere.app.Fragment;

public class BaseFragment extends Fragment {

    private static final String TAG = "BaseFragment";
    public static final int DRAWABLE_ICON = 0;
    public static final int DRAWABLE_BG = 1;
    /**
     * These are the what codes mHandler switches on, together with NETWORK_ERROR (4); any other
     * what goes to onHandleMessage. ERROR (200) and INFO (100) are not what codes but dialog ids
     * that showAlertDialog reads from a message's arg1.
     */
    public static final int REFRESH = 1;
    public static final int SHOW_PROGRESS = 0;
    public static final int REMOVE_PROGRESS = 3;
    public static final int SHOW_DIALOG = 2;
    public static final int REFRESH_LIST = 5;

    // 客户端网络访问失败
    public static final int NETWORK_ERROR = 4;

    // 真正运行错误
    public static final int ERROR = 200;
    // 服务器提示信息
    public static final int INFO = 100;
    /**
     * This is static, so the first fragment's onCreate fills it and every instance shares it.
     * getStringArray, getDrawableV4 and onCreateView all need it set.
     */
    private static Resources mResources;
    /**
     * The inflater given to onCreateView, kept so subclasses can inflate item or extra views
     * later.
     */
    protected LayoutInflater mLayoutInflater;
    public RelativeLayout rootView;

    /**
     * Resolved in onCreateView from the class name, so each subclass needs a layout named after
     * it.
     */
    private int mLayoutResId;
    private String mClassName;
    private ImageView mShowImg;
    private TextView mShowText;
    private ProgressBar mShowBar;
    private String mDialogTitle;
    private String mDialogMessage;
    /**
     * The overlay panel holding mShowBar, mShowImg and mShowText; it stays null until
     * onCreateView, so every handler case that touches it checks for null first.
     */
    private RelativeLayout mShowPlant;
    /**
     * True from onStart/onResume until onPause/onStop; Request.run reads it before starting and
     * before most of its callbacks, so replies that arrive while the fragment is hidden are
     * dropped.
     */
    protected boolean runningFlag = true;
    /**
     * Set only in onDestroy; after that mHandler ignores every message, including ones already
     * queued.
     */
    private boolean destroyFlag = false;
    /**
     * Message text for the ERROR dialog in showAlertDialog.
     */
    private static String mError = "Error";
    /**
     * Keeps the handler from stacking dialogs: SHOW_DIALOG is ignored while it is true, and it is
     * cleared by the dialog's OK button, by cancelling it, and by onResume.
     */
    private boolean showDialogFlag = false;
    protected boolean downloadJobFlag = false;
    /**
     * Raised at the start and lowered at the end of each Request.run that passes the runningFlag
     * check; REMOVE_PROGRESS pulls it back to zero if it has gone negative.
     */
    private volatile int activeThreadNum = 0;

    /**
     * Holder passed as msg.obj with SHOW_DIALOG to show a given title and message instead of a
     * dialog looked up by id.
     */
    public class DialogInfo {
        public String title;
        public String message;

        public DialogInfo(String title, String message) {
            this.title = title;
            this.message = message;
        }
    }

    /**
     * Created with the no-argument Handler constructor, so it runs on the Looper of the thread
     * that built the fragment; Request.run uses it to hand UI changes back from whatever thread
     * runs the request.
     */
    public Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // Once onDestroy has run, queued delayed messages such as REMOVE_PROGRESS could
            // otherwise touch views and dialogs of a dead fragment.
            if (destroyFlag)
                return;
            switch (msg.what) {

                case REFRESH:
                    onRefresh();
                    break;
                // Turns the overlay into the waiting state: spinner shown, retry image hidden,
                // wait text.
                case SHOW_PROGRESS: {
                    if (mShowPlant != null) {
                        mShowPlant.setVisibility(View.VISIBLE);
                        mShowBar.setVisibility(View.VISIBLE);
                        mShowImg.setVisibility(View.INVISIBLE);
                        mShowText.setText(R.string.app_wait);
                    }
                    break;
                }
                case SHOW_DIALOG: {
                    // Only one handler dialog at a time; the flag is cleared again by the
                    // listeners below.
                    if(!showDialogFlag) {
                        showDialogFlag = true;
                        DialogInfo dialogInfo = (DialogInfo) msg.obj;
                        if (dialogInfo != null) {
                            new AlertDialog.Builder(getActivity()).setIcon(android.R.drawable.ic_dialog_info)
                                    .setTitle(dialogInfo.title).setMessage(dialogInfo.message)
                                    .setOnCancelListener(new DialogInterface.OnCancelListener() {
                                        @Override
                                        public void onCancel(DialogInterface dialog) {
                                            showDialogFlag = false;
                                        }
                                    })
                                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            showDialogFlag = false;
                                        }
                                    }).show();

                        } else {
                            // With no DialogInfo attached, arg1 picks the dialog; the default
                            // Request.onFailure sends INFO here.
                            showAlertDialog(msg.arg1);
                        }
                    }
                    break;
                }
                case REMOVE_PROGRESS: {
                    if (mShowPlant != null) {
                        // Drops any SHOW_PROGRESS still waiting in the queue so it cannot bring
                        // the panel back after this hides it; it also drops those posted by other
                        // requests in flight.
                        mHandler.removeMessages(SHOW_PROGRESS);
                        mShowPlant.setVisibility(View.INVISIBLE);
                        mShowBar.setVisibility(View.INVISIBLE);
                    }
                    if(activeThreadNum <= 0){
                        activeThreadNum =0;
                    }
                    break;
                }
                // The panel shows the retry image with the error text and no spinner; with the bar
                // invisible, a tap on the panel calls onPrepareData (see onCreateView), which acts
                // as the retry.
                case NETWORK_ERROR:
                    // 如果是网络错误，请求超时 显示重试
                    if (mShowPlant != null) {
                        mShowPlant.setVisibility(View.VISIBLE);
                        mShowBar.setVisibility(View.INVISIBLE);
                        mShowImg.setVisibility(View.VISIBLE);
                        mShowText.setText(R.string.app_wait_error);
                    }
                    break;
                case REFRESH_LIST: {
                    onRefreshList();
                    break;
                }
                default: {
                    // Subclasses receive every what not listed above, so their own codes must
                    // avoid 0 to 5.
                    onHandleMessage(msg);
                    break;
                }
            }
        };
    };

    /**
     * Called at the end of onCreateView, after rootView and the overlay exist, so overrides can
     * look up views in rootView.
     */
    protected void init() {
    }

    protected void onRefresh() {
    }

    /**
     * Invoked when the user taps the overlay while its spinner is hidden, i.e. in the
     * NETWORK_ERROR state; subclasses load or reload their data here.
     */
    public void onPrepareData() {
    }

    protected void onRefreshList() {
    }

    /**
     * Builds a query string with names and values appended as given, without encoding. Example:
     * uri "list", params [(page,1),(size,20)] gives "list?page=1&size=20"; a null or empty list
     * returns uri unchanged.
     */
    public String getFullUri(String uri, ArrayList<NameValuePair> formparams) {
        String fullUri = uri;
        if (formparams != null && formparams.size() > 0) {
            fullUri += "?";
            for (int i = 0; i < formparams.size(); i++) {
                if (i != 0)
                    fullUri += "&";
                NameValuePair nvp = formparams.get(i);
                fullUri += nvp.getName() + "=" + nvp.getValue();
            }
        }
        return fullUri;
    }

    protected void onHandleMessage(Message msg) {
    }

    protected void doAsync(Runnable command) {
        RequestExecutor.doAsync(command);
    }

    /**
     * default is GET
     */
    public class Request implements Runnable {

        /**
         * The URL. GET gets the query from getFullUri, while POST sends to it unchanged.
         */
        private String uri;
        /**
         * Compared case-sensitively in run with "get" and "post" only; any other value sends
         * nothing and is handled as a network failure.
         */
        private String method = "get";
        private ArrayList<NameValuePair> formparams = new ArrayList<NameValuePair>();
        private List<File> attachments = new ArrayList<File>();
        private boolean cancelable;
        /**
         * If positive, run sleeps this long before sending; an interrupt just ends the sleep
         * early.
         */
        private long delayMillis;
        /**
         * When false, run posts no progress or retry messages, and a failed request goes to
         * onFailure instead of the retry panel.
         */
        private boolean needProgress = true;

        public Request(String uri, String method, ArrayList<NameValuePair> formparams, List<File> attachments,
                       boolean cancelable, long delayMillis, boolean needProgress) {
            this.uri = uri;
            this.method = method;
            this.formparams = formparams;
            this.attachments = attachments;
            this.cancelable = cancelable;
            this.delayMillis = delayMillis;
            this.needProgress = needProgress;
        }

        public Request(String uri, String method,
                       ArrayList<NameValuePair> formparams, List<File> attachments, boolean cancelable) {
            // Shorter constructors fill in no delay, progress shown, cancelable true and the "get"
            // method where not given.
            this(uri, method, formparams, attachments, cancelable, 0, true);
        }

        public Request(String uri, String method,
                       ArrayList<NameValuePair> formparams, List<File> attachments) {
            this(uri, method, formparams, attachments, true);
        }

        public Request(String uri, String method, ArrayList<NameValuePair> formparams) {
            this(uri, method, formparams, null, true);
        }

        public Request(String uri, boolean needProgress) {
            this(uri, "get", null, null, true, 0, needProgress);
        }

        public Request(String uri) {
            this(uri, "get", null);
        }

        /**
         * Runs on the thread executing run, not the UI thread, so view changes should be posted
         * through mHandler. The map is the parsed JSON reply with a status starting with "true".
         */
        protected void onSuccess(Map<?, ?> map) {

        }

        /**
         * map is null when the reply was not parseable or, without progress, not a JSON object at
         * all. The default posts SHOW_DIALOG with arg1 INFO, which shows the server's "msg" stored
         * in mDialogMessage.
         */
        protected void onFailure(Map<?, ?> map) {
            sendMessage(SHOW_DIALOG, INFO, ERROR);
        }

        @Override
        public void run() {
            // A request started while the fragment is paused or stopped does nothing at all, not
            // even a failure callback.
            if (!runningFlag)
                return;
            // The non-cancelable branch adds arg1 and arg2 of 1, but the SHOW_PROGRESS case never
            // reads them, so both branches show the same panel. The 100 ms delay lets a reply that
            // arrives sooner skip it, since REMOVE_PROGRESS cancels a pending one.
            if (cancelable) {
                if (needProgress) {
                    sendMessageDelayed(SHOW_PROGRESS, 100);
                }
            } else {
                if (needProgress) {
                    sendMessageDelayed(SHOW_PROGRESS, 1, 1, 100);
                }
            }
            activeThreadNum++;
            String result = null;
            Map<?, ?> map = null;
            if (delayMillis > 0) {
                try {
                    Thread.sleep(delayMillis);
                } catch (InterruptedException e) {
                }
            }
            // The log drops everything from the first "?" so query values are not printed.
            System.out.println("Request " + uri.replaceAll("\\?.*", ""));
            MD5Util.md5(getFullUri(uri, formparams));
            // Any exception from HttpConnecter leaves result null, which takes the same path as an
            // unreachable server below.
            try {
                // GET appends formparams to uri; POST sends them as the form.
                if (method.equals("get")) {
                    result = HttpConnecter.get(getFullUri(uri, formparams));
                } else if (method.equals("post")) {
                    result = HttpConnecter.post(uri, formparams);
                }
            } catch (Exception e) {
                result = null;
                LogDebugger.error(TAG,e.toString());
            }
            // Only a reply that starts with "{" and ends with "}" is parsed; anything else,
            // including null, counts as a network error.
            if (result != null && result.startsWith("{") && result.endsWith("}")) {
                map = JsonUtils.bindDataToMap(result);
                if (map != null) {
                    String status = (String) map.get("status");
                    mDialogMessage = (String) map.get("msg");
                    // Success needs a non-empty status starting with "true", e.g. "true"; "false",
                    // missing or null status goes to onFailure.
                    if (!StringUtils.isNull(status) && status.startsWith("true")) {
                        if (runningFlag) {
                            onSuccess(map);
                        }
                    } else {
                        if (runningFlag) {
                            onFailure(map);
                        }
                    }
                } else {
                    // An unparseable JSON-looking reply fails even if runningFlag is false.
                    onFailure(map);
                }
                // Posted 200 ms later, after the 100 ms SHOW_PROGRESS, so the panel is hidden in
                // either order of arrival.
                if (needProgress) {
                    sendMessageDelayed(REMOVE_PROGRESS, 200);
                }
            } else {
                // Without progress the failure callback runs directly, since there is no panel to
                // show a retry on.
                if (runningFlag) {
                    if (needProgress) {
                        sendMessageDelayed(NETWORK_ERROR, 200);
                    } else {
                        onFailure(map);
                    }
                }
            }

            activeThreadNum--;

        }

    }

    /**
     * Reads from the static mResources, so it only works after some BaseFragment's onCreate has
     * run.
     */
    protected String[] getStringArray(int resId) {
        return mResources.getStringArray(resId);
    }

    protected Drawable getDrawableV4(int resId) {
        return mResources.getDrawable(resId);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Filled once by the first fragment created and then shared by every instance.
        if (mResources == null) {
            mResources = getResources();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        mClassName = getClass().getSimpleName();
        LogDebugger.info(TAG,"onCreateView " + mClassName);
        // layout name is the class name without the "Fragment" suffix
        int index = mClassName.length() - 8;
        // Layout name is the lowercased simple class name minus its last 8 characters. Example:
        // "LoginFragment" (13 chars) gives index 5, "loginfragment".substring(0, 5) = "login", so
        // R.layout.login is inflated. A name shorter than 8 characters makes substring throw.
        mLayoutResId = mResources.getIdentifier(mClassName.toLowerCase(Locale.ENGLISH).substring(0, index) + "", "layout",
                getActivity().getPackageName());
        mLayoutInflater = inflater;
        // The subclass layout's root must be a RelativeLayout, since the overlay is added to it
        // with a CENTER_IN_PARENT rule.
        rootView = (RelativeLayout) inflater.inflate(mLayoutResId, container, false);
        mShowPlant = (RelativeLayout) inflater.inflate(R.layout.showlayout, container, false);
        mShowBar = (ProgressBar) mShowPlant.findViewById(R.id.show_bar);
        mShowImg = (ImageView) mShowPlant.findViewById(R.id.show_img);
        mShowText = (TextView) mShowPlant.findViewById(R.id.show_txt);
        // Copies the overlay's own size from its layout and centers it over rootView.
        RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(mShowPlant.getLayoutParams());
        p.addRule(RelativeLayout.CENTER_IN_PARENT);
        // The check on the bar tells the error state from the waiting state, so a tap only retries
        // after a failure.
        mShowPlant.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mShowBar.getVisibility() == View.INVISIBLE)
                    onPrepareData();
            }
        });
        // Starts hidden; requests show it through SHOW_PROGRESS.
        mShowPlant.setVisibility(View.INVISIBLE);
        rootView.addView(mShowPlant, p);
        // init runs last so overrides can rely on rootView and the overlay being in place.
        init();
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Re-enables requests and their callbacks when the fragment becomes visible again.
        runningFlag = true;
        downloadJobFlag = false;
        LogDebugger.info(TAG, "onStart " + mClassName);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Clears a dialog flag that may have been left set, so SHOW_DIALOG works again after
        // coming back.
        showDialogFlag = false;
        runningFlag = true;
        downloadJobFlag = false;
        LogDebugger.info(TAG, "onResume " + mClassName);
        StatService.onResume(this);
    }

    protected void handleFuncClick() {
    }

    @Override
    public void onPause() {
        super.onPause();
        // From here until onStart or onResume, Request.run skips new work and the callbacks of
        // replies still in flight.
        runningFlag = false;
        LogDebugger.info(TAG, "onPause " + mClassName);
        StatService.onPause(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        runningFlag = false;
        LogDebugger.info(TAG, "onStop " + mClassName);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Detaches the overlay and the inflated layout; rootView becomes null, so code using it
        // after this point must check.
        if (rootView != null) {
            rootView.removeAllViews();
            rootView = null;
        }

        LogDebugger.info(TAG, "onDestroyView " + mClassName);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // From here on mHandler drops every message, including delayed ones that are already
        // queued.
        destroyFlag = true;
        LogDebugger.info(TAG, "onDestroy " + mClassName);
        System.gc();
    }

    /**
     * These helpers build messages with obtainMessage and queue them on mHandler, so they can be
     * called from any thread.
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

    protected final void sendMessageDelayed(int what, int arg1, int arg2, long delayMillis) {
        mHandler.sendMessageDelayed(mHandler.obtainMessage(what, arg1, arg2), delayMillis);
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

    /**
     * Shows the dialog for a SHOW_DIALOG id; every branch clears showDialogFlag on OK or cancel so
     * the next SHOW_DIALOG is accepted.
     */
    protected void showAlertDialog(int id) {
        switch (id) {
            case ERROR:
                // ERROR shows the fixed mError text with no title.
                new AlertDialog.Builder(getActivity()).setIcon(getDrawableV4(android.R.drawable.ic_dialog_alert))
                        .setMessage(mError)
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                showDialogFlag = false;
                            }
                        })
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                showDialogFlag = false;
                            }
                        }).create().show();
                break;
            case INFO:
                // INFO shows mDialogTitle and mDialogMessage; Request.run sets the message from
                // the reply's "msg" field.
                new AlertDialog.Builder(getActivity())
                        .setIcon(android.R.drawable.ic_dialog_info).setTitle(mDialogTitle).setMessage(mDialogMessage)
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                showDialogFlag = false;
                            }
                        })
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                showDialogFlag = false;
                            }
                        }).create().show();
                break;
            default:
                // Any other id gets a generic fallback dialog.
                new AlertDialog.Builder(getActivity()).setIcon(getDrawableV4(android.R.drawable.ic_dialog_alert))
                        .setTitle("No Such Dialog").setMessage("Oops")
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                showDialogFlag = false;
                            }
                        })
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                showDialogFlag = false;
                            }
                        }).create().show();
        }
    }

}
