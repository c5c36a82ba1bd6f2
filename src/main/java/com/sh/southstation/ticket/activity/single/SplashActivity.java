/*
 * Startup screen that checks the installed version against the server before entering the app.
 * onStart calls updateVersion, which requests version data once and caches it in mVersionModel.
 * The outcome comes back as messages to mHandler. The handler either schedules GOTO_MAIN after
 * WAITING_TIME, or shows the update panel for a newer version or a failed load. The panel buttons
 * retry the check while no version data exists; otherwise they open the download link or continue
 * to the main screen.
 */
package com.sh.southstation.ticket.activity.single;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;

import com.sh.southstation.ticket.R;
import com.sh.southstation.ticket.TicketApplication;
import com.sh.southstation.ticket.activity.AppMainActivity;
import com.sh.southstation.ticket.model.VersionModel;
import com.sh.southstation.ticket.network.RequestConstant;
import com.sh.southstation.ticket.network.RequestExecutor;
import com.sh.southstation.ticket.network.RequestRunnable;
import com.sh.southstation.ticket.util.JsonUtils;
import com.sh.southstation.ticket.util.StringUtils;

import java.util.Map;

import org.holoeverywhere.app.Activity;
import org.holoeverywhere.widget.Button;
import org.holoeverywhere.widget.LinearLayout;
import org.holoeverywhere.widget.TextView;

public class SplashActivity extends Activity{

    /**
     * Delay in milliseconds before the main screen opens when the versions match.
     */
    private static final int WAITING_TIME = 3000;

    /**
     * Message codes for mHandler; each switch case is chosen by msg.what.
     */
    private static final int GOTO_MAIN = 1000;
    private static final int GOTO_UPDATE = 1001;
    private static final int GET_UPDATE_SUCCESS = 1002;
    private static final int GET_UPDATE_FAILURE = 1003;
    private static final int UPDATE_NEED = 1004;
    
    private LinearLayout app_update_info;
    private TextView app_splash_title;
    private TextView app_splash_content;
    private Button app_btn_splash;
    private Button app_btn_splash_cancel;

    @SuppressWarnings("deprecation")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.splash);
        app_update_info=(LinearLayout) findViewById(R.id.app_update_info);
        app_splash_title=(TextView) findViewById(R.id.app_splash_title);
        app_splash_content=(TextView) findViewById(R.id.app_splash_content);
        app_btn_splash=(Button) findViewById(R.id.app_btn_splash);
        app_btn_splash.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// With version data present and getIsTheSameVersion not exactly "true", the
				// download URL opens in a viewer and the splash closes; when the versions match, a
				// click does nothing. Without version data, the button retries the check.
				if(mVersionModel!=null){
					if(!"true".equals(mVersionModel.getIsTheSameVersion())){
						Uri uri = Uri.parse(mVersionModel.getDownUrl());  
						Intent downloadIntent = new Intent(Intent.ACTION_VIEW, uri);
						startActivity(downloadIntent);  
						finish();
					}
				}
				else{
					updateVersion();
				}
			}
		});
        app_btn_splash_cancel=(Button) findViewById(R.id.app_btn_splash_cancel);
        app_btn_splash_cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Continues to the main screen at once, skipping the wait, when version data
				// exists; otherwise it retries the check.
				if(mVersionModel!=null){
					mHandler.sendMessage(mHandler.obtainMessage(
                            SplashActivity.GOTO_MAIN));
				}
				else{
					updateVersion();
				}
			}
		});
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start, so returning to this screen repeats the check; once mVersionModel
        // is cached, the network is skipped.
        updateVersion();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Installed version name prefixed with "v". It is filled on the first check and reused, and it
     * is both sent to the server and shown in the update text.
     */
    String version="";
    //校验版本信息并跳转到main
    protected void updateVersion() {
    	if(app_update_info!=null){
    		// Hides the panel during each check, so a stale failure or update message is not shown
    		// while waiting.
    		app_update_info.setVisibility(View.INVISIBLE);
    	}
    	if(mVersionModel==null){
    		// The package lookup runs only while version is still empty. If the lookup fails, the
    		// request carries an empty version and the lookup is tried again on the next check.
    		if(StringUtils.isNull(version)){
    			try {
					//App版本名和当前的版本号获取
					PackageInfo packInfo = getPackageManager().getPackageInfo(this.getPackageName(), 0);
					version="v"+packInfo.versionName;
				} catch (Exception e) {
					e.printStackTrace();
				}
    		}
    		// Both callbacks only post messages, leaving every view change to mHandler.
    		RequestExecutor.doAsync(new RequestRunnable(RequestConstant.getQueryAndriodVersion(version+"")){
				@Override
				protected void onSuccess(Map<?, ?> map) {
					String jsonData=(String) map.get("data");
					// Empty data leaves mVersionModel null but still posts GET_UPDATE_SUCCESS; the
					// handler then turns that into GET_UPDATE_FAILURE.
					if(!StringUtils.isNull(jsonData)){
						mVersionModel=JsonUtils.bindData(jsonData,VersionModel.class);
						TicketApplication.setVersionModel(mVersionModel);
					}
					mHandler.sendMessage(mHandler.obtainMessage(
							SplashActivity.GET_UPDATE_SUCCESS));
				}
				
				@Override
				protected void onFailure(Map<?, ?> map) {
					mHandler.sendMessage(mHandler.obtainMessage(
                            SplashActivity.GET_UPDATE_FAILURE));
				}
			});
    		
    	}
    	else{
    	    // Version data is already cached, so no request is made and the same success path is
    	    // replayed.
    	    mHandler.sendMessage(mHandler.obtainMessage(
                    SplashActivity.GET_UPDATE_SUCCESS));
    	}
	}
    
	/**
	 * Assigned only from a non-empty response and never cleared, so once it is filled, every later
	 * check and button click uses it.
	 */
	private VersionModel mVersionModel;

    @SuppressWarnings("deprecation")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(final Message msg) {
            switch (msg.what) {
            case GOTO_MAIN:
                Intent intent = new Intent(SplashActivity.this,
                        AppMainActivity.class);
                SplashActivity.this.startActivity(intent);
                SplashActivity.this.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                SplashActivity.this.finish();
                break;
            case GET_UPDATE_SUCCESS:
            	if(mVersionModel!=null){
            		// Exact string comparison: any value other than "true", null included, falls
            		// through to the update prompt.
            		if("true".equals(mVersionModel.getIsTheSameVersion())){
                		Log.i(getClass().getSimpleName(),
                                "Keeping Slash for " + WAITING_TIME + " ms");
                		// Wait 3000ms, Go to App Main Activity; a wait queued by an earlier start is
                		// replaced, so the main screen opens once.
                		mHandler.removeMessages(SplashActivity.GOTO_MAIN);
                		mHandler.sendMessageDelayed(
                                mHandler.obtainMessage(SplashActivity.GOTO_MAIN),
                                WAITING_TIME);
                		break;
                	}
            		mHandler.sendMessage(
                            mHandler.obtainMessage(SplashActivity.UPDATE_NEED));
            		break;
            	}
            	// A success callback that produced no version data is treated as a failed load.
            	mHandler.sendMessage(
                        mHandler.obtainMessage(SplashActivity.GET_UPDATE_FAILURE));
            	break;
            case GOTO_UPDATE:
            	break;
            case GET_UPDATE_FAILURE:
            	// Shows the retry panel; because mVersionModel is still null, the main button's
            	// click calls updateVersion again.
            	if(app_update_info!=null){
            		app_update_info.setVisibility(View.VISIBLE);
            		app_splash_title.setText("加载版本信息失败");
            		app_splash_content.setText("无法连接服务器，请检查网络设置并点击 刷新 重新加载");
            		app_btn_splash.setText("刷新");
            	}
            	break;
            case UPDATE_NEED:
            	if(app_update_info!=null&&mVersionModel!=null){
            		app_update_info.setVisibility(View.VISIBLE);
            		app_splash_title.setText("版本更新");
            		// Combines the local version with the server's latest version and update notes
            		// into one multi-line text.
            		String info="当前版本："+version+
            				"\n最新版本："+mVersionModel.getCurrVersion()+
            				"\n更新内容：\n"+mVersionModel.getUpdateInfo()+"\n";
            		app_splash_content.setText(""+info);
            		app_btn_splash.setText("立即更新");
            		// The cancel button is made visible only when getIsMust is exactly "false";
            		// any other value leaves its visibility unchanged.
            		if("false".equals(mVersionModel.getIsMust())){
            			app_btn_splash_cancel.setVisibility(View.VISIBLE);
            		}
            	}
            	break;
            default:
                break;
            }
        }

    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes the activity and then ends the whole process with System.exit(0). false is
        // returned for every key, so no key event is claimed as handled.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            System.exit(0);
        }
        return false;
    }

}
