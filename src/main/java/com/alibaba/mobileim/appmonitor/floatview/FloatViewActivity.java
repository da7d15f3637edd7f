/*
 * A debug screen with two buttons that act on the app's log. One deletes the directory returned by
 * SysUtil.getLogPath, away from the UI thread. The other uploads the log under a name the user
 * types, through LogUpload.uploadIMLog. Each outcome is reported with a toast.
 */
package com.alibaba.mobileim.appmonitor.floatview;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.alibaba.mobileim.channel.util.FileUtils;
import com.alibaba.mobileim.utility.IMNotificationUtils;
import com.alibaba.sdk.android.R;
import com.alibaba.wxlib.log.LogUpload;
import com.alibaba.wxlib.thread.WXThreadPoolMgr;
import com.alibaba.wxlib.util.IWxCallback;
import com.alibaba.wxlib.util.SysUtil;

import java.io.File;

public class FloatViewActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_float_view);
		initView();
	}
	
	private void initView(){
		final EditText logName = (EditText)findViewById(R.id.log_name);
		Button clearLog = (Button)findViewById(R.id.clear_log);
		clearLog.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				clearLog();
			}
		});
		Button uploadLog = (Button)findViewById(R.id.upload_log);
		uploadLog.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String name = logName.getText().toString();
				// getText().toString() never yields null here, so this rejects only an empty
				// field; a name made only of spaces still reaches uploadLog.
				if(TextUtils.isEmpty(name)) {
					IMNotificationUtils.getInstance().showToast("请按要求填写日志名称！", FloatViewActivity.this);
				} else {
					uploadLog(name);			
				}
			}
		});
	}
	
	private void clearLog(){
		String path = SysUtil.getLogPath();
		final File file = new File(path);
		if(file.exists()) {
			// Deletion runs on the WXThreadPoolMgr pool so that removing a large log tree does not
			// block the UI thread; the toast follows FileUtils.deleteDir's boolean result.
			WXThreadPoolMgr.getInstance().doAsyncRun(new Runnable() {
				@Override
				public void run() {
					boolean ret = FileUtils.deleteDir(file);
					if(ret) {
						IMNotificationUtils.getInstance().showToast("清除日志成功！", FloatViewActivity.this);
					} else {
						IMNotificationUtils.getInstance().showToast("清除日志失败！", FloatViewActivity.this);
					}
				}
			});
		}else{
			// A log directory that does not exist counts as already cleared, so success is
			// reported without deleting anything.
			IMNotificationUtils.getInstance().showToast("清除日志成功！", FloatViewActivity.this);
		}
	}
	
	private void uploadLog(String logName){
		LogUpload.uploadIMLog(logName, new IWxCallback(){
			@Override
			public void onSuccess(Object... arg0) {
				IMNotificationUtils.getInstance().showToast("上传成功！", FloatViewActivity.this);
			}
			@Override
			public void onError(int arg0, String arg1) {
				IMNotificationUtils.getInstance().showToast("上传失败！", FloatViewActivity.this);
			}
			// Progress callbacks are ignored; only the final success or error produces a toast.
			@Override
			public void onProgress(int arg0) {
			}
		});
	}

}
