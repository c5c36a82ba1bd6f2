/*
 * Shows custom toast-style overlays by adding an inflated view directly to the WindowManager and
 * removing it after a delay. Static helpers keep one lazily created instance per placement:
 * normal, top, center and bottom. Each show call stores its title, text, icon and duration in
 * instance fields and posts a message to a main-looper Handler. doShow then swaps the view in and
 * schedules mDestroyer to take it out. A new show on the same instance replaces the visible one
 * rather than queuing behind it.
 */
package com.sh.southstation.ticket.util;

import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sh.southstation.ticket.R;

/**
 * @description ToastUtils 吐司工具类，用于显示toast
 */
public class ToastUtil {
    private static final String TAG = "ToastUtils";

    /**
     * Placement types chosen by the constructor and initViews; type 2 (top) has no branch in
     * initViews and keeps the default top gravity.
     */
    private static final int TOAST_TYPE_NORMAL = 0;

    private static final int TOAST_TYPE_CENTER = 1;

    private static final int TOAST_TYPE_TOP = 2;

    /** 底部Toast */
    private static final int TOAST_TYPE_BOTTOM = 3;

    /**
     * Durations in milliseconds, passed straight to postDelayed to time the removal.
     */
    public static final long LENGTH_EXTRA_LONG = 5 * 1000;

    public static final long LENGTH_LONG = 3 * 1000;

    public static final long LENGTH_SHORT = 2 * 1000;

    public static final String ACTION_OPEN_RANK = "ACTION_OPEN_RANK";

    private Context ctx;

    /**
     * One instance per placement, each built with the Context of its first request and reused for
     * every later call.
     */
    private static ToastUtil toast;

    private static ToastUtil topToast;

    private static ToastUtil bottomToast;

    private static ToastUtil sCenterToast;

    private WindowManager mWindowMgr;

    private LayoutParams mParams;

    private View mContentView;

    private View mToastBgLayout;

    private ImageView mIcon;

    private TextView mText;

    private TextView mTitle;

    private String actionStr;

    /**
     * Posted after each display so the view is removed when the duration runs out.
     */
    private Runnable mDestroyer = new Runnable() {
        @Override
        public void run() {
            hide();
        }
    };

    public ToastUtil(Context context, int toastType) {
        ctx = context;
        mWindowMgr = (WindowManager) context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        if (TOAST_TYPE_BOTTOM == toastType) {
            // The bottom type omits FLAG_NOT_TOUCHABLE, so it receives touches, and it uses the
            // input-method slide animation; the other types ignore touches and use the toast
            // animation.
            mParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT,
                    LayoutParams.TYPE_SYSTEM_ALERT, LayoutParams.FLAG_NOT_FOCUSABLE
                            | LayoutParams.FLAG_NOT_TOUCH_MODAL, PixelFormat.RGBA_8888);
            mParams.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
            mParams.windowAnimations = android.R.style.Animation_InputMethod;
        } else {
            mParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT,
                    LayoutParams.TYPE_TOAST, LayoutParams.FLAG_NOT_FOCUSABLE
                            | LayoutParams.FLAG_NOT_TOUCHABLE
                            | LayoutParams.FLAG_NOT_TOUCH_MODAL, PixelFormat.TRANSPARENT);
            mParams.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
            mParams.windowAnimations = android.R.style.Animation_Toast;
        }
        initViews(context, toastType);
    }

    /**
     * Inflates the layout and applies per-type placement on top of the params the constructor
     * built, so it must run after mParams exists.
     */
    private void initViews(Context context, int toastType) {
        mContentView = LayoutInflater.from(context).inflate(R.layout.toast_layout, null);
        mToastBgLayout = mContentView.findViewById(R.id.app_toast_bg_layout);
        mIcon = (ImageView) mContentView.findViewById(R.id.app_toast_icon);
        mText = (TextView) mContentView.findViewById(R.id.app_toast_text);
        mTitle = (TextView) mContentView.findViewById(R.id.app_toast_text_title);
        if (toastType == TOAST_TYPE_NORMAL) {
            // Pads the content down to 400 px above the screen bottom: on a display 1920 px tall,
            // the top padding is 1520.
            int top = mWindowMgr.getDefaultDisplay().getHeight() - 400;
            mContentView.setPadding(0, top, 0, 0);
        }
        else if (toastType == TOAST_TYPE_CENTER) {
            mParams.gravity = Gravity.CENTER;
            
        } else if (toastType == TOAST_TYPE_BOTTOM) {
            // Anchors the view to the bottom and sizes the background to the shorter screen side,
            // for example 1080 on a 1080 x 1920 display, so it keeps the portrait width in
            // landscape.
            mParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
            int w = mWindowMgr.getDefaultDisplay().getWidth();
            int h = mWindowMgr.getDefaultDisplay().getHeight();
            w = w > h ? h : w;
            LinearLayout.LayoutParams pw = (LinearLayout.LayoutParams) mToastBgLayout.getLayoutParams();
            pw.width = w;
            mToastBgLayout.setLayoutParams(pw);
            // An empty click listener makes the touchable bottom view consume taps on itself
            // instead of passing them on.
            mContentView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
        }
    }

    private final int SHOW_TOAST = 888;

    /**
     * Bound to the main looper, so show may be called from any thread while the views are changed
     * only on the UI thread.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SHOW_TOAST:
                    // The fields are read when the message is handled, so if show runs twice
                    // before this point, both messages display only the later values.
                    doShow(showTitle, showText, showIcon, duration);
                    break;
            }
        };
    };

    /**
     * Pending display arguments written by show and read by handleMessage.
     */
    private CharSequence showTitle;

    private CharSequence showText;

    private Drawable showIcon;

    private long duration;

    /**
     * Clears the title and action, so values from an earlier titled or bottom call do not carry
     * over.
     */
    public void show(CharSequence text, Drawable icon, long duration) {
        showTitle = "";
        showText = text;
        showIcon = icon;
        actionStr = "";
        this.duration = duration;
        mHandler.sendMessage(mHandler.obtainMessage(SHOW_TOAST));
    }
    
    public void show(CharSequence text, Drawable icon, long duration, String actionStr) {
        showTitle = "";
        showText = text;
        showIcon = icon;
        this.actionStr = actionStr;
        this.duration = duration;
        mHandler.sendMessage(mHandler.obtainMessage(SHOW_TOAST));
    }

    /**
     * The only entry point that sets a title; a null or empty title hides the title view in
     * doShow.
     */
    public void show(CharSequence title, CharSequence text, Drawable icon, long duration, String actionStr) {
        showTitle = title;
        showText = text;
        showIcon = icon;
        this.actionStr = actionStr;
        this.duration = duration;
        mHandler.sendMessage(mHandler.obtainMessage(SHOW_TOAST));
    }

    public void doShow(CharSequence title, CharSequence text, Drawable icon, long duration) {
        // Without an icon, the icon view is removed from the layout and both texts are centered;
        // with an icon, the texts align left beside it.
        if (icon == null) {
            mIcon.setVisibility(View.GONE);
            mText.setGravity(Gravity.CENTER);
            mTitle.setGravity(Gravity.CENTER);
        } else {
            mIcon.setImageDrawable(icon);
            mIcon.setVisibility(View.VISIBLE);
            mText.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
            mTitle.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        }
        if (TextUtils.isEmpty(title)) {
            mTitle.setVisibility(View.GONE);
        } else {
            mTitle.setVisibility(View.VISIBLE);
            mTitle.setText(title);
        }
        mText.setText(text);
        // Cancels the pending removal and detaches any view already shown before adding it again,
        // so the view is never added twice and the new duration starts fresh.
        mHandler.removeCallbacks(mDestroyer);
        hide();
        try {
            // addView failures are swallowed, which leaves nothing shown and no removal scheduled.
            mWindowMgr.addView(mContentView, mParams);
            mHandler.postDelayed(mDestroyer, duration);
        } catch (Exception e) {
            // add view exception
        }
    }

    /**
     * removeView throws IllegalArgumentException for a view that is not attached; the exception is
     * caught, so hide can be called when nothing is shown.
     */
    private void hide() {
        try {
            mWindowMgr.removeView(mContentView);
        } catch (IllegalArgumentException e) {
           e.printStackTrace();
        }
    }

    /**
     * Creates the normal instance lazily under the class lock, so concurrent first calls build
     * only one.
     */
    private static ToastUtil getInstance(Context context) {
        synchronized (ToastUtil.class) {
            if (null == toast) {
                toast = new ToastUtil(context, TOAST_TYPE_NORMAL);
            }
            return toast;
        }
    }

    private static ToastUtil getTopInstance(Context context) {
        synchronized (ToastUtil.class) {
            if (null == topToast) {
                topToast = new ToastUtil(context, TOAST_TYPE_TOP);
            }
            return topToast;
        }
    }

    private static ToastUtil getCenterInstance(Context context) {
        synchronized (ToastUtil.class) {
            if (null == sCenterToast) {
                sCenterToast = new ToastUtil(context, TOAST_TYPE_CENTER);
            }
            return sCenterToast;
        }
    }

    private static ToastUtil getBottomInstance(Context context) {
        synchronized (ToastUtil.class) {
            if (null == bottomToast) {
                bottomToast = new ToastUtil(context, TOAST_TYPE_BOTTOM);
            }
            return bottomToast;
        }
    }

    /**
     * Calls hide directly on each instance that exists, without going through the handler or
     * cancelling scheduled removals.
     */
    public static void hideAllToast() {
        if (null != toast) {
            toast.hide();
        }
        if (null != topToast) {
            topToast.hide();
        }
        if (null != sCenterToast) {
            sCenterToast.hide();
        }
        if (null != bottomToast) {
            bottomToast.hide();
        }
    }

    // 普通样式toast
    public static void showMessage(Context context, int msgRid) {
        showMessage(context, msgRid, ToastUtil.LENGTH_SHORT);
    }

    /**
     * Resolves the string resource first; a bad ID throws, which is caught and printed, and no
     * toast appears.
     */
    public static void showMessage(Context context, int msgRid, long duration) {
        try {
            CharSequence text = context.getResources().getString(msgRid);
            getInstance(context).show(text, null, duration);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Text overloads without a duration default to LENGTH_SHORT, two seconds.
     */
    public static void showMessage(Context context, CharSequence text) {
        getInstance(context).show(text, null, LENGTH_SHORT);
    }

    public static void showMessage(Context context, CharSequence text, long duration) {
        getInstance(context).show(text, null, duration);
    }

    public static void showMessage(Context context, CharSequence text, Drawable icon, long duration) {
        getInstance(context).show(text, icon, duration);
    }
    
    // 顶部toast
    public static void showTopToast(Context context, int msgRid) {
        showTopToast(context, msgRid, ToastUtil.LENGTH_SHORT);
    }

    public static void showTopToast(Context context, int msgRid, long duration) {
        try {
            CharSequence text = context.getResources().getString(msgRid);
            getTopInstance(context).show(text, null, duration);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void showTopToast(Context context, CharSequence text) {
        getTopInstance(context).show(text, null, LENGTH_SHORT);
    }

    public static void showTopToast(Context context, CharSequence text, long duration) {
        getTopInstance(context).show(text, null, duration);
    }

    public static void showTopToast(Context context, CharSequence text, Drawable icon, long duration) {
        getTopInstance(context).show(text, icon, duration);
    }
    
    /**
     * Centered variant with the same resource and duration defaults as the normal one.
     */
    public static void showCenterToast(Context context, int msgRid) {
        showCenterToast(context, msgRid, ToastUtil.LENGTH_SHORT);
    }

    public static void showCenterToast(Context context, int msgRid, long duration) {
        try {
            CharSequence text = context.getResources().getString(msgRid);
            getCenterInstance(context).show(text, null, duration);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void showCenterToast(Context context, CharSequence text) {
        getCenterInstance(context).show(text, null, LENGTH_SHORT);
    }

    public static void showCenterToast(Context context, CharSequence text, long duration) {
        getCenterInstance(context).show(text, null, duration);
    }

    public static void showCenterToast(Context context, CharSequence text, Drawable icon, long duration) {
        getCenterInstance(context).show(text, icon, duration);
    }

    /**
     * Bottom variants store actionStr on the instance and default to LENGTH_SHORT when no duration
     * is given.
     */
    public static void showBottomToast(Context context, CharSequence text, Drawable icon, String actionStr) {
        getBottomInstance(context).show(text, icon, LENGTH_SHORT, actionStr);
    }

    public static void showBottomToast(Context context, CharSequence text, String actionStr) {
        getBottomInstance(context).show(text, null, LENGTH_SHORT, actionStr);
    }

    public static void showBottomToast(Context context, CharSequence text, long duration, String actionStr) {
        getBottomInstance(context).show(text, null, duration, actionStr);
    }

    public static void showBottomToast(Context context, CharSequence title, CharSequence text, Drawable icon,
                                       long duration, String actionStr) {
        getBottomInstance(context).show(title, text, icon, duration, actionStr);
    }

}
