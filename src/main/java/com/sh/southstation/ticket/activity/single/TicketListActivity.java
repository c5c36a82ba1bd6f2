/*
 * Shows the bus departures between two regions for one day, loaded from the server, and lets the
 * user step a day back or forward, pick a date, filter by departure station and flip the sort
 * order. init reads the route, date, mode and price from the Intent and wires the controls.
 * onPrepareData either completes a pick that was interrupted by login or requests the list and the
 * station parameters. The responses fill mEntries and post REFRESH, and onRefresh updates the
 * closing tip, the count subtitle and the labels. The fields time, stationId, isDown and closeFlag
 * are shared by the request code, the row drawing and the click handling.
 */
package com.sh.southstation.ticket.activity.single;

import android.app.Dialog;
import android.content.Intent;
import android.os.Message;
import android.text.format.DateUtils;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sh.southstation.ticket.R;
import com.sh.southstation.ticket.TicketApplication;
import com.sh.southstation.ticket.base.BaseActivity;
import com.sh.southstation.ticket.base.BaseListActivity;
import com.sh.southstation.ticket.config.Config;
import com.sh.southstation.ticket.model.BusModel;
import com.sh.southstation.ticket.model.ProAppModel;
import com.sh.southstation.ticket.model.StationModel;
import com.sh.southstation.ticket.network.RequestConstant;
import com.sh.southstation.ticket.util.DateFormatUtils;
import com.sh.southstation.ticket.util.JsonUtils;
import com.sh.southstation.ticket.util.StringUtils;
import com.sh.southstation.ticket.util.ToastUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Map;

import org.holoeverywhere.app.DatePickerDialog;
import org.holoeverywhere.widget.DatePicker;
import android.widget.ImageButton;

// 车票信息显示
public class TicketListActivity extends BaseListActivity<BusModel> implements
        DatePickerDialog.OnDateSetListener {
    private static final String TAG = TicketListActivity.class.getSimpleName();
    /**
     * Static, so every instance of this screen shares one Calendar. Each method that uses it first
     * calls setTimeInMillis, so no value carries over from an earlier call.
     */
    private static final Calendar mCalendar = Calendar.getInstance();
    DatePickerDialog mDatePickerDialog;

    /**
     * Route names from the Intent. They form the title and are sent with both the list request and
     * the station request.
     */
    private String fromRegionName = "";
    private String arriveRegionName = "";
    /**
     * Station filter sent with each list request. init resets it to empty, and selectStation
     * replaces it with the id of the tapped station.
     */
    private String stationId = "";
    /**
     * Epoch milliseconds of the shown day. It stays 0 if the Intent has no "time" extra, and
     * onPrepareData then replaces any value below 1 with the current time.
     */
    private long time = 0;
    /**
     * The value 1 means pick mode: a chosen bus is handed back to the caller through setResult and
     * finish instead of opening BuyTicketActivity.
     */
    private int state = 0;

    private String price = "";
    /**
     * Together with needGoNext, this remembers a bus that was tapped while logged out, so
     * onPrepareData can complete the choice once a member id exists.
     */
    private BusModel selectedBusModel = null;

    private boolean needGoNext = false;
    /**
     * The server sends the string "true" here when sales are closed. closeTip then holds the
     * message shown in the banner and toasts, and rows stop offering purchase.
     */
    private String closeFlag = "";
    private String closeTip = "";
    private String flightCount = "";
    private TextView app_txt_pre;
    private TextView app_txt_current;
    private TextView app_txt_next;
    private TextView app_txt_close_tip;
    /**
     * When true, rows run from earliest to latest with the label "从早到晚". When false, new data is
     * reversed and the label reads "从晚到早".
     */
    private boolean isDown = true;
    /**
     * Set in init from whether the departure name begins with "上海".
     */
    private boolean isShangHaiStart = true;
    LinearLayout app_plate_tl;
    LinearLayout app_plate_tl_action1;
    LinearLayout app_plate_tl_action2;
    TextView app_txt_tl_action2;
    /**
     * Station parameters for this route. They are fetched once by getAppPar and then reused, and
     * they decide whether the station filter button and popup appear.
     */
    private ProAppModel mProAppModel;
    /**
     * This code must differ from SHOW_PROGRESS, REFRESH and REMOVE_PROGRESS; those fall through to
     * the base class handler.
     */
    final int MSG_UPDATE_SUBUI = 2000;

    @Override
    protected void onHandleMessage(Message msg) {
        // The base handler runs first for its own codes, and this switch then adds
        // MSG_UPDATE_SUBUI.
        super.onHandleMessage(msg);
        switch (msg.what) {
            case MSG_UPDATE_SUBUI:

                updateSubUI();

                break;

            default:
                break;
        }
    }

    @Override
    protected void init() {
        super.init();

        Intent intent = getIntent();
        if (intent != null) {
            // The extra "fromRegionName" must be present, because startsWith is called on it just
            // below.
            fromRegionName = intent.getStringExtra("fromRegionName");
            arriveRegionName = intent.getStringExtra("arriveRegionName");
            stationId = "";

            if (fromRegionName.startsWith("上海")) {
                isShangHaiStart = true;
            } else {
                isShangHaiStart = false;
            }

            // A missing "time" extra leaves 0, which onPrepareData later turns into today.
            time = intent.getLongExtra("time", 0);
            state = intent.getIntExtra("state", 0);
            price = intent.getStringExtra("price");
            // 设置标题

            setTitle(fromRegionName + "-" + arriveRegionName);
        }

        // Clears the closing state so no banner from an earlier route shows before the first
        // response arrives.
        closeFlag = "";
        closeTip = "";
        flightCount = "";

        // 显示倒退按钮
        mBack.setVisibility(View.VISIBLE);

        app_txt_pre = (TextView) rootView.findViewById(R.id.app_txt_pre);
        app_txt_pre.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                doPre();
            }
        });

        app_txt_current = (TextView) rootView.findViewById(R.id.app_txt_current);
        app_txt_current.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                doSelectDate();
            }
        });

        app_txt_next = (TextView) rootView.findViewById(R.id.app_txt_next);
        app_txt_next.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                doNext();
            }
        });
        app_txt_close_tip = (TextView) rootView.findViewById(R.id.app_txt_close_tip);
        app_txt_close_tip.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

            }
        });
        // Shows the starting date on the middle label before any data has loaded.
        setDateUI();
        // Row taps go to onItemClick below.
        mAdapterView.setOnItemClickListener(this);
        needGoNext = false;

        app_plate_tl = (LinearLayout) rootView.findViewById(R.id.app_plate_tl);
        app_plate_tl_action1 = (LinearLayout) rootView
                .findViewById(R.id.app_plate_tl_action1);
        // Opens the station popup. popStationsWindow returns at once unless at least two stations
        // are known.
        app_plate_tl_action1.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                popStationsWindow();
            }
        });
        app_plate_tl_action2 = (LinearLayout) rootView
                .findViewById(R.id.app_plate_tl_action2);
        // Reverses the list order and switches the order label.
        app_plate_tl_action2.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                doDownOrUp();
            }
        });
        app_txt_tl_action2 = (TextView) rootView.findViewById(R.id.app_txt_tl_action2);

    }

    @Override
    protected void onRefresh() {
        super.onRefresh();
        // The banner appears only when closeFlag is "true" and a tip text exists; in every other
        // case it is hidden.
        if (!StringUtils.isNull(closeFlag) && "true".equals(closeFlag)
                && !StringUtils.isNull(closeTip)) {
            if (app_txt_close_tip != null) {
                app_txt_close_tip.setText(closeTip);
                app_txt_close_tip.setVisibility(View.VISIBLE);
                app_txt_close_tip.performClick();
            }
        } else {
            if (app_txt_close_tip != null) {
                app_txt_close_tip.setVisibility(View.GONE);
            }
        }
        // The subtitle counts the rows currently shown, for example 12 rows give "12班次".
        setSubTitle(mObjects.size() + "班次");
        // Refreshes the date label for the day the rows belong to. doPre and doNext change time
        // without calling setDateUI themselves.
        setDateUI();

        if (isDown) {
            app_txt_tl_action2.setText("从早到晚");
        } else {
            app_txt_tl_action2.setText("从晚到早");
        }
    }

    void updateSubUI() {
        // The button needs more than one station, which matches the two-station minimum in
        // popStationsWindow.
        if (mProAppModel != null && mProAppModel.getStations() != null
                && mProAppModel.getStations().size() > 1) {
            app_plate_tl_action1.setVisibility(View.VISIBLE);
        } else {
            app_plate_tl_action1.setVisibility(View.GONE);
        }
    }

    /**
     * 日期显示UI处理
     */
    protected void setDateUI() {

        // Formats time with Android's locale-aware formatter, giving an abbreviated weekday and a
        // date with an abbreviated month.
        String date = DateUtils.formatDateTime(
                TicketApplication.getInstance(), time,
                DateUtils.FORMAT_SHOW_WEEKDAY | DateUtils.FORMAT_ABBREV_WEEKDAY
                        | DateUtils.FORMAT_SHOW_DATE
                        | DateUtils.FORMAT_ABBREV_MONTH);
        app_txt_current.setText(date);
    }

    /**
     * 获取班次信息
     */
    @Override
    public void onPrepareData() {
        // Turns a missing date into the current moment.
        if (time < 1) {
            time = System.currentTimeMillis();
        }
        // The server receives only the day, in yyyy-MM-dd form, so the time of day stored in time
        // never affects the result.
        String flightDate = DateFormatUtils.getDateStr(time,
                "yyyy-MM-dd");

        // A bus picked while logged out is remembered in onItemClick. Once a member id exists, the
        // next call returns that bus to the caller in pick mode (state 1), or else opens the buyer
        // screen with it, instead of reloading the list. needGoNext is cleared first so this
        // happens only once per pick.
        if (needGoNext && selectedBusModel != null
                && !StringUtils.isNull(Config.getUser(TicketApplication.getInstance()).getMemberId())) {
            needGoNext = false;
            if (state == 1) {
                setResult(RESULT_OK, new Intent().putExtra("BusModel", selectedBusModel));
                finish();
                return;
            }
            Intent intent = new Intent(this, BuyTicketActivity.class);
            intent.putExtra("BusModel", selectedBusModel);
            startActivity(intent);
            overridePendingTransition(R.anim.slide_in_right,
                    R.anim.slide_out_left);
        } else {
            // The request carries both route names, the day, the price passed in the Intent and
            // the current station filter.
            doAsync(new BaseActivity.Request(RequestConstant.getTicketListUri(
                    fromRegionName, arriveRegionName, flightDate, price,
                    stationId)) {

                @SuppressWarnings("unchecked")
                @Override
                protected void onSuccess(Map<?, ?> map) {
                    String jsonData = (String) map.get("data");
                    if (!StringUtils.isNull(jsonData)) {
                        // Clears the old closing state, so a response without closeFlag cannot
                        // leave a stale tip behind.
                        closeFlag = "";
                        closeTip = "";
                        closeFlag = JsonUtils.getValue(jsonData, "closeFlag");
                        if (!StringUtils.isNull(closeFlag)
                                && "true".equals(closeFlag)) {
                            closeTip = JsonUtils.getValue(jsonData, "closeTip");
                            ToastUtil.showMessage(TicketListActivity.this, ""
                                    + closeTip);
                        }
                        flightCount = JsonUtils.getValue(jsonData, "flightCount");
                        String vFlightOnlineList = JsonUtils.getValue(jsonData,
                                "vFlightOnlineList");

                        // If vFlightOnlineList is empty or absent, mEntries is left as it was and
                        // REFRESH is not sent.
                        if (!StringUtils.isNull(vFlightOnlineList)) {
                            // The old rows are emptied before the list is replaced by the freshly
                            // parsed one.
                            if (mEntries != null) {
                                mEntries.clear();
                            }

                            mEntries = (ArrayList<BusModel>) JsonUtils
                                    .bindDataList(vFlightOnlineList,
                                            BusModel.class);
                            // The rows follow the order the user chose, as the label does.
                            if (!isDown) {
                                Collections.reverse(mEntries);
                            }

                            sendMessage(REFRESH);
                        }
                    }

                }

                @Override
                protected void onFailure(Map<?, ?> map) {
                    // When the failure carries no "msg", a generic "请求失败" toast is shown instead.
                    if (map == null || StringUtils.isNull((String) map.get("msg"))) {
                        ToastUtil.showMessage(TicketListActivity.this, "请求失败");
                    } else {
                        String msg = (String) map.get("msg");
                        ToastUtil.showMessage(TicketListActivity.this, "" + msg);
                    }
                }
            });

            // 获取站点信息
            getAppPar();
        }
    }

    public void getAppPar() {
        // Uses the cached parameters when present. Otherwise it fetches them, and a failed or
        // empty reply leaves mProAppModel null so the next call tries again.
        if (mProAppModel != null) {

            // Posted as a message so that updateSubUI runs through onHandleMessage rather than
            // directly.
            sendMessage(MSG_UPDATE_SUBUI);
        } else {
            doAsync(new BaseActivity.Request(RequestConstant.getAppParUri(fromRegionName,
                    arriveRegionName)) {

                @SuppressWarnings("unchecked")
                @Override
                protected void onSuccess(Map<?, ?> map) {
                    String jsonData = (String) map.get("data");
                    if (!StringUtils.isNull(jsonData)) {
                        mProAppModel = JsonUtils.bindData(jsonData,
                                ProAppModel.class);
                        sendMessage(MSG_UPDATE_SUBUI);
                    }
                }

                @Override
                protected void onFailure(Map<?, ?> map) {
                    if (map == null || StringUtils.isNull((String) map.get("msg"))) {
                        ToastUtil.showMessage(TicketListActivity.this, "请求失败");
                    } else {
                        String msg = (String) map.get("msg");
                        ToastUtil.showMessage(TicketListActivity.this, "" + msg);
                    }
                }
            });
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        if (app_btn_func != null) {

            // With no member id, the function button becomes a "登录" button that opens
            // LoginActivity. Once the user is logged in, the next onResume hides it.
            if (StringUtils.isNull(Config.getUser(TicketApplication.getInstance())
                    .getMemberId())) {
                app_btn_func.setVisibility(View.VISIBLE);
                app_btn_func.setText("登录");
                if (app_btn_func != null) {
                    app_btn_func.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(
                                    TicketListActivity.this, LoginActivity.class);
                            startActivity(intent);
                            overridePendingTransition(R.anim.slide_in_right,
                                    R.anim.slide_out_left);
                        }
                    });
                }
            } else {
                app_btn_func.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 通过选择班次
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // Ignores taps whose position lies outside the current rows.
        if (mObjects != null && position < mObjects.size()) {
            BusModel obj = mObjects.get(position);
            int count = 0;
            try {
                // A missing or non-numeric lastCount leaves count at 0, so such a bus is treated
                // as sold out.
                count = Integer.parseInt(obj.getLastCount());
            } catch (Exception e) {
            }
            String onlineStatus = obj.getOnlineStatus();

            // The checks run in a fixed order: closed sales, then not sold online, then sold out,
            // then not logged in. Only a bus passing all four is returned or bought. For example,
            // a null onlineStatus with lastCount "3" and a logged-in user goes straight to the
            // last branch.
            if (!StringUtils.isNull(closeFlag) && "true".equals(closeFlag)) {
                ToastUtil.showMessage(TicketListActivity.this, ""
                        + closeTip);
            } else if (!StringUtils.isNull(onlineStatus)
                    && !"Y".equals(onlineStatus)) {
                ToastUtil.showMessage(TicketListActivity.this, "本班次未提供网购");
            } else if (count < 1) {
                ToastUtil.showMessage(TicketListActivity.this, "本班次已售完");
            } else if (StringUtils.isNull(Config.getUser(TicketApplication.getInstance())
                    .getMemberId())) {
                ToastUtil.showMessage(TicketListActivity.this, "请先登录");
                // 记录下已选中的信息
                needGoNext = true;
                selectedBusModel = obj;

                Intent intent = new Intent(this, LoginActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_right,
                        R.anim.slide_out_left);
            } else {
                if (state == 1) {
                    // 车票选择
                    Intent intent = new Intent();
                    intent.putExtra("BusModel", obj);
                    setResult(RESULT_OK, intent);
                    finish();
                } else {
                    // 跳转到购票

                    Intent intent = new Intent(this, BuyTicketActivity.class);
                    intent.putExtra("BusModel", obj);
                    startActivity(intent);
                    overridePendingTransition(R.anim.slide_in_right,
                            R.anim.slide_out_left);
                }
            }
        }
    }

    /**
     * 前一天车票信息显示
     */
    protected void doPre() {
        // Reads today's year, month and day before loading the shown day, so the previous day can
        // be compared field by field.
        mCalendar.setTimeInMillis(System.currentTimeMillis());
        int nowYear = mCalendar.get(Calendar.YEAR);
        int nowMonth = mCalendar.get(Calendar.MONTH);
        int nowDay = mCalendar.get(Calendar.DAY_OF_MONTH);

        mCalendar.setTimeInMillis(time);

        // Keeps the time of day of the shown date and moves back one calendar day, with month and
        // year rollover handled by Calendar.
        mCalendar.add(Calendar.DAY_OF_YEAR, -1);
        int preYear = mCalendar.get(Calendar.YEAR);
        int preMonth = mCalendar.get(Calendar.MONTH);
        int preDay = mCalendar.get(Calendar.DAY_OF_MONTH);

        // Rejects any day before today. For example, when today is shown, one day back is
        // yesterday, so a toast appears and time stays unchanged.
        if (preYear < nowYear) {
            ToastUtil.showMessage(TicketApplication.getInstance(), "请选择今天或之后的时间");
        } else if (preYear == nowYear && preMonth < nowMonth) {
            ToastUtil.showMessage(TicketApplication.getInstance(), "请选择今天或之后的时间");
        } else if (preYear == nowYear && preMonth == nowMonth
                && preDay < nowDay) {
            ToastUtil.showMessage(TicketApplication.getInstance(), "请选择今天或之后的时间");
        } else {
            // time changes and a reload starts only when the earlier day is today or later.
            time = mCalendar.getTimeInMillis();
            // Empties the old rows so stale departures are not shown as belonging to the new day.
            if (mEntries != null) {
                mEntries.clear();
            }
            onPrepareData();
        }
    }

    /**
     * 下一天车票信息显示
     */
    protected void doNext() {
        // No upper limit is checked here, so the user can step forward any number of days.
        mCalendar.setTimeInMillis(time);
        mCalendar.add(Calendar.DAY_OF_YEAR, 1);

        time = mCalendar.getTimeInMillis();

        if (mEntries != null) {
            mEntries.clear();
        }

        onPrepareData();
    }

    /**
     * 日期选择框显示
     */
    protected void doSelectDate() {
        // Opens the picker on the day currently shown. Calendar.MONTH is 0-based, which is the
        // same convention onDateSet receives back.
        mCalendar.setTimeInMillis(time);
        int year = mCalendar.get(Calendar.YEAR);
        int month = mCalendar.get(Calendar.MONTH);
        int day_of_month = mCalendar.get(Calendar.DAY_OF_MONTH);

        mDatePickerDialog = new DatePickerDialog(this,
                R.style.Holo_Theme_Dialog_Alert_Light, this, year, month,
                day_of_month);
        mDatePickerDialog.show();
    }

    @Override
    public void onDateSet(DatePicker view, int year, int monthOfYear,
                          int dayOfMonth) {
        // Today's fields are read from the same shared Calendar, which then keeps the current time
        // of day for the set call below.
        mCalendar.setTimeInMillis(System.currentTimeMillis());
        int nowYear = mCalendar.get(Calendar.YEAR);
        int nowMonth = mCalendar.get(Calendar.MONTH);
        int nowDay = mCalendar.get(Calendar.DAY_OF_MONTH);

        // The same rule as doPre: a picked day before today only shows a toast, and the list stays
        // as it is.
        if (nowYear > year) {
            ToastUtil.showMessage(TicketApplication.getInstance(), "请选择今天或之后的时间");
        } else if (nowYear == year && nowMonth > monthOfYear) {
            ToastUtil.showMessage(TicketApplication.getInstance(), "请选择今天或之后的时间");
        } else if (nowYear == year && nowMonth == monthOfYear
                && nowDay > dayOfMonth) {
            ToastUtil.showMessage(TicketApplication.getInstance(), "请选择今天或之后的时间");
        } else {
            // Calendar.set changes only year, month and day, so the time of day stays the current
            // one read at the top of this method. Picking a date at 14:30 stores 14:30 on that
            // date; the request only uses yyyy-MM-dd, so the hour does not change the result.
            mCalendar.set(year, monthOfYear, dayOfMonth);
            time = mCalendar.getTimeInMillis();
            // Unlike doPre and doNext, this updates the date label immediately, before any
            // response arrives.
            setDateUI();
            onPrepareData();
        }
    }

    @Override
    protected View getItemView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Reuses row views: a new row inflates the layout and stores its views in a ViewHolder
        // tag, and a recycled row reads the holder back.
        if (convertView == null) {
            convertView = mLayoutInflater.inflate(R.layout.list_item_ticket,
                    null, false);
            holder = new ViewHolder();
            holder.app_txt_time = (TextView) convertView
                    .findViewById(R.id.app_txt_time);
            holder.app_txt_price = (TextView) convertView
                    .findViewById(R.id.app_txt_price);
            holder.app_txt_ticket = (TextView) convertView
                    .findViewById(R.id.app_txt_ticket);
            holder.app_txt_start = (TextView) convertView
                    .findViewById(R.id.app_txt_start);
            holder.app_txt_end = (TextView) convertView
                    .findViewById(R.id.app_txt_end);
            holder.more_btn = (ImageButton) convertView.findViewById(R.id.more_btn);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        if (mObjects != null && position < mObjects.size()) {
            BusModel obj = mObjects.get(position);
            if (obj != null) {
                holder.app_txt_time.setText(obj.getFlightTime() + "出发");
                holder.app_txt_price.setText("￥ " + obj.getPrice());

                // The start text prefers the station name. Without one, it uses the optional
                // province followed by the departure region.
                String tempS = "";
                if (!StringUtils.isNull(obj.getStationName())) {
                    tempS += obj.getStationName();
                } else {
                    if (!StringUtils.isNull(obj.getFromProvinceName())) {
                        tempS += obj.getFromProvinceName() + " ";
                    }
                    tempS += obj.getFromRegionName();

                }

                holder.app_txt_start.setText(tempS);
                tempS = "";

                // The end text is the optional province, the arrival region and, when present, the
                // arrival station in brackets, for example "Province City(Station)".
                if (!StringUtils.isNull(obj.getEndProvinceName())) {
                    tempS += obj.getEndProvinceName() + " ";
                }
                tempS += obj.getEndRegionName();
                if (!StringUtils.isNull(obj.getArriveStationName())) {
                    tempS += "(" + obj.getArriveStationName() + ")";
                }

                holder.app_txt_end.setText(tempS);

                int count = 0;
                try {
                    count = Integer.parseInt(obj.getLastCount());
                } catch (Exception e) {
                }
                // With a count below 1, the row reads "暂时无票" and the arrow is hidden; otherwise
                // the raw lastCount is shown followed by "张".
                if (count < 1) {
                    holder.app_txt_ticket.setText("暂时无票");
                    holder.more_btn.setVisibility(View.INVISIBLE);
                } else {
                    holder.more_btn.setVisibility(View.VISIBLE);
                    holder.app_txt_ticket.setText(obj.getLastCount() + "张");
                }
                String onlineStatus = obj.getOnlineStatus();
                // The arrow is also hidden for closed sales or a bus not sold online. These are
                // the same cases onItemClick rejects before the sold-out check.
                if ((!StringUtils.isNull(closeFlag) && "true".equals(closeFlag))
                        || (!StringUtils.isNull(onlineStatus) && !"Y"
                                .equals(onlineStatus))) {
                    holder.more_btn.setVisibility(View.INVISIBLE);
                }
            }
        }
        return convertView;
    }

    private class ViewHolder {
        TextView app_txt_time;
        TextView app_txt_price;
        TextView app_txt_ticket;
        TextView app_txt_start;
        TextView app_txt_end;
        ImageButton more_btn;
    }

    void doDownOrUp() {
        // Flips the order flag, then rebuilds mEntries by copying mObjects from last to first. For
        // example, rows A, B, C become C, B, A. The label is updated in onRefresh.
        isDown = !isDown;
        sendMessage(SHOW_PROGRESS);

        // With no rows, only the flag changes. The next load then reverses the fresh data in
        // onPrepareData.
        if (mObjects != null && mObjects.size() > 0) {
            int size = mObjects.size();
            mEntries.clear();
            for (int i = 0; i < size; i++) {
                mEntries.add(mObjects.get(size - i - 1));
            }
            sendMessage(REFRESH);
        }
        sendMessage(REMOVE_PROGRESS);
    }

    void selectStation(StationModel s) {
        // Stores the chosen station's id and reloads the list for the same day and route.
        stationId = s.getStationId();
        onPrepareData();
    }

    public Dialog dialog;

    private void popStationsWindow() {
        // Two or more stations are needed; otherwise no popup opens.
        if (mProAppModel != null && mProAppModel.getStations() != null && mProAppModel.getStations().size() >= 2) {

        } else {
            return;
        }

        View rview = View.inflate(this, R.layout.app_popup_layout, null);
        dialog = new Dialog(this, R.style.app_style_dialog_normal);
        dialog.setContentView(rview);
        dialog.show();
        // The dialog sits at the bottom of the window at full width, with its height fitted to the
        // rows. Touching outside closes it.
        dialog.getWindow().setGravity(Gravity.BOTTOM);

        android.view.WindowManager.LayoutParams lp = dialog.getWindow()
                .getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialog.getWindow().setAttributes(lp);
        dialog.setCanceledOnTouchOutside(true);

        LinearLayout plate = (LinearLayout) rview
                .findViewById(R.id.app_plate_pop);
        // Starts from an empty container so only the rows built below appear.
        plate.removeAllViews();

        int size = this.mProAppModel.getStations().size();
        StationModel station;

        // Index -1 adds an extra first row labelled "所有" that holds a new StationModel with no id
        // set. For example, three stations give four rows.
        for (int i = -1; i < size; i++) {

            if (i > -1) {
                station = this.mProAppModel.getStations().get(i);
            } else {
                station = new StationModel();
                station.setStationName("所有");
            }

            View view = mLayoutInflater.inflate(R.layout.app_popup_item, null,
                    false);
            TextView txt = (TextView) view.findViewById(R.id.app_txt_pop1);
            txt.setText(station.getStationName());
            // Each row stores its station in its tag, so the click handler reads back the station
            // of the tapped row.
            view.setTag(station);
            view.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    StationModel selected = (StationModel) v.getTag();
                    selectStation(selected);
                    // dialog is a field, so this closes the popup most recently shown.
                    dialog.dismiss();
                }
            });
            plate.addView(view);
        }
    }

}
