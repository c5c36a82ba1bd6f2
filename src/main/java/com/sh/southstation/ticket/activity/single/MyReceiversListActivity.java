/*
 * Lists the member's saved passengers in a swipe list and can act as a picker that returns chosen
 * ids to the caller. The intent supplies a title, needNum (how many may be chosen) and any ids
 * already selected. Tapping a row's front view toggles its id in a "##"-joined string, and the
 * confirm button returns that string with RESULT_OK. onPrepareData loads the list from the server,
 * caches the raw JSON in shared preferences and triggers a refresh. getItemView then draws each
 * row with edit and delete buttons and a selection checkbox. A needNum below 1 hides the confirm
 * button and the checkboxes and blocks adding new selections, leaving a plain management list.
 */
package com.sh.southstation.ticket.activity.single;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import com.sh.southstation.ticket.R;
import com.sh.southstation.ticket.TicketApplication;
import com.sh.southstation.ticket.activity.AppMainActivity;
import com.sh.southstation.ticket.base.BaseActivity;
import com.sh.southstation.ticket.base.BaseListActivity;
import com.sh.southstation.ticket.config.Config;
import com.sh.southstation.ticket.listener.BaseSwipeListViewListener;
import com.sh.southstation.ticket.model.ReceiverModel;
import com.sh.southstation.ticket.network.RequestConstant;
import com.sh.southstation.ticket.network.RequestExecutor;
import com.sh.southstation.ticket.network.RequestRunnable;
import com.sh.southstation.ticket.util.JsonUtils;
import com.sh.southstation.ticket.util.LogDebugger;
import com.sh.southstation.ticket.util.SharedUtil;
import com.sh.southstation.ticket.util.StringUtils;
import com.sh.southstation.ticket.util.ToastUtil;
import com.sh.southstation.ticket.widget.SwipeListView;

import java.util.ArrayList;
import java.util.Map;

import org.holoeverywhere.app.AlertDialog;
import org.holoeverywhere.widget.CheckBox;

/**
 * 
 * @description 乘车人列表
 */
public class MyReceiversListActivity extends BaseListActivity<ReceiverModel> {
    @SuppressWarnings("unused")
    private final static String TAG = "MyReceiversListActivity"; 
    
    /**
     * Opens EditReceiversActivity without a model extra, i.e. to add a new passenger.
     */
    private Button app_btn_submit;
    
    private String title = "";
    /**
     * Upper limit on selected passengers; defaults to 1, and values below 1 turn the selection UI
     * off.
     */
    private int needNum = 1;
    /**
     * Selected ids joined by "##", newest first; ids added by selectReceiver carry a trailing
     * "##", e.g. "5##7##".
     */
    private String selectedReceiverIds = "";

    @Override
    protected void init() {
        // Set before super.init(); later code casts mAdapterView to SwipeListView, so this id must
        // name one.
        mViewId = R.id.app_swipe_listview;
        super.init();
        
        Intent intent = getIntent();
        if (intent != null) {
            title = intent.getStringExtra("title");
            needNum = intent.getIntExtra("needNum", 1);
            // A missing extra becomes "" so the string operations in selectReceiver and
            // getItemView never see null.
            selectedReceiverIds = intent.getStringExtra("selectedReceiverIds");
            if (StringUtils.isNull(selectedReceiverIds)) {
                selectedReceiverIds = "";
            }
            setTitle(title);
        }

        mBack.setVisibility(View.VISIBLE);

        app_btn_submit = (Button) rootView.findViewById(R.id.app_btn_submit);
        if (app_btn_submit != null) {
            app_btn_submit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(MyReceiversListActivity.this, EditReceiversActivity.class);
                    startActivity(intent);
                    overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                }
            });
        }
        
        ((SwipeListView) mAdapterView).setOffsetLeft(AppMainActivity.screenWidth - convertDpToPixel(160f));
        ((SwipeListView) mAdapterView).setSwipeListViewListener(new BaseSwipeListViewListener() {
            @Override
            public void onOpened(int position, boolean toRight) {
            }
            @Override
            public void onClosed(int position, boolean fromRight) {
            }
            @Override
            public void onListChanged() {
            }
            @Override
            public void onMove(int position, float x) {
            }
            @Override
            public void onStartOpen(int position, int action, boolean right) {
            }
            @Override
            public void onStartClose(int position, boolean right) {
            }
            // A tap on the visible part of a row toggles that passenger's selection; the bounds
            // check guards against a position beyond the current data.
            @Override
            public void onClickFrontView(int position) {
                LogDebugger.info("swipe", String.format("onClickFrontView %d", position));
                if (mObjects != null && (position < mObjects.size())) {
                    selectReceiver(mObjects.get(position).getMemberReceiverId());
                }
            }
            @Override
            public void onClickBackView(int position) {
            }
            @Override
            public void onDismiss(int[] reverseSortedPositions) {
            }
        });
        
        // The confirm button is hidden with INVISIBLE rather than GONE when nothing may be
        // selected, so the title bar keeps its layout.
        setFuncBtn("确认");
        if (app_btn_func != null) {
            if (needNum < 1) {
                app_btn_func.setVisibility(View.INVISIBLE);
            } else {
                app_btn_func.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Returns the selection string as it stands, in the same "##" format it
                        // was received in.
                        Intent data = new Intent();
                        data.putExtra("selectedReceiverIds", "" + selectedReceiverIds);
                        setResult(RESULT_OK, data);
                        finish();
                    }
                });
            }
        }
    }
    
    /**
     * Toggles one id. Case 1: the whole string equals the id (as an untrimmed intent value can)
     * and it is cleared. Case 2: the id is present, and it is removed by prefixing "##" and
     * replacing "##id##" with "##", then dropping the first two characters; "7##3##" with id 3
     * gives "##7##3##", then "##7##", then "7##". Case 3: the id is new and goes first, followed
     * by older ids until needNum are held, so with needNum 2, "7##3##" plus 5 gives "5##7##" and 3
     * is dropped. With needNum 1 this replaces the previous choice. Empty pieces from split are
     * skipped.
     */
    public void selectReceiver(String mid){
        if (mid.equals(selectedReceiverIds)) {
            selectedReceiverIds = "";
        } else if (("##" + selectedReceiverIds).indexOf("##" + mid + "##") > -1) {
            selectedReceiverIds = ("##" + selectedReceiverIds).replace("##" + mid + "##", "##").substring(2);
        } else {
            String[] rids = selectedReceiverIds.split("##");
            int size = 1;
            if (needNum > 0) {
                selectedReceiverIds = mid + "##";
                if (rids != null && rids.length > 0) {
                    for (int j=0; j < rids.length; j++) {
                        if (size < needNum && !StringUtils.isNull(rids[j])) {
                            selectedReceiverIds = selectedReceiverIds + rids[j] + "##";
                            size++;
                        } 
                    }
                }
            }
        }
        // Any swiped-open row is closed before the list is redrawn to show the new checkbox
        // states.
        if (mAdapterView != null) {
            ((SwipeListView) mAdapterView).closeOpenedItems();
        }
        sendMessage(REFRESH_LIST);
    }

    @Override
    public void onPrepareData() {

        // The member id comes from the user saved in Config, read fresh on each load.
        String memberId = Config.getUser(TicketApplication.getInstance()).getMemberId();
        if (mAdapterView != null) {
            ((SwipeListView) mAdapterView).closeOpenedItems();
        }

        doAsync(new BaseActivity.Request(RequestConstant.getReceiverListUri(memberId)) {
            @Override
            protected void onSuccess(Map<?, ?> data) {
                // The "data" entry is a JSON string, and its "receiverList" field holds the array
                // of passengers.
                String jsonData = (String) data.get("data");
                if (!StringUtils.isNull(jsonData)) {
                    String jsonResult = JsonUtils.getValue(jsonData, "receiverList");
                    if (!StringUtils.isNull(jsonResult)) {
                        if (mEntries != null) {
                            // The old entries are cleared and then replaced by the newly parsed
                            // list; if receiverList is empty the previous entries stay untouched.
                            mEntries.clear();
                        }
                        mEntries = (ArrayList<ReceiverModel>) JsonUtils.bindDataList(jsonResult, ReceiverModel.class);
                        if (mEntries == null || mEntries.size() < 1) {
                            // An empty result prompts the user to add a passenger; only a
                            // non-empty list is cached under "SHARE_RECEIVERS".
                            ToastUtil.showMessage(MyReceiversListActivity.this, "您还未有常用乘车人，请点击\"添加\"按钮进行添加！");
                        } else {
                            SharedUtil
                                    .setSharedPreferences(TicketApplication.getInstance(), "SHARE_RECEIVERS", "" + jsonResult);
                        }
                        // Sent whether or not the list came back empty, after mEntries has been
                        // replaced.
                        sendMessage(REFRESH);
                    }
                }
            }

            @Override
            protected void onFailure(Map<?, ?> data) {
                if (data != null && !StringUtils.isNull((String) data.get("msg"))) {
                    String msg = (String) data.get("msg");
                    ToastUtil.showMessage(MyReceiversListActivity.this, "" + msg);
                } else {
                    ToastUtil.showMessage(MyReceiversListActivity.this, "请求失败");
                }
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Only shows the position as a toast; selection is handled through onClickFrontView
        // instead.
        ToastUtil.showMessage(MyReceiversListActivity.this, "arg2" + position);
    }

    @Override
    protected View getItemView(int position, View view, ViewGroup parent) {
        // Row views are recycled: a new row is inflated and its children cached in a ViewHolder
        // tag, while a reused row gets its holder back from the tag.
        ViewHolder holder = null;
        if (view == null) {
            view = mLayoutInflater.inflate(R.layout.list_item_contacts, null, false);

            holder = new ViewHolder();

            holder.app_btn_edit = (Button) view.findViewById(R.id.app_btn_edit);
            holder.app_btn_delete = (Button) view.findViewById(R.id.app_btn_delete);

            holder.app_txt_name = (TextView) view.findViewById(R.id.app_txt_name);
            holder.app_txt_phone = (TextView) view.findViewById(R.id.app_txt_phone);
            holder.app_txt_credentials_name = (TextView) view.findViewById(R.id.app_txt_credentials_name);
            holder.app_txt_credentials = (TextView) view.findViewById(R.id.app_txt_credentials);
            holder.app_txt_address = (TextView) view.findViewById(R.id.app_txt_address);
            holder.app_txt_isdefault = (TextView) view.findViewById(R.id.app_txt_isdefault);

            holder.app_check_selected = (CheckBox) view.findViewById(R.id.app_check_selected);

            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        
        if (mObjects != null && (position < mObjects.size())) {
            final ReceiverModel obj = mObjects.get(position);
            if (obj != null) {

                // The name is shown with the sex in parentheses, e.g. "Name (M)".
                holder.app_txt_name.setText(obj.getReceiverName() + " (" + obj.getSex() + ")");
                holder.app_txt_phone.setText(obj.getMobilePhone());
                holder.app_txt_credentials_name.setText(obj.getIdCardType());
                // With no address the ID number moves to the address line and the credentials line
                // is blanked; otherwise the ID goes in the credentials line and the address is
                // shown with a delivery-address label.
                if (StringUtils.isNull(obj.getAddress())) {
                    holder.app_txt_credentials.setText("");
                    holder.app_txt_address.setText("" + obj.getIdCardNo());
                } else {
                    holder.app_txt_credentials.setText(obj.getIdCardNo());
                    holder.app_txt_address.setText("快递地址：" + obj.getAddress());
                }

                // Only the exact value "Y" marks the default passenger; INVISIBLE keeps the row
                // layout stable.
                if ("Y".equals(obj.getIsDefault())) {
                    holder.app_txt_isdefault.setVisibility(View.VISIBLE);
                } else {
                    holder.app_txt_isdefault.setVisibility(View.INVISIBLE);
                }

                // The model is stored in the button's tag on every bind, so a recycled row's
                // button always acts on the passenger now shown.
                holder.app_btn_edit.setTag(obj);
                holder.app_btn_edit.setOnClickListener(new View.OnClickListener() {
                    
                    @Override
                    public void onClick(View v) {
                        if (v.getTag() != null) {
                            ReceiverModel obj = (ReceiverModel) v.getTag();
                            Intent intent = new Intent(MyReceiversListActivity.this, EditReceiversActivity.class);
                            // Passes the existing passenger so EditReceiversActivity edits it
                            // instead of adding a new one.
                            intent.putExtra("ReceiverModel", obj);
                            startActivity(intent);
                            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                        }
                    }
                });

                holder.app_btn_delete.setTag(obj);
                holder.app_btn_delete.setOnClickListener(new View.OnClickListener() {
                    
                    @Override
                    public void onClick(View v) {
                        if (v.getTag() != null) {
                            final ReceiverModel obj = (ReceiverModel) v.getTag();
                            AlertDialog.Builder builder = new AlertDialog.Builder(MyReceiversListActivity.this);
                            builder.setTitle("请确认");
                            builder.setIcon(R.drawable.ic_launcher);
                            builder.setMessage("删除\"" + obj.getReceiverName() + "\"乘车人");
                            // Confirming shows progress, sends the delete request, and on success
                            // reloads the whole list through onPrepareData so the removed row
                            // disappears.
                            builder.setBlockDismiss(false).setPositiveButton("确认", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    sendMessage(SHOW_PROGRESS);
                                    // Progress is shown just before this request and removed in
                                    // both callbacks, so it never stays on screen after a reply.
                                    RequestExecutor.doAsync(new RequestRunnable(RequestConstant.getDelReceiverUri(obj.getMemberReceiverId())) {
                                        @Override
                                        protected void onSuccess(Map<?, ?> data) {
                                            sendMessage(REMOVE_PROGRESS);
                                            String msg = (String) data.get("msg");
                                            // A missing msg becomes "", so the success toast shows
                                            // an empty text rather than "null".
                                            msg = (msg == null ? "" : msg);
                                            ToastUtil.showMessage(MyReceiversListActivity.this, "" + msg);
                                            onPrepareData();
                                        }

                                        @Override
                                        protected void onFailure(Map<?, ?> data) {
                                            sendMessage(REMOVE_PROGRESS);
                                            if (data != null && !StringUtils.isNull((String) data.get("msg"))) {
                                                String msg = (String) data.get("msg");
                                                ToastUtil.showMessage(MyReceiversListActivity.this, "" + msg);
                                            } else {
                                                ToastUtil.showMessage(MyReceiversListActivity.this, "请求失败");
                                            }
                                        }
                                    });
                                }
                            });
                            // Cancel does nothing beyond closing the dialog.
                            builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                }
                            });
                            AlertDialog alert = builder.create();
                            alert.show();
                        }
                    }
                });
                
                // GONE removes the checkbox's space when selection is off; otherwise its state is
                // recomputed on every bind so recycled rows don't keep a stale tick.
                if (needNum < 1) {
                    holder.app_check_selected.setVisibility(View.GONE);
                } else {
                    holder.app_check_selected.setVisibility(View.VISIBLE);
                    // Both the string and the id are wrapped in "##" so only whole ids match; with
                    // "7##3", id 3 matches "##7##3##" but id 13 does not.
                    if (!StringUtils.isNull(selectedReceiverIds) && ("##" + selectedReceiverIds + "##").indexOf("##" + obj.getMemberReceiverId() + "##") > -1) { 
                        holder.app_check_selected.setChecked(true);
                    } else {
                        holder.app_check_selected.setChecked(false);
                    }
                }
            }
        }
        
        return view;
    }

    /**
     * Holds the row's child views so findViewById runs once per inflated row, not on every bind.
     */
    private class ViewHolder {
        Button app_btn_edit, app_btn_delete;
        TextView app_txt_name, app_txt_phone, app_txt_credentials_name, app_txt_credentials, app_txt_address;
        TextView app_txt_isdefault;
        CheckBox app_check_selected;
    }

}
