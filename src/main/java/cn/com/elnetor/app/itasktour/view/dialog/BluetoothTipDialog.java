/*
 * Shows a fixed tip layout centered on screen. Touches outside are ignored, but Back still closes
 * it because onBackPressed calls cancel directly.
 */
package cn.com.elnetor.app.itasktour.view.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import cn.com.elnetor.app.itasktour.R;

/***
 * 蓝牙提示窗口
 */
public class BluetoothTipDialog extends Dialog {

	private Activity mActivity;
	private TextView check_text;
	private Button ok_btn;

	public BluetoothTipDialog(Activity mActivity) {
		super(mActivity, R.style.CustomeDialog);
		this.mActivity=mActivity;
		initViews();
	}



	private void initViews() {
		// 获取弹窗布局
		View myLayout = LayoutInflater.from(getContext()).inflate(R.layout.bluetooth_tip_layout, null);
		setContentView(myLayout);
		setCancelable(false);
		setCanceledOnTouchOutside(false);
		check_text = (TextView) myLayout.findViewById(R.id.check_text);
		ok_btn = (Button) myLayout.findViewById(R.id.ok_btn);
		// Passing null resets the text view to the default typeface.
		check_text.setTypeface(null);
		
		Window window = getWindow();
		WindowManager.LayoutParams attributes = window.getAttributes();
		// Only the gravity changes; width and height stay as the theme gives them.
		window.setGravity(Gravity.CENTER);
		window.setAttributes(attributes);
	}
	
	
	/**
	 * 关闭弹窗
	 */
	public void dismiss() {
		super.dismiss();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	/**
	 * 可取消
	 */
	@Override
	public void onBackPressed() {
		cancel();
	}

}
